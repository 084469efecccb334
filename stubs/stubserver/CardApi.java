// Part of the stand-in for the app's own server (not the real server): airline companies, the
// user's frequent-flyer (FFP) cards, Skywards linking, saved credit cards and miles goals.
package stubserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class CardApi {

    private final StubServer s;
    private final Data data;
    private final State st;

    CardApi(StubServer s) {
        this.s = s;
        this.data = s.data;
        this.st = s.state;
    }

    void register() {
        s.route("GET", "/api/v1/company/", this::companies);
        s.route("GET", "/api/v1/company/(\\d+)/", this::company);
        s.authRoute("GET", "/api/v1/ffa/", this::cards);
        s.authRoute("POST", "/api/v1/ffa/add/", this::addCard);
        s.authRoute("POST", "/api/v1/ffa/(\\d+)/delete/", this::deleteCard);
        s.authRoute("POST", "/ffp/ek_login/", this::linkSkywards);
        s.authRoute("GET", "/api/v1/creditcard/", this::creditCards);
        s.authRoute("POST", "/api/v1/creditcard/add/", this::addCreditCard);
        s.authRoute("POST", "/api/v1/creditcard/unbind/", this::unbindCreditCard);
        s.route("GET", "/promotion/milestone/company/", this::milestoneCompanies);
        s.authRoute("GET", "/promotion/milestone/list/", this::milestones);
        s.authRoute("POST", "/promotion/milestone/add/", this::addMilestone);
        s.authRoute("POST", "/promotion/milestone/delete/(\\d+)/", this::deleteMilestone);
    }

    private static String msg(Req req, String en, String zh) {
        return AccountApi.msg(req, en, zh);
    }

    /* ---------------- companies ---------------- */

    private Map<String, Object> companyJson(Map<String, Object> c) {
        String code = Json.str(c, "code").toLowerCase();
        return Json.of("id", c.get("id"), "code", c.get("code"), "name", c.get("name"), "en_name", c.get("en_name"),
                "number_length", c.get("number_length"),
                "number_placeholder", c.get("number_placeholder"), "en_number_placeholder", c.get("en_number_placeholder"),
                "card_bgcolor", c.get("card_bgcolor"),
                "card_tl_img", s.url("/media/airline/" + code + "-card/120x40.png"),
                "light_logo", s.url("/media/airline/" + code + "-light/96x96.png"),
                "new_icon", s.url("/media/airline/" + code + "-icon/96x96.png"));
    }

    /** {meta: {total_count}, objects: [company]}. */
    private Res companies(Req req) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : data.list(data.airlines, "companies")) {
            out.add(companyJson(c));
        }
        return Res.ok(Json.of("meta", Json.of("total_count", out.size()), "objects", out));
    }

    private Res company(Req req) {
        Map<String, Object> c = data.company(Long.parseLong(req.group(1)));
        return c == null ? Res.json(404, Json.of("detail", "Not found.")) : Res.ok(companyJson(c));
    }

    /* ---------------- FFP cards ---------------- */

    /** [{id, number, first_name, last_name, tier, miles, default, company, company_data}]. */
    private Res cards(Req req) {
        List<Object> out = new ArrayList<>();
        for (State.Card c : st.cards) {
            if (c.userId == req.user.id) {
                out.add(Json.of("id", c.id, "number", c.number, "first_name", c.firstName, "last_name", c.lastName,
                        "tier", c.tier, "miles", c.miles, "default", c.isDefault, "company", c.companyId,
                        "company_data", companyJson(data.company(c.companyId))));
            }
        }
        return Res.ok(out);
    }

    private State.Card bind(State.User u, Map<String, Object> company, String number, String first, String last) {
        State.Card card = new State.Card();
        card.id = st.id();
        card.userId = u.id;
        card.companyId = Json.num(company, "id");
        card.number = number;
        card.firstName = first;
        card.lastName = last;
        boolean hasDefault = false;
        for (State.Card c : st.cards) {
            if (c.userId == u.id && c.isDefault) {
                hasDefault = true;
            }
        }
        card.isDefault = !hasDefault;
        st.cards.add(card);
        st.notice(u, "里程卡已绑定", Json.str(company, "name") + " " + number + " 已绑定到您的账户。", "/useraccount/ffp/show/");
        return card;
    }

    private State.Card cardOf(long companyId, String number) {
        for (State.Card c : st.cards) {
            if (c.companyId == companyId && c.number.equals(number)) {
                return c;
            }
        }
        return null;
    }

    /** Binds a card: number (of the company's length), first_name, last_name, company (id). {success, msg}. */
    private Res addCard(Req req) {
        Map<String, Object> company = data.company(ContentApi.parseLong(req.param("company"), -1));
        String number = req.param("number").trim();
        String first = req.param("first_name").trim();
        String last = req.param("last_name").trim();
        if (company == null) {
            return Res.ok(Json.of("success", false, "msg", msg(req, "Choose an airline", "请选择航空公司")));
        }
        if (!number.matches("\\d{" + Json.num(company, "number_length") + "}")) {
            return Res.ok(Json.of("success", false, "msg", msg(req, "The card number has "
                    + Json.num(company, "number_length") + " digits", "卡号应为" + Json.num(company, "number_length") + "位数字")));
        }
        if (first.isEmpty() || last.isEmpty()) {
            return Res.ok(Json.of("success", false, "msg", msg(req, "Enter the name on the card", "请填写卡上的姓名")));
        }
        if (cardOf(Json.num(company, "id"), number) != null) {
            return Res.ok(Json.of("success", false, "msg", msg(req, "This card is already bound", "该卡已被绑定")));
        }
        State.Card card = bind(req.user, company, number, first, last);
        return Res.ok(Json.of("success", true, "msg", msg(req, "Card bound", "绑定成功"), "id", card.id));
    }

    /** {result, error}; the next card becomes the default when the default one goes. */
    private Res deleteCard(Req req) {
        long id = Long.parseLong(req.group(1));
        Iterator<State.Card> it = st.cards.iterator();
        while (it.hasNext()) {
            State.Card c = it.next();
            if (c.id == id && c.userId == req.user.id) {
                it.remove();
                if (c.isDefault) {
                    for (State.Card other : st.cards) {
                        if (other.userId == req.user.id) {
                            other.isDefault = true;
                            break;
                        }
                    }
                }
                return Res.ok(Json.of("result", true));
            }
        }
        return Res.ok(Json.of("result", false, "error", msg(req, "No such card", "卡不存在")));
    }

    /**
     * Links a Skywards account from JSON {uid, password}: uid is the 9-digit membership number or
     * the account email, the password has at least 6 characters. {status: "success"} or {status: "fail", msg}.
     */
    private Res linkSkywards(Req req) {
        String uid = req.param("uid").trim();
        String password = req.param("password");
        Map<String, Object> ek = data.companyByCode("EK");
        boolean number = uid.matches("\\d{9}");
        if (ek == null || !(number || uid.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) || password.length() < 6) {
            return Res.ok(Json.of("status", "fail", "msg", msg(req, "Skywards number/email or password is not valid",
                    "Skywards 会员号/邮箱或密码无效")));
        }
        String cardNo = number ? uid : String.format("%09d", Math.abs((long) uid.toLowerCase().hashCode()) % 1_000_000_000L);
        State.Card existing = cardOf(Json.num(ek, "id"), cardNo);
        if (existing != null && existing.userId != req.user.id) {
            return Res.ok(Json.of("status", "fail", "msg", msg(req, "This Skywards account is linked to another user",
                    "该Skywards账户已被其他用户绑定")));
        }
        if (existing == null) {
            String first = req.user.nickname.isEmpty() ? req.user.username : req.user.nickname;
            bind(req.user, ek, cardNo, first, "-");
        }
        return Res.ok(Json.of("status", "success", "number", cardNo));
    }

    /* ---------------- credit cards ---------------- */

    /** {meta: {total_count}, objects: [{nickname, number, card_scheme, token}]}. */
    private Res creditCards(Req req) {
        List<Object> out = new ArrayList<>();
        for (State.CreditCard c : st.creditCards) {
            if (c.userId == req.user.id) {
                out.add(Json.of("nickname", c.nickname, "number", c.number, "card_scheme", c.scheme, "token", c.token));
            }
        }
        return Res.ok(Json.of("meta", Json.of("total_count", out.size()), "objects", out));
    }

    /** Saves a card (number passing the Luhn check, nickname): {success, token} or {success: false, error}. */
    private Res addCreditCard(Req req) {
        String number = req.param("number").replace(" ", "");
        if (!number.matches("\\d{13,19}") || !luhn(number)) {
            return Res.ok(Json.of("success", false, "error", msg(req, "Invalid card number", "卡号无效")));
        }
        String masked = "**** **** **** " + number.substring(number.length() - 4);
        for (State.CreditCard c : st.creditCards) {
            if (c.userId == req.user.id && c.number.equals(masked)) {
                return Res.ok(Json.of("success", false, "error", msg(req, "This card is already saved", "该卡已添加")));
            }
        }
        State.CreditCard card = new State.CreditCard();
        card.token = st.hex(12);
        card.userId = req.user.id;
        card.number = masked;
        card.nickname = req.param("nickname").isEmpty() ? masked.substring(masked.length() - 4) : req.param("nickname");
        // the app's scheme codes: 1 amex, 7 jcb, 11 master, 12 visa (others show the visa icon)
        card.scheme = number.startsWith("34") || number.startsWith("37") ? 1 : number.startsWith("35") ? 7
                : number.startsWith("5") || number.startsWith("2") ? 11 : number.startsWith("4") ? 12 : 0;
        st.creditCards.add(card);
        return Res.ok(Json.of("success", true, "token", card.token));
    }

    static boolean luhn(String digits) {
        int sum = 0;
        boolean twice = false;
        for (int k = digits.length() - 1; k >= 0; k--) {
            int d = digits.charAt(k) - '0';
            if (twice) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            twice = !twice;
        }
        return sum % 10 == 0;
    }

    private Res unbindCreditCard(Req req) {
        String token = req.param("token");
        boolean removed = st.creditCards.removeIf(c -> c.userId == req.user.id && c.token.equals(token));
        return Res.ok(removed ? Json.of("success", true) : Json.of("success", false, "error", msg(req, "No such card", "卡不存在")));
    }

    /* ---------------- miles goals ---------------- */

    /** [{id, name}] of the airlines a miles goal can be set for. */
    private Res milestoneCompanies(Req req) {
        boolean en = req.lang().equals("en");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : data.list(data.airlines, "companies")) {
            if (Json.bool(c, "milestone")) {
                out.add(Json.of("id", c.get("id"), "name", en ? c.get("en_name") : c.get("name")));
            }
        }
        return Res.ok(out);
    }

    private Res milestones(Req req) {
        if (!StubServer.jsonFormat(req)) {
            return ContentApi.h5(req);
        }
        List<Object> out = new ArrayList<>();
        for (State.Milestone m : st.milestones) {
            if (m.userId == req.user.id) {
                out.add(Json.of("id", m.id, "company", m.companyId, "target", m.target,
                        "miles", req.user.totalMiles, "created_at", State.time(m.created)));
            }
        }
        return Res.ok(out);
    }

    /** A miles goal (company, target miles): {success: "True", id} or {success: "False", error}. */
    private Res addMilestone(Req req) {
        Map<String, Object> c = data.company(ContentApi.parseLong(req.param("company"), -1));
        long target = ContentApi.parseLong(req.param("target"), 0);
        if (c == null || !Json.bool(c, "milestone") || target <= 0) {
            return Res.ok(Json.of("success", "False", "error", msg(req, "Choose an airline and a target", "请选择航司和目标里程")));
        }
        State.Milestone m = new State.Milestone();
        m.id = st.id();
        m.userId = req.user.id;
        m.companyId = Json.num(c, "id");
        m.target = target;
        m.created = State.now();
        st.milestones.add(m);
        return Res.ok(Json.of("success", "True", "id", m.id));
    }

    private Res deleteMilestone(Req req) {
        long id = Long.parseLong(req.group(1));
        boolean removed = st.milestones.removeIf(m -> m.id == id && m.userId == req.user.id);
        return Res.ok(Json.of("success", removed ? "True" : "False"));
    }
}

// Part of the stand-in for the app's own server (not the real server): SMS and voice codes, log-in
// (phone code, WeChat, Facebook), sessions, phone binding, the user's profile and level, push device
// binding, notices, vouchers, addresses and the pay password.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class AccountApi {

    private final StubServer s;
    private final Data data;
    private final State st;

    AccountApi(StubServer s) {
        this.s = s;
        this.data = s.data;
        this.st = s.state;
    }

    void register() {
        s.route("GET", "/useraccount/send_code/", req -> sendCode(req, false));
        s.route("GET", "/useraccount/send_voice_code/", req -> sendCode(req, true));
        s.route("POST", "/useraccount/login/", this::login);
        s.route(null, "/useraccount/logout/", this::logout);
        s.authRoute("POST", "/useraccount/rebind/", this::rebind);
        s.route("POST", "/useraccount/facebook/login/", this::facebookLogin);
        s.route("GET", "/useraccount/weixin/login/", this::weixinLogin);
        s.authRoute("POST", "/useraccount/bind/", this::bindPhone);
        s.authRoute("GET", "/useraccount/user/", req -> Res.ok(userInfo(req.user)));
        s.authRoute("GET", "/useraccount/user/level/", this::level);
        s.authRoute("POST", "/useraccount/user/update/", this::update);
        s.authRoute("POST", "/useraccount/invite_code/", this::inviteCode);
        s.route("POST", "/notifications/android/language/", this::language);
        s.route(null, "/notifications/android/([^/]+)/user/", this::unbindUser);
        s.route(null, "/notifications/android/([^/]*)/", this::device);
        s.authRoute("GET", "/useraccount/message/new/", this::unread);
        s.authRoute("GET", "/useraccount/message/", this::notices);
        s.authRoute("GET", "/useraccount/myvoucher/", this::myVouchers);
        s.authRoute("GET", "/useraccount/address/show/", this::addresses);
        s.authRoute("POST", "/useraccount/address/edit/", this::editAddress);
        s.authRoute("POST", "/useraccount/address/delete/", this::deleteAddress);
        s.authRoute("POST", "/payment/pay_password/verify_code/", this::verifyPayCode);
        s.authRoute("POST", "/payment/pay_password/set/", this::setPayPassword);
        s.authRoute("POST", "/payment/pay_password/free/", this::freePassword);
        s.authRoute("GET", "/payment/pay_password/fail/", req -> Res.ok(Json.of("number", req.user.payFails)));
        s.authRoute("GET", "/api/v1/promotion/steptomiles/token/", this::stepToken);
    }

    static String msg(Req req, String en, String zh) {
        return req.lang().equals("en") ? en : zh;
    }

    private int setting(String key) {
        return (int) Json.num(data.account, key);
    }

    /* ---------------- codes ---------------- */

    /**
     * Issues a 6-digit code for phone and action (login, bind, password_reset) and prints it.
     * Answers {"error": null} when sent, else {"error": reason}.
     */
    private Res sendCode(Req req, boolean voice) {
        String phone = State.canonicalPhone(req.param("phone"));
        String action = req.param("action");
        if (!State.validPhone(phone)) {
            return Res.ok(Json.of("error", msg(req, "Invalid phone number", "手机号码格式不正确")));
        }
        if (!action.equals("login") && !action.equals("bind") && !action.equals("password_reset")) {
            return Res.ok(Json.of("error", msg(req, "Unknown code purpose: " + action, "未知的验证码用途: " + action)));
        }
        if (voice && !phone.startsWith("+86-")) {
            return Res.ok(Json.of("error", msg(req, "Voice codes are for +86 numbers only", "语音验证码仅支持+86号码")));
        }
        State.User owner = st.userByPhone(phone);
        if (action.equals("password_reset") && (owner == null || (req.user != null && owner != req.user))) {
            return Res.ok(Json.of("error", msg(req, "This is not the phone of your account", "该号码不是当前账户的手机号")));
        }
        if (action.equals("bind") && owner != null) {
            return Res.ok(Json.of("error", msg(req, "This phone number already has an account", "该手机号已注册")));
        }
        long wait = st.codeWait(phone, action, setting("code_resend_seconds"));
        if (wait > 0) {
            return Res.ok(Json.of("error", msg(req, "Please wait " + wait + " s before asking again",
                    "请" + wait + "秒后再试")));
        }
        String code = st.issueCode(phone, action);
        StubServer.log((voice ? "voice" : "SMS") + " code for " + phone + " (" + action + "): " + code);
        return Res.ok(Json.of("error", null));
    }

    private boolean codeOk(String phone, String action, String code, boolean consume) {
        return st.checkCode(phone, action, code, setting("code_valid_minutes"), consume);
    }

    /* ---------------- log-in, sessions ---------------- */

    private State.User register(String phone) {
        State.User u = st.newUser();
        u.phone = phone;
        u.rebindAfter = u.joined;
        for (Map<String, Object> v : data.list(data.account, "welcome_vouchers")) {
            State.Voucher voucher = new State.Voucher();
            voucher.id = st.id();
            voucher.userId = u.id;
            voucher.title = Data.pick(v.get("title"), "zh-hans");
            voucher.amount = Json.dbl(v, "amount");
            voucher.minSpend = Json.dbl(v, "min_spend");
            voucher.expires = u.joined + Json.num(v, "days") * State.DAY;
            st.vouchers.add(voucher);
        }
        st.notice(u, "欢迎加入", "您的账户已开通，新人礼券已放入您的账户。", "/useraccount/myvoucher/");
        return u;
    }

    /** A phone as the app stores and shows it: a +86 mobile as the bare number, others "+zone-number". */
    static String shownPhone(String canonical) {
        return canonical != null && canonical.startsWith("+86-") ? canonical.substring(4) : canonical;
    }

    /** "valid_date": the day of the last phone change (the app allows the next one 180 days later), null if none. */
    private String lastRebind(State.User u) {
        return u.rebindAfter > u.joined ? State.date(u.rebindAfter - setting("rebind_days") * State.DAY) : null;
    }

    /** What log-in answers tell of a user. */
    private Map<String, Object> loginJson(State.User u) {
        return Json.of("apikey", u.apikey, "username", u.username, "phone", shownPhone(u.phone),
                "nickname", u.nickname, "email", u.email, "level", levelOf(u.totalMiles),
                "number", u.number, "invite_code", u.inviteCode, "date_joined", State.time(u.joined),
                "refer_company", "", "valid_date", lastRebind(u));
    }

    /** A signed-in answer: Set-Cookie sessionid and csrftoken (Django style). */
    private Res withSession(Res res, State.User u) {
        String sid = st.newSession(u);
        return res.header("Set-Cookie", "sessionid=" + sid + "; Path=/; HttpOnly; Max-Age=1209600")
                .header("Set-Cookie", "csrftoken=" + st.hex(16) + "; Path=/; Max-Age=31449600");
    }

    /**
     * Phone + code log-in (login_type 2); a new phone registers. Always 200: the verdict is the
     * Auth-Response header, "1" with the user as JSON, or "0" with {"error"}.
     */
    private Res login(Req req) {
        String phone = State.canonicalPhone(req.param("username"));
        String code = req.param("code");
        if (!req.param("login_type").equals("2")) {
            return Res.ok(Json.of("error", msg(req, "Only code log-in is supported", "仅支持验证码登录")))
                    .header("Auth-Response", "0");
        }
        if (!State.validPhone(phone) || !codeOk(phone, "login", code, true)) {
            return Res.ok(Json.of("error", msg(req, "Wrong or expired code", "验证码错误或已过期")))
                    .header("Auth-Response", "0");
        }
        State.User u = st.userByPhone(phone);
        if (u == null) {
            u = register(phone);
            StubServer.log("registered " + u.username + " for " + phone);
        }
        return withSession(Res.ok(loginJson(u)), u).header("Auth-Response", "1");
    }

    private Res logout(Req req) {
        String sid = req.cookies.get("sessionid");
        if (sid != null) {
            st.sessions.remove(sid);
        }
        return Res.ok(Json.of("success", true))
                .header("Set-Cookie", "sessionid=; Path=/; Max-Age=0; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
    }

    /** Changes the phone of the signed-in user (a code for action login); once per rebind_days. */
    private Res rebind(Req req) {
        State.User u = req.user;
        String phone = State.canonicalPhone(req.param("phone"));
        long now = State.now();
        if (now < u.rebindAfter) {
            return Res.ok(Json.of("result", false, "msg", msg(req, "The phone can be changed again from " + State.date(u.rebindAfter),
                    State.date(u.rebindAfter) + "之后才能再次更换手机号")));
        }
        if (!State.validPhone(phone) || !codeOk(phone, "login", req.param("code"), true)) {
            return Res.ok(Json.of("result", false, "msg", msg(req, "Wrong or expired code", "验证码错误或已过期")));
        }
        State.User other = st.userByPhone(phone);
        if (other != null && other != u) {
            return Res.ok(Json.of("result", false, "msg", msg(req, "This phone number already has an account", "该手机号已注册")));
        }
        u.phone = phone;
        u.rebindAfter = now + setting("rebind_days") * State.DAY;
        return Res.ok(Json.of("result", true, "data", Json.of("phone", shownPhone(phone), "valid_date", lastRebind(u))));
    }

    /** Facebook log-in by uid and access token; a new uid registers without a phone. */
    private Res facebookLogin(Req req) {
        String uid = req.param("uid");
        String token = req.param("access_token");
        if (!req.param("source").equals("facebook") || token.isEmpty() || uid.isEmpty() || uid.equals("null")) {
            return Res.ok(Json.of("success", false, "error", msg(req, "Facebook authorisation is incomplete", "Facebook授权信息不完整")));
        }
        State.User u = null;
        for (State.User x : st.users.values()) {
            if (uid.equals(x.fbId)) {
                u = x;
            }
        }
        if (u == null) {
            u = register(null);
            u.fbId = uid;
        }
        Map<String, Object> body = loginJson(u);
        body.put("success", true);
        return withSession(Res.ok(body), u);
    }

    /** WeChat log-in by union id and access token: headers Auth-Response and API-Key, the user as JSON. */
    private Res weixinLogin(Req req) {
        String union = req.param("unionid");
        String token = req.param("api_key");
        if (union.isEmpty() || token.isEmpty()) {
            return Res.ok(Json.of("error", "incomplete authorisation")).header("Auth-Response", "0")
                    .header("Msg", "incomplete authorisation");
        }
        State.User u = null;
        for (State.User x : st.users.values()) {
            if (union.equals(x.wxId)) {
                u = x;
            }
        }
        if (u == null) {
            u = register(null);
            u.wxId = union;
        }
        return withSession(Res.ok(loginJson(u)), u).header("Auth-Response", "1").header("API-Key", u.apikey);
    }

    /** Binds a phone (code for action bind) to a WeChat/Facebook account, named by api_key + username. */
    private Res bindPhone(Req req) {
        State.User u = req.user;
        String phone = State.canonicalPhone(req.param("phone"));
        if (!State.validPhone(phone) || !codeOk(phone, "bind", req.param("code"), true)) {
            return Res.ok(Json.of("success", false, "error", msg(req, "Wrong or expired code", "验证码错误或已过期")));
        }
        State.User other = st.userByPhone(phone);
        if (other != null && other != u) {
            return Res.ok(Json.of("success", false, "error", msg(req, "This phone number already has an account", "该手机号已注册")));
        }
        u.phone = phone;
        return Res.ok(Json.of("success", true, "username", u.username, "nickname", u.nickname,
                "email", u.email, "phone", shownPhone(u.phone), "apikey", u.apikey));
    }

    /* ---------------- profile ---------------- */

    int levelOf(long miles) {
        int level = 0;
        for (Map<String, Object> l : data.list(data.account, "levels")) {
            if (miles >= Json.num(l, "miles")) {
                level = (int) Json.num(l, "level");
            }
        }
        return level;
    }

    Map<String, Object> userInfo(State.User u) {
        Map<String, Object> cur = data.currency(Json.str(data.account, "balance_currency"));
        int vouchers = 0;
        long now = State.now();
        for (State.Voucher v : st.vouchers) {
            if (v.userId == u.id && !v.used && v.expires > now) {
                vouchers++;
            }
        }
        return Json.of("id", u.id, "username", u.username, "phone", shownPhone(u.phone), "nickname", u.nickname,
                "email", u.email, "number", u.number, "invite_code", u.inviteCode,
                "date_joined", State.time(u.joined), "level", levelOf(u.totalMiles),
                "total_miles", u.totalMiles, "total", u.totalMiles,
                "balance", Math.round(u.balance * 100) / 100.0, "balance_currency", cur,
                "recharge_icon", "", "voucher", vouchers,
                "pay_password", u.payPassword != null, "free_password", u.freePassword,
                "refer_company", "", "valid_date", lastRebind(u));
    }

    /** {msg, data: {level, name, end_date}}: the level of the user's miles, valid a year from joining or the last reach. */
    private Res level(Req req) {
        State.User u = req.user;
        String lang = req.lang();
        int level = levelOf(u.totalMiles);
        String name = "";
        for (Map<String, Object> l : data.list(data.account, "levels")) {
            if (Json.num(l, "level") == level) {
                name = Data.pick(l.get("name"), lang);
            }
        }
        long end = u.joined + 365 * State.DAY;
        while (end < State.now()) {
            end += 365 * State.DAY;
        }
        return Res.ok(Json.of("msg", Data.pick(data.account.get("level_msg"), lang),
                "data", Json.of("level", level, "name", level == 0 ? "" : name, "end_date", State.date(end))));
    }

    /** Sets nickname and/or email: 200 with both, or 400 {"error"}. */
    private Res update(Req req) {
        State.User u = req.user;
        boolean hasNick = req.form.containsKey("nickname");
        boolean hasEmail = req.form.containsKey("email");
        String nick = req.param("nickname").trim();
        String email = req.param("email").trim();
        if (!hasNick && !hasEmail) {
            return Res.json(400, Json.of("error", msg(req, "Nothing to change", "没有要修改的内容")));
        }
        if (hasEmail && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Res.json(400, Json.of("error", msg(req, "Invalid email address", "邮箱格式不正确")));
        }
        if (hasNick && (nick.isEmpty() || nick.length() > 20)) {
            return Res.json(400, Json.of("error", msg(req, "A nickname has 1 to 20 characters", "昵称为1到20个字符")));
        }
        if (hasNick) {
            u.nickname = nick;
        }
        if (hasEmail) {
            u.email = email;
        }
        return Res.ok(Json.of("nickname", u.nickname, "email", u.email));
    }

    /** Records who invited the user (once); the inviter earns miles. {result, msg}. */
    private Res inviteCode(Req req) {
        State.User u = req.user;
        String code = req.param("code").trim();
        State.User inviter = code.isEmpty() ? null : st.userByInviteCode(code);
        if (u.invitedBy != 0) {
            return Res.ok(Json.of("result", false, "msg", msg(req, "An invite code was already entered", "已填写过邀请码")));
        }
        if (inviter == null || inviter == u) {
            return Res.ok(Json.of("result", false, "msg", msg(req, "Unknown invite code", "邀请码无效")));
        }
        u.invitedBy = inviter.id;
        long reward = Json.num(data.account, "invite_reward_miles");
        st.addMiles(inviter, reward);
        st.notice(inviter, "邀请成功", "好友已接受您的邀请，您获得" + reward + "里程。", "/useraccount/inviterule/");
        return Res.ok(Json.of("result", true, "msg", msg(req, "Invite code accepted", "邀请码已确认")));
    }

    /* ---------------- push devices, language ---------------- */

    /** POST binds (201 new, 200 updated; the signed-in user is attached), DELETE unbinds (204, or 404). */
    private Res device(Req req) {
        String token = req.group(1);
        if (token.isEmpty()) {
            return Res.json(400, Json.of("detail", "A device token is required."));
        }
        State.Device d = st.devices.get(token);
        if (req.method.equals("DELETE")) {
            if (d == null) {
                return Res.json(404, Json.of("detail", "Not found."));
            }
            st.devices.remove(token);
            return Res.empty(204);
        }
        if (!req.method.equals("POST")) {
            return Res.json(405, Json.of("detail", "Method \"" + req.method + "\" not allowed."));
        }
        boolean created = d == null;
        if (created) {
            d = new State.Device();
            d.token = token;
            st.devices.put(token, d);
        }
        d.city = req.param("city");
        d.release = req.param("release");
        if (req.user != null) {
            d.userId = req.user.id;
        }
        return Res.json(created ? 201 : 200, Json.of("token", token, "city", d.city,
                "release", d.release, "user", req.user == null ? null : req.user.username));
    }

    /** DELETE detaches the user from the device (on log-out): 204, or 404 for an unknown device. */
    private Res unbindUser(Req req) {
        State.Device d = st.devices.get(req.group(1));
        if (!req.method.equals("DELETE")) {
            return Res.json(405, Json.of("detail", "Method \"" + req.method + "\" not allowed."));
        }
        if (d == null) {
            return Res.json(404, Json.of("detail", "Not found."));
        }
        d.userId = 0;
        return Res.empty(204);
    }

    /** The language pushes to a device are written in. */
    private Res language(Req req) {
        String lang = Data.lang(req.form.containsKey("language") ? req.form.get("language").get(0) : "");
        State.Device d = st.devices.get(req.param("token"));
        if (d == null) {
            return Res.ok(Json.of("success", false, "error", "Unknown device token"));
        }
        d.language = lang;
        return Res.ok(Json.of("success", true, "language", lang));
    }

    /* ---------------- notices, vouchers, addresses ---------------- */

    private Res unread(Req req) {
        int count = 0;
        for (State.Notice n : st.notices) {
            if (n.userId == req.user.id && !n.read) {
                count++;
            }
        }
        return Res.ok(Json.of("count", count));
    }

    /** The user's notices, newest first (format=json); reading them marks them read. */
    private Res notices(Req req) {
        if (!StubServer.jsonFormat(req)) {
            return ContentApi.h5(req);
        }
        List<Object> out = new ArrayList<>();
        for (int k = st.notices.size() - 1; k >= 0; k--) {
            State.Notice n = st.notices.get(k);
            if (n.userId == req.user.id) {
                out.add(Json.of("id", n.id, "title", n.title, "body", n.body, "url", s.url(n.url),
                        "created_at", State.time(n.created), "read", n.read));
                n.read = true;
            }
        }
        return Res.ok(Json.of("objects", out));
    }

    private Res myVouchers(Req req) {
        if (!StubServer.jsonFormat(req)) {
            return ContentApi.h5(req);
        }
        List<Object> out = new ArrayList<>();
        long now = State.now();
        for (State.Voucher v : st.vouchers) {
            if (v.userId == req.user.id) {
                String status = v.used ? "used" : v.expires <= now ? "expired" : "valid";
                out.add(voucherJson(v, status));
            }
        }
        return Res.ok(Json.of("objects", out));
    }

    static Map<String, Object> voucherJson(State.Voucher v, String status) {
        return Json.of("id", v.id, "title", v.title, "amount", v.amount, "min_spend", v.minSpend,
                "expires", State.date(v.expires), "status", status);
    }

    private Res addresses(Req req) {
        if (!StubServer.jsonFormat(req)) {
            return ContentApi.h5(req);
        }
        List<Object> out = new ArrayList<>();
        for (State.Address a : st.addresses) {
            if (a.userId == req.user.id) {
                Map<String, Object> m = Json.of("id", a.id, "is_default", a.isDefault);
                m.putAll(a.fields);
                out.add(m);
            }
        }
        return Res.ok(Json.of("objects", out));
    }

    /** Adds (no id) or edits an address: name, phone, province, city, district, address, is_default. {result, id | error}. */
    private Res editAddress(Req req) {
        String[] required = {"name", "phone", "province", "city", "address"};
        for (String f : required) {
            if (req.param(f).trim().isEmpty()) {
                return Res.ok(Json.of("result", false, "error", msg(req, "Missing " + f, "请填写" + f)));
            }
        }
        State.Address a = null;
        String id = req.param("id");
        if (!id.isEmpty()) {
            for (State.Address x : st.addresses) {
                if (String.valueOf(x.id).equals(id) && x.userId == req.user.id) {
                    a = x;
                }
            }
            if (a == null) {
                return Res.ok(Json.of("result", false, "error", msg(req, "No such address", "地址不存在")));
            }
        } else {
            a = new State.Address();
            a.id = st.id();
            a.userId = req.user.id;
            st.addresses.add(a);
        }
        for (String f : new String[]{"name", "phone", "province", "city", "district", "address"}) {
            a.fields.put(f, req.param(f).trim());
        }
        boolean first = true;
        for (State.Address x : st.addresses) {
            if (x.userId == req.user.id && x != a) {
                first = false;
            }
        }
        if ("true".equalsIgnoreCase(req.param("is_default")) || "1".equals(req.param("is_default")) || first) {
            for (State.Address x : st.addresses) {
                if (x.userId == req.user.id) {
                    x.isDefault = x == a;
                }
            }
        }
        return Res.ok(Json.of("result", true, "id", a.id));
    }

    private Res deleteAddress(Req req) {
        String id = req.param("id");
        for (State.Address a : st.addresses) {
            if (String.valueOf(a.id).equals(id) && a.userId == req.user.id) {
                st.addresses.remove(a);
                return Res.ok(Json.of("result", true));
            }
        }
        return Res.ok(Json.of("result", false, "error", msg(req, "No such address", "地址不存在")));
    }

    /* ---------------- pay password ---------------- */

    /** Checks the password_reset code of the user's phone without using it up: {success}. */
    private Res verifyPayCode(Req req) {
        String phone = State.canonicalPhone(req.param("phone"));
        boolean ok = phone.equals(req.user.phone) && codeOk(phone, "password_reset", req.param("code"), false);
        return Res.ok(Json.of("success", ok));
    }

    /** Sets the 6-digit pay password with the password_reset code: {success, error}. */
    private Res setPayPassword(Req req) {
        State.User u = req.user;
        String phone = State.canonicalPhone(req.param("phone"));
        String password = req.param("password");
        if (!password.matches("\\d{6}")) {
            return Res.ok(Json.of("success", false, "error", msg(req, "The pay password has 6 digits", "支付密码为6位数字")));
        }
        if (!phone.equals(u.phone) || !codeOk(phone, "password_reset", req.param("code"), true)) {
            return Res.ok(Json.of("success", false, "error", msg(req, "Wrong or expired code", "验证码错误或已过期")));
        }
        u.payPassword = password;
        u.payFails = 0;
        return Res.ok(Json.of("success", true));
    }

    /**
     * Checks the pay password of the user: null when right (the failure count is reset), else the
     * error to show (a wrong try counts; after pay_password_tries the password is locked).
     */
    String checkPayPassword(Req req, State.User u, String password) {
        int tries = setting("pay_password_tries");
        if (u.payPassword == null) {
            return msg(req, "Set a pay password first", "请先设置支付密码");
        }
        if (u.payFails >= tries) {
            return msg(req, "The pay password is locked; set it again with an SMS code", "支付密码已锁定，请通过短信验证重新设置");
        }
        if (!u.payPassword.equals(password)) {
            u.payFails++;
            int left = tries - u.payFails;
            return left > 0 ? msg(req, "Wrong pay password, " + left + " tries left", "支付密码错误，还可以尝试" + left + "次")
                    : msg(req, "The pay password is locked; set it again with an SMS code", "支付密码已锁定，请通过短信验证重新设置");
        }
        u.payFails = 0;
        return null;
    }

    /** Turns password-free payment on or off, after the pay password: {success, error}. */
    private Res freePassword(Req req) {
        String error = checkPayPassword(req, req.user, req.param("password"));
        if (error != null) {
            return Res.ok(Json.of("success", false, "error", error));
        }
        req.user.freePassword = "true".equalsIgnoreCase(req.param("free_password"));
        return Res.ok(Json.of("success", true, "free_password", req.user.freePassword));
    }

    /** {data: {token}}: the token a step report of today is signed with. */
    private Res stepToken(Req req) {
        State.User u = req.user;
        String today = State.date(State.now());
        if (u.stepToken == null || !u.stepToken.startsWith(today)) {
            u.stepToken = today + ":" + st.hex(12);
        }
        return Res.ok(Json.of("data", Json.of("token", u.stepToken.substring(today.length() + 1), "date", today)));
    }
}

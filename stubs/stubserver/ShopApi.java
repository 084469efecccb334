// Part of the stand-in for the app's own server (not the real server): the shopping cart,
// recommendations, orders, payment with the balance and its pay password, recharge cards and
// favourites.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ShopApi {

    private final StubServer s;
    private final Data data;
    private final State st;
    private final AccountApi account;

    ShopApi(StubServer s) {
        this.s = s;
        this.data = s.data;
        this.st = s.state;
        this.account = new AccountApi(s);
    }

    void register() {
        s.authRoute("GET", "/order/shopping_cart/", this::cart);
        s.authRoute("POST", "/order/shopping_cart/add/", this::addToCart);
        s.authRoute("POST", "/order/shopping_cart/del/", this::deleteFromCart);
        s.authRoute("POST", "/order/shopping_cart/refresh/", this::refreshCart);
        s.route("GET", "/order/shopping_cart/amount/", this::cartAmount);
        s.route("GET", "/products/guess/shopcart/", this::recommendations);
        s.authRoute("GET", "/order/buy/", req -> buy(req, false));
        s.authRoute("POST", "/order/buy/", req -> buy(req, true));
        s.authRoute("POST", "/order/ipay/", this::payAtMerchant);
        s.authRoute("GET", "/order/info/", this::orderInfo);
        s.authRoute("GET", "/order/detail_order/(order|payorder)/(\\w+)/", this::orderState);
        s.authRoute("POST", "/order/cancel/(order|payorder)/(\\w+)/", this::cancelOrder);
        s.authRoute("POST", "/payment/balance/pay/", this::payWithBalance);
        s.route("GET", "/recharge/card/", ContentApi::h5);
        s.authRoute("POST", "/recharge/card/", this::rechargeCard);
        s.route("GET", "/products/fav/producer/", req -> favState(req, false));
        s.authRoute("POST", "/products/fav/producer/", req -> fav(req, false));
        s.authRoute("DELETE", "/products/unfav/producer/(\\d+)/", req -> unfav(req, false));
        s.route("GET", "/products/fav/", req -> favState(req, true));
        s.authRoute("POST", "/products/fav/", req -> fav(req, true));
        s.authRoute("DELETE", "/products/unfav/(\\d+)/", req -> unfav(req, true));
        s.authRoute("GET", "/products/myfav/mlf/", this::favourites);
    }

    private static String msg(Req req, String en, String zh) {
        return AccountApi.msg(req, en, zh);
    }

    /* ---------------- cart ---------------- */

    private List<State.CartLine> linesOf(State.User u) {
        List<State.CartLine> out = new ArrayList<>();
        for (State.CartLine l : st.cart) {
            if (l.userId == u.id) {
                out.add(l);
            }
        }
        return out;
    }

    /** A line can be bought while its deal runs and enough stock is left. */
    private boolean valid(State.CartLine l) {
        Map<String, Object> deal = data.dealOfPackage(l.packageId);
        return deal != null && State.parseTime(Json.str(deal, "end_date")) > State.now()
                && st.stockOf(data, l.packageId) >= l.count;
    }

    private int amount(State.User u) {
        int n = 0;
        for (State.CartLine l : linesOf(u)) {
            if (valid(l)) {
                n++;
            }
        }
        return n;
    }

    private Map<String, Object> lineJson(State.CartLine l, String lang) {
        Map<String, Object> deal = data.dealOfPackage(l.packageId);
        Map<String, Object> pack = data.pack(l.packageId);
        return Json.of("id", l.id, "deal", Data.pick(deal.get("name"), lang), "deal_id", deal.get("id"),
                "package_id", l.packageId, "package_name", Data.pick(pack.get("name"), lang),
                "package_price", Json.num(pack, "price"), "package_miles", Json.num(pack, "miles"),
                "package_image", s.url("/media/package/" + l.packageId + "/408x272.png"),
                "package_floor", 1, "package_stock", st.stockOf(data, l.packageId), "count", l.count,
                "created_at", State.time(l.created), "updated_at", State.time(l.updated));
    }

    /**
     * {amount, shopping_carts: [{producer, producer_id, packages: [line], gift: []}], expires: [line]}:
     * the lines that can be bought, grouped by merchant, then those that can't (deal over, sold out).
     */
    private Res cart(Req req) {
        String lang = req.lang();
        Map<Long, Map<String, Object>> groups = new LinkedHashMap<>();
        List<Object> expires = new ArrayList<>();
        for (State.CartLine l : linesOf(req.user)) {
            if (!valid(l)) {
                if (data.dealOfPackage(l.packageId) != null) {
                    expires.add(lineJson(l, lang));
                }
                continue;
            }
            long producerId = Json.num(data.dealOfPackage(l.packageId), "producer");
            Map<String, Object> g = groups.get(producerId);
            if (g == null) {
                g = Json.of("producer", Data.pick(data.producer(producerId).get("name"), lang),
                        "producer_id", producerId, "packages", new ArrayList<>(), "gift", new ArrayList<>());
                groups.put(producerId, g);
            }
            Json.arr(g.get("packages")).add(lineJson(l, lang));
        }
        return Res.ok(Json.of("amount", amount(req.user), "shopping_carts", new ArrayList<>(groups.values()),
                "expires", expires));
    }

    /** Adds count (default 1) of a package: {success, amount | msg}. */
    private Res addToCart(Req req) {
        long packageId = ContentApi.parseLong(req.param("package_id"), -1);
        long count = ContentApi.parseLong(req.param("count").isEmpty() ? "1" : req.param("count"), 0);
        Map<String, Object> deal = data.dealOfPackage(packageId);
        if (deal == null || count < 1) {
            return Res.ok(Json.of("success", false, "msg", msg(req, "No such package", "套餐不存在")));
        }
        if (State.parseTime(Json.str(deal, "end_date")) <= State.now()) {
            return Res.ok(Json.of("success", false, "msg", msg(req, "This offer has ended", "该产品已下架")));
        }
        State.CartLine line = null;
        for (State.CartLine l : linesOf(req.user)) {
            if (l.packageId == packageId) {
                line = l;
            }
        }
        long wanted = count + (line == null ? 0 : line.count);
        if (wanted > st.stockOf(data, packageId)) {
            return Res.ok(Json.of("success", false, "msg", msg(req, "Not enough stock", "库存不足")));
        }
        long now = State.now();
        if (line == null) {
            line = new State.CartLine();
            line.id = st.id();
            line.userId = req.user.id;
            line.packageId = packageId;
            line.created = now;
            st.cart.add(line);
        }
        line.count = (int) wanted;
        line.updated = now;
        return Res.ok(Json.of("success", true, "amount", amount(req.user)));
    }

    /** action del_package with ids (cart line ids, separated by ',' or ';'), or action clear_expired: {success, msg}. */
    private Res deleteFromCart(Req req) {
        String action = req.param("action");
        int removed = 0;
        Iterator<State.CartLine> it = st.cart.iterator();
        if (action.equals("clear_expired")) {
            while (it.hasNext()) {
                State.CartLine l = it.next();
                if (l.userId == req.user.id && !valid(l)) {
                    it.remove();
                    removed++;
                }
            }
            return Res.ok(Json.of("success", true, "count", removed, "amount", amount(req.user)));
        }
        if (!action.equals("del_package")) {
            return Res.ok(Json.of("success", false, "msg", msg(req, "Unknown action", "未知操作")));
        }
        List<String> ids = new ArrayList<>();
        for (String id : req.param("ids").split("[,;]")) {
            ids.add(id.trim());
        }
        while (it.hasNext()) {
            State.CartLine l = it.next();
            if (l.userId == req.user.id && ids.contains(String.valueOf(l.id))) {
                it.remove();
                removed++;
            }
        }
        if (removed == 0) {
            return Res.ok(Json.of("success", false, "msg", msg(req, "Nothing to delete", "没有可删除的商品")));
        }
        return Res.ok(Json.of("success", true, "count", removed, "amount", amount(req.user)));
    }

    /** package_counts={"<package id>": count, ...}: sets the counts of the user's lines. {success, amount | msg}. */
    private Res refreshCart(Req req) {
        Map<String, Object> counts;
        try {
            counts = Json.obj(Json.parse(req.param("package_counts")));
        } catch (IllegalArgumentException e) {
            counts = null;
        }
        if (counts == null) {
            return Res.ok(Json.of("success", false, "msg", "package_counts is not a JSON object"));
        }
        for (Map.Entry<String, Object> e : counts.entrySet()) {
            long packageId = ContentApi.parseLong(e.getKey(), -1);
            long count = e.getValue() instanceof Number ? ((Number) e.getValue()).longValue() : 0;
            for (State.CartLine l : linesOf(req.user)) {
                if (l.packageId == packageId && count >= 1) {
                    if (count > st.stockOf(data, packageId)) {
                        return Res.ok(Json.of("success", false, "msg", msg(req, "Not enough stock", "库存不足")));
                    }
                    l.count = (int) count;
                    l.updated = State.now();
                }
            }
        }
        return Res.ok(Json.of("success", true, "amount", amount(req.user)));
    }

    /** {success, amount}: false and 0 without a signed-in user. */
    private Res cartAmount(Req req) {
        if (req.user == null) {
            return Res.ok(Json.of("success", false, "amount", 0));
        }
        return Res.ok(Json.of("success", true, "amount", amount(req.user)));
    }

    /**
     * {status: "success", objects: [{pk, fields: {name, front_image, deal_tag, price, miles,
     * currency_attr}}]}: running deals not in the cart, from the cart's cities first, most miles first.
     */
    private Res recommendations(Req req) {
        String lang = req.lang();
        List<Long> inCart = new ArrayList<>();
        List<String> cities = new ArrayList<>();
        if (req.user != null) {
            for (State.CartLine l : linesOf(req.user)) {
                Map<String, Object> deal = data.dealOfPackage(l.packageId);
                if (deal != null) {
                    inCart.add(Json.num(deal, "id"));
                    cities.add(Json.str(data.producer(Json.num(deal, "producer")), "city"));
                }
            }
        }
        List<Map<String, Object>> deals = new ArrayList<>();
        for (Map<String, Object> d : data.list(data.products, "deals")) {
            if (!inCart.contains(Json.num(d, "id")) && State.parseTime(Json.str(d, "end_date")) > State.now()) {
                deals.add(d);
            }
        }
        deals.sort((a, b) -> {
            boolean ca = cities.contains(Json.str(data.producer(Json.num(a, "producer")), "city"));
            boolean cb = cities.contains(Json.str(data.producer(Json.num(b, "producer")), "city"));
            if (ca != cb) {
                return ca ? -1 : 1;
            }
            return Long.compare(ContentApi.maxMiles(b), ContentApi.maxMiles(a));
        });
        List<Object> out = new ArrayList<>();
        for (int k = 0; k < Math.min(6, deals.size()); k++) {
            Map<String, Object> d = deals.get(k);
            Map<String, Object> cur = data.currencyOfProducer(data.producer(Json.num(d, "producer")));
            out.add(Json.of("pk", d.get("id"), "model", "products.deal", "fields", Json.of(
                    "name", Data.pick(d.get("name"), lang), "deal_tag", d.get("deal_tag"),
                    "front_image", s.url("/media/deal/" + d.get("id") + "/408x272.png"),
                    "price", Math.round(ContentApi.minPrice(d)), "miles", ContentApi.maxMiles(d),
                    "currency_attr", Json.of("symbol", cur.get("symbol"), "code", cur.get("code"), "name", cur.get("name")))));
        }
        return Res.ok(Json.of("status", "success", "objects", out));
    }

    /* ---------------- orders ---------------- */

    private String orderNo() {
        String no;
        do {
            no = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + st.digits(6);
        } while (st.orders.containsKey(no));
        return no;
    }

    /**
     * The lines to buy: the user's cart lines of the packages in ids, or one package (id, count)
     * bought at once. Each is {package id, count}; an error text when one can't be bought.
     */
    private Object linesToBuy(Req req) {
        List<long[]> lines = new ArrayList<>();
        if (!req.param("ids").isEmpty()) {
            for (String id : req.param("ids").split(",")) {
                long packageId = ContentApi.parseLong(id, -1);
                State.CartLine found = null;
                for (State.CartLine l : linesOf(req.user)) {
                    if (l.packageId == packageId) {
                        found = l;
                    }
                }
                if (found == null) {
                    return msg(req, "Package " + id + " is not in the cart", "购物袋中没有套餐" + id);
                }
                lines.add(new long[]{packageId, found.count});
            }
        } else if (!req.param("id").isEmpty()) {
            long count = ContentApi.parseLong(req.param("count").isEmpty() ? "1" : req.param("count"), 0);
            lines.add(new long[]{ContentApi.parseLong(req.param("id"), -1), count});
        }
        if (lines.isEmpty()) {
            return msg(req, "Nothing to buy", "没有要购买的商品");
        }
        String currency = null;
        for (long[] l : lines) {
            Map<String, Object> deal = data.dealOfPackage(l[0]);
            if (deal == null || l[1] < 1) {
                return msg(req, "No such package: " + l[0], "套餐不存在: " + l[0]);
            }
            if (State.parseTime(Json.str(deal, "end_date")) <= State.now()) {
                return msg(req, "This offer has ended", "该产品已下架");
            }
            if (st.stockOf(data, l[0]) < l[1]) {
                return msg(req, "Not enough stock", "库存不足");
            }
            String c = Json.str(data.currencyOfProducer(data.producer(Json.num(deal, "producer"))), "code");
            if (currency != null && !currency.equals(c)) {
                return msg(req, "Buy offers of one currency at a time", "请分开购买不同币种的产品");
            }
            currency = c;
        }
        return lines;
    }

    /** The user's voucher usable on a total, or an error text. */
    private Object voucherFor(Req req, double total) {
        String id = req.param("voucher");
        if (id.isEmpty()) {
            return null;
        }
        for (State.Voucher v : st.vouchers) {
            if (String.valueOf(v.id).equals(id) && v.userId == req.user.id) {
                if (v.used || v.expires <= State.now()) {
                    return msg(req, "This voucher can no longer be used", "该礼券已不可用");
                }
                if (total < v.minSpend) {
                    return msg(req, "The voucher needs a total of " + v.minSpend, "订单满" + v.minSpend + "可用");
                }
                return v;
            }
        }
        return msg(req, "No such voucher", "礼券不存在");
    }

    /**
     * GET (format=json): what the order would be. POST: places it (stock is held, cart lines go):
     * {result: "success", orderId, total, currency, miles, status} or {result: "fail", error}.
     */
    @SuppressWarnings("unchecked")
    private Res buy(Req req, boolean place) {
        if (!place && !StubServer.jsonFormat(req)) {
            return ContentApi.h5(req);
        }
        Object got = linesToBuy(req);
        if (got instanceof String) {
            return Res.ok(Json.of("result", "fail", "error", got));
        }
        List<long[]> lines = (List<long[]>) got;
        double total = 0;
        long miles = 0;
        String currency = "";
        List<Object> items = new ArrayList<>();
        for (long[] l : lines) {
            Map<String, Object> pack = data.pack(l[0]);
            Map<String, Object> deal = data.dealOfPackage(l[0]);
            total += Json.dbl(pack, "price") * l[1];
            miles += Json.num(pack, "miles") * l[1];
            currency = Json.str(data.currencyOfProducer(data.producer(Json.num(deal, "producer"))), "code");
            items.add(Json.of("package_id", l[0], "package_name", Data.pick(pack.get("name"), req.lang()),
                    "price", Json.num(pack, "price"), "count", l[1]));
        }
        Object voucher = voucherFor(req, total);
        if (voucher instanceof String) {
            return Res.ok(Json.of("result", "fail", "error", voucher));
        }
        double pay = voucher == null ? total : Math.max(0, total - ((State.Voucher) voucher).amount);
        if (!place) {
            return Res.ok(Json.of("result", "success", "total", total, "pay", pay, "currency", data.currency(currency),
                    "miles", miles, "lines", items));
        }
        State.Order o = new State.Order();
        o.no = orderNo();
        o.userId = req.user.id;
        o.kind = "order";
        o.total = pay;
        o.currency = currency;
        o.miles = miles;
        o.created = State.now();
        for (long[] l : lines) {
            o.lines.add(l);
            st.stock.put(l[0], st.stockOf(data, l[0]) - l[1]);
            st.cart.removeIf(c -> c.userId == o.userId && c.packageId == l[0]);
        }
        if (voucher != null) {
            ((State.Voucher) voucher).used = true;
            o.voucherId = ((State.Voucher) voucher).id;
        }
        st.orders.put(o.no, o);
        return Res.ok(orderJson(o, "success"));
    }

    /** A payment at a merchant (producer, amount): a "payorder" earning the merchant's ratio in miles. */
    private Res payAtMerchant(Req req) {
        Map<String, Object> p = data.producer(ContentApi.parseLong(req.param("producer"), -1));
        double amount;
        try {
            amount = Double.parseDouble(req.param("amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (p == null || amount <= 0) {
            return Res.ok(Json.of("result", "fail", "error", msg(req, "A merchant and an amount are needed", "请填写商户和金额")));
        }
        State.Order o = new State.Order();
        o.no = orderNo();
        o.userId = req.user.id;
        o.kind = "payorder";
        o.producerId = Json.num(p, "id");
        o.total = Math.round(amount * 100) / 100.0;
        o.currency = Json.str(data.currencyOfProducer(p), "code");
        o.miles = Math.round(amount * Json.dbl(p, "pay_ratio"));
        o.created = State.now();
        st.orders.put(o.no, o);
        return Res.ok(orderJson(o, "success"));
    }

    private Map<String, Object> orderJson(State.Order o, String result) {
        return Json.of("result", result, "orderId", o.no, "kind", o.kind, "status", o.status,
                "float_total_price", o.total, "total", o.total, "currency", data.currency(o.currency),
                "miles", o.miles, "created_at", State.time(o.created));
    }

    private State.Order orderOf(Req req, String no, String kind) {
        State.Order o = st.orders.get(no);
        if (o == null || o.userId != req.user.id || (kind != null && !kind.equals(o.kind))) {
            return null;
        }
        return o;
    }

    /** {data: {orderId, float_total_price, currency, status, miles}} of orderid (format=json). */
    private Res orderInfo(Req req) {
        State.Order o = orderOf(req, req.param("orderid"), null);
        if (o == null) {
            return Res.json(404, Json.of("data", null, "detail", "Not found."));
        }
        return Res.ok(Json.of("data", orderJson(o, "success")));
    }

    /** {orderId, status (P pending, S paid, X cancelled), ...} of one order (format=json). */
    private Res orderState(Req req) {
        if (!StubServer.jsonFormat(req)) {
            return ContentApi.h5(req);
        }
        State.Order o = orderOf(req, req.group(2), req.group(1));
        if (o == null) {
            return Res.json(404, Json.of("detail", "Not found."));
        }
        return Res.ok(orderJson(o, "success"));
    }

    /** Cancels a pending order (stock and voucher come back): {result: "success"}, {result: "fail", error}, or 404. */
    private Res cancelOrder(Req req) {
        State.Order o = orderOf(req, req.group(2), req.group(1));
        if (o == null) {
            return Res.json(404, Json.of("detail", "Not found."));
        }
        if (!o.status.equals("P")) {
            return Res.ok(Json.of("result", "fail", "error", msg(req, "Only unpaid orders can be cancelled", "只能取消未支付的订单")));
        }
        o.status = "X";
        for (long[] l : o.lines) {
            st.stock.put(l[0], st.stockOf(data, l[0]) + l[1]);
        }
        for (State.Voucher v : st.vouchers) {
            if (v.id == o.voucherId) {
                v.used = false;
            }
        }
        return Res.ok(Json.of("result", "success", "orderId", o.no));
    }

    /**
     * Pays a pending order (orderid) from the balance with the 6-digit pay password (none needed
     * with password-free payment on): {success, balance, orderId} or {success: false, error}.
     */
    private Res payWithBalance(Req req) {
        State.User u = req.user;
        State.Order o = orderOf(req, req.param("orderid"), null);
        if (o == null) {
            return Res.ok(Json.of("success", false, "error", msg(req, "No such order", "订单不存在")));
        }
        if (!o.status.equals("P")) {
            return Res.ok(Json.of("success", false, "error", msg(req, "This order is not awaiting payment", "该订单不是待支付状态")));
        }
        String password = req.param("password");
        if (!(u.freePassword && password.isEmpty() && u.payPassword != null)) {
            String error = account.checkPayPassword(req, u, password);
            if (error != null) {
                return Res.ok(Json.of("success", false, "error", error, "number", u.payFails));
            }
        }
        if (!o.currency.equals(Json.str(data.account, "balance_currency"))) {
            return Res.ok(Json.of("success", false, "error", msg(req, "The balance pays orders in "
                    + Json.str(data.account, "balance_currency") + " only", "余额仅可支付" + Json.str(data.account, "balance_currency") + "订单")));
        }
        if (u.balance + 1e-9 < o.total) {
            return Res.ok(Json.of("success", false, "error", msg(req, "Not enough balance", "余额不足")));
        }
        u.balance = Math.round((u.balance - o.total) * 100) / 100.0;
        o.status = "S";
        st.addMiles(u, o.miles);
        st.notice(u, "支付成功", "订单" + o.no + "已支付，获得" + o.miles + "里程。", "/order/detail_order/" + o.kind + "/" + o.no + "/");
        return Res.ok(Json.of("success", true, "orderId", o.no, "balance", u.balance, "miles", o.miles));
    }

    /** Redeems a recharge card code into the balance: {success, amount, balance} or {success: false, error}. */
    private Res rechargeCard(Req req) {
        String code = req.param("code").trim().toUpperCase();
        for (Map<String, Object> card : data.list(data.account, "recharge_cards")) {
            if (Json.str(card, "code").equals(code)) {
                if (st.usedRechargeCards.contains(code)) {
                    return Res.ok(Json.of("success", false, "error", msg(req, "This card was already used", "该充值卡已被使用")));
                }
                st.usedRechargeCards.add(code);
                double amount = Json.dbl(card, "amount");
                req.user.balance = Math.round((req.user.balance + amount) * 100) / 100.0;
                st.notice(req.user, "充值成功", "充值卡已充入" + amount + "。", "/useraccount/new_balance/");
                return Res.ok(Json.of("success", true, "amount", amount, "balance", req.user.balance));
            }
        }
        return Res.ok(Json.of("success", false, "error", msg(req, "Unknown recharge card", "充值卡无效")));
    }

    /* ---------------- favourites ---------------- */

    /** {result: whether the deal (deal_id) or merchant (producer_id) is a favourite}; false when signed out. */
    private Res favState(Req req, boolean deal) {
        long id = ContentApi.parseLong(req.param(deal ? "deal_id" : "producer_id"), -1);
        boolean fav = req.user != null && (deal ? req.user.favDeals : req.user.favProducers).contains(id);
        return Res.ok(Json.of("result", fav));
    }

    /** 201 added, 404 no such deal or merchant, 400 already a favourite. */
    private Res fav(Req req, boolean deal) {
        long id = ContentApi.parseLong(req.param(deal ? "deal_id" : "producer_id"), -1);
        if ((deal ? data.deal(id) : data.producer(id)) == null) {
            return Res.json(404, Json.of("detail", "Not found."));
        }
        if (!(deal ? req.user.favDeals : req.user.favProducers).add(id)) {
            return Res.json(400, Json.of("detail", "Already a favourite."));
        }
        return Res.json(201, Json.of("id", id));
    }

    /** 204 removed, 404 not a favourite. */
    private Res unfav(Req req, boolean deal) {
        long id = Long.parseLong(req.group(1));
        if (!(deal ? req.user.favDeals : req.user.favProducers).remove(id)) {
            return Res.json(404, Json.of("detail", "Not found."));
        }
        return Res.empty(204);
    }

    private Res favourites(Req req) {
        if (!StubServer.jsonFormat(req)) {
            return ContentApi.h5(req);
        }
        String lang = req.lang();
        List<Object> deals = new ArrayList<>();
        for (long id : req.user.favDeals) {
            deals.add(Json.of("pk", id, "name", Data.pick(data.deal(id).get("name"), lang)));
        }
        List<Object> producers = new ArrayList<>();
        for (long id : req.user.favProducers) {
            producers.add(Json.of("pk", id, "name", Data.pick(data.producer(id).get("name"), lang)));
        }
        return Res.ok(Json.of("deals", deals, "producers", producers));
    }
}

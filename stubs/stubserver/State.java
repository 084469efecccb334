// Part of the stand-in for the app's own server (not the real server): its in-memory state
// (users, sessions, codes, devices, carts, orders, cards, addresses, vouchers, notices).
package stubserver;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class State {

    static final long DAY = 24L * 3600 * 1000;

    static final class User {
        long id;
        String username;
        String apikey;
        /** "+<zone>-<number>", or null for a WeChat/Facebook account without a phone yet. */
        String phone;
        String nickname = "";
        String email = "";
        long joined;
        String number;
        String inviteCode;
        long invitedBy;
        long totalMiles;
        double balance;
        String payPassword;
        boolean freePassword;
        int payFails;
        long rebindAfter;
        String wxId;
        String fbId;
        String stepToken;
        final Set<Long> favDeals = new LinkedHashSet<>();
        final Set<Long> favProducers = new LinkedHashSet<>();
    }

    static final class Device {
        String token;
        String city;
        String release;
        String language;
        long userId;
    }

    static final class CartLine {
        long id;
        long userId;
        long packageId;
        int count;
        long created;
        long updated;
    }

    static final class Order {
        String no;
        long userId;
        /** "order" for deals, "payorder" for a payment at a merchant. */
        String kind;
        final List<long[]> lines = new ArrayList<>();
        double total;
        String currency;
        long miles;
        long producerId;
        long voucherId;
        /** P pending, S paid, X cancelled. */
        String status = "P";
        long created;
    }

    static final class Card {
        long id;
        long userId;
        long companyId;
        String number;
        String firstName;
        String lastName;
        String tier = "";
        long miles;
        boolean isDefault;
    }

    static final class CreditCard {
        String token;
        long userId;
        String nickname;
        String number;
        int scheme;
    }

    static final class Address {
        long id;
        long userId;
        Map<String, Object> fields = new LinkedHashMap<>();
        boolean isDefault;
    }

    static final class Voucher {
        long id;
        long userId;
        String title;
        double amount;
        double minSpend;
        long expires;
        boolean used;
    }

    static final class Notice {
        long id;
        long userId;
        String title;
        String body;
        String url;
        long created;
        boolean read;
    }

    static final class Milestone {
        long id;
        long userId;
        long companyId;
        long target;
        long created;
    }

    final SecureRandom random = new SecureRandom();
    final Map<Long, User> users = new LinkedHashMap<>();
    /** sessionid cookie to user id. */
    final Map<String, Long> sessions = new LinkedHashMap<>();
    final Map<String, Device> devices = new LinkedHashMap<>();
    final List<CartLine> cart = new ArrayList<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<Card> cards = new ArrayList<>();
    final List<CreditCard> creditCards = new ArrayList<>();
    final List<Address> addresses = new ArrayList<>();
    final List<Voucher> vouchers = new ArrayList<>();
    final List<Notice> notices = new ArrayList<>();
    final List<Milestone> milestones = new ArrayList<>();
    /** Stock left per package, starting from the data. */
    final Map<Long, Long> stock = new LinkedHashMap<>();
    /** Recharge card codes already redeemed. */
    final Set<String> usedRechargeCards = new LinkedHashSet<>();
    /** "phone|action" to {code, issued at}; the last code issued wins. */
    private final Map<String, Object[]> codes = new LinkedHashMap<>();
    /** phone to the last code issued to it, any action. */
    private final Map<String, String> lastCodes = new LinkedHashMap<>();
    private long nextId = 1000;

    synchronized long id() {
        return ++nextId;
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < n; k++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * The one form of a phone number the server keeps: "+<zone>-<number>". The app sends
     * "+86-138..." (a '+' in a query arrives as a space), or a bare number after a voice code or
     * for a +86 number, which is taken as +86.
     */
    static String canonicalPhone(String raw) {
        if (raw == null) {
            return "";
        }
        String p = raw.trim().replace(" ", "");
        if (p.startsWith("%2B") || p.startsWith("%2b")) {
            p = "+" + p.substring(3);
        }
        int dash = p.indexOf('-');
        String zone;
        String number;
        if (dash > 0) {
            zone = p.substring(0, dash);
            number = p.substring(dash + 1).replace("-", "");
        } else if (p.startsWith("+86")) {
            zone = "+86";
            number = p.substring(3);
        } else {
            zone = "+86";
            number = p;
        }
        if (!zone.startsWith("+")) {
            zone = "+" + zone;
        }
        return zone + "-" + number;
    }

    /** Whether a canonical phone is well formed: a +86 mobile has 11 digits starting with 1. */
    static boolean validPhone(String canonical) {
        int dash = canonical.indexOf('-');
        if (dash < 2) {
            return false;
        }
        String zone = canonical.substring(1, dash);
        String number = canonical.substring(dash + 1);
        if (!zone.matches("\\d{1,4}") || !number.matches("\\d{5,15}")) {
            return false;
        }
        return !zone.equals("86") || number.matches("1\\d{10}");
    }

    /** Seconds until another code may be sent for phone and action; 0 when one may be sent now. */
    synchronized long codeWait(String phone, String action, int resendSeconds) {
        Object[] c = codes.get(phone + "|" + action);
        if (c == null) {
            return 0;
        }
        long left = (Long) c[1] + resendSeconds * 1000L - State.now();
        return left > 0 ? (left + 999) / 1000 : 0;
    }

    synchronized String issueCode(String phone, String action) {
        String code = digits(6);
        codes.put(phone + "|" + action, new Object[]{code, State.now()});
        lastCodes.put(phone, code);
        return code;
    }

    /** Whether code is the live code issued to phone for action; consume uses it up. */
    synchronized boolean checkCode(String phone, String action, String code, int validMinutes, boolean consume) {
        Object[] c = codes.get(phone + "|" + action);
        if (c == null || code == null || !c[0].equals(code.trim())) {
            return false;
        }
        if (State.now() - (Long) c[1] > validMinutes * 60_000L) {
            codes.remove(phone + "|" + action);
            return false;
        }
        if (consume) {
            codes.remove(phone + "|" + action);
        }
        return true;
    }

    /** The last code issued to a phone (in any form the app sends it), or null. */
    synchronized String lastCode(String anyPhone) {
        return lastCodes.get(canonicalPhone(anyPhone));
    }

    synchronized User userByPhone(String phone) {
        for (User u : users.values()) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    synchronized User userByInviteCode(String code) {
        for (User u : users.values()) {
            if (u.inviteCode.equalsIgnoreCase(code)) {
                return u;
            }
        }
        return null;
    }

    synchronized User newUser() {
        User u = new User();
        u.id = id();
        u.username = "ml" + u.id;
        u.apikey = hex(20);
        u.joined = State.now();
        u.number = "ML" + digits(8);
        String code;
        do {
            code = Long.toString(random.nextInt(36 * 36 * 36 * 36 * 36), 36).toUpperCase();
        } while (code.length() < 5 || userByInviteCode(code) != null);
        u.inviteCode = code;
        users.put(u.id, u);
        return u;
    }

    /** A new session for the user; the value of its sessionid cookie. */
    synchronized String newSession(User u) {
        String sid = hex(16);
        sessions.put(sid, u.id);
        return sid;
    }

    /** The user of a sessionid cookie, else of the api_key + username parameters, else null. */
    synchronized User userOf(Req req) {
        String sid = req.cookies.get("sessionid");
        if (sid != null && sessions.containsKey(sid)) {
            return users.get(sessions.get(sid));
        }
        String key = req.param("api_key");
        String name = req.param("username");
        if (!key.isEmpty()) {
            for (User u : users.values()) {
                if (u.apikey.equals(key) && u.username.equals(name)) {
                    return u;
                }
            }
        }
        return null;
    }

    void notice(User u, String title, String body, String url) {
        Notice n = new Notice();
        n.id = id();
        n.userId = u.id;
        n.title = title;
        n.body = body;
        n.url = url;
        n.created = State.now();
        notices.add(n);
    }

    void addMiles(User u, long miles) {
        u.totalMiles += miles;
    }

    long stockOf(Data data, long packageId) {
        Long s = stock.get(packageId);
        if (s == null) {
            Map<String, Object> p = data.pack(packageId);
            s = p == null ? 0 : Json.num(p, "stock");
            stock.put(packageId, s);
        }
        return s;
    }

    /**
     * The time now, read through java.time so that it is the machine's clock even where
     * Robolectric replaces System.currentTimeMillis() in instrumented code with its own clock.
     */
    static long now() {
        return Clock.systemUTC().millis();
    }

    static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /** "yyyy-MM-dd HH:mm:ss" or with a 'T'; 0 when unreadable. */
    static long parseTime(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(s.replace('T', ' ')).getTime();
        } catch (Exception e) {
            return 0;
        }
    }
}

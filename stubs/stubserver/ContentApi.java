// Part of the stand-in for the app's own server (not the real server): what every visitor can
// read: cities, launch campaigns and their images, ads, app versions and the APK, filter tags,
// sorts, hot searches, merchant search and product details.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class ContentApi {

    private final StubServer s;
    private final Data data;

    ContentApi(StubServer s) {
        this.s = s;
        this.data = s.data;
    }

    void register() {
        s.route("GET", "/api/v1/products/city/list/", this::cities);
        s.route("GET", "/conf/list_opencampaign/", this::launchCampaigns);
        s.route("GET", "/campaign/([^/]+)/(\\d+)x(\\d+)\\.png", this::campaignImage);
        s.route("GET", "/media/(.+)/(\\d+)x(\\d+)\\.png", this::mediaImage);
        s.route("GET", "/conf/latest_version/", req -> Res.ok(versions()));
        s.route("GET", "/app/app-General-Site-release\\.apk", this::apk);
        s.route("GET", "/api/v1/promotion/ad/", this::ads);
        s.route("GET", "/products/campaign/list/", this::challenges);
        s.route("GET", "/api/v1/products/search/mlf/tab/", req -> Res.ok(tabs("mlf", req.param("city"), req.lang())));
        s.route("GET", "/api/v1/products/search/mlf/sg/tab/", req -> Res.ok(tabs("mlf", "新加坡", req.lang())));
        s.route("GET", "/api/v1/products/search/life/tab/", req -> Res.ok(tabs("life", req.param("city"), req.lang())));
        s.route("GET", "/api/v2/products/travel/tab/", req -> Res.ok(tabs("hotel", req.param("city"), req.lang())));
        s.route("GET", "/api/v1/products/search/play/tab/", this::playTabs);
        s.route("GET", "/api/v1/products/search/tags/", this::searchTags);
        s.route("GET", "/products/search/(mlf|hotel|life)/sort/", req -> Res.ok(sorts(req.group(1).equals("mlf"), req.lang())));
        s.route("GET", "/api/v1/products/(common|local)/sort/", req -> Res.ok(sorts(req.group(1).equals("local"), req.lang())));
        s.route("GET", "/products/search/hot/", this::hot);
        s.route("GET", "/products/v2/search/", this::search);
        s.route("GET", "/api/v1/products/(deal|producer)/(\\d+)/", this::productImages);
        s.route("GET", "/api/v1/products/(deal|producer)/other/(\\d+)/", this::productVoucher);
    }

    /* ---------------- cities ---------------- */

    /** The city groups of the request's language: [{tab, title, data: [{name, name_en, display_name, language, ...}]}]. */
    private Res cities(Req req) {
        String lang = req.lang();
        List<Object> groups = new ArrayList<>();
        for (Object g : Json.arr(Json.obj(data.cities.get("groups")).get(lang))) {
            Map<String, Object> group = Json.obj(g);
            List<Object> list = new ArrayList<>();
            for (Object name : Json.arr(group.get("cities"))) {
                Map<String, Object> c = data.city(String.valueOf(name));
                if (c == null) {
                    continue;
                }
                list.add(Json.of("name", c.get("name"), "name_en", c.get("name_en"),
                        "display_name", Data.pick(c.get("display_name"), lang),
                        "language", c.get("language"), "lat", c.get("lat"), "lng", c.get("lng"),
                        "currency", c.get("currency")));
            }
            groups.add(Json.of("tab", group.get("tab"), "title", group.get("title"), "data", list));
        }
        return Res.ok(groups);
    }

    /* ---------------- launch campaign, images, versions, APK ---------------- */

    /**
     * The campaigns that have not ended, as [{model, pk, fields: {city, start_date, end_date,
     * redirect_url, image_<size>...}}]; an image value is a path on the splash image host.
     */
    private Res launchCampaigns(Req req) {
        long now = State.now();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : data.list(data.campaigns, "launch")) {
            if (State.parseTime(Json.str(c, "end_date")) < now) {
                continue;
            }
            Map<String, Object> fields = Json.of("city", Json.str(c, "city"),
                    "start_date", c.get("start_date"), "end_date", c.get("end_date"),
                    "redirect_url", c.get("redirect_url"));
            for (Object size : Json.arr(data.campaigns.get("launch_sizes"))) {
                fields.put("image_" + size, "campaign/" + Json.str(c, "slug") + "/" + pixels(String.valueOf(size)) + ".png");
            }
            out.add(Json.of("model", "conf.opencampaign", "pk", c.get("id"), "fields", fields));
        }
        return Res.ok(out);
    }

    /** The pixel size of an image key: "9png" is 720x1280, and the app files 1080x1920 as "1920x1080". */
    private static String pixels(String key) {
        if (key.equals("9png")) {
            return "720x1280";
        }
        if (key.equals("1920x1080")) {
            return "1080x1920";
        }
        return key;
    }

    private Res campaignImage(Req req) {
        for (Map<String, Object> c : data.list(data.campaigns, "launch")) {
            if (Json.str(c, "slug").equals(req.group(1))) {
                return png(req.group(2), req.group(3), Integer.parseInt(Json.str(c, "color").substring(1), 16));
            }
        }
        return Res.text(404, "No such campaign image");
    }

    /** Pictures of products, airlines and ads: solid, in a colour taken from the name. */
    private Res mediaImage(Req req) {
        int rgb = req.group(1).hashCode() & 0x7f7f7f | 0x404040;
        return png(req.group(2), req.group(3), rgb);
    }

    private static Res png(String w, String h, int rgb) {
        int width = Integer.parseInt(w);
        int height = Integer.parseInt(h);
        if (width < 1 || height < 1 || width > 4096 || height > 4096) {
            return Res.text(404, "Unsupported image size");
        }
        return new Res(200, "image/png", solidPng(width, height, rgb));
    }

    /** A PNG of one colour (8-bit RGB, no alpha). */
    static byte[] solidPng(int width, int height, int rgb) {
        byte[] row = new byte[1 + width * 3];
        for (int x = 0; x < width; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int y = 0; y < height; y++) {
            deflater.setInput(row);
            while (!deflater.needsInput()) {
                int n = deflater.deflate(buf);
                idat.write(buf, 0, n);
            }
        }
        deflater.finish();
        while (!deflater.finished()) {
            int n = deflater.deflate(buf);
            idat.write(buf, 0, n);
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x89);
        out.write('P');
        out.write('N');
        out.write('G');
        out.write(new byte[]{13, 10, 26, 10}, 0, 4);
        byte[] ihdr = new byte[13];
        int32(ihdr, 0, width);
        int32(ihdr, 4, height);
        ihdr[8] = 8;
        ihdr[9] = 2;
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        byte[] len = new byte[4];
        int32(len, 0, body.length);
        out.write(len, 0, 4);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t, 0, 4);
        out.write(body, 0, body.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        byte[] c = new byte[4];
        int32(c, 0, (int) crc.getValue());
        out.write(c, 0, 4);
    }

    private static void int32(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }

    /** [{model, pk, fields: {from_os, version, update_notice, update_notice_en}}]. */
    private List<Object> versions() {
        List<Object> out = new ArrayList<>();
        long pk = 1;
        for (Object v : data.versions) {
            out.add(Json.of("model", "conf.appversion", "pk", pk++, "fields", v));
        }
        return out;
    }

    /** The APK of the latest Android version: a small archive that only names that version. */
    private Res apk(Req req) throws IOException {
        String version = "";
        for (Object v : data.versions) {
            if (Json.str(Json.obj(v), "from_os").equals("android")) {
                version = Json.str(Json.obj(v), "version");
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("VERSION.txt"));
        zip.write(("Update package " + version + " served by the stand-in server; it holds no app.\n")
                .getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return new Res(200, "application/vnd.android.package-archive", bytes.toByteArray());
    }

    /* ---------------- ads and campaigns ---------------- */

    /** {meta: {total_count}, objects: [{id, type, start_date, end_date, front_image, url}]} of one type and city. */
    private Res ads(Req req) {
        String type = req.param("type");
        String city = req.param("city");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> ad : data.list(data.campaigns, "ads")) {
            String adCity = Json.str(ad, "city");
            if (!type.isEmpty() && !type.equals(Json.str(ad, "type"))) {
                continue;
            }
            if (!adCity.isEmpty() && !city.isEmpty() && !adCity.equals(city)) {
                continue;
            }
            out.add(Json.of("id", ad.get("id"), "type", ad.get("type"), "city", adCity,
                    "start_date", ad.get("start_date"), "end_date", ad.get("end_date"),
                    "front_image", s.url("/media/ad/" + ad.get("id") + "/750x300.png"), "url", ad.get("url")));
        }
        return Res.ok(Json.of("meta", Json.of("total_count", out.size()), "objects", out));
    }

    /** {campaign: id of the newest miles challenge running now, objects: [...]}. */
    private Res challenges(Req req) {
        if (!StubServer.jsonFormat(req)) {
            return h5(req);
        }
        long now = State.now();
        long newest = 0;
        List<Object> running = new ArrayList<>();
        for (Map<String, Object> c : data.list(data.campaigns, "challenges")) {
            if (State.parseTime(Json.str(c, "start_date")) <= now && now < State.parseTime(Json.str(c, "end_date"))) {
                newest = Math.max(newest, Json.num(c, "id"));
                running.add(c);
            }
        }
        Map<String, Object> out = Json.of("objects", running);
        if (newest > 0) {
            out.put("campaign", newest);
        }
        return Res.ok(out);
    }

    /* ---------------- tags and sorts ---------------- */

    /** The producers of a city, and the deals whose producer is in it. */
    private List<Map<String, Object>> producersIn(String city) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : data.list(data.products, "producers")) {
            if (city == null || city.isEmpty() || Json.str(p, "city").equals(city)) {
                out.add(p);
            }
        }
        return out;
    }

    private List<Map<String, Object>> dealsIn(String city, String category) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> d : data.list(data.products, "deals")) {
            Map<String, Object> p = data.producer(Json.num(d, "producer"));
            if ((city == null || city.isEmpty() || Json.str(p, "city").equals(city))
                    && (category == null || category.equals(Json.str(d, "category")))) {
                out.add(d);
            }
        }
        return out;
    }

    /**
     * The filter groups of a tab kind (mlf, life, hotel, play) in a city, each with "all" first and
     * the values found in that city's products, then the sort group:
     * [{name, args, options: [{name, args, value, tab}]}].
     */
    private List<Object> tabs(String kind, String city, String lang) {
        Map<String, Object> tab = Json.obj(Json.obj(data.tags.get("tabs")).get(kind));
        String category = Json.str(tab, "category");
        List<Map<String, Object>> deals = dealsIn(city, category);
        List<Object> out = new ArrayList<>();
        for (Object f : Json.arr(tab.get("filters"))) {
            out.add(filterGroup(String.valueOf(f), deals, lang));
        }
        out.add(sortGroup(kind.equals("mlf"), lang));
        return out;
    }

    private Map<String, Object> filterGroup(String filter, List<Map<String, Object>> deals, String lang) {
        Map<String, Object> def = Json.obj(Json.obj(data.tags.get("filters")).get(filter));
        String args = Json.str(def, "args");
        String field = Json.str(def, "field");
        Set<String> values = new LinkedHashSet<>();
        Map<String, String> names = new LinkedHashMap<>();
        for (Map<String, Object> d : deals) {
            Map<String, Object> p = data.producer(Json.num(d, "producer"));
            String value;
            String name;
            if (field.equals("producer")) {
                value = Json.str(p, "id");
                name = Data.pick(p.get("name"), lang);
            } else if (field.equals("city")) {
                value = Json.str(p, "city");
                Map<String, Object> c = data.city(value);
                name = c == null ? value : Data.pick(c.get("display_name"), lang);
            } else {
                value = d.containsKey(field) ? Json.str(d, field) : Json.str(p, field);
                name = value;
            }
            if (!value.isEmpty() && values.add(value)) {
                names.put(value, name);
            }
        }
        List<Object> options = new ArrayList<>();
        String all = Data.pick(data.tags.get("all"), lang);
        options.add(Json.of("name", all, "args", args, "value", "", "tab", Data.pick(def.get("name"), lang)));
        for (String v : values) {
            options.add(Json.of("name", names.get(v), "args", args, "value", v, "tab", names.get(v)));
        }
        return Json.of("name", Data.pick(def.get("name"), lang), "args", args, "options", options);
    }

    /** [{args: "sort", name, value, tab}]; the distance sort only where there is a location (local). */
    private List<Object> sorts(boolean local, String lang) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> sort : data.list(data.tags, "sorts")) {
            if (Json.bool(sort, "local") && !local) {
                continue;
            }
            String name = Data.pick(sort.get("name"), lang);
            out.add(Json.of("args", "sort", "name", name, "value", sort.get("value"), "tab", name));
        }
        return out;
    }

    private Map<String, Object> sortGroup(boolean local, String lang) {
        String name = lang.equals("en") ? "Sort" : "排序";
        return Json.of("name", name, "args", "sort", "options", sorts(local, lang));
    }

    private Res playTabs(Req req) {
        String city = "";
        for (Map<String, Object> z : data.list(data.products, "zones")) {
            if (Json.str(z, "id").equals(req.param("zone"))) {
                city = Json.str(z, "city");
            }
        }
        if (city.isEmpty()) {
            return Res.json(404, Json.of("detail", "No such zone: " + req.param("zone")));
        }
        return Res.ok(tabs("play", city, req.lang()));
    }

    /** Tags of a search: one group per "filter" parameter (city, brand, sort...), over the searched category. */
    private Res searchTags(Req req) {
        String lang = req.lang();
        String category = req.param("category");
        String sub = req.param("sub_category");
        List<Map<String, Object>> deals = new ArrayList<>();
        for (Map<String, Object> d : data.list(data.products, "deals")) {
            if ((category.isEmpty() || category.equals("本地") || category.equals(Json.str(d, "category")))
                    && (sub.isEmpty() || sub.equalsIgnoreCase(Json.str(d, "sub_category")) || sub.equals(Json.str(d, "category")))) {
                deals.add(d);
            }
        }
        List<Object> out = new ArrayList<>();
        for (String f : req.params("filter")) {
            if (f.equals("sort")) {
                out.add(sortGroup(category.equals("美食") || category.equals("本地"), lang));
            } else if (Json.obj(data.tags.get("filters")).containsKey(f)) {
                out.add(filterGroup(f, deals, lang));
            }
        }
        return Res.ok(out);
    }

    /** {tag: {name, objects: [{pk, name}]}, zone: {name, objects}}: the city's top offers and areas. */
    private Res hot(Req req) {
        String lang = req.lang();
        String city = req.param("city");
        boolean pay = "true".equalsIgnoreCase(req.param("is_pay"));
        List<Object> tagObjects = new ArrayList<>();
        if (pay) {
            for (Map<String, Object> p : producersIn(city)) {
                tagObjects.add(Json.of("pk", p.get("id"), "name", Data.pick(p.get("name"), lang)));
            }
        } else {
            List<Map<String, Object>> deals = dealsIn(city, null);
            deals.sort(Comparator.comparingLong(d -> -maxMiles(d)));
            for (Map<String, Object> d : deals) {
                tagObjects.add(Json.of("pk", d.get("id"), "name", Data.pick(d.get("name"), lang)));
            }
        }
        List<Object> zoneObjects = new ArrayList<>();
        for (Map<String, Object> z : data.list(data.products, "zones")) {
            if (Json.str(z, "city").equals(city)) {
                zoneObjects.add(Json.of("pk", z.get("id"), "name", z.get("name")));
            }
        }
        Map<String, Object> hot = Json.obj(data.tags.get("hot"));
        return Res.ok(Json.of(
                "tag", Json.of("name", Data.pick(Json.obj(hot.get("tag")).get("name"), lang), "objects", tagObjects),
                "zone", Json.of("name", Data.pick(Json.obj(hot.get("zone")).get("name"), lang), "objects", zoneObjects)));
    }

    static long maxMiles(Map<String, Object> deal) {
        long m = 0;
        for (Object p : Json.arr(deal.get("packages"))) {
            m = Math.max(m, Json.num(Json.obj(p), "miles"));
        }
        return m;
    }

    static double minPrice(Map<String, Object> deal) {
        double m = Double.MAX_VALUE;
        for (Object p : Json.arr(deal.get("packages"))) {
            m = Math.min(m, Json.dbl(Json.obj(p), "price"));
        }
        return m == Double.MAX_VALUE ? 0 : m;
    }

    /* ---------------- search ---------------- */

    /**
     * Merchant search (format=json): {count, page, page_size, total_count, objects: [{pk, category,
     * fields: {lat, lng, name, front_image, biz_area, flavor, has_multiple, avg_price, pay_ratio,
     * addr, tel, distance, currency_attr}}]}. Food and local searches list merchants (category 1 a
     * restaurant, 0 another merchant); other categories list deals (category 2) at their merchant.
     */
    private Res search(Req req) {
        if (!StubServer.jsonFormat(req)) {
            return h5(req);
        }
        String lang = req.lang();
        String city = req.param("city");
        String category = req.param("category");
        String sub = req.param("sub_category");
        Double lat = number(req.param("lat"));
        Double lng = number(req.param("lng"));
        Double within = number(req.param("distance"));
        List<Map<String, Object>> items = new ArrayList<>();
        boolean merchants = category.isEmpty() || category.equals("美食")
                || (category.equals("本地") && (sub.isEmpty() || sub.equals("美食")));
        if (merchants) {
            for (Map<String, Object> p : producersIn(city)) {
                boolean food = Json.num(p, "category") == 1;
                if ((category.equals("美食") || sub.equals("美食")) && !food) {
                    continue;
                }
                if (!matches(req, p, null)) {
                    continue;
                }
                List<Map<String, Object>> deals = dealsOf(Json.num(p, "id"));
                items.add(item(Json.num(p, "id"), Json.num(p, "category"), p, null, deals.size() > 1,
                        Json.num(p, "avg_price"), Json.dbl(p, "pay_ratio"), lang, lat, lng));
            }
        } else {
            for (Map<String, Object> d : dealsIn(city, null)) {
                boolean cat = category.equals(Json.str(d, "category"))
                        || (category.equals("本地") && (sub.equalsIgnoreCase(Json.str(d, "sub_category")) || sub.equals(Json.str(d, "category"))));
                if (!cat) {
                    continue;
                }
                Map<String, Object> p = data.producer(Json.num(d, "producer"));
                if (!matches(req, p, d)) {
                    continue;
                }
                double price = minPrice(d);
                items.add(item(Json.num(d, "id"), 2, p, d, Json.arr(d.get("packages")).size() > 1,
                        Math.round(price), price > 0 ? maxMiles(d) / price : 0, lang, lat, lng));
            }
        }
        if (within != null && within > 0 && lat != null && lng != null) {
            items.removeIf(it -> (Double) it.get("_d") > within);
        }
        String sort = req.param("sort");
        if (sort.equals("distance") && lat != null && lng != null) {
            items.sort(Comparator.comparingDouble(it -> (Double) it.get("_d")));
        } else if (sort.equals("price")) {
            items.sort(Comparator.comparingLong(it -> Json.num(Json.obj(it.get("fields")), "avg_price")));
        } else if (sort.equals("-price")) {
            items.sort(Comparator.comparingLong(it -> -Json.num(Json.obj(it.get("fields")), "avg_price")));
        } else if (sort.equals("miles")) {
            items.sort(Comparator.comparingDouble(it -> -Json.dbl(Json.obj(it.get("fields")), "pay_ratio")));
        }
        int page = (int) Math.max(0, parseLong(req.param("page"), 0));
        int size = (int) Math.max(1, parseLong(req.param("page_size"), 10));
        List<Object> objects = new ArrayList<>();
        for (int k = page * size; k < Math.min(items.size(), (page + 1) * size); k++) {
            items.get(k).remove("_d");
            objects.add(items.get(k));
        }
        return Res.ok(Json.of("count", objects.size(), "page", page, "page_size", size,
                "total_count", items.size(), "objects", objects));
    }

    /** The filter parameters of a search (biz_area, flavor, brand, keyword q) against a merchant or deal. */
    private boolean matches(Req req, Map<String, Object> p, Map<String, Object> d) {
        String area = req.param("biz_area");
        String flavor = req.param("flavor");
        String brand = req.param("brand");
        String q = req.param("q").toLowerCase();
        if (!area.isEmpty() && !area.equals(Json.str(p, "biz_area"))) {
            return false;
        }
        if (!flavor.isEmpty() && !flavor.equals(Json.str(p, "flavor"))) {
            return false;
        }
        if (!brand.isEmpty() && !brand.equals(Json.str(p, "id"))) {
            return false;
        }
        if (!q.isEmpty()) {
            String text = (Json.write(p.get("name")) + (d == null ? "" : Json.write(d.get("name")))).toLowerCase();
            return text.contains(q);
        }
        return true;
    }

    private List<Map<String, Object>> dealsOf(long producerId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> d : data.list(data.products, "deals")) {
            if (Json.num(d, "producer") == producerId) {
                out.add(d);
            }
        }
        return out;
    }

    private Map<String, Object> item(long pk, long category, Map<String, Object> p, Map<String, Object> d,
                                     boolean multiple, long avgPrice, double payRatio, String lang, Double lat, Double lng) {
        Map<String, Object> cur = data.currencyOfProducer(p);
        Map<String, Object> fields = Json.of("lat", p.get("lat"), "lng", p.get("lng"),
                "name", Data.pick((d == null ? p : d).get("name"), lang),
                "front_image", s.url("/media/" + (d == null ? "producer/" : "deal/") + pk + "/408x272.png"),
                "biz_area", p.get("biz_area"), "flavor", p.get("flavor"), "has_multiple", multiple,
                "avg_price", avgPrice, "pay_ratio", Math.round(payRatio * 1000) / 1000.0,
                "addr", p.get("addr"), "tel", p.get("tel"),
                "currency_attr", Json.of("name", cur.get("name"), "symbol", cur.get("symbol"), "code", cur.get("code")));
        double dist = 0;
        if (lat != null && lng != null) {
            dist = meters(lat, lng, Json.dbl(p, "lat"), Json.dbl(p, "lng"));
            fields.put("distance", Math.round(dist));
        }
        return Json.of("pk", pk, "category", category, "fields", fields, "_d", dist);
    }

    /** Great-circle distance in metres. */
    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static Double number(String s) {
        try {
            return s.isEmpty() ? null : Double.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static long parseLong(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /* ---------------- product details ---------------- */

    /** {id, name, images: [urls]} of a deal or a merchant. */
    private Res productImages(Req req) {
        long id = Long.parseLong(req.group(2));
        boolean deal = req.group(1).equals("deal");
        Map<String, Object> p = deal ? null : data.producer(id);
        Map<String, Object> d = deal ? data.deal(id) : null;
        if (deal && d != null) {
            p = data.producer(Json.num(d, "producer"));
        }
        if (p == null) {
            return Res.json(404, Json.of("detail", "Not found."));
        }
        List<Object> images = new ArrayList<>();
        long n = Math.max(1, Json.num(p, "images"));
        for (int k = 1; k <= n; k++) {
            images.add(s.url("/media/" + req.group(1) + "/" + id + "-" + k + "/640x427.png"));
        }
        return Res.ok(Json.of("id", id, "name", Data.pick((d == null ? p : d).get("name"), req.lang()), "images", images));
    }

    /** {voucher: {status, title}} when the merchant gives a voucher with a payment, else {}. */
    private Res productVoucher(Req req) {
        long id = Long.parseLong(req.group(2));
        Map<String, Object> p;
        if (req.group(1).equals("deal")) {
            Map<String, Object> d = data.deal(id);
            p = d == null ? null : data.producer(Json.num(d, "producer"));
        } else {
            p = data.producer(id);
        }
        if (p == null) {
            return Res.json(404, Json.of("detail", "Not found."));
        }
        if (!Json.bool(p, "voucher")) {
            return Res.ok(new LinkedHashMap<String, Object>());
        }
        String lang = req.lang();
        String title = lang.equals("en") ? "Voucher with every payment" : "买单即送礼券";
        return Res.ok(Json.of("voucher", Json.of("status", "available", "title", title)));
    }

    /** The answer to an H5 page, which this server does not serve. */
    static Res h5(Req req) {
        return Res.text(404, "Not found: " + req.path + " is an H5 page; the stand-in server does not serve pages");
    }
}

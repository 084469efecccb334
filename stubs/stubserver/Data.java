// Part of the stand-in for the app's own server (not the real server): the fixed data it serves
// (cities, airlines, campaigns, products, tags, account rules, app versions), read from the JSON
// files in stubs/data.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Data {

    final Map<String, Object> cities;
    final Map<String, Object> airlines;
    final Map<String, Object> campaigns;
    final Map<String, Object> products;
    final Map<String, Object> tags;
    final Map<String, Object> account;
    final List<Object> versions;

    Data() {
        cities = Json.obj(load("cities.json"));
        airlines = Json.obj(load("airlines.json"));
        campaigns = Json.obj(load("campaigns.json"));
        products = Json.obj(load("products.json"));
        tags = Json.obj(load("tags.json"));
        account = Json.obj(load("account.json"));
        versions = Json.arr(load("versions.json"));
    }

    /**
     * The data directory: the System property mileslife.stubdata, else stubs/data under the
     * working directory or above the compiled classes, else the class path resource "stubdata/".
     */
    private static Object load(String name) {
        try {
            String dir = System.getProperty("mileslife.stubdata");
            List<File> tries = new ArrayList<>();
            if (dir != null) {
                tries.add(new File(dir, name));
            }
            tries.add(new File("stubs/data", name));
            try {
                URL where = Data.class.getProtectionDomain().getCodeSource().getLocation();
                File up = new File(where.toURI());
                for (int k = 0; k < 4 && up != null; k++, up = up.getParentFile()) {
                    tries.add(new File(up, "stubs/data/" + name));
                }
            } catch (Exception ignored) {
                // No code source (some class loaders): the other places are tried.
            }
            for (File f : tries) {
                if (f.isFile()) {
                    return Json.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                }
            }
            InputStream in = Data.class.getClassLoader().getResourceAsStream("stubdata/" + name);
            if (in == null) {
                throw new IllegalStateException("stub server data file not found: " + name
                        + " (set -Dmileslife.stubdata=<dir of stubs/data>)");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return Json.parse(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("stub server data file unreadable: " + name, e);
        }
    }

    /** The server's three languages: zh-hans ("zh" too), zh-hant, and en for anything else. */
    static String lang(String l) {
        if (l == null) {
            return "en";
        }
        l = l.toLowerCase();
        if (l.equals("zh") || l.startsWith("zh-hans") || l.equals("zh-cn")) {
            return "zh-hans";
        }
        if (l.startsWith("zh")) {
            return "zh-hant";
        }
        return "en";
    }

    /** The text of a {"zh-hans":..,"zh-hant":..,"en":..} object in lang, falling back sensibly. */
    static String pick(Object names, String lang) {
        Map<String, Object> m = Json.obj(names);
        if (m == null) {
            return names == null ? "" : String.valueOf(names);
        }
        String[] order = lang.equals("en") ? new String[]{"en", "zh-hans", "zh-hant"}
                : lang.equals("zh-hant") ? new String[]{"zh-hant", "zh-hans", "en"}
                : new String[]{"zh-hans", "zh-hant", "en"};
        for (String l : order) {
            if (m.get(l) != null) {
                return String.valueOf(m.get(l));
            }
        }
        return "";
    }

    List<Map<String, Object>> list(Map<String, Object> root, String key) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object o : Json.arr(root.get(key))) {
            out.add(Json.obj(o));
        }
        return out;
    }

    Map<String, Object> city(String name) {
        for (Map<String, Object> c : list(cities, "cities")) {
            if (Json.str(c, "name").equals(name) || Json.str(c, "name_en").equalsIgnoreCase(name)) {
                return c;
            }
        }
        return null;
    }

    Map<String, Object> currency(String code) {
        return Json.obj(Json.obj(cities.get("currencies")).get(code));
    }

    Map<String, Object> company(long id) {
        for (Map<String, Object> c : list(airlines, "companies")) {
            if (Json.num(c, "id") == id) {
                return c;
            }
        }
        return null;
    }

    Map<String, Object> companyByCode(String code) {
        for (Map<String, Object> c : list(airlines, "companies")) {
            if (Json.str(c, "code").equalsIgnoreCase(code)) {
                return c;
            }
        }
        return null;
    }

    Map<String, Object> producer(long id) {
        for (Map<String, Object> p : list(products, "producers")) {
            if (Json.num(p, "id") == id) {
                return p;
            }
        }
        return null;
    }

    Map<String, Object> deal(long id) {
        for (Map<String, Object> d : list(products, "deals")) {
            if (Json.num(d, "id") == id) {
                return d;
            }
        }
        return null;
    }

    /** The deal that holds the package. */
    Map<String, Object> dealOfPackage(long packageId) {
        for (Map<String, Object> d : list(products, "deals")) {
            for (Object p : Json.arr(d.get("packages"))) {
                if (Json.num(Json.obj(p), "id") == packageId) {
                    return d;
                }
            }
        }
        return null;
    }

    Map<String, Object> pack(long packageId) {
        Map<String, Object> d = dealOfPackage(packageId);
        if (d == null) {
            return null;
        }
        for (Object p : Json.arr(d.get("packages"))) {
            if (Json.num(Json.obj(p), "id") == packageId) {
                return Json.obj(p);
            }
        }
        return null;
    }

    /** The currency of a producer's city. */
    Map<String, Object> currencyOfProducer(Map<String, Object> producer) {
        Map<String, Object> c = city(Json.str(producer, "city"));
        return currency(c == null ? Json.str(account, "balance_currency") : Json.str(c, "currency"));
    }
}

// Stand-in for the app's own server (not the real server): a small HTTP server on a free loopback
// port (JDK com.sun.net.httpserver only) that answers the API endpoints the app's native code calls,
// from the data files in stubs/data and its in-memory state. H5 pages are not served.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Start it with {@link #start()}; it runs once per JVM. The app reads its hosts from System
 * properties (see SieConstant), so start() sets them to this server's base URL:
 * mileslife.server, mileslife.splash_img and mileslife.update. Because Robolectric loads a fresh
 * copy of this class in each sandbox, the running server is also kept in the JVM-wide System
 * properties: "stubserver.url" (the base URL) and "stubserver.lastCode", a
 * java.util.function.Function&lt;String, String&gt; that gives the last SMS/voice code issued to a
 * phone (in any form the app sends it), so a test can read codes without sharing this class; likewise
 * "stubserver.deviceLanguage" gives the language kept for a push device token.
 * A later start() from any sandbox finds "stubserver.url" and reuses the running server.
 */
public final class StubServer {

    /** Key of the base URL in the System properties. */
    public static final String URL_KEY = "stubserver.url";
    /** Key of the last-code function in the System properties. */
    public static final String CODE_KEY = "stubserver.lastCode";
    /** Key of the device-language function in the System properties. */
    public static final String LANG_KEY = "stubserver.deviceLanguage";

    interface Handler {
        Res handle(Req req) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final boolean auth;
        final Handler handler;

        Route(String method, String regex, boolean auth, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(regex);
            this.auth = auth;
            this.handler = handler;
        }
    }

    final Data data;
    final State state = new State();
    final String base;
    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();

    private StubServer() throws IOException {
        data = new Data();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        new ContentApi(this).register();
        new AccountApi(this).register();
        new ShopApi(this).register();
        new CardApi(this).register();
        http.createContext("/", this::serve);
    }

    /**
     * Starts the server unless one already runs in this JVM, points the app's host settings at it
     * and returns its base URL (http://127.0.0.1:PORT).
     */
    public static String start() {
        Properties props = System.getProperties();
        synchronized (props) {
            String running = props.getProperty(URL_KEY);
            if (running == null) {
                try {
                    StubServer server = new StubServer();
                    server.http.start();
                    running = server.base;
                    props.put(CODE_KEY, (Function<String, String>) server.state::lastCode);
                    props.put(LANG_KEY, (Function<String, String>) server::languageOf);
                    props.setProperty(URL_KEY, running);
                    log("listening on " + running);
                } catch (IOException e) {
                    throw new IllegalStateException("stub server did not start", e);
                }
            }
            props.setProperty("mileslife.server", running);
            props.setProperty("mileslife.splash_img", running);
            props.setProperty("mileslife.update", running);
            return running;
        }
    }

    /** The last code issued to phone by the running server, or null. */
    @SuppressWarnings("unchecked")
    public static String lastCode(String phone) {
        Object f = System.getProperties().get(CODE_KEY);
        return f instanceof Function ? ((Function<String, String>) f).apply(phone) : null;
    }

    /** The language the running server keeps for a push device (from the app's language report), or null. */
    @SuppressWarnings("unchecked")
    public static String deviceLanguage(String token) {
        Object f = System.getProperties().get(LANG_KEY);
        return f instanceof Function ? ((Function<String, String>) f).apply(token) : null;
    }

    private String languageOf(String token) {
        synchronized (state) {
            State.Device d = state.devices.get(token);
            return d == null ? null : d.language;
        }
    }

    /** Runs the server alone; it prints its URL and each code it issues. */
    public static void main(String[] args) throws InterruptedException {
        String url = start();
        System.out.println("Stub server for the app: " + url);
        System.out.println("Point the app at it with -Dmileslife.server=" + url
                + " -Dmileslife.splash_img=" + url + " -Dmileslife.update=" + url);
        Thread.currentThread().join();
    }

    static void log(String line) {
        System.out.println("[stubserver] " + line);
    }

    void route(String method, String regex, Handler handler) {
        routes.add(new Route(method, regex, false, handler));
    }

    /** A route that answers 401 unless a user is signed in. */
    void authRoute(String method, String regex, Handler handler) {
        routes.add(new Route(method, regex, true, handler));
    }

    private void serve(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req req = new Req(ex, base);
            res = dispatch(req);
            log(req.method + " " + ex.getRequestURI() + " -> " + res.status);
        } catch (Exception e) {
            log("error on " + ex.getRequestURI() + ": " + e);
            res = Res.json(500, Json.of("detail", "Server error: " + e.getMessage()));
        }
        for (String[] h : res.headers) {
            ex.getResponseHeaders().add(h[0], h[1]);
        }
        if (res.type != null) {
            ex.getResponseHeaders().set("Content-Type", res.type);
        }
        boolean noBody = res.status == 204 || res.status == 304 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(res.status, noBody ? -1 : res.body.length);
        if (!noBody) {
            OutputStream out = ex.getResponseBody();
            out.write(res.body);
            out.close();
        }
        ex.close();
    }

    private Res dispatch(Req req) throws Exception {
        boolean pathKnown = false;
        synchronized (state) {
            req.user = state.userOf(req);
            for (Route r : routes) {
                Matcher m = r.pattern.matcher(req.path);
                if (!m.matches()) {
                    continue;
                }
                pathKnown = true;
                if (r.method != null && !r.method.equals(req.method)) {
                    continue;
                }
                if (r.auth && req.user == null) {
                    return Res.unauthorized();
                }
                req.match = m;
                return r.handler.handle(req);
            }
        }
        if (pathKnown) {
            return Res.json(405, Json.of("detail", "Method \"" + req.method + "\" not allowed."));
        }
        return Res.text(404, "Not found: " + req.path + " (the stand-in server answers API requests only; "
                + "H5 pages are not served)");
    }

    /** The absolute URL of a path on this server. */
    String url(String path) {
        return base + path;
    }

    static boolean jsonFormat(Req req) {
        return "json".equals(req.param("format"));
    }

    static Map<String, Object> obj(Object... kv) {
        return Json.of(kv);
    }
}

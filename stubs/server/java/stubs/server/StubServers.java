package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stands in for the servers the app talks to, which can't be had here: one small HTTP server on
 * 127.0.0.1, in the process of the test (or standalone through main), serving four services under
 * path prefixes of one port:
 *   /apps/...      the apps API behind ShopApi and http.ApiClient (JSON)     -> AppsService
 *   /ec/...        the EC member API (XML), the web-cart API and web pages   -> EcService
 *   /recommend/... the recommendation service behind RecommendApi (JSON)    -> RecommendService
 *   /cdn/...       the image CDN (placeholder PNGs)                          -> MediaService
 *   /reviews/...   the review service of the Bazaarvoice stand-in (JSON)     -> ReviewService
 * Each service class says at its top what it stands in for and its wire format. The data is
 * stubs/server/seed.json (system property stubs.seed names another file).
 *
 * start() sets the settings that the native stand-in of ms_android_lib (stubs/native) reads, the
 * system properties msrc.<NativeHelper getter>, so that every URL, key and Basic credential of
 * app.config.ApiEndpoints points at this server; and bvsdk.url for the review service. Call it
 * before anything reads ApiEndpoints (ApiEndpoints reads the settings once, when first used).
 *
 * Under Robolectric this package is loaded once per JVM, outside the sandboxes
 * (SharedAcrossSandboxes), so there is one server per JVM whatever the tests' configurations.
 */
public final class StubServers {

    private static HttpServer server;
    private static String baseUrl;
    private static StubData data;
    private static final Map<String, StubService> services = new LinkedHashMap<>();

    private StubServers() {
    }

    /**
     * Starts the server once per JVM on a free port (or reuses it) and points the app's settings
     * at it. Returns the base URL, e.g. http://127.0.0.1:40123.
     */
    public static synchronized String start() {
        return start(0);
    }

    static synchronized String start(int port) {
        if (server != null) {
            return baseUrl;
        }
        try {
            data = new StubData(seedFile());
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", StubServers::dispatch);
            server.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "stub-servers");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        } catch (Exception e) {
            server = null;
            throw new IllegalStateException("stub servers could not start: " + e, e);
        }
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        createServices();
        pointSettingsAtServer();
        return baseUrl;
    }

    /** Reloads the seed data and forgets every token, session, cart and change (test isolation). */
    public static synchronized void reset() {
        if (server == null) {
            start();
            return;
        }
        try {
            data = new StubData(seedFile());
        } catch (Exception e) {
            throw new IllegalStateException("seed data could not be read: " + e, e);
        }
        createServices();
    }

    public static synchronized String baseUrl() {
        return baseUrl;
    }

    /** The live state, for a test to look at or change (e.g. data().expireTokens()). */
    public static synchronized StubData data() {
        return data;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            baseUrl = null;
        }
    }

    private static void createServices() {
        services.clear();
        services.put("/apps", new AppsService(data));
        services.put("/ec", new EcService(data));
        services.put("/recommend", new RecommendService(data));
        services.put("/cdn", new MediaService(data));
        services.put("/reviews", new ReviewService(data));
    }

    /** The msrc.* settings of the native stand-in: NativeHelper getter name -> value. */
    public static synchronized Map<String, String> settings() {
        Map<String, String> settings = new LinkedHashMap<>();
        settings.put("getUrlForApps", baseUrl + "/apps");
        settings.put("getApiKeyForApps", data.setting("apps_api_key"));
        settings.put("getBasicUserForApps", data.setting("apps_basic_user"));
        settings.put("getBasicPasswordForApps", data.setting("apps_basic_password"));
        settings.put("getUrlForEc", baseUrl + "/ec");
        settings.put("getWebUrlForEc", baseUrl + "/ec");
        settings.put("getOtherUrlForEc", baseUrl + "/ec");
        settings.put("getUrlWebStore", baseUrl + "/ec");
        settings.put("getUrlForPassport", baseUrl + "/ec/passport");
        settings.put("getUrlWebViewContract", baseUrl + "/ec/contract");
        settings.put("getApiKeyForEc", data.setting("ec_api_key"));
        settings.put("getBasicUserForEc", data.setting("ec_basic_user"));
        settings.put("getBasicPasswordForEc", data.setting("ec_basic_password"));
        settings.put("getUrlForSilverEgg", baseUrl + "/recommend");
        settings.put("getUrlForCdn", baseUrl + "/cdn");
        settings.put("getUrlForCdnBanner", baseUrl + "/cdn/banner");
        return settings;
    }

    private static void pointSettingsAtServer() {
        for (Map.Entry<String, String> setting : settings().entrySet()) {
            System.setProperty("msrc." + setting.getKey(), setting.getValue());
        }
        System.setProperty("bvsdk.url", baseUrl + "/reviews");
    }

    private static Path seedFile() {
        String configured = System.getProperty("stubs.seed");
        if (configured != null && !configured.isEmpty()) {
            return Paths.get(configured);
        }
        // The working directory is the project (Maven) or below it.
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path candidate = dir.resolve("stubs/server/seed.json");
            if (Files.isRegularFile(candidate)) {
                return candidate;
            }
        }
        throw new IllegalStateException("stubs/server/seed.json not found (set -Dstubs.seed=<file>)");
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        StubResponse response;
        try {
            String path = exchange.getRequestURI().getPath();
            StubService service = null;
            String rest = path;
            synchronized (StubServers.class) {
                for (Map.Entry<String, StubService> entry : services.entrySet()) {
                    if (path.equals(entry.getKey()) || path.startsWith(entry.getKey() + "/")) {
                        service = entry.getValue();
                        rest = path.substring(entry.getKey().length());
                        break;
                    }
                }
            }
            response = service == null ? StubResponse.status(404, "no service at " + path)
                    : service.handle(new StubRequest(exchange, rest.isEmpty() ? "/" : rest));
        } catch (Exception e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            response = StubResponse.status(500, trace.toString());
        }
        for (String[] header : response.headers) {
            exchange.getResponseHeaders().add(header[0], header[1]);
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    /**
     * Runs the stub servers alone: java -cp <test class path: these classes and android-all for
     * org.json> stubs.server.StubServers [port]. Prints the base URL and
     * the settings (as MSRC_* environment variables for a run of the app in another process).
     */
    public static void main(String[] args) throws InterruptedException {
        String url = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stub servers at " + url);
        for (Map.Entry<String, String> setting : settings().entrySet()) {
            System.out.println("MSRC_" + setting.getKey().toUpperCase(java.util.Locale.ROOT) + "=" + setting.getValue());
        }
        System.out.println("BVSDK_URL=" + url + "/reviews");
        Thread.currentThread().join();
    }
}

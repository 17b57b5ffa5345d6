package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One request to the stub servers (stubs/server): its method, its path below the service prefix,
 * the query and form parameters together (repeated keys and key[] keep every value), the Basic
 * credentials and the cookies.
 */
public final class StubRequest {
    public final String method;
    /** The path below the service prefix, e.g. "/user_login" for /apps/user_login. */
    public final String path;
    private final Map<String, List<String>> params = new LinkedHashMap<>();
    private final HttpExchange exchange;

    StubRequest(HttpExchange exchange, String path) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod();
        this.path = path;
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parse(query);
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        // Only url-encoded bodies are read into the parameters; a multipart or JSON body adds
        // none, and its stream is left unread.
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private void parse(String encoded) {
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (key.endsWith("[]")) {
                key = key.substring(0, key.length() - 2);
            }
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    /**
     * Unlike URLDecoder, which throws IllegalArgumentException on a malformed escape such as "%G1"
     * or a trailing "%", this gives back the raw text undecoded.
     */
    static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }

    /** The first value of the key, or null. */
    public String param(String key) {
        List<String> values = params.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** The value of the key, or the fallback when it is missing or empty. */
    public String param(String key, String fallback) {
        String value = param(key);
        return value == null || value.isEmpty() ? fallback : value;
    }

    public int intParam(String key, int fallback) {
        try {
            return Integer.parseInt(param(key, String.valueOf(fallback)));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Every value of key and key[] in order, then those of the indexed keys key[0], key[1] ... */
    public List<String> params(String key) {
        List<String> values = new ArrayList<>(params.getOrDefault(key, Collections.emptyList()));
        java.util.TreeMap<Integer, List<String>> indexed = new java.util.TreeMap<>();
        for (Map.Entry<String, List<String>> entry : params.entrySet()) {
            String name = entry.getKey();
            if (name.startsWith(key + "[") && name.endsWith("]")) {
                try {
                    indexed.put(Integer.parseInt(name.substring(key.length() + 1, name.length() - 1)), entry.getValue());
                } catch (NumberFormatException ignored) {
                    // not an index
                }
            }
        }
        for (List<String> list : indexed.values()) {
            values.addAll(list);
        }
        return values;
    }

    public Map<String, List<String>> allParams() {
        return Collections.unmodifiableMap(params);
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** The user and password of a Basic Authorization header, or null. */
    public String[] basicCredentials() {
        String header = header("Authorization");
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        String decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = decoded.indexOf(':');
        return colon < 0 ? null : new String[] { decoded.substring(0, colon), decoded.substring(colon + 1) };
    }

    public String cookie(String name) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers == null) {
            return null;
        }
        for (String header : headers) {
            for (String pair : header.split(";")) {
                String trimmed = pair.trim();
                if (trimmed.startsWith(name + "=")) {
                    return trimmed.substring(name.length() + 1);
                }
            }
        }
        return null;
    }
}

package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * One reply of the stub servers: status, content type, body and extra headers (Set-Cookie ...).
 */
public final class StubResponse {
    final int status;
    final String contentType;
    final byte[] body;
    final List<String[]> headers = new ArrayList<>();

    public StubResponse(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public static StubResponse text(int status, String contentType, String body) {
        // Every text reply gets "; charset=utf-8" appended, so callers pass a bare media type.
        return new StubResponse(status, contentType + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    public static StubResponse json(Object json) {
        return text(200, "application/json", json.toString());
    }

    public static StubResponse xml(String xml) {
        return text(200, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml);
    }

    public static StubResponse html(String title, String bodyHtml) {
        return text(200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + Xml.escape(title)
                + "</title></head><body>" + bodyHtml + "</body></html>");
    }

    public static StubResponse status(int status, String message) {
        return text(status, "text/plain", message);
    }

    public StubResponse header(String name, String value) {
        headers.add(new String[] { name, value });
        return this;
    }
}

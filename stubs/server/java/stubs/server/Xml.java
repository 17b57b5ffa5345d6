package stubs.server;

/**
 * A small XML writer for the member-API replies of the stub servers: elements with escaped text.
 */
public final class Xml {
    private final StringBuilder sb = new StringBuilder();

    public static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public Xml open(String name) {
        sb.append('<').append(name).append('>');
        return this;
    }

    public Xml close(String name) {
        sb.append("</").append(name).append('>');
        return this;
    }

    /** An element with text; a null value writes an empty element. */
    public Xml el(String name, Object value) {
        return open(name).text(value == null ? "" : String.valueOf(value)).close(name);
    }

    public Xml text(String text) {
        sb.append(escape(text));
        return this;
    }

    @Override
    public String toString() {
        return sb.toString();
    }
}

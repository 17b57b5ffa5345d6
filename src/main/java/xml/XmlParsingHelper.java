package xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Base of the member-API XML parsers: moves a pull parser to a tag and reads element texts.
 */
public abstract class XmlParsingHelper {

    protected static final String NAMESPACE = null;

    /**
     * Moves to the start tag of that name, staying where the parser already is on it.
     * Reaching the end of the document throws.
     */
    protected static void expectStartTag(XmlPullParser parser, String name) throws IOException, XmlPullParserException {
        while (parser.getEventType() != XmlPullParser.START_TAG || !name.equals(parser.getName())) {
            if (parser.next() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("no <" + name + "> element", parser, null);
            }
        }
    }

    protected static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    protected static int readInt(XmlPullParser parser) throws IOException, XmlPullParserException {
        String text = readText(parser).trim();
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new XmlPullParserException("not a number: " + text, parser, e);
        }
    }

    /** Skips the element the parser is on, with all it holds. */
    protected static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_DOCUMENT:
                    throw new XmlPullParserException("unexpected end of document", parser, null);
            }
        }
    }
}

/*
 * Reads the loginId child of a customer XML element into a LoginId. parseLoginId prepares the pull
 * parser and expects the customer start tag, and readLoginId scans the children, skipping all
 * others. Empty input or a parse failure gives null.
 */
package app.customer;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import xml.XmlParsingHelper;

public abstract class LoginIdParser extends XmlParsingHelper {

    public static class LoginId {

        private final String loginId;

        private LoginId(String loginId) {
            this.loginId = loginId;
        }

        public String getLoginId() {
            return loginId;
        }
    }

    public static LoginId parseLoginId(String stringBuffer) {
        if(stringBuffer.isEmpty()) return null;
        LoginId result = null;

        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(stringBuffer));
            parser.nextTag();

            expectStartTag(parser, "customer");
            result = readLoginId(parser);
        } catch (XmlPullParserException | IOException ignored) {
            // NO-OP
        }

        return result;
    }

    private static LoginId readLoginId(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "customer");
        String loginId = null;

        while(parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() != XmlPullParser.START_TAG) continue;

            switch (parser.getName()){
                case "loginId":
                    loginId = readText(parser);
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        // Unlike the other customer readers there is no presence check: a customer element without
        // loginId still yields a LoginId whose value is null, and a repeated loginId keeps the
        // last one.
        return new LoginId(loginId);
    }
}

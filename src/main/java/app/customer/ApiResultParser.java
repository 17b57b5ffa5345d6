/*
 * Reads an XML result element into an ApiResult holding a numeric status and an optional error
 * code. parseApiResult creates the pull parser, and readApiResult collects the two children
 * through require, readInt and readText. A null or empty string, or any parse failure, gives null.
 */
package app.customer;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import xml.XmlParsingHelper;

public abstract class ApiResultParser extends XmlParsingHelper {

    /**
     * Status 0 counts as success; status and errorCode are read independently, so a result can
     * carry an error code with any status.
     */
    public static class ApiResult {
        private final int status;
        private final String errorCode;

        private ApiResult(int status, String errorCode) {
            this.status = status;
            this.errorCode = errorCode;
        }

        public String getErrorCode() {
            return errorCode;
        }

        public boolean isSuccess() {
            return status == 0;
        }

        /**
         * Example: <result><status>1</status><errorCode>E801</errorCode></result> gives
         * isSuccess() false and isE801Error() true; with no errorCode element this returns false
         * instead of throwing.
         */
        public boolean isE801Error() {
            if(errorCode == null) return false;
            return errorCode.equals("E801");
        }
    }

    public static ApiResult parseApiResult(String stringBuffer) {
        ApiResult apiResult = null;

        if(stringBuffer != null && !stringBuffer.isEmpty()) {
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new StringReader(stringBuffer));
                parser.nextTag();

                apiResult = readApiResult(parser);
            } catch (XmlPullParserException | IOException ignored) {
                // NO-OP
            }
        }

        return apiResult;
    }

    private static ApiResult readApiResult(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "result");
        String errorCode = null;
        // Defaults to 0, so a result without a status element reports success.
        int status = 0;

        while(parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() != XmlPullParser.START_TAG) continue;

            switch (parser.getName()) {
                case "status":
                    status = readInt(parser);
                    break;
                case "errorCode":
                    errorCode = readText(parser);
                    break;
                default:
                    skip(parser);
            }
        }

        return new ApiResult(status, errorCode);
    }
}

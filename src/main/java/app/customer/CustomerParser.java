/*
 * Parses a customer XML element into a CustomerInfo carrying a customer code, a token and a bounce
 * flag. parseCustomer sets up the pull parser and expects the customer start tag. readCustomer
 * then collects the children and rejects the result when either string is missing. Empty input, a
 * rejected result and any parse failure all give null.
 */
package app.customer;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import xml.XmlParsingHelper;

public abstract class CustomerParser extends XmlParsingHelper {

    public static class CustomerInfo {
        private final String customerCode;
        private final String token;
        private final Boolean bounceError;

        private CustomerInfo(String customerCode, String token, Boolean bounceError){
            this.customerCode = customerCode;
            this.token = token;
            this.bounceError = bounceError;
        }

        public Boolean getBounceError() {
            return bounceError;
        }

        public String getCustomerCode() {
            return customerCode;
        }

        public String getToken() {
            return token;
        }
    }

    public static CustomerInfo parseCustomer(String stringBuffer) {
        if(stringBuffer.isEmpty()) return null;
        CustomerInfo result = null;

        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(stringBuffer));
            parser.nextTag();

            expectStartTag(parser, "customer");
            result = readCustomer(parser);
        } catch (XmlPullParserException | IOException ignored) {
            // NO-OP
        }

        return result;
    }

    private static CustomerInfo readCustomer(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "customer");
        String customerCode = null;
        String token = null;
        // Starts false, so a missing bounceError element means no bounce error, and the boxed
        // value is never null here.
        Boolean bounceError = false;

        while(parser.next() != XmlPullParser.END_TAG) {
            if(parser.getEventType() != XmlPullParser.START_TAG) continue;

            switch (parser.getName()){
                case "customerCode":
                    customerCode = readText(parser);
                    break;
                case "token":
                    token = readText(parser);
                    break;
                case "bounceError":
                    // Any positive integer counts as true, and 0 or a negative value gives false.
                    // Example: 2 gives true, 0 gives false.
                    if(readInt(parser) > 0) bounceError = true;
                    else bounceError = false;
                    break;
                default:
                    skip(parser);
                    break;
            }
        }

        // Both checks run only after the whole element is read, so a result needs a non-empty
        // customerCode and token; otherwise null is returned even when bounceError was set.
        if(customerCode == null || customerCode.isEmpty()) return null;
        if(token == null || token.isEmpty()) return null;

        return new CustomerInfo(customerCode, token, bounceError);
    }
}

/*
 * Parses a customer XML element into a CustomerToken with just the customer code and token,
 * following the same path as CustomerParser. parseCustomerToken sets up the pull parser and
 * expects the customer start tag, and readCustomerToken reads the children. Empty input, a missing
 * or empty value and any parse failure give null.
 */
package app.customer;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import xml.XmlParsingHelper;

public abstract class CustomerTokenParser extends XmlParsingHelper {

    public static class CustomerToken {
        private final String customerCode;
        private final String token;

        private CustomerToken(String customerCode, String token){
            this.customerCode = customerCode;
            this.token = token;
        }
    }

    public static CustomerToken parseCustomerToken(String stringBuffer) {
        if(stringBuffer.isEmpty()) return null;
        CustomerToken result = null;

        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(stringBuffer));
            parser.nextTag();

            expectStartTag(parser, "customer");
            result = readCustomerToken(parser);
        } catch (XmlPullParserException | IOException ignored) {
            // NO-OP
        }

        return result;
    }

    /**
     * All other children, bounceError included, are skipped. Both values must be non-empty for a
     * token to be returned, and a repeated child keeps its last value.
     */
    private static CustomerToken readCustomerToken(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "customer");
        String customerCode = null;
        String token = null;

        while(parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() != XmlPullParser.START_TAG) continue;

            switch (parser.getName()){
                case "customerCode":
                    customerCode = readText(parser);
                    break;
                case "token":
                    token = readText(parser);
                    break;
                default:
                    skip(parser);
            }
        }

        if(customerCode == null || customerCode.isEmpty()) return null;
        if(token == null || token.isEmpty()) return null;

        return new CustomerToken(customerCode, token);
    }
}

/*
 * Turns a holdRequest XML element into an InfoCard built from holdLimitDays, customerName,
 * customerNameKana, tel and cardNo. parseHoldRequest sets up the pull parser and expects the
 * holdRequest start tag. readHoldRequest reads the children and returns null unless all five were
 * present and non-empty. Empty input and any parse failure also give null.
 */
package app.customer;

import android.util.Xml;

import app.product.InfoCard;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import xml.XmlParsingHelper;

public abstract class HoldRequestParser extends XmlParsingHelper {

    public static InfoCard parseHoldRequest(String stringBuffer){
        if(stringBuffer.isEmpty()) return null;
        InfoCard result = null;

        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(stringBuffer));
            parser.nextTag();

            expectStartTag(parser, "holdRequest");
            result = readHoldRequest(parser);
        } catch (XmlPullParserException | IOException ignored) {
            // NO-OP
        }

        return result;
    }

    private static InfoCard readHoldRequest(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "holdRequest");
        // Boxed so that null marks a missing element; a holdLimitDays of 0 is present and passes
        // the check below.
        Integer holdLimitDays = null;
        String customerName = null;
        String customerNameKana = null;
        String tel = null;
        String cardNo = null;

        while(parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() != XmlPullParser.START_TAG) continue;

            switch (parser.getName()){
                case "holdLimitDays":
                    holdLimitDays = readInt(parser);
                    break;
                case "customerName":
                    customerName = readText(parser);
                    break;
                case "customerNameKana":
                    customerNameKana = readText(parser);
                    break;
                case "tel":
                    tel = readText(parser);
                    break;
                case "cardNo":
                    cardNo = readText(parser);
                    break;
                default:
                    skip(parser);
            }
        }

        // Every field is required: one missing or empty element, for example an empty tel, makes
        // the whole result null rather than a partial InfoCard.
        if(holdLimitDays == null) return null;

        if(customerName == null || customerName.isEmpty()) return null;
        if(customerNameKana == null || customerNameKana.isEmpty()) return null;
        if(tel == null || tel.isEmpty()) return null;
        if(cardNo == null || cardNo.isEmpty()) return null;

        return new InfoCard(holdLimitDays, customerName, customerNameKana, tel, cardNo);
    }
}

/*
 * Parses an XML string into a raw List of Address objects, each holding the pref, city,
 * addressNumber and building text of one address. parseAddresses opens a pull parser on the string
 * and calls expectStartTag for address. A non-empty address element is read as a single address by
 * readAddress. An empty one sends parsing on to readAddressList, which walks every later event up
 * to the end of the document. Both readers pull element text through the inherited readText and
 * skip helpers.
 */
package app.customer;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import xml.XmlParsingHelper;

public abstract class AddressParser extends XmlParsingHelper {

    /**
     * Immutable value for one parsed address, built only through the private constructor by the
     * readers below; fields whose element was absent stay null, except that the list path always
     * sets pref.
     */
    public static class Address {

        private final String pref;
        private final String city;
        private final String addressNumber;
        private final String building;

        private Address(String pref, String city, String addressNumber, String building) {
            this.pref = pref;
            this.city = city;
            this.addressNumber = addressNumber;
            this.building = building;
        }

        public String getAddressNumber() {
            return addressNumber;
        }

        public String getBuilding() {
            return building;
        }

        public String getCity() {
            return city;
        }

        public String getPref() {
            return pref;
        }
    }

    public static List parseAddresses(String stringBuffer) {
        // An empty string returns null, which callers can tell apart from the empty list returned
        // after a parse failure.
        if(stringBuffer.isEmpty()) return null;
        List result = new ArrayList();

        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(stringBuffer));
            parser.nextTag();

            expectStartTag(parser, "address");

            // An empty <address/> element means the addresses come as an <addresses> list
            if(parser.isEmptyElementTag()){
                expectStartTag(parser, "addresses");
                result = readAddressList(parser);
            } else {
                result.add(readAddress(parser));
            }
        } catch (XmlPullParserException | IOException e) {
            // A failure returns a fresh empty list, and no partial result survives: result only
            // receives data after a reader has returned.
            result = new ArrayList();
        }

        return result;
    }

    /**
     * Reads the child elements of one address element. The loop stops at the first END_TAG that
     * next() returns, so each child's end tag has to be consumed inside readText or skip for the
     * loop to stop on the address's own end tag. Unknown children are skipped, and a repeated
     * child overwrites the earlier value.
     */
    private static Address readAddress(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "address");
        String pref = null;
        String city = null;
        String addressNumber = null;
        String building = null;

        while(parser.next() != XmlPullParser.END_TAG) {
            if(parser.getEventType() != XmlPullParser.START_TAG) continue;

            switch (parser.getName()) {
                case "pref":
                    pref = readText(parser);
                    break;
                case "city":
                    city = readText(parser);
                    break;
                case "addressNumber":
                    addressNumber = readText(parser);
                    break;
                case "building":
                    building = readText(parser);
                    break;
                default:
                    skip(parser);
            }
        }

        return new Address(pref, city, addressNumber, building);
    }

    /**
     * Walks events to the end of the document rather than to a matching end tag, collecting field
     * text into locals that carry over between events. Each address end tag flushes the locals
     * into an Address and resets them, so values never pass from one address into the next.
     * Example:
     * <addresses><address><pref>P</pref><city>C</city></address><address><city>D</city></address></addresses>
     * yields one Address (P, C, null, null); the second is dropped because it has no pref.
     */
    private static List readAddressList(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "addresses");
        List result = new ArrayList();

        String pref = null;
        String city = null;
        String addressNumber = null;
        String building = null;

        parser.next();
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            String name = parser.getName();

            // An addresses start tag carries no data and is stepped over.
            if (event == XmlPullParser.START_TAG && name.equals("addresses")) {
                parser.next();
                event = parser.getEventType();
                continue;
            }

            if(event == XmlPullParser.END_TAG){
                // These closing wrapper tags end nothing here; the walk continues past them to the
                // end of the document.
                if (name.equals("result") || name.equals("addresses") || name.equals("content")) {
                    parser.next();
                    event = parser.getEventType();
                    continue;
                }

                if (name.equals("address")) {
                    // An address without pref is not added, whatever other fields it had.
                    if (pref != null) {
                        result.add(new Address(pref, city, addressNumber, building));
                    }
                    // Start the next address from scratch
                    pref = null;
                    city = null;
                    addressNumber = null;
                    building = null;
                    // Advances twice, past this end tag and over the next event; an address start
                    // tag or whitespace text skipped this way would change no local anyway.
                    parser.next();
                    parser.next();
                    event = parser.getEventType();
                    continue;
                }
            }

            // Text, end tags of field elements and other non-start events only advance the walk.
            if (event != XmlPullParser.START_TAG) {
                parser.next();
                event = parser.getEventType();
                continue;
            }

            switch (name) {
                case "pref":
                    pref = readText(parser);
                    break;
                case "city":
                    city = readText(parser);
                    break;
                case "addressNumber":
                    addressNumber = readText(parser);
                    break;
                case "building":
                    building = readText(parser);
                    break;
                // The address start tag itself carries no data; its fields arrive as the following
                // child tags.
                case "address":
                    break;
                default:
                    skip(parser);
                    break;
            }

            parser.next();
            event = parser.getEventType();
        }

        return result;
    }
}

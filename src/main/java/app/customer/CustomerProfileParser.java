/*
 * Turns a customer profile, given either as XML text or as a JSON response, into an immutable
 * CustomerProfile with an optional Address. The XML path starts at parseCustomerXml, which creates
 * a pull parser and passes it down through readCustomer, readPriceMemberGroups and readAddress;
 * each of these consumes exactly one element. The JSON path starts at parseUserJson, which unwraps
 * prams.user and hands it to parseCustomerJson and parseAddressJson. Both paths return null for a
 * profile that lacks a non-empty customerCode, extCustomerCode or pointcardNo. parseCustomerXml
 * also returns null instead of propagating parser or I/O errors.
 */
package app.customer;

import app.common.JsonUtils;
import xml.XmlParsingHelper;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Declared abstract with only static members, so it is used through its static methods; readText,
 * skip, expectStartTag and NAMESPACE come from XmlParsingHelper.
 */
abstract public class CustomerProfileParser extends XmlParsingHelper
{
    /**
     * Immutable postal and phone details, built by readAddress or parseAddressJson; any field the
     * source omits stays null.
     */
    static public class Address
    {
        private final String zip;
        private final String pref;
        private final String city;
        private final String addressNumber;
        private final String building;
        private final String tel;

        /**
         * Private, so instances come only from this parser's two address readers.
         */
        private Address(String zip, String pref, String city,
                        String addressNumber, String building, String tel)
        {
            this.zip = zip;
            this.pref = pref;
            this.city = city;
            this.addressNumber = addressNumber;
            this.building = building;
            this.tel = tel;
        }

        public String getTel()
        {
            return tel;
        }
    }

    /**
     * Immutable result of both parse paths; the parsers only construct it after customerCode,
     * extCustomerCode and pointcardNo have been checked to be non-empty.
     */
    static public class CustomerProfile
    {
        private final String customerCode;
        private final String extCustomerCode;
        private final List priceGroups;
        private final String email;
        private final String familyName;
        private final String givenName;
        private final String familyNameKana;
        private final String givenNameKana;
        private final String pointcardNo;
        private final String birthday;
        private final Address address;

        /**
         * priceGroups is stored as the same list instance the parser built, and getPriceGroups
         * returns that instance, so changes a caller makes to it are visible through the profile.
         */
        private CustomerProfile(String customerCode, String extCustomerCode, List priceGroups,
                                String email, String familyName, String givenName,
                                String familyNameKana, String givenNameKana,
                                String pointcardNo, String birthday, Address address)
        {
            this.customerCode = customerCode;
            this.extCustomerCode = extCustomerCode;
            this.priceGroups = priceGroups;
            this.email = email;
            // The four name fields are normalised from null to "", so callers can concatenate or
            // compare names without null checks; email, birthday and address keep null when
            // absent.
            this.familyName = familyName != null ? familyName : "";
            this.givenName = givenName != null ? givenName : "";
            this.familyNameKana = familyNameKana != null ? familyNameKana : "";
            this.givenNameKana = givenNameKana != null ? givenNameKana : "";
            this.pointcardNo = pointcardNo;
            this.birthday = birthday;
            this.address = address;
        }

        public Address getAddress()
        {
            return address;
        }

        public String getEmail()
        {
            return email;
        }

        public String getExtCustomerCode()
        {
            return extCustomerCode;
        }

        public String getFamilyName()
        {
            return familyName;
        }

        public String getFamilyNameKana()
        {
            return familyNameKana;
        }

        public String getGivenName()
        {
            return givenName;
        }

        public String getGivenNameKana()
        {
            return givenNameKana;
        }

        public String getPointcardNo()
        {
            return pointcardNo;
        }

        public List getPriceGroups()
        {
            return priceGroups;
        }
    }

    /**
     * Reads one address element; the parser must be on its start tag, otherwise require throws
     * XmlPullParserException. Unknown children are skipped, a repeated child overwrites the
     * earlier value, and an Address is returned even when every child is missing.
     */
    static private Address readAddress(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "address");

        String zip = null;
        String pref = null;
        String city = null;
        String addressNumber = null;
        String building = null;
        String tel = null;
        // The loop ends at this element's END_TAG, so each branch must consume its whole child
        // element; otherwise the child's end tag would end the loop early. Events other than start
        // tags, such as whitespace text, are passed over.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "zip":
                    zip = readText(parser);
                    break;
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
                case "tel":
                    tel = readText(parser);
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        return new Address(zip, pref, city, addressNumber, building, tel);
    }

    /**
     * JSON counterpart of readAddress: each key is read through optStringOrNull, so an absent key
     * leaves that field null, and no key is required.
     */
    static private Address parseAddressJson(JSONObject json) {
        String zip = JsonUtils.optStringOrNull(json, "zip");
        String pref = JsonUtils.optStringOrNull(json, "pref");
        String city = JsonUtils.optStringOrNull(json, "city");
        String addressNumber = JsonUtils.optStringOrNull(json, "addressNumber");
        String building = JsonUtils.optStringOrNull(json, "building");
        String tel = JsonUtils.optStringOrNull(json, "tel");
        return new Address(zip, pref, city, addressNumber, building, tel);
    }

    /**
     * Collects the customer element's children into locals and applies the required-identifier
     * check only after the whole element has been consumed. This leaves the parser on the closing
     * tag even when the result is null.
     */
    static private CustomerProfile readCustomer(XmlPullParser parser) throws IOException, XmlPullParserException
    {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "customer");

        String customerCode = null;
        String extCustomerCode = null;
        // Starts as an empty list, so a customer without priceMemberGroups still gets a non-null
        // list; if the element appears twice, the later list replaces the earlier one.
        List priceGroups = new ArrayList();
        String email = null;
        String familyName = null;
        String givenName = null;
        String familyNameKana = null;
        String givenNameKana = null;
        String pointcardNo = null;
        String birthday = null;
        Address address = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "customerCode":
                    customerCode = readText(parser);
                    break;
                case "extCustomerCode":
                    extCustomerCode = readText(parser);
                    break;
                case "priceMemberGroups":
                    priceGroups = readPriceMemberGroups(parser);
                    break;
                case "email":
                    email = readText(parser);
                    break;
                case "familyName":
                    familyName = readText(parser);
                    break;
                case "givenName":
                    givenName = readText(parser);
                    break;
                case "familyNameKana":
                    familyNameKana = readText(parser);
                    break;
                case "givenNameKana":
                    givenNameKana = readText(parser);
                    break;
                case "pointcardNo":
                    pointcardNo = readText(parser);
                    break;
                case "birthday":
                    birthday = readText(parser);
                    break;
                case "address":
                    address = readAddress(parser);
                    break;
                default:
                    skip(parser);
                    break;
            }
        }
        // Example: an element with customerCode and extCustomerCode but no pointcardNo child
        // returns null here, even though every other field was read. Name fields, email, birthday
        // and address are optional.
        if (customerCode == null || customerCode.isEmpty() ||
                extCustomerCode == null || extCustomerCode.isEmpty() ||
                pointcardNo == null || pointcardNo.isEmpty()) {
            return null;
        }
        return new CustomerProfile(customerCode, extCustomerCode, priceGroups, email,
                familyName, givenName, familyNameKana, givenNameKana, pointcardNo, birthday, address);
    }

    /**
     * Checks the required identifiers in order and returns null as soon as one is missing or
     * empty, before the optional fields are read.
     */
    static private CustomerProfile parseCustomerJson(JSONObject json) {
        String customerCode = JsonUtils.optStringOrNull(json, "customerCode");
        if (customerCode == null || customerCode.isEmpty()) {
            return null;
        }
        String extCustomerCode = JsonUtils.optStringOrNull(json, "extCustomerCode");
        if (extCustomerCode == null || extCustomerCode.isEmpty()) {
            return null;
        }
        // The expected shape is priceMemberGroups: {priceGroup: [..]}. A priceGroup that is not an
        // array makes optJSONArray return null and is ignored. Null or empty entries are dropped,
        // whereas the XML path adds the text of every priceGroup element.
        List priceGroups = new ArrayList();
        JSONObject priceMemberGroups = json.optJSONObject("priceMemberGroups");
        if (priceMemberGroups != null) {
            JSONArray priceGroupList = priceMemberGroups.optJSONArray("priceGroup");
            if (priceGroupList != null) {
                for (int ii = 0; ii < priceGroupList.length(); ++ii) {
                    String priceGroup = JsonUtils.optStringOrNull(priceGroupList, ii);
                    if (priceGroup != null && !priceGroup.isEmpty()) {
                        priceGroups.add(priceGroup);
                    }
                }
            }
        }
        String email = JsonUtils.optStringOrNull(json, "email");
        String familyName = JsonUtils.optStringOrNull(json, "familyName");
        String givenName = JsonUtils.optStringOrNull(json, "givenName");
        String familyNameKana = JsonUtils.optStringOrNull(json, "familyNameKana");
        String givenNameKana = JsonUtils.optStringOrNull(json, "givenNameKana");
        String pointcardNo = JsonUtils.optStringOrNull(json, "pointcardNo");
        if (pointcardNo == null || pointcardNo.isEmpty()) {
            return null;
        }
        String birthday = JsonUtils.optStringOrNull(json, "birthday");
        // An address is built only when the value is a JSON object; any other value leaves address
        // null.
        JSONObject addressJson = json.optJSONObject("address");
        Address address = null;
        if (addressJson != null) {
            address = parseAddressJson(addressJson);
        }
        return new CustomerProfile(customerCode, extCustomerCode, priceGroups, email,
                familyName, givenName, familyNameKana, givenNameKana, pointcardNo, birthday, address);
    }

    /**
     * Returns the text of each priceGroup child in document order, duplicates included, and skips
     * other children. The parser must start on the priceMemberGroups start tag.
     */
    static private List readPriceMemberGroups(XmlPullParser parser)
            throws IOException, XmlPullParserException
    {
        parser.require(XmlPullParser.START_TAG, NAMESPACE, "priceMemberGroups");
        List groups = new ArrayList();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if ("priceGroup".equals(name)) {
                groups.add(readText(parser));
            } else {
                skip(parser);
            }
        }
        return groups;
    }

    /**
     * An empty src returns null before any parser is created. nextTag moves to the root element,
     * expectStartTag checks that it is customer, and readCustomer reads it. A caught
     * XmlPullParserException or IOException leaves customer null, so a null result covers empty,
     * malformed and incomplete input alike.
     */
    static public CustomerProfile parseCustomerXml(String src)
    {
        if (src.isEmpty()) {
            return null;
        }

        CustomerProfile customer = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(src));
            parser.nextTag();
            expectStartTag(parser, "customer");
            customer = readCustomer(parser);
        } catch (XmlPullParserException e) {
        } catch (IOException e) {
        }
        return customer;
    }

    /**
     * Expects the customer object at prams.user; if either level is missing or not an object, the
     * method returns null without calling parseCustomerJson.
     */
    static public CustomerProfile parseUserJson(JSONObject json) {
        JSONObject prams = json.optJSONObject("prams");
        if (prams == null) {
            return null;
        }
        JSONObject user = prams.optJSONObject("user");
        if (user == null) {
            return null;
        }
        return parseCustomerJson(user);
    }
}

/*
 * Calls the three member-reply parsers directly on XML strings, with no server, and checks the
 * fields they read and the replies they reject by returning null.
 */
package app.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The member API's XML replies, read as the login and member-data calls read them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MemberReplyParsersTest {

    @Test
    public void loginReplyGivesCodeTokenAndBounceFlag() {
        // The nested extra element sits between customerCode and token, so the token is read only
        // if the parser steps over unknown children; a bounceError of 1 reads as true.
        CustomerParser.CustomerInfo info = CustomerParser.parseCustomer(
                "<?xml version=\"1.0\"?><customer><customerCode>C001</customerCode>"
                        + "<extra><x>1</x></extra><token>tok-1</token><bounceError>1</bounceError></customer>");
        assertEquals("C001", info.getCustomerCode());
        assertEquals("tok-1", info.getToken());
        assertTrue(info.getBounceError());
    }

    @Test
    public void memberDataReplyGivesProfile() {
        CustomerProfileParser.CustomerProfile profile = CustomerProfileParser.parseCustomerXml(
                "<customer><customerCode>C001</customerCode><extCustomerCode>E001</extCustomerCode>"
                        + "<priceMemberGroups><priceGroup>G1</priceGroup><priceGroup>G2</priceGroup></priceMemberGroups>"
                        + "<familyName>山田</familyName><pointcardNo>P9</pointcardNo>"
                        + "<address><zip>1000001</zip><tel>0312345678</tel></address></customer>");
        assertEquals("E001", profile.getExtCustomerCode());
        // Repeated priceGroup elements come back as a list in document order.
        assertEquals(Arrays.asList("G1", "G2"), profile.getPriceGroups());
        assertEquals("山田", profile.getFamilyName());
        // With no givenName element the getter gives an empty string, not null.
        assertEquals("", profile.getGivenName());
        assertEquals("0312345678", profile.getAddress().getTel());
    }

    @Test
    public void malformedOrIncompleteRepliesAreRejected() {
        // A customer reply with a code but no token is refused as a whole.
        assertNull(CustomerParser.parseCustomer("<customer><customerCode>C001</customerCode></customer>"));
        // A reply rooted at result is not read as a customer.
        assertNull(CustomerParser.parseCustomer("<result><status>1</status></result>"));
        // A member without its point card number is refused.
        assertNull(CustomerProfileParser.parseCustomerXml(
                "<customer><customerCode>C001</customerCode><extCustomerCode>E001</extCustomerCode></customer>"));
        // An error status with code E801 gives a failed result that isE801Error picks out.
        ApiResultParser.ApiResult expired = ApiResultParser.parseApiResult(
                "<result><status>1</status><errorCode>E801</errorCode></result>");
        assertFalse(expired.isSuccess());
        assertTrue(expired.isE801Error());
        // A document without a result root gives null rather than a failed result.
        assertNull(ApiResultParser.parseApiResult("<html>maintenance</html>"));
    }
}

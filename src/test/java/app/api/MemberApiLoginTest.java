package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;

import app.config.BrandRegistry;
import app.product.SelectableItem;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

import stubs.server.StubServers;

/**
 * The member login of the app (MemberApi.login) against the stub servers: the EC member API
 * checks the password and hands out a token.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberApiLoginTest {

    private SelectableItem account;
    private String errorCode;
    private boolean answered;

    @BeforeClass
    public static void startServers() {
        // Before anything reads app.config.ApiEndpoints, which the native stand-in answers.
        StubServers.start();
    }

    @Before
    public void setUp() {
        StubServers.reset();
        // MemberApi.login hands back a stored account without asking the server.
        BrandRegistry.getInstance().clearCallback();
    }

    private void login(String loginId, String password) {
        MemberApi.login(loginId, password, new MemberApi.LoginCallback() {
            @Override
            public void onSuccess(SelectableItem value) {
                account = value;
                answered = true;
            }

            @Override
            public void onError(String code, String message) {
                errorCode = code;
                answered = true;
            }
        });
        waitFor(() -> answered);
    }

    /** The answer comes on the main looper, posted from the HTTP client's thread. */
    private static void waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("no answer from the stub servers");
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    @Test
    public void rightPasswordGivesCustomerCodeAndTokenAndWrongOneFails() {
        login("hanako@example.com", "hanako-pass-1");

        assertNull(errorCode);
        assertEquals("C0000001", account.getId());
        // SelectableItem keeps the token as its name; the server knows it as this member's.
        assertFalse(account.getName().isEmpty());
        assertEquals("C0000001", StubServers.data().customerForToken(account.getName()));
        assertTrue(account == BrandRegistry.getInstance().getCallback());

        BrandRegistry.getInstance().clearCallback();
        account = null;
        answered = false;
        login("hanako@example.com", "not-her-password");

        assertNull(account);
        assertEquals("E002", errorCode);
        assertNull(BrandRegistry.getInstance().getCallback());
    }
}

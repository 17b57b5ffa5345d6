package stubs.server;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Base of the services of the stub servers. A service answers a name (an apps-API key, a member-API
 * path ...) with the public method of that name, taking the StubRequest: a later helper adds a
 * handler by adding one method. A Refusal thrown by a handler is the service's "no" (each service
 * writes it in its own format).
 */
abstract class StubService {
    final StubData data;

    StubService(StubData data) {
        this.data = data;
    }

    abstract StubResponse handle(StubRequest request) throws Exception;

    /** A refused call: the text goes back to the app in the service's error format. */
    static final class Refusal extends Exception {
        final String code;

        Refusal(String code, String message) {
            super(message);
            this.code = code;
        }

        Refusal(String message) {
            this(null, message);
        }
    }

    /** The handler method of that name, or null when the service has none. */
    Method handler(String name) {
        for (Method method : getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == 1
                    && method.getParameterTypes()[0] == StubRequest.class) {
                return method;
            }
        }
        return null;
    }

    Object invoke(Method method, StubRequest request) throws Exception {
        try {
            return method.invoke(this, request);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Exception) {
                throw (Exception) cause;
            }
            throw e;
        }
    }

    /** Whether the request carries the Basic credentials of those two settings. */
    boolean hasBasic(StubRequest request, String userSetting, String passwordSetting) {
        String[] credentials = request.basicCredentials();
        return credentials != null && credentials[0].equals(data.setting(userSetting))
                && credentials[1].equals(data.setting(passwordSetting));
    }
}

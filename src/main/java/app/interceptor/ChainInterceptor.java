package app.interceptor;

import P4.C_2;
import P4.v_2;

public final class ChainInterceptor implements v_2 {

    public static final ChainInterceptor INSTANCE = new ChainInterceptor();

    private ChainInterceptor() {}

    @Override
    public C_2 a(v_2.a_2 chain) {
        // This cast assumes every chain passed in is a U4.g_2. Any other implementation throws
        // ClassCastException.
        U4.g_2 realChain = (U4.g_2) chain;
        // Proceed through a copy of the chain in which only the second argument is replaced
        return U4.g_2.d(realChain, 0, realChain.e().r(realChain), null, 0, 0, 0, 61, null).a(realChain.i());
    }
}

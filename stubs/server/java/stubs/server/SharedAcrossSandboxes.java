package stubs.server;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Robolectric plugin (registered in src/test/resources/META-INF/services/
 * org.robolectric.config.AndroidConfigurer): two classes are loaded once per JVM instead of once
 * per sandbox.
 * - com.dranolix.app.msrc.util.NativeHelper: a JNI library binds to one class loader only, so a
 *   second sandbox (another @Config, @GraphicsMode ...) loading NativeHelper again would fail with
 *   "already loaded in another classloader". NativeHelper uses no Android class.
 * - the stub servers (stubs.server): one server, one state and one reset for every sandbox.
 */
public class SharedAcrossSandboxes extends AndroidConfigurer {

    public SharedAcrossSandboxes(ShadowProviders shadowProviders) {
        super(shadowProviders);
    }

    @Override
    public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
        super.configure(builder, interceptors);
        builder.doNotAcquireClass("com.dranolix.app.msrc.util.NativeHelper");
        builder.doNotAcquirePackage("stubs.server.");
    }
}

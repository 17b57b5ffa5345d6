/*
 * Collects the string settings for several remote services into public static final fields. Each
 * field is filled by exactly one NativeHelper getter call.
 */
package app.config;

import com.dranolix.app.msrc.util.NativeHelper;

/**
 * アプリケーション毎のシステム定数定義クラス。
 */
public abstract class ApiEndpoints {


    /**
     * Every getter below runs once, in declaration order, when ApiEndpoints is first initialized,
     * and later reads return the stored strings. If any getter throws, class initialization fails
     * and no field here can be read.
     */
    public static final String apiKeyForEc = NativeHelper.getApiKeyForEc();
    public static final String urlForEc = NativeHelper.getUrlForEc();
    public static final String webUrlForEc = NativeHelper.getWebUrlForEc();
    public static final String basicUserForEc = NativeHelper.getBasicUserForEc();
    public static final String basicPasswordForEc = NativeHelper.getBasicPasswordForEc();
    public static final String otherUrlForEc = NativeHelper.getOtherUrlForEc();
    public static final String apiKeyForApps = NativeHelper.getApiKeyForApps();
    public static final String urlForApps = NativeHelper.getUrlForApps();
    public static final String basicUserForApps = NativeHelper.getBasicUserForApps();
    public static final String basicPasswordForApps = NativeHelper.getBasicPasswordForApps();

    /**
     * These are static final Strings assigned from method calls, so they are not compile-time
     * constants. Other classes read them at run time instead of copying them in at compile time.
     */
    public static final String urlForCdn = NativeHelper.getUrlForCdn();
    public static final String urlForCdnBanner = NativeHelper.getUrlForCdnBanner();

    public static final String urlForPassport = NativeHelper.getUrlForPassport();

    public static final String urlForSilverEgg = NativeHelper.getUrlForSilverEgg();
    public static final String urlWebStore = NativeHelper.getUrlWebStore();
    public static final String urlWebViewContract = NativeHelper.getUrlWebViewContract();
}

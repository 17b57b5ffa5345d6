/*
 * Declares static native getters that each return a String from the native library ms_android_lib.
 * The static block loads that library on the first use of the class, so every getter is bound
 * before it can be called.
 */
package com.dranolix.app.msrc.util;

/**
 * ネイティブライブラリから接続先や認証情報を取得するヘルパー
 */
public abstract class NativeHelper {

    public static native String getApiKeyForApps();

    public static native String getApiKeyForEc();

    public static native String getBasicPasswordForApps();

    public static native String getBasicPasswordForEc();

    public static native String getBasicUserForApps();

    public static native String getBasicUserForEc();

    public static native String getOtherUrlForEc();

    public static native String getUrlForApps();

    public static native String getUrlForCdn();

    public static native String getUrlForCdnBanner();

    public static native String getUrlForEc();

    public static native String getUrlForPassport();

    public static native String getUrlForSilverEgg();

    public static native String getUrlWebStore();

    public static native String getUrlWebViewContract();

    public static native String getWebUrlForEc();

    static {
        // If the library cannot be found, loadLibrary throws UnsatisfiedLinkError and the class
        // fails to initialize, so none of the getters can run.
        System.loadLibrary("ms_android_lib");
    }
}

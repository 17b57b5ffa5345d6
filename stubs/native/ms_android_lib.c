/*
 * Stand-in for the native library ms_android_lib that com.dranolix.app.msrc.util.NativeHelper
 * loads with System.loadLibrary("ms_android_lib"). The real library is not in the tree; this one
 * holds no value of its own. Each getter answers from a setting:
 *   1. the Java system property "msrc.<getterName>"   (e.g. msrc.getUrlForApps), read through JNI;
 *   2. else the environment variable MSRC_<GETTERNAME> (e.g. MSRC_GETURLFORAPPS);
 *   3. else "".
 * The stub servers (stubs/server, StubServers.start()) set the system properties so that every URL
 * points at them. Built by build/prepare.sh into .build/native/libms_android_lib.so.
 */
#include <jni.h>
#include <ctype.h>
#include <stdio.h>
#include <stdlib.h>

static jstring setting(JNIEnv *env, const char *getter)
{
    char name[128];
    snprintf(name, sizeof name, "msrc.%s", getter);

    jclass system = (*env)->FindClass(env, "java/lang/System");
    if (system == NULL) {
        return NULL; /* exception pending */
    }
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;");
    if (getProperty == NULL) {
        return NULL;
    }
    jstring key = (*env)->NewStringUTF(env, name);
    jobject value = (*env)->CallStaticObjectMethod(env, system, getProperty, key);
    (*env)->DeleteLocalRef(env, key);
    (*env)->DeleteLocalRef(env, system);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    if (value != NULL) {
        return (jstring) value;
    }

    /* MSRC_ followed by the getter name in capitals */
    size_t i = snprintf(name, sizeof name, "MSRC_");
    for (const char *p = getter; *p != '\0' && i < sizeof name - 1; p++) {
        name[i++] = (char) toupper((unsigned char) *p);
    }
    name[i] = '\0';
    const char *env_value = getenv(name);
    return (*env)->NewStringUTF(env, env_value != NULL ? env_value : "");
}

#define GETTER(getter) \
    JNIEXPORT jstring JNICALL Java_com_dranolix_app_msrc_util_NativeHelper_##getter(JNIEnv *env, jclass clazz) \
    { \
        (void) clazz; \
        return setting(env, #getter); \
    }

GETTER(getApiKeyForApps)
GETTER(getApiKeyForEc)
GETTER(getBasicPasswordForApps)
GETTER(getBasicPasswordForEc)
GETTER(getBasicUserForApps)
GETTER(getBasicUserForEc)
GETTER(getOtherUrlForEc)
GETTER(getUrlForApps)
GETTER(getUrlForCdn)
GETTER(getUrlForCdnBanner)
GETTER(getUrlForEc)
GETTER(getUrlForPassport)
GETTER(getUrlForSilverEgg)
GETTER(getUrlWebStore)
GETTER(getUrlWebViewContract)
GETTER(getWebUrlForEc)

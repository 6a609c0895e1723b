/*
 * Stand-in for the native library "Secrets" (libSecrets.so) that com.daldevio.base.utility.Secrets loads.
 * Each getter answers a value from a setting, Base64-encoded as DaldeVioConfig decodes it:
 * the Java system property named below, else the environment variable, else the default.
 * URLs default to the local stand-in server; vendor keys are dummies (no vendor service is reached).
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define LOCAL_REST "http://127.0.0.1:8080/"
#define LOCAL_WS "ws://127.0.0.1:8080/ws"

static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

/* The setting's value (a new string): system property, then environment, then NULL. */
static char *lookup(JNIEnv *env, const char *property, const char *variable) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring prop = (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, property));
    if (prop != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, prop, NULL);
        char *copy = *chars ? strdup(chars) : NULL;
        (*env)->ReleaseStringUTFChars(env, prop, chars);
        if (copy != NULL) return copy;
    }
    const char *value = getenv(variable);
    return value != NULL && *value ? strdup(value) : NULL;
}

static jstring encoded(JNIEnv *env, char *value, const char *fallback) {
    const char *text = value != NULL ? value : fallback;
    size_t n = strlen(text);
    char *out = malloc(4 * ((n + 2) / 3) + 1), *o = out;
    for (size_t i = 0; i < n; i += 3) {
        unsigned v = (unsigned char) text[i] << 16;
        if (i + 1 < n) v |= (unsigned char) text[i + 1] << 8;
        if (i + 2 < n) v |= (unsigned char) text[i + 2];
        *o++ = B64[(v >> 18) & 63];
        *o++ = B64[(v >> 12) & 63];
        *o++ = i + 1 < n ? B64[(v >> 6) & 63] : '=';
        *o++ = i + 2 < n ? B64[v & 63] : '=';
    }
    *o = '\0';
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    free(value);
    return result;
}

#define GETTER(name, property, variable, fallback) \
    JNIEXPORT jstring JNICALL Java_com_daldevio_base_utility_Secrets_##name(JNIEnv *env, jobject self) { \
        return encoded(env, lookup(env, property, variable), fallback); \
    }

GETTER(getRestBaseUrlV4, "daldevio.rest.url", "DALDEVIO_REST_URL", LOCAL_REST)
GETTER(getWebSocketUrl, "daldevio.websocket.url", "DALDEVIO_WEBSOCKET_URL", LOCAL_WS)
GETTER(getYotpoApiKey, "daldevio.yotpo.key", "DALDEVIO_YOTPO_KEY", "standin")
GETTER(getYotpoGuid, "daldevio.yotpo.guid", "DALDEVIO_YOTPO_GUID", "standin")
GETTER(getDatadogToken, "daldevio.datadog.token", "DALDEVIO_DATADOG_TOKEN", "standin")
GETTER(getSegmentWriteKey, "daldevio.segment.key", "DALDEVIO_SEGMENT_KEY", "standin")
GETTER(getLaunchDarklyKey, "daldevio.launchdarkly.key", "DALDEVIO_LAUNCHDARKLY_KEY", "standin")
GETTER(getBrazeSdkApiKey, "daldevio.braze.key", "DALDEVIO_BRAZE_KEY", "standin")
GETTER(getFirebaseFCMsenderId, "daldevio.fcm.sender", "DALDEVIO_FCM_SENDER", "0")
GETTER(getGoogleApiKey, "daldevio.google.key", "DALDEVIO_GOOGLE_KEY", "standin")

/* The fragrance and car-firmware APIs are served by the REST server unless set apart. */
JNIEXPORT jstring JNICALL Java_com_daldevio_base_utility_Secrets_getFragranceAPIBaseUrl(JNIEnv *env, jobject self) {
    char *value = lookup(env, "daldevio.fragrance.url", "DALDEVIO_FRAGRANCE_URL");
    return encoded(env, value != NULL ? value : lookup(env, "daldevio.rest.url", "DALDEVIO_REST_URL"), LOCAL_REST);
}

JNIEXPORT jstring JNICALL Java_com_daldevio_base_utility_Secrets_getCarDiffuserOTAAPIBaseUrl(JNIEnv *env, jobject self) {
    char *value = lookup(env, "daldevio.ota.url", "DALDEVIO_OTA_URL");
    return encoded(env, value != NULL ? value : lookup(env, "daldevio.rest.url", "DALDEVIO_REST_URL"), LOCAL_REST);
}

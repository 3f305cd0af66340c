/* The app's native library "compression": TokenURL and Crypt for InfoFragment and the two players.
   The original hides the request token and the stream links; this one hides nothing and decodes
   nothing: TokenURL hands its argument back, Crypt hands the bytes back unchanged. */
#include <jni.h>

static jstring token_url(JNIEnv *env, jclass cls, jstring s) {
    return s;
}

static jbyteArray same_bytes(JNIEnv *env, jclass cls, jbyteArray data, jbyteArray key, jint mode,
                        jstring a, jstring b, jint n) {
    return data;
}

#define EXPORT(cls) \
    JNIEXPORT jstring JNICALL Java_com_live_taptv_##cls##_TokenURL(JNIEnv *env, jclass c, jstring s) { \
        return token_url(env, c, s); } \
    JNIEXPORT jbyteArray JNICALL Java_com_live_taptv_##cls##_Crypt(JNIEnv *env, jclass c, jbyteArray d, \
            jbyteArray k, jint m, jstring a, jstring b, jint n) { \
        return same_bytes(env, c, d, k, m, a, b, n); }

EXPORT(fragments_InfoFragment)
EXPORT(ui_ExoMediaPlayerHTTPActivity)
EXPORT(ui_IJKMediaPlayerRTMPActivity)

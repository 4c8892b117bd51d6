/* native-lib: the native library MainActivity loads. Its callers ignore both results. */
#include <jni.h>

JNIEXPORT jboolean JNICALL
Java_com_cylenex_iptv_activities_MainActivity_secure(JNIEnv *env, jobject self, jint i) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_cylenex_iptv_activities_MainActivity_secure2(JNIEnv *env, jobject self, jint i, jint b) {
    return JNI_TRUE;
}

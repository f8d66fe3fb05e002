/* Stand-in for the client-portal library's native key (libnative-clientportalframework-lib): a fixed,
   non-secret 32-byte AES key, so CryptoUtil runs; it protects nothing. */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_zoho_accounts_clientframework_CryptoUtil_getkey(JNIEnv *env, jclass clazz) {
    (void) clazz;
    return (*env)->NewStringUTF(env, "stand-in-key-not-a-secret-000000");
}

/*
 * hello-jni: App.url(), the server base URL the app calls (ending in "/").
 * It is read at call time from the Java system property "videostatus.server", so runs and tests
 * point the app at a server on this machine; without it the loopback default below is used.
 */
#include <jni.h>

#define DEFAULT_URL "http://127.0.0.1:8080/"

JNIEXPORT jstring JNICALL
Java_com_renlerel_dp_videostatus_App_url(JNIEnv *env, jclass clazz) {
  (void) clazz;
  jclass system = (*env)->FindClass(env, "java/lang/System");
  jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
      "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
  jstring key = (*env)->NewStringUTF(env, "videostatus.server");
  jstring fallback = (*env)->NewStringUTF(env, DEFAULT_URL);
  return (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, key, fallback);
}

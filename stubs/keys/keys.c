/*
 * Stand-in for the app's native "keys" library, which is not part of this project.
 * The real library hides a key; this one hides nothing and makes none up: every function
 * returns an empty string. Nothing in the app uses the key's value.
 */
#include <jni.h>

static jstring empty(JNIEnv *env) { return (*env)->NewStringUTF(env, ""); }

JNIEXPORT jstring JNICALL Java_com_example_sovran_Keys_a(JNIEnv *env, jclass cls) { return empty(env); }
JNIEXPORT jstring JNICALL Java_com_example_sovran_Keys_b(JNIEnv *env, jclass cls) { return empty(env); }
JNIEXPORT jstring JNICALL Java_com_example_sovran_Keys_c(JNIEnv *env, jclass cls) { return empty(env); }
JNIEXPORT jstring JNICALL Java_com_example_sovran_Keys_d(JNIEnv *env, jclass cls) { return empty(env); }

/*
 * Stand-in for the QMCrashGenerator native library: makes the native crashes that
 * NativeCrashCatcher.invalidAddressCrash() and stackOverflowCrash() ask for.
 */
#include <jni.h>

JNIEXPORT void JNICALL
Java_com_tencent_automationlib_impl_crash_NativeCrashCatcher_nativeInvalidAddressCrash(JNIEnv *env, jclass clazz) {
    *(volatile int *) 16 = 1;
}

static int recurse(volatile char *previous) {
    volatile char frame[256];
    frame[0] = previous[0];
    return recurse(frame) + frame[1];
}

JNIEXPORT void JNICALL
Java_com_tencent_automationlib_impl_crash_NativeCrashCatcher_nativeStackOverflowCrash(JNIEnv *env, jclass clazz) {
    char start = 0;
    recurse(&start);
}

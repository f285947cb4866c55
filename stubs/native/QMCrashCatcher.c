/*
 * Stand-in for the QMCrashCatcher native library. nativeInit keeps the package, the tombstone
 * path and the listener; nativeSetup installs handlers for SIGSEGV, SIGBUS, SIGILL, SIGFPE and
 * SIGABRT. A fault in native code writes the tombstone, has a thread attached to the JVM call
 * listener.onCrash(signal, new Error(...)), waits the set delay and lets the process die of the
 * signal. Faults of the JVM itself (in libjvm or in generated code) go to the handler replaced.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <dlfcn.h>
#include <fcntl.h>
#include <pthread.h>
#include <semaphore.h>
#include <signal.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <ucontext.h>
#include <unistd.h>

static const int SIGNALS[] = {SIGSEGV, SIGBUS, SIGILL, SIGFPE, SIGABRT};
static const char *NAMES[] = {"SIGSEGV", "SIGBUS", "SIGILL", "SIGFPE", "SIGABRT"};
#define SIGNAL_COUNT 5

static JavaVM *sVm;
static jobject sListener;
static char sPackage[256];
static char sPath[1024];
static char sMessage[512];
static volatile int sDelay;
static volatile int sSignal;
static struct sigaction sOld[SIGNAL_COUNT];
static int sInstalled;
static sem_t sCrashed;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    sVm = vm;
    return JNI_VERSION_1_6;
}

static void copyString(JNIEnv *env, jstring from, char *to, size_t size) {
    const char *chars = (*env)->GetStringUTFChars(env, from, NULL);
    snprintf(to, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, from, chars);
}

JNIEXPORT void JNICALL
Java_com_tencent_automationlib_impl_crash_NativeCrashCatcher_nativeInit(JNIEnv *env, jclass clazz,
        jstring packageName, jstring dir, jobject listener) {
    copyString(env, packageName, sPackage, sizeof(sPackage));
    copyString(env, dir, sPath, sizeof(sPath));
    jobject old = sListener;
    sListener = listener == NULL ? NULL : (*env)->NewGlobalRef(env, listener);
    if (old != NULL) {
        (*env)->DeleteGlobalRef(env, old);
    }
}

static int signalIndex(int sig) {
    for (int i = 0; i < SIGNAL_COUNT; i++) {
        if (SIGNALS[i] == sig) {
            return i;
        }
    }
    return 0;
}

/* A fault is the app's native code when its pc lies in a shared library other than libjvm. */
static int inNativeLibrary(void *context) {
    ucontext_t *uc = (ucontext_t *) context;
#if defined(__x86_64__)
    void *pc = (void *) uc->uc_mcontext.gregs[REG_RIP];
#elif defined(__aarch64__)
    void *pc = (void *) uc->uc_mcontext.pc;
#else
#error "unsupported architecture"
#endif
    Dl_info info;
    return dladdr(pc, &info) && info.dli_fname != NULL && strstr(info.dli_fname, "libjvm") == NULL;
}

static void handler(int sig, siginfo_t *info, void *context) {
    int index = signalIndex(sig);
    if (!inNativeLibrary(context)) {
        struct sigaction *old = &sOld[index];
        if (old->sa_flags & SA_SIGINFO) {
            old->sa_sigaction(sig, info, context);
            return;
        } else if (old->sa_handler != SIG_DFL) {
            if (old->sa_handler != SIG_IGN) {
                old->sa_handler(sig);
            }
            return;
        }
    } else {
        int length = snprintf(sMessage, sizeof(sMessage),
                "signal %d (%s)\nfault addr %p\npid %d\npackage %s\n",
                sig, NAMES[index], info->si_addr, getpid(), sPackage);
        int fd = open(sPath, O_WRONLY | O_CREAT | O_TRUNC, 0644);
        if (fd >= 0) {
            write(fd, sMessage, length);
            close(fd);
        }
        sSignal = sig;
        sem_post(&sCrashed);
        sleep(sDelay);
    }
    signal(sig, SIG_DFL);
    raise(sig);
}

/* Attached to the JVM from the start, it waits for a crash and calls the listener. */
static void *reporter(void *arg) {
    JNIEnv *env;
    (*sVm)->AttachCurrentThreadAsDaemon(sVm, (void **) &env, NULL);
    while (sem_wait(&sCrashed) != 0) {
    }
    if (sListener != NULL) {
        jclass errorClass = (*env)->FindClass(env, "java/lang/Error");
        jmethodID errorInit = (*env)->GetMethodID(env, errorClass, "<init>", "(Ljava/lang/String;)V");
        jobject error = (*env)->NewObject(env, errorClass, errorInit, (*env)->NewStringUTF(env, sMessage));
        jmethodID onCrash = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, sListener),
                "onCrash", "(ILjava/lang/Error;)V");
        (*env)->CallVoidMethod(env, sListener, onCrash, sSignal, error);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
        }
    }
    return NULL;
}

JNIEXPORT void JNICALL
Java_com_tencent_automationlib_impl_crash_NativeCrashCatcher_nativeSetup(JNIEnv *env, jclass clazz, jint wait) {
    sDelay = wait;
    /* the calling thread's handlers run on a stack of their own, so that a stack overflow is caught */
    stack_t stack;
    if (sigaltstack(NULL, &stack) == 0 && (stack.ss_flags & SS_DISABLE)) {
        stack.ss_size = SIGSTKSZ * 4;
        stack.ss_sp = malloc(stack.ss_size);
        stack.ss_flags = 0;
        sigaltstack(&stack, NULL);
    }
    if (sInstalled) {
        return;
    }
    sInstalled = 1;
    sem_init(&sCrashed, 0, 0);
    pthread_t thread;
    pthread_create(&thread, NULL, reporter, NULL);
    struct sigaction action;
    memset(&action, 0, sizeof(action));
    action.sa_sigaction = handler;
    action.sa_flags = SA_SIGINFO | SA_ONSTACK;
    sigemptyset(&action.sa_mask);
    for (int i = 0; i < SIGNAL_COUNT; i++) {
        sigaction(SIGNALS[i], &action, &sOld[i]);
    }
}

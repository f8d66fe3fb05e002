/* Stand-in for the native game engine (the real library is not in this repository): it renders nothing and
 * keeps a log of what the Java side hands it - init with the surface size, surface events, frames, messages,
 * input - which com.quanevo.engine.EngineStandIn reads back. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static char *engine_log = NULL;
static size_t log_len = 0, log_cap = 0;
static long frames = 0;

static void add(const char *fmt, ...)
{
    char line[1024];
    va_list args;
    va_start(args, fmt);
    int n = vsnprintf(line, sizeof line - 1, fmt, args);
    va_end(args);
    if (n < 0) return;
    if (n > (int)sizeof line - 2) n = sizeof line - 2;
    line[n++] = '\n';
    if (log_len + n + 1 > log_cap) {
        log_cap = (log_len + n + 1) * 2;
        engine_log = realloc(engine_log, log_cap);
    }
    memcpy(engine_log + log_len, line, n);
    log_len += n;
    engine_log[log_len] = 0;
}

static const char *chars(JNIEnv *env, jstring s, char *buf, size_t size)
{
    if (s == NULL) return "null";
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, size, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return buf;
}

#define CORE(name) Java_com_quanevo_bfg_placeholder_GameCoreLib_##name

JNIEXPORT void JNICALL CORE(init)(JNIEnv *env, jclass cls, jstring core, jstring analytics, jint w, jint h)
{
    char a[256], b[256];
    add("init %s %s %dx%d", chars(env, core, a, sizeof a), chars(env, analytics, b, sizeof b), w, h);
}

JNIEXPORT void JNICALL CORE(onSurfaceCreated)(JNIEnv *env, jclass cls) { add("surfaceCreated"); }

JNIEXPORT void JNICALL CORE(onSurfaceChanged)(JNIEnv *env, jclass cls, jint w, jint h) { add("surfaceChanged %dx%d", w, h); }

JNIEXPORT void JNICALL CORE(render)(JNIEnv *env, jclass cls) { frames++; }

JNIEXPORT void JNICALL CORE(onMessage)(JNIEnv *env, jclass cls, jint id) { add("message %d", id); }

JNIEXPORT void JNICALL CORE(onMessage1)(JNIEnv *env, jclass cls, jint id, jstring a0)
{
    char a[512];
    add("message %d %s", id, chars(env, a0, a, sizeof a));
}

JNIEXPORT void JNICALL CORE(onMessage2)(JNIEnv *env, jclass cls, jint id, jstring a0, jstring a1)
{
    char a[256], b[256];
    add("message %d %s %s", id, chars(env, a0, a, sizeof a), chars(env, a1, b, sizeof b));
}

JNIEXPORT void JNICALL CORE(onInputEvent)(JNIEnv *env, jclass cls, jint id, jint action, jint x0, jint y0,
                                          jint x, jint y, jint uniKey, jint keyCode)
{
    add("input %d %d %d,%d %d,%d %d %d", id, action, x0, y0, x, y, uniKey, keyCode);
}

JNIEXPORT void JNICALL CORE(onInputMultitouchEvent)(JNIEnv *env, jclass cls, jint x0, jint y0, jint x0n, jint y0n,
                                                    jint x1, jint y1, jint x1n, jint y1n)
{
    add("multitouch %d,%d %d,%d %d,%d %d,%d", x0, y0, x0n, y0n, x1, y1, x1n, y1n);
}

JNIEXPORT void JNICALL CORE(onInputEventForce)(JNIEnv *env, jclass cls, jint id, jint action)
{
    add("focus %d %d", id, action);
}

JNIEXPORT void JNICALL CORE(onFirebaseConfigFetchResult)(JNIEnv *env, jclass cls, jint result, jobjectArray names,
                                                         jobjectArray values)
{
    jsize n = names == NULL ? 0 : (*env)->GetArrayLength(env, names);
    add("remoteConfig %d %d", result, n);
    for (jsize i = 0; i < n; i++) {
        char k[256], v[256];
        jstring key = (*env)->GetObjectArrayElement(env, names, i);
        jstring value = (*env)->GetObjectArrayElement(env, values, i);
        add("remoteConfig %s=%s", chars(env, key, k, sizeof k), chars(env, value, v, sizeof v));
    }
}

#define SERVER(name) Java_com_quanevo_bfg_placeholder_server_AndroidServerHelper_00024staticFields_##name

JNIEXPORT void JNICALL SERVER(onRequestComplete)(JNIEnv *env, jobject companion, jlong callback, jstring response)
{
    char r[768];
    add("requestComplete %lld %s", (long long)callback, chars(env, response, r, sizeof r));
}

JNIEXPORT void JNICALL SERVER(onRequestError)(JNIEnv *env, jobject companion, jlong callback, jstring error)
{
    char r[768];
    add("requestError %lld %s", (long long)callback, chars(env, error, r, sizeof r));
}

JNIEXPORT jstring JNICALL Java_com_quanevo_engine_EngineStandIn_log(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, engine_log == NULL ? "" : engine_log);
}

JNIEXPORT jlong JNICALL Java_com_quanevo_engine_EngineStandIn_frames(JNIEnv *env, jclass cls) { return frames; }

JNIEXPORT void JNICALL Java_com_quanevo_engine_EngineStandIn_clear(JNIEnv *env, jclass cls)
{
    log_len = 0;
    frames = 0;
    if (engine_log != NULL) engine_log[0] = 0;
}

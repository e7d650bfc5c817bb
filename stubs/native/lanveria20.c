/*
 * Stand-in for the game engine (liblanveria20: Lua VM, renderer and game scripts), which is not
 * rebuilt. It implements every native method the Java side declares. The sys and dict values are
 * kept in memory, so what Java writes there it reads back; every other call is printed as one
 * line on standard output, so a run can see what the engine was told; while the system property
 * engine.log names a file, the lines are appended to that file instead.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct entry {
    char *section; /* NULL for the sys table */
    char *key;
    int is_number;
    double number;
    char *bytes;
    int length;
    struct entry *next;
} entry;

static entry *entries = NULL;

static int same(const char *a, const char *b) {
    return (a == NULL && b == NULL) || (a != NULL && b != NULL && strcmp(a, b) == 0);
}

static entry *find(const char *section, const char *key, int create) {
    entry *e;
    for (e = entries; e != NULL; e = e->next) {
        if (same(e->section, section) && strcmp(e->key, key) == 0) return e;
    }
    if (!create) return NULL;
    e = calloc(1, sizeof(entry));
    e->section = section ? strdup(section) : NULL;
    e->key = strdup(key);
    e->next = entries;
    entries = e;
    return e;
}

static void set_bytes(entry *e, const char *bytes, int length) {
    free(e->bytes);
    e->bytes = NULL;
    e->length = 0;
    e->is_number = 0;
    if (bytes != NULL && length > 0) {
        e->bytes = malloc(length + 1);
        memcpy(e->bytes, bytes, length);
        e->bytes[length] = 0;
        e->length = length;
    }
}

static void set_number(entry *e, double value) {
    set_bytes(e, NULL, 0);
    e->is_number = 1;
    e->number = value;
}

static double get_number(entry *e, double fallback) {
    if (e == NULL) return fallback;
    if (e->is_number) return e->number;
    return e->bytes ? atof(e->bytes) : fallback;
}

/* Java strings as modified UTF-8; NULL for a null string. */
static char *chars(JNIEnv *env, jstring s) {
    const char *c;
    char *copy;
    if (s == NULL) return NULL;
    c = (*env)->GetStringUTFChars(env, s, NULL);
    copy = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return copy;
}

static entry *lookup(JNIEnv *env, jstring section, jstring key, int create) {
    char *s = chars(env, section), *k = chars(env, key);
    entry *e = k ? find(s, k, create) : NULL;
    free(s);
    free(k);
    return e;
}

static void print_line(JNIEnv *env, const char *format, ...) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring name = (*env)->NewStringUTF(env, "engine.log");
    char *path = chars(env, (jstring) (*env)->CallStaticObjectMethod(env, system, get, name));
    FILE *out = path ? fopen(path, "a") : NULL;
    va_list args;
    va_start(args, format);
    fputs("engine: ", out ? out : stdout);
    vfprintf(out ? out : stdout, format, args);
    fputc('\n', out ? out : stdout);
    va_end(args);
    if (out) fclose(out); else fflush(stdout);
    free(path);
}

static void say(JNIEnv *env, const char *what, jstring text) {
    char *t = chars(env, text);
    print_line(env, "%s %s", what, t ? t : "");
    free(t);
}

#define ACTIVITY(name) Java_com_lanveria_made_AppActivity_##name
#define RENDERER(name) Java_com_lanveria_made_AppRenderer_##name

/* sys: one flat table */
JNIEXPORT jstring JNICALL ACTIVITY(sysGetString)(JNIEnv *env, jclass c, jstring key) {
    entry *e = lookup(env, NULL, key, 0);
    char buffer[64];
    if (e == NULL) return NULL;
    if (e->is_number) {
        snprintf(buffer, sizeof buffer, "%g", e->number);
        return (*env)->NewStringUTF(env, buffer);
    }
    return (*env)->NewStringUTF(env, e->bytes ? e->bytes : "");
}

JNIEXPORT jint JNICALL ACTIVITY(sysSetString)(JNIEnv *env, jclass c, jstring key, jstring value) {
    entry *e = lookup(env, NULL, key, 1);
    char *v = chars(env, value);
    if (e == NULL) { free(v); return -1; }
    set_bytes(e, v, v ? (int) strlen(v) : 0);
    free(v);
    return 0;
}

JNIEXPORT jint JNICALL ACTIVITY(sysGetInt)(JNIEnv *env, jclass c, jstring key, jint fallback) {
    return (jint) get_number(lookup(env, NULL, key, 0), fallback);
}

JNIEXPORT jint JNICALL ACTIVITY(sysSetInt)(JNIEnv *env, jclass c, jstring key, jint value) {
    entry *e = lookup(env, NULL, key, 1);
    if (e == NULL) return -1;
    set_number(e, value);
    return 0;
}

JNIEXPORT jdouble JNICALL ACTIVITY(sysGetDouble)(JNIEnv *env, jclass c, jstring key, jdouble fallback) {
    return get_number(lookup(env, NULL, key, 0), fallback);
}

JNIEXPORT jint JNICALL ACTIVITY(sysSetDouble)(JNIEnv *env, jclass c, jstring key, jdouble value) {
    entry *e = lookup(env, NULL, key, 1);
    if (e == NULL) return -1;
    set_number(e, value);
    return 0;
}

/* dict: values by section and key */
JNIEXPORT jint JNICALL ACTIVITY(dictDelete)(JNIEnv *env, jclass c, jstring section) {
    char *s = chars(env, section);
    entry **link = &entries;
    while (*link != NULL) {
        entry *e = *link;
        if (e->section != NULL && same(e->section, s)) {
            *link = e->next;
            free(e->section);
            free(e->key);
            free(e->bytes);
            free(e);
        } else {
            link = &e->next;
        }
    }
    free(s);
    return 0;
}

JNIEXPORT jbyteArray JNICALL ACTIVITY(dictGetString)(JNIEnv *env, jclass c, jstring section, jstring key) {
    entry *e = lookup(env, section, key, 0);
    jbyteArray out;
    char buffer[64];
    const char *bytes;
    int length;
    if (e == NULL) return NULL;
    if (e->is_number) {
        snprintf(buffer, sizeof buffer, "%g", e->number);
        bytes = buffer;
        length = (int) strlen(buffer);
    } else {
        bytes = e->bytes;
        length = e->length;
    }
    out = (*env)->NewByteArray(env, length);
    if (length > 0) (*env)->SetByteArrayRegion(env, out, 0, length, (const jbyte *) bytes);
    return out;
}

JNIEXPORT jint JNICALL ACTIVITY(dictSetString)(JNIEnv *env, jclass c, jstring section, jstring key, jbyteArray text) {
    entry *e = lookup(env, section, key, 1);
    jbyte *bytes;
    if (e == NULL) return -1;
    if (text == NULL) {
        set_bytes(e, NULL, 0);
        return 0;
    }
    bytes = (*env)->GetByteArrayElements(env, text, NULL);
    set_bytes(e, (const char *) bytes, (*env)->GetArrayLength(env, text));
    (*env)->ReleaseByteArrayElements(env, text, bytes, JNI_ABORT);
    return 0;
}

JNIEXPORT jdouble JNICALL ACTIVITY(dictGetDouble)(JNIEnv *env, jclass c, jstring section, jstring key, jdouble fallback) {
    return get_number(lookup(env, section, key, 0), fallback);
}

JNIEXPORT jint JNICALL ACTIVITY(dictGetInt)(JNIEnv *env, jclass c, jstring section, jstring key, jint fallback) {
    return (jint) get_number(lookup(env, section, key, 0), fallback);
}

JNIEXPORT jint JNICALL ACTIVITY(dictSetDouble)(JNIEnv *env, jclass c, jstring section, jstring key, jdouble value) {
    entry *e = lookup(env, section, key, 1);
    if (e == NULL) return -1;
    set_number(e, value);
    return 0;
}

JNIEXPORT jint JNICALL ACTIVITY(dictSetInt)(JNIEnv *env, jclass c, jstring section, jstring key, jint value) {
    entry *e = lookup(env, section, key, 1);
    if (e == NULL) return -1;
    set_number(e, value);
    return 0;
}

/* calls with no store: printed */
JNIEXPORT jint JNICALL ACTIVITY(callLua)(JNIEnv *env, jclass c, jstring lua) {
    say(env, "callLua", lua);
    return 0;
}

JNIEXPORT void JNICALL ACTIVITY(nativeCloseIme)(JNIEnv *env, jclass c, jbyteArray text, jint status) {
    int length = text ? (*env)->GetArrayLength(env, text) : 0;
    char *t = calloc(length + 1, 1);
    if (length > 0) (*env)->GetByteArrayRegion(env, text, 0, length, (jbyte *) t);
    print_line(env, "closeIme status %d text %s", status, t);
    free(t);
}

JNIEXPORT void JNICALL Java_com_lanveria_made_AppAccelerometer_onSensorChanged(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z, jlong t) {
    print_line(env, "sensor %f %f %f %lld", x, y, z, (long long) t);
}

/* renderer: surface, frames, input and lifecycle, printed */
static void touches(JNIEnv *env, const char *what, jintArray ids, jfloatArray xs, jfloatArray ys) {
    int n = (*env)->GetArrayLength(env, ids), i, at = 0;
    jint *id = (*env)->GetIntArrayElements(env, ids, NULL);
    jfloat *x = (*env)->GetFloatArrayElements(env, xs, NULL);
    jfloat *y = (*env)->GetFloatArrayElements(env, ys, NULL);
    char *line = malloc(64 * n + 32);
    at = sprintf(line, "touch %s", what);
    for (i = 0; i < n; i++) at += sprintf(line + at, " %d %.1f %.1f", (int) id[i], x[i], y[i]);
    print_line(env, "%s", line);
    free(line);
    (*env)->ReleaseIntArrayElements(env, ids, id, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, xs, x, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, ys, y, JNI_ABORT);
}

JNIEXPORT void JNICALL RENDERER(nativeInit)(JNIEnv *env, jclass c, jint w, jint h) {
    print_line(env, "renderer init %d %d", w, h);
}

JNIEXPORT void JNICALL RENDERER(nativeOnSurfaceChanged)(JNIEnv *env, jclass c, jint w, jint h) {
    print_line(env, "renderer surface %d %d", w, h);
}

JNIEXPORT void JNICALL RENDERER(nativeRender)(JNIEnv *env, jclass c) {
    print_line(env, "renderer render");
}

JNIEXPORT void JNICALL RENDERER(nativeTouchesBegin)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y, jlong t) {
    print_line(env, "touch begin %d %.1f %.1f", id, x, y);
}

JNIEXPORT void JNICALL RENDERER(nativeTouchesEnd)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y, jlong t) {
    print_line(env, "touch end %d %.1f %.1f", id, x, y);
}

JNIEXPORT void JNICALL RENDERER(nativeTouchesMove)(JNIEnv *env, jclass c, jintArray ids, jfloatArray xs, jfloatArray ys, jlongArray ts) {
    touches(env, "move", ids, xs, ys);
}

JNIEXPORT void JNICALL RENDERER(nativeTouchesCancel)(JNIEnv *env, jclass c, jintArray ids, jfloatArray xs, jfloatArray ys, jlongArray ts) {
    touches(env, "cancel", ids, xs, ys);
}

JNIEXPORT jboolean JNICALL RENDERER(nativeKeyDown)(JNIEnv *env, jclass c, jint key) {
    print_line(env, "key down %d", key);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL RENDERER(nativeOnPause)(JNIEnv *env, jclass c) {
    print_line(env, "renderer pause");
}

JNIEXPORT void JNICALL RENDERER(nativeOnResume)(JNIEnv *env, jclass c) {
    print_line(env, "renderer resume");
}

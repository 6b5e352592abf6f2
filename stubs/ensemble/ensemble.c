/*
 * Stand-in for libensemble.so, the native Ensemble player that
 * org.chromium.ensemble.android.sdk.RemoteMediaPlayer loads. It plays nothing and reaches no
 * speaker: it keeps the state of one speaker in memory (connection, playback, track of a small
 * playlist, volume, mute, name and group) and reports each change through RemoteMediaPlayer's
 * callbacks, with the JSON keys that SourceInfo and UnitInfo read. pom.xml builds it with gcc.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define J(name) JNIEXPORT void JNICALL Java_org_chromium_ensemble_android_sdk_RemoteMediaPlayer_##name
#define TRACKS 3
#define UNIT_ID "ensemble-unit-1"

static const char *states[] = {"idle", "playing", "paused"};
static int connected, state, track = 1, volume = 20, muted;
static char name[128] = "Speaker", group[128] = "";

static void report(JNIEnv *env, jobject thiz, const char *method, const char *json) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), method,
                                      "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, thiz, m, (*env)->NewStringUTF(env, json));
}

static void connection(JNIEnv *env, jobject thiz, int up) {
    connected = up;
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz),
                                      "onConnectionStatusChanged", "(Z)V");
    (*env)->CallVoidMethod(env, thiz, m, (jboolean) up);
}

/* Copies s into out as the inside of a JSON string. */
static void escape(char *out, size_t size, const char *s) {
    size_t i = 0;
    for (; *s && i + 2 < size; s++) {
        if (*s == '"' || *s == '\\') out[i++] = '\\';
        out[i++] = *s;
    }
    out[i] = 0;
}

static void source_info(JNIEnv *env, jobject thiz) {
    char json[512];
    if (!connected) return;
    snprintf(json, sizeof json, "{\"state\":\"%s\",\"active_source_id\":\"net\","
             "\"audio_sources\":[{\"available\":true,\"id\":\"net\",\"name\":\"Network\"}],"
             "\"track\":{\"number\":%d,\"title\":\"Track %d\"},"
             "\"playlist\":{\"title\":\"Playlist\",\"track_count\":%d}}",
             states[state], track, track, TRACKS);
    report(env, thiz, "onSourceInfoUpdated", json);
}

static void unit_info(JNIEnv *env, jobject thiz) {
    char json[768], n[256], g[256];
    if (!connected) return;
    escape(n, sizeof n, name);
    escape(g, sizeof g, group);
    /* A unit alone in its group: the group's volume and mute are its own. */
    snprintf(json, sizeof json, "{\"cn\":\"%s\",\"gp\":\"%s\",\"id\":\"" UNIT_ID "\","
             "\"vol\":%d,\"master_vol\":%d,\"mute\":%s,\"master_mute\":%s}",
             n, g, volume, volume, muted ? "true" : "false", muted ? "true" : "false");
    report(env, thiz, "onUnitInfoUpdated", json);
}

/* Stores value into field when deviceId names this unit. */
static void set_text(JNIEnv *env, jstring deviceId, jstring value, char *field, size_t size) {
    const char *id = (*env)->GetStringUTFChars(env, deviceId, NULL);
    const char *v = (*env)->GetStringUTFChars(env, value, NULL);
    if (strcmp(id, UNIT_ID) == 0) snprintf(field, size, "%s", v);
    (*env)->ReleaseStringUTFChars(env, deviceId, id);
    (*env)->ReleaseStringUTFChars(env, value, v);
}

/* Nothing to load from loadPath: the stand-in is this one library. */
J(initialize)(JNIEnv *env, jobject thiz, jstring loadPath) { }
J(connect)(JNIEnv *env, jobject thiz, jstring backoffPeriodMs) { connection(env, thiz, 1); }
J(disconnect)(JNIEnv *env, jobject thiz) { connection(env, thiz, 0); }
J(play)(JNIEnv *env, jobject thiz) { state = 1; source_info(env, thiz); }
J(pause)(JNIEnv *env, jobject thiz) { state = 2; source_info(env, thiz); }
/* Stop is pause and a seek to the start of the playlist. */
J(stop)(JNIEnv *env, jobject thiz) { state = 0; track = 1; source_info(env, thiz); }

J(skip)(JNIEnv *env, jobject thiz, jboolean forward) {
    track = forward ? track % TRACKS + 1 : (track + TRACKS - 2) % TRACKS + 1;
    state = 1;
    source_info(env, thiz);
}

J(adjustVolume)(JNIEnv *env, jobject thiz, jint v) { volume = v; unit_info(env, thiz); }
J(mute)(JNIEnv *env, jobject thiz, jboolean m) { muted = m; unit_info(env, thiz); }

J(setName)(JNIEnv *env, jobject thiz, jstring deviceId, jstring n) {
    set_text(env, deviceId, n, name, sizeof name);
    unit_info(env, thiz);
}

J(setGroupName)(JNIEnv *env, jobject thiz, jstring deviceId, jstring g) {
    set_text(env, deviceId, g, group, sizeof group);
    unit_info(env, thiz);
}

J(getSourceInfo)(JNIEnv *env, jobject thiz) { source_info(env, thiz); }
J(getUnitInfo)(JNIEnv *env, jobject thiz) { unit_info(env, thiz); }

/*
 * Stand-in for the Cocos2d-x Lua engine's native library (libcocos2dlua.so).
 *
 * It implements only the JNI side of com.veldavia.gcld.channel.ChannelManager's static native
 * methods: nativeMessageBegin starts a message, the nativeAdd* calls append "key=value" pairs
 * (separated by one space), and nativeMessageEnd logs the message with
 * android.util.Log.i("cocos2dlua", message), where the real engine would hand it to its Lua
 * scripts. Under Robolectric, Log is the sandbox's class, so ShadowLog records the message.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static char *msg;         /* the message being built, NUL-terminated */
static size_t msg_len;    /* its length */
static size_t msg_cap;    /* the buffer's size */

static void msg_append(const char *fmt, ...)
{
    va_list ap;
    va_start(ap, fmt);
    int n = vsnprintf(NULL, 0, fmt, ap);
    va_end(ap);
    if (n < 0)
        return;
    size_t need = msg_len + (msg_len > 0 ? 1 : 0) + (size_t)n + 1;
    if (need > msg_cap) {
        size_t cap = msg_cap ? msg_cap : 128;
        while (cap < need)
            cap *= 2;
        char *grown = realloc(msg, cap);
        if (grown == NULL)
            return;
        msg = grown;
        msg_cap = cap;
    }
    if (msg_len > 0)
        msg[msg_len++] = ' ';
    va_start(ap, fmt);
    vsnprintf(msg + msg_len, msg_cap - msg_len, fmt, ap);
    va_end(ap);
    msg_len += (size_t)n;
}

/* Appends key=<value>, where value is already text; a NULL Java string is written as null. */
static void add_pair(JNIEnv *env, jstring key, const char *value)
{
    const char *k = key ? (*env)->GetStringUTFChars(env, key, NULL) : NULL;
    msg_append("%s=%s", k ? k : "null", value ? value : "null");
    if (k)
        (*env)->ReleaseStringUTFChars(env, key, k);
}

JNIEXPORT void JNICALL
Java_com_veldavia_gcld_channel_ChannelManager_nativeMessageBegin(JNIEnv *env, jclass cls)
{
    msg_len = 0;
    if (msg)
        msg[0] = '\0';
}

JNIEXPORT void JNICALL
Java_com_veldavia_gcld_channel_ChannelManager_nativeAddBoolean(JNIEnv *env, jclass cls,
                                                               jstring key, jboolean value)
{
    add_pair(env, key, value ? "true" : "false");
}

JNIEXPORT void JNICALL
Java_com_veldavia_gcld_channel_ChannelManager_nativeAddInt(JNIEnv *env, jclass cls,
                                                           jstring key, jint value)
{
    char text[16];
    snprintf(text, sizeof text, "%d", (int)value);
    add_pair(env, key, text);
}

JNIEXPORT void JNICALL
Java_com_veldavia_gcld_channel_ChannelManager_nativeAddFloat(JNIEnv *env, jclass cls,
                                                             jstring key, jfloat value)
{
    char text[48];
    snprintf(text, sizeof text, "%g", (double)value);
    add_pair(env, key, text);
}

JNIEXPORT void JNICALL
Java_com_veldavia_gcld_channel_ChannelManager_nativeAddString(JNIEnv *env, jclass cls,
                                                              jstring key, jstring value)
{
    const char *v = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
    add_pair(env, key, v);
    if (v)
        (*env)->ReleaseStringUTFChars(env, value, v);
}

JNIEXPORT void JNICALL
Java_com_veldavia_gcld_channel_ChannelManager_nativeMessageEnd(JNIEnv *env, jclass cls)
{
    /* FindClass here uses the loader of the calling class (ChannelManager's). */
    jclass log = (*env)->FindClass(env, "android/util/Log");
    if (log == NULL)
        return; /* NoClassDefFoundError is pending for the caller */
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i",
                                               "(Ljava/lang/String;Ljava/lang/String;)I");
    if (info == NULL)
        return;
    jstring tag = (*env)->NewStringUTF(env, "cocos2dlua");
    jstring text = (*env)->NewStringUTF(env, msg ? msg : "");
    if (tag && text)
        (*env)->CallStaticIntMethod(env, log, info, tag, text);
    msg_len = 0;
    if (msg)
        msg[0] = '\0';
}

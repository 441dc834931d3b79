/*
 * Plain stand-in for the native voice conversion engine behind ralmevel.PowerVC (libPowerVcJNI).
 * It hands out handles and returns its input unchanged: the conversion itself is not rebuilt.
 */
#include <jni.h>

static jint lastHandle = 0;

JNIEXPORT jint JNICALL Java_ralmevel_PowerVC_HCI_1VC_1OPEN(JNIEnv *env, jobject obj)
{
    jint handle = ++lastHandle;
    jclass cls = (*env)->GetObjectClass(env, obj);
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, "cptr", "I"), handle);
    return handle;
}

JNIEXPORT jint JNICALL Java_ralmevel_PowerVC_HCI_1VC_1CLEAR(JNIEnv *env, jobject obj, jint cptr)
{
    return 1;
}

JNIEXPORT jbyteArray JNICALL Java_ralmevel_PowerVC_HCIVoiceConv(JNIEnv *env, jobject obj,
        jbyteArray inbuf, jint G1, jint G2, jint G3, jint G4, jint no)
{
    jsize len = (*env)->GetArrayLength(env, inbuf);
    jbyte *in = (*env)->GetByteArrayElements(env, inbuf, NULL);
    jbyteArray out = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, out, 0, len, in);
    (*env)->ReleaseByteArrayElements(env, inbuf, in, JNI_ABORT);
    return out;
}

JNIEXPORT jint JNICALL Java_ralmevel_PowerVC_HCI_1VC_1CLOSE(JNIEnv *env, jobject obj, jint cptr)
{
    return 1;
}

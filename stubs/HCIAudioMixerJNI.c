/*
 * Replacement for the native audio mixer behind ralmevel.HCIAudioMixer (libHCIAudioMixerJNI).
 * Mixes 16-bit little-endian PCM sample by sample, clipped to 16 bits, over the longer input.
 * The arguments no, hours, minutes and nMixCnt are taken and not used.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static unsigned char *readAll(JNIEnv *env, jstring path, long *len)
{
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(name, "rb");
    unsigned char *buf = NULL;
    (*env)->ReleaseStringUTFChars(env, path, name);
    if (f == NULL)
        return NULL;
    fseek(f, 0, SEEK_END);
    *len = ftell(f);
    fseek(f, 0, SEEK_SET);
    buf = malloc(*len + 1);
    if (fread(buf, 1, *len, f) != (size_t)*len) {
        free(buf);
        buf = NULL;
    }
    fclose(f);
    return buf;
}

static short sampleAt(const unsigned char *b, long len, long i)
{
    return 2 * i + 1 < len ? (short)(b[2 * i] | (b[2 * i + 1] << 8)) : 0;
}

/* Returns the mix of a and b, of length *outLen (the longer, in whole samples). */
static unsigned char *mix(const unsigned char *a, long la, const unsigned char *b, long lb, long *outLen)
{
    long n = (la > lb ? la : lb) / 2, i;
    unsigned char *out = malloc(2 * n + 1);
    for (i = 0; i < n; i++) {
        int s = sampleAt(a, la, i) + sampleAt(b, lb, i);
        if (s > 32767) s = 32767;
        if (s < -32768) s = -32768;
        out[2 * i] = s & 0xff;
        out[2 * i + 1] = (s >> 8) & 0xff;
    }
    *outLen = 2 * n;
    return out;
}

JNIEXPORT jint JNICALL Java_ralmevel_HCIAudioMixer_HCIAudioMixerFile(JNIEnv *env, jobject obj,
        jstring gatePath, jstring recPath, jstring mixedPath, jint no, jint hours, jint minutes)
{
    long la = 0, lb = 0, lm = 0;
    unsigned char *a = readAll(env, gatePath, &la);
    unsigned char *b = readAll(env, recPath, &lb);
    unsigned char *m;
    const char *name;
    FILE *f;
    int rc = -1;
    if (a != NULL && b != NULL) {
        m = mix(a, la, b, lb, &lm);
        name = (*env)->GetStringUTFChars(env, mixedPath, NULL);
        f = fopen(name, "wb");
        (*env)->ReleaseStringUTFChars(env, mixedPath, name);
        if (f != NULL) {
            if (fwrite(m, 1, lm, f) == (size_t)lm)
                rc = 1;
            if (fclose(f) != 0)
                rc = -1;
        }
        free(m);
    }
    free(a);
    free(b);
    return rc;
}

JNIEXPORT jbyteArray JNICALL Java_ralmevel_HCIAudioMixer_HCIAudioMixerBuff(JNIEnv *env, jobject obj,
        jstring gatePath, jbyteArray recBuff, jint no, jint hours, jint minutes, jint nMixCnt)
{
    long la = 0, lm = 0;
    unsigned char *a = readAll(env, gatePath, &la);
    jsize lb = (*env)->GetArrayLength(env, recBuff);
    jbyte *b;
    unsigned char *m;
    jbyteArray result;
    if (a == NULL)
        return NULL;
    b = (*env)->GetByteArrayElements(env, recBuff, NULL);
    m = mix(a, la, (unsigned char *)b, lb, &lm);
    (*env)->ReleaseByteArrayElements(env, recBuff, b, JNI_ABORT);
    result = (*env)->NewByteArray(env, (jsize)lm);
    (*env)->SetByteArrayRegion(env, result, 0, (jsize)lm, (jbyte *)m);
    free(a);
    free(m);
    return result;
}

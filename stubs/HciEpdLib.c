/*
 * Plain stand-in for the native end-point detection engine behind ralmevel.HciEpdLib
 * (libHciEpdLib). It takes 16-bit little-endian PCM in 160-sample blocks: a block is loud when
 * its mean absolute sample exceeds thresDetect, MinSpeech loud blocks in a row start a word and
 * cntLeft quiet blocks in a row end it. The other settings are kept and not used.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define BLOCK 320

static unsigned char *data = NULL;
static int total = 0, done = 0;
static int wordStart = 0, wordLength = 0, started = 0, ended = 0, loudRun = 0, quietRun = 0;
static int volume, thresShort, minSpeech = 1, thresDetect = 0, cntLeft = 1;
static float timeout, endTime;

static jbyteArray toArray(JNIEnv *env, const unsigned char *from, int len)
{
    jbyteArray out = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, out, 0, len, (const jbyte *)from);
    return out;
}

JNIEXPORT jint JNICALL Java_ralmevel_HciEpdLib_getTotalCount(JNIEnv *env, jobject obj) { return total; }
JNIEXPORT jint JNICALL Java_ralmevel_HciEpdLib_getWordStart(JNIEnv *env, jobject obj) { return wordStart; }
JNIEXPORT jint JNICALL Java_ralmevel_HciEpdLib_getWordLength(JNIEnv *env, jobject obj) { return wordLength; }
JNIEXPORT jboolean JNICALL Java_ralmevel_HciEpdLib_isWordStarted(JNIEnv *env, jobject obj) { return started ? JNI_TRUE : JNI_FALSE; }
JNIEXPORT jbyteArray JNICALL Java_ralmevel_HciEpdLib_getData(JNIEnv *env, jobject obj) { return toArray(env, data, total); }
JNIEXPORT jbyteArray JNICALL Java_ralmevel_HciEpdLib_getEpdData(JNIEnv *env, jobject obj) { return toArray(env, data + wordStart, wordLength); }

JNIEXPORT void JNICALL Java_ralmevel_HciEpdLib_InitializeEpd(JNIEnv *env, jobject obj, jboolean fixed_grammar)
{
    free(data);
    data = NULL;
    total = done = wordStart = wordLength = started = ended = loudRun = quietRun = 0;
}

JNIEXPORT jint JNICALL Java_ralmevel_HciEpdLib_ConfigEPD(JNIEnv *env, jobject obj, jint v, jint ts,
        jint ms, jint td, jint cl, jfloat to, jfloat et)
{
    volume = v; thresShort = ts; minSpeech = ms; thresDetect = td; cntLeft = cl; timeout = to; endTime = et;
    return 1;
}

JNIEXPORT jint JNICALL Java_ralmevel_HciEpdLib_DetectEPD(JNIEnv *env, jobject obj, jbyteArray in)
{
    jsize len = (*env)->GetArrayLength(env, in);
    long sum;
    int i;
    data = realloc(data, total + len + 1);
    (*env)->GetByteArrayRegion(env, in, 0, len, (jbyte *)data + total);
    total += len;
    for (; !ended && done + BLOCK <= total; done += BLOCK) {
        for (sum = 0, i = 0; i < BLOCK; i += 2)
            sum += abs((short)(data[done + i] | (data[done + i + 1] << 8)));
        if (sum / (BLOCK / 2) > thresDetect) {
            loudRun++;
            quietRun = 0;
            if (!started && loudRun >= minSpeech) {
                started = 1;
                wordStart = done + BLOCK - loudRun * BLOCK;
            }
        } else {
            loudRun = 0;
            if (started && ++quietRun >= cntLeft)
                ended = 1;
        }
        if (started)
            wordLength = done + BLOCK - wordStart - quietRun * BLOCK;
    }
    return ended ? 2 : started ? 1 : 0;
}

/*
 * Stand-in for the maker's native libvoicecodec (not served anywhere): the JNI side of
 * com.altemex.voicecodec.VoiceCodecJNI, built with gcc for this machine by the pom.
 * encode: each symbol (0..170) becomes one tone of 1024 samples at 16 kHz, at the frequency of
 * DFT bin 24 + 2 * symbol (375 Hz .. 5.7 kHz).
 * decode: the recorded samples are cut into 1024-sample blocks (aligned on the strongest tone
 * first); each block whose energy sits in one of those bins gives its symbol back.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define BLOCK 1024
#define SYMBOLS 171
#define AMPLITUDE 12000.0
#define SILENCE 1.0e4       /* mean square below this: nothing is being played */
#define DOMINANCE 0.5       /* share of a block's energy that one tone must hold */
#define SYNC_STEP 32

static short *pending;      /* samples not decoded yet */
static int pendingLen;
static int synced;

static int bin_of(int symbol) {
    return 24 + 2 * symbol;
}

/* The symbol whose tone holds most of the block's energy; -1 for silence or a mixed block. */
static int detect(const short *x, double *dominance) {
    double energy = 0;
    for (int n = 0; n < BLOCK; n++) {
        energy += (double) x[n] * x[n];
    }
    *dominance = 0;
    if (energy / BLOCK < SILENCE) {
        return -1;
    }
    int best = -1;
    double bestPower = 0;
    for (int s = 0; s < SYMBOLS; s++) {
        double coeff = 2 * cos(2 * M_PI * bin_of(s) / BLOCK), s1 = 0, s2 = 0;
        for (int n = 0; n < BLOCK; n++) {
            double s0 = x[n] + coeff * s1 - s2;
            s2 = s1;
            s1 = s0;
        }
        double power = s1 * s1 + s2 * s2 - coeff * s1 * s2;
        if (power > bestPower) {
            bestPower = power;
            best = s;
        }
    }
    /* a pure tone gives power = (A N / 2)^2 and energy = A^2 N / 2 */
    *dominance = bestPower / (energy * BLOCK / 2);
    return *dominance >= DOMINANCE ? best : -1;
}

static void drop(int count) {
    memmove(pending, pending + count, (pendingLen - count) * sizeof(short));
    pendingLen -= count;
}

JNIEXPORT void JNICALL Java_com_altemex_voicecodec_VoiceCodecJNI_encodeInit(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL Java_com_altemex_voicecodec_VoiceCodecJNI_encodeRelease(JNIEnv *env, jobject self) {
}

JNIEXPORT jshortArray JNICALL Java_com_altemex_voicecodec_VoiceCodecJNI_encode(JNIEnv *env, jobject self,
                                                                                jshortArray data) {
    jsize count = (*env)->GetArrayLength(env, data);
    jshort *symbols = (*env)->GetShortArrayElements(env, data, NULL);
    short *pcm = malloc((size_t) count * BLOCK * sizeof(short));
    for (int i = 0; i < count; i++) {
        int bin = bin_of(symbols[i] < 0 || symbols[i] >= SYMBOLS ? 0 : symbols[i]);
        for (int n = 0; n < BLOCK; n++) {
            pcm[i * BLOCK + n] = (short) (AMPLITUDE * sin(2 * M_PI * bin * n / BLOCK));
        }
    }
    (*env)->ReleaseShortArrayElements(env, data, symbols, JNI_ABORT);
    jshortArray out = (*env)->NewShortArray(env, count * BLOCK);
    (*env)->SetShortArrayRegion(env, out, 0, count * BLOCK, pcm);
    free(pcm);
    return out;
}

JNIEXPORT void JNICALL Java_com_altemex_voicecodec_VoiceCodecJNI_decodeInit(JNIEnv *env, jobject self) {
    free(pending);
    pending = NULL;
    pendingLen = 0;
    synced = 0;
}

JNIEXPORT void JNICALL Java_com_altemex_voicecodec_VoiceCodecJNI_decodeRelease(JNIEnv *env, jobject self) {
    free(pending);
    pending = NULL;
    pendingLen = 0;
    synced = 0;
}

JNIEXPORT jshortArray JNICALL Java_com_altemex_voicecodec_VoiceCodecJNI_decode(JNIEnv *env, jobject self,
                                                                                jshortArray data) {
    jsize count = (*env)->GetArrayLength(env, data);
    pending = realloc(pending, (size_t) (pendingLen + count) * sizeof(short));
    (*env)->GetShortArrayRegion(env, data, 0, count, pending + pendingLen);
    pendingLen += count;

    short *found = malloc((size_t) (pendingLen / BLOCK + 1) * sizeof(short));
    int foundLen = 0;
    double dominance;
    while (pendingLen >= 2 * BLOCK || (synced && pendingLen >= BLOCK)) {
        if (!synced) {
            /* align the blocks on the offset where one tone fills a block best */
            int bestOffset = 0;
            double bestDominance = 0;
            for (int offset = 0; offset < BLOCK; offset += SYNC_STEP) {
                detect(pending + offset, &dominance);
                if (dominance > bestDominance) {
                    bestDominance = dominance;
                    bestOffset = offset;
                }
            }
            if (bestDominance < DOMINANCE) {
                drop(BLOCK);
                continue;
            }
            drop(bestOffset);
            synced = 1;
        }
        int symbol = detect(pending, &dominance);
        drop(BLOCK);
        if (symbol < 0) {
            synced = 0;
        } else {
            found[foundLen++] = (short) symbol;
        }
    }
    jshortArray out = (*env)->NewShortArray(env, foundLen);
    (*env)->SetShortArrayRegion(env, out, 0, foundLen, found);
    free(found);
    return out;
}

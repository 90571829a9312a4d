/*
 * Stands in for libnativeapi, the JNI library that net.fenrezo.Nativeapi loads: PCM to MP3
 * encoding and MP3 decoding to 16-bit samples, both on LAME (Debian's libmp3lame, hip_* decoder).
 * Built by build/android.sh with gcc into target/native.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <pthread.h>
#include <lame/lame.h>

#define IN_CHUNK 4096
#define PCM_MAX 1152 * 4

/* decoder state: one open file at a time, as Nativeapi's callers use it; the players read it
   from their own thread while the UI thread opens and closes files, hence the lock */
static pthread_mutex_t dec_lock = PTHREAD_MUTEX_INITIALIZER;
static FILE *dec_file = NULL;
static hip_t dec_hip = NULL;
static int dec_rate = 0;
static int dec_eof = 0;
static short *pend = NULL;
static int pend_len = 0, pend_pos = 0, pend_cap = 0;

static void pend_push(const short *l, const short *r, int n, int stereo)
{
    if (pend_pos > 0) {
        memmove(pend, pend + pend_pos, (size_t) (pend_len - pend_pos) * sizeof(short));
        pend_len -= pend_pos;
        pend_pos = 0;
    }
    if (pend_len + n > pend_cap) {
        pend_cap = (pend_len + n) * 2;
        pend = realloc(pend, (size_t) pend_cap * sizeof(short));
    }
    /* mode 0 gives one channel: stereo frames are mixed down */
    for (int i = 0; i < n; i++) {
        pend[pend_len++] = stereo ? (short) (((int) l[i] + (int) r[i]) / 2) : l[i];
    }
}

/* decodes more input into the pending buffer; returns 0 at end of file */
static int decode_more(void)
{
    unsigned char in[IN_CHUNK];
    short l[PCM_MAX], r[PCM_MAX];
    mp3data_struct mp3;
    if (dec_file == NULL || dec_eof) {
        return 0;
    }
    size_t len = fread(in, 1, sizeof(in), dec_file);
    if (len == 0) {
        dec_eof = 1;
        return 0;
    }
    memset(&mp3, 0, sizeof(mp3));
    /* the first call takes the input; the ones after it (with no input) give one frame each
       until the buffered input is used up */
    int n = hip_decode1_headers(dec_hip, in, len, l, r, &mp3);
    do {
        if (mp3.header_parsed) {
            dec_rate = mp3.samplerate;
        }
        if (n > 0) {
            pend_push(l, r, n, mp3.stereo == 2);
        }
    } while (n >= 0 && (n = hip_decode1_headers(dec_hip, in, 0, l, r, &mp3)) > 0);
    return 1;
}

static void close_decoder(void)
{
    if (dec_file != NULL) {
        fclose(dec_file);
        dec_file = NULL;
    }
    if (dec_hip != NULL) {
        hip_decode_exit(dec_hip);
        dec_hip = NULL;
    }
    pend_len = pend_pos = 0;
    dec_rate = 0;
    dec_eof = 0;
}

JNIEXPORT jstring JNICALL Java_net_fenrezo_Nativeapi_getLameVersion(JNIEnv *env, jobject thiz)
{
    return (*env)->NewStringUTF(env, get_lame_version());
}

JNIEXPORT void JNICALL Java_net_fenrezo_Nativeapi_convertpcm2mp3(JNIEnv *env, jobject thiz,
        jstring inputPath, jstring outputPath, jint samplerate, jint channels)
{
    const char *in_path = (*env)->GetStringUTFChars(env, inputPath, NULL);
    const char *out_path = (*env)->GetStringUTFChars(env, outputPath, NULL);
    FILE *in = fopen(in_path, "rb");
    FILE *out = fopen(out_path, "wb");
    jmethodID progress = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "notifyProgress", "(I)V");
    if (in != NULL && out != NULL) {
        int ch = channels == 2 ? 2 : 1;
        lame_global_flags *gf = lame_init();
        lame_set_in_samplerate(gf, samplerate);
        lame_set_num_channels(gf, ch);
        lame_set_mode(gf, ch == 1 ? MONO : JOINT_STEREO);
        lame_set_quality(gf, 5);
        lame_init_params(gf);

        fseek(in, 0, SEEK_END);
        long total = ftell(in);
        fseek(in, 0, SEEK_SET);
        long done = 0;
        short pcm[IN_CHUNK];
        unsigned char mp3[IN_CHUNK * 2 + 7200];
        size_t read;
        int last = -1;
        while ((read = fread(pcm, sizeof(short), IN_CHUNK, in)) > 0) {
            int frames = (int) read / ch;
            int n = ch == 2 ? lame_encode_buffer_interleaved(gf, pcm, frames, mp3, sizeof(mp3))
                            : lame_encode_buffer(gf, pcm, pcm, frames, mp3, sizeof(mp3));
            if (n > 0) {
                fwrite(mp3, 1, (size_t) n, out);
            }
            done += (long) (read * sizeof(short));
            int percent = total > 0 ? (int) (done * 100 / total) : 100;
            if (progress != NULL && percent != last) {
                (*env)->CallVoidMethod(env, thiz, progress, percent);
                last = percent;
            }
        }
        int n = lame_encode_flush(gf, mp3, sizeof(mp3));
        if (n > 0) {
            fwrite(mp3, 1, (size_t) n, out);
        }
        lame_close(gf);
    }
    if (in != NULL) fclose(in);
    if (out != NULL) fclose(out);
    (*env)->ReleaseStringUTFChars(env, inputPath, in_path);
    (*env)->ReleaseStringUTFChars(env, outputPath, out_path);
}

JNIEXPORT jint JNICALL Java_net_fenrezo_Nativeapi_initAudioPlayer(JNIEnv *env, jobject thiz,
        jstring mp3file, jint mode)
{
    pthread_mutex_lock(&dec_lock);
    close_decoder();
    const char *path = (*env)->GetStringUTFChars(env, mp3file, NULL);
    dec_file = fopen(path, "rb");
    (*env)->ReleaseStringUTFChars(env, mp3file, path);
    int result = -1;
    if (dec_file != NULL) {
        dec_hip = hip_decode_init();
        /* reads until the first frame header gives the sample rate */
        while (dec_rate == 0 && decode_more()) {
        }
        if (dec_rate == 0) {
            close_decoder();
        } else {
            result = 0;
        }
    }
    pthread_mutex_unlock(&dec_lock);
    return result;
}

JNIEXPORT jint JNICALL Java_net_fenrezo_Nativeapi_getAudioBuf(JNIEnv *env, jobject thiz,
        jshortArray frame, jint count)
{
    jsize cap = (*env)->GetArrayLength(env, frame);
    int want = count < cap ? count : cap;
    pthread_mutex_lock(&dec_lock);
    while (pend_len - pend_pos < want && decode_more()) {
    }
    int have = pend_len - pend_pos;
    if (have <= 0 || want <= 0) {
        pthread_mutex_unlock(&dec_lock);
        return 0;
    }
    int n = have < want ? have : want;
    (*env)->SetShortArrayRegion(env, frame, 0, n, pend + pend_pos);
    pend_pos += n;
    if (n < want) {
        /* the last block is padded with silence */
        short zero[256] = {0};
        for (int i = n; i < want; i += 256) {
            int m = want - i < 256 ? want - i : 256;
            (*env)->SetShortArrayRegion(env, frame, i, m, zero);
        }
    }
    pthread_mutex_unlock(&dec_lock);
    return n;
}

JNIEXPORT void JNICALL Java_net_fenrezo_Nativeapi_closeAduioFile(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&dec_lock);
    close_decoder();
    pthread_mutex_unlock(&dec_lock);
}

JNIEXPORT jint JNICALL Java_net_fenrezo_Nativeapi_getAudioSamplerate(JNIEnv *env, jobject thiz)
{
    return dec_rate;
}

/*
 * Wraps a native library, loaded once when the class is first initialised, that converts a PCM
 * file to MP3, reports the encoder version and decodes an audio file into sample frames. A
 * registered listener receives the integer values passed to notifyProgress.
 */
package net.fenrezo;

public class Nativeapi
{
    static
    {
        // The library is loaded in the static initialiser, so every native method below is bound
        // before any instance exists; if it cannot be loaded, class initialisation fails.
        System.loadLibrary("nativeapi");
    }

    public Nativeapi()
    {
    }

    public void encodeToMp3(String srcPath, String mp3File, int samplerate, int channels)
    {
        convertpcm2mp3(srcPath, mp3File, samplerate, channels);
    }

    public native String getLameVersion();

    public native void convertpcm2mp3(String inputPath, String outputPath, int samplerate,int channels);

    public String getVersion()
    {
        return getLameVersion();
    }
    protected ProgressListener listener;

    public void notifyProgress(int progress)
    {
        // Progress is dropped silently while no listener is set.
        if (listener != null)
            listener.onProgress(progress);
    }

    public void setListener(ProgressListener listener)
    {
        this.listener = listener;
    }

    /**
     * progress listener
     */
    public interface ProgressListener
    {

        /**
         * convert progress
         *
         * @param progress
         */
        void onProgress(int progress);
    }

    //声音数据解码
    public native int initAudioPlayer(String mp3file,int mode);
    public native int getAudioBuf( short[] frame, int mono);
    public native void closeAduioFile();
    public native int getAudioSamplerate();
    private int status;
}

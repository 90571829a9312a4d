/*
 * Decodes one video track from a source file onto an output Surface with MediaCodec, and can copy
 * another track's samples unchanged into a MediaMuxer. Call prepare() and start(), then alternate
 * queueInputSample() and drainOutput() until isOutputDone(), then release(). The MediaExtractor is
 * shared: prepare selects the input track and writeSamples switches it to the output track.
 */
package net.fenrezo.android.common.compress;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import net.fenrezo.android.common.compress.info.VideoSourceInfo;

import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class VideoTrackTranscoder {

    public static final String ROTATION_DEGREES_KEY = "rotation-degrees";

    private VideoSourceInfo source;
    private MediaCodec decoder = null;
    private Surface outputSurface;
    private MediaExtractor extractor;
    /**
     * Set when the decoder emits its end-of-stream buffer; after that, queueInputSample and
     * drainOutput do nothing.
     */
    private boolean outputDone = false;

    public VideoTrackTranscoder(
            Surface outSurface,
            VideoSourceInfo info) {
        this.source = info;
        this.outputSurface = outSurface;
    }

    /**
     * Returns false when the data source or decoder throws IOException; only that exception is
     * caught here.
     */
    public final boolean prepare() {
        boolean prepared = false;
        extractor = new MediaExtractor();

        try {
            extractor.setDataSource(source.getSourcePath());

            MediaFormat format = source.getTrackInfo().format;

            // Rotation is cleared before configuring so the decoder draws frames unrotated onto
            // the surface. This writes into the format object held by the source info.
            if (format.containsKey(ROTATION_DEGREES_KEY)) {
                // reset rotation to 0 before configuring the decoder
                format.setInteger(ROTATION_DEGREES_KEY, 0);
            }

            extractor.selectTrack(source.getTrackInfo().inputTrack);

            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            decoder.configure(format, outputSurface, null, 0);


            prepared = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return prepared;
    }

    public final void release() {
        if (decoder != null) {
            decoder.stop();
            decoder.release();
            // Fields are nulled so that a second release does nothing.
            decoder = null;
        }

        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }

    public final void start() {
        decoder.start();
    }

    /**
     * Copies each sample of the output track into the muxer with its own timestamp until
     * readSampleData returns a negative size. After the track switch, the extractor no longer
     * feeds the decoder's input track.
     */
    public void writeSamples(MediaMuxer muxer, int track) {
        extractor.unselectTrack(source.getTrackInfo().inputTrack);
        extractor.selectTrack(source.getTrackInfo().outputTrack);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.presentationTimeUs = 0;
        ByteBuffer inputBuffer = ByteBuffer.allocate(100 * 1024);
        int sampleSize = 0;
        while ((sampleSize = extractor.readSampleData(inputBuffer, 0)) >= 0) {
            info.offset = 0;
            info.size = sampleSize;
            info.flags = MediaCodec.BUFFER_FLAG_SYNC_FRAME;
            info.presentationTimeUs = extractor.getSampleTime();
            muxer.writeSampleData(track, inputBuffer, info);
            extractor.advance();
        }

    }

    /**
     * Queues at most one sample per call without blocking, and returns true only on the call that
     * queues end-of-stream. If no input buffer is free, it returns false and the caller just calls
     * again.
     */
    public final boolean queueInputSample() {
        boolean inputDone = false;

        if (!outputDone) {
            ByteBuffer[] buffers = decoder.getInputBuffers();

            // Read sample from source.
            int inputBufferIndex = decoder.dequeueInputBuffer(0);
            if (inputBufferIndex >= 0) {
                ByteBuffer buffer = buffers[inputBufferIndex];
                buffer.clear();
                int sampleSize = extractor.readSampleData(buffer, 0);

                if (sampleSize < 0) {
                    // No more sample in source stream.
                    decoder.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    inputDone = true;
                } else {
                    decoder.queueInputBuffer(inputBufferIndex, 0, sampleSize, extractor.getSampleTime(), 0);
                    extractor.advance();
                }
            }
        }

        return inputDone;
    }

    public final long drainOutput() {
        if (outputDone) {
            return 0;
        }
        MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
        //获得decoder输出缓冲区的索引
        int decoderStatus = decoder.dequeueOutputBuffer(mBufferInfo, 10000L);
        if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER
                || decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            // no output available yet
        } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            decoder.getOutputFormat();
        } else if (decoderStatus < 0) {
            Log.e("sno", "unexpected result from dequeueOutputBuffer: " + decoderStatus);
        } else { // decoderStatus >= 0

            // An empty buffer, such as the end-of-stream marker, is released without rendering;
            // non-empty frames are rendered to the output surface.
            boolean doRender = (mBufferInfo.size != 0);
            decoder.releaseOutputBuffer(decoderStatus, doRender);
            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                outputDone = true;
            }

            // Returns the rendered frame's presentation time in microseconds. -1 means nothing was
            // rendered on this call, and 0 means output had already finished.
            if (doRender) {
                return mBufferInfo.presentationTimeUs;
            }
        }

        return -1;
    }

    public final boolean isOutputDone() {
        return outputDone;
    }
}

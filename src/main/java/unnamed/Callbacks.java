/*
 * The constructor configures an encoder fed through an input Surface, opens a muxer when a path is
 * given, starts the codec and starts a drain thread. drain pulls encoded buffers until end of
 * stream: it adds the muxer track when the output format arrives, writes samples, counts frames
 * and notifies frameListener. stop signals end of input, waits briefly for the drain, then stops
 * and releases the codec, surface and muxer before notifying stateListener. state and count are
 * written on the drain thread and read elsewhere, hence volatile.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The phone-side video recorder behind lxEglView's recording: the renderer draws into
 * getSurface(), a MediaCodec encoder compresses the frames and, with a path, a MediaMuxer writes
 * them to an MP4 file. count is the number of frames encoded; getState is 2 while recording (as
 * the callers of lxEglView.getRecState read it), 0 once stopped, -1 after an error.
 */
public class Callbacks {

    public interface StateListener {
        void onStateUpdate(Callbacks encoder);
    }

    /**
     * Runs on the drain thread for each encoded frame, before the buffer goes back to the codec,
     * so data is only valid during the call.
     */
    public interface FrameListener {
        void onFrame(Callbacks encoder, ByteBuffer data, MediaCodec.BufferInfo info);
    }

    public StateListener stateListener = null;
    public FrameListener frameListener = null;
    public volatile int count = 0;

    private final MediaCodec codec;
    private final Surface surface;
    private final MediaMuxer muxer;
    private final Thread drainThread;
    /**
     * Stays -1 until the output format arrives, and forever when there is no muxer; the write and
     * the muxer stop both check it.
     */
    private int track = -1;
    private volatile int state = 0;

    public Callbacks(int width, int height, String mime, String path) throws IOException {
        // A null mime falls back to H.264 (AVC).
        if (mime == null) mime = MediaFormat.MIMETYPE_VIDEO_AVC;
        MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
        // The surface colour format makes the encoder take its frames from the input surface
        // instead of queued buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // Four bits per pixel per second: 1280×720 gives 3,686,400 bit/s.
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
        // One key frame every second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec = MediaCodec.createEncoderByType(mime);
        Surface input = null;
        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            input = codec.createInputSurface();
            // With a null path nothing is written to a file; frames still reach count and
            // frameListener.
            muxer = path == null ? null : new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException | RuntimeException e) {
            if (input != null) input.release();
            codec.release();
            throw e;
        }
        surface = input;
        codec.start();
        // Set only after the codec has started, so a failed constructor never reports recording.
        state = 2;
        drainThread = new Thread("Callbacks-drain") {
            @Override
            public void run() {
                drain();
            }
        };
        drainThread.start();
    }

    private void drain() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        try {
            while (true) {
                // Waits up to 10 ms; any other negative index (no output yet) matches neither
                // branch and the loop polls again.
                int index = codec.dequeueOutputBuffer(info, 10000);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    if (muxer != null) {
                        // The muxer can only start once its track is added, which needs the output
                        // format; samples before that are skipped by the track check.
                        track = muxer.addTrack(codec.getOutputFormat());
                        muxer.start();
                    }
                } else if (index >= 0) {
                    ByteBuffer data = codec.getOutputBuffer(index);
                    // Codec-config buffers carry setup data, not frames, so they are neither
                    // written nor counted.
                    boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                    if (data != null && info.size > 0 && !config) {
                        if (muxer != null && track >= 0) muxer.writeSampleData(track, data, info);
                        count++;
                        if (frameListener != null) frameListener.onFrame(this, data, info);
                    }
                    codec.releaseOutputBuffer(index, false);
                    // The end-of-stream flag follows stop's signalEndOfInputStream and ends the
                    // thread normally.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
                }
            }
        } catch (RuntimeException e) {
            if (state == 2) state = -1; // after a stop that gave up waiting, the codec's stop ends the drain
        }
    }

    public Surface getSurface() {
        return surface;
    }

    public int getState() {
        return state;
    }

    public void stop() {
        // Only a recording state becomes 0, so an earlier -1 is kept.
        if (state == 2) state = 0;
        try {
            codec.signalEndOfInputStream();
            drainThread.join(2000);
            codec.stop();
        } catch (RuntimeException | InterruptedException ignored) {
        }
        codec.release();
        surface.release();
        if (muxer != null) {
            try {
                // The muxer was started right after addTrack, so track >= 0 tells whether there is
                // anything to stop.
                if (track >= 0) muxer.stop();
            } catch (RuntimeException ignored) {
            }
            muxer.release();
        }
        if (stateListener != null) stateListener.onStateUpdate(this);
    }
}

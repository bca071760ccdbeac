/*
 * Stand-in for what a phone's H.264 video encoder gives the app's recorder (unnamed.Callbacks):
 * Robolectric's MediaCodec has no input surface and no real codec. This shadow keeps Robolectric's
 * buffer handling and adds an input surface: a picture drawn into it (by the renderer stand-in,
 * the native renderer's job) is converted to YUV 4:2:0 and queued as one frame, stamped with the
 * time since the first one. The encoder registered for video/avc compresses each frame to H.264
 * with jcodec; end of input ends the output stream.
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.RgbToYuv420j;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(MediaCodec.class)
public class ShadowVideoEncoder extends ShadowMediaCodec {
    private static final int MAX_FRAME = 1920 * 1088 * 3 / 2;
    private static final Map<Surface, ShadowVideoEncoder> inputs = new ConcurrentHashMap<>();

    @RealObject
    private MediaCodec codec;
    private long firstFrameNs = -1;

    @Implementation
    protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
        if (encoder && MediaFormat.MIMETYPE_VIDEO_AVC.equals(name)) {
            addEncoder(name, new CodecConfig(MAX_FRAME, MAX_FRAME / 4, new H264()));
        }
        super.__constructor__(name, nameIsType, encoder);
    }

    @Implementation
    protected Surface createInputSurface() {
        Surface surface = new Surface(new SurfaceTexture(false));
        inputs.put(surface, this);
        return surface;
    }

    @Implementation
    protected synchronized void signalEndOfInputStream() {
        inputs.values().remove(this);
        int index = codec.dequeueInputBuffer(100_000);
        if (index >= 0) codec.queueInputBuffer(index, 0, 0, presentationUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }

    /** Draws the picture into an encoder's input surface; false when the surface takes no more. */
    public static boolean draw(Surface surface, Bitmap picture) {
        ShadowVideoEncoder encoder = inputs.get(surface);
        return encoder != null && encoder.queue(picture);
    }

    private synchronized boolean queue(Bitmap picture) {
        if (!inputs.containsValue(this)) return false;
        MediaFormat format = codec.getInputFormat();
        int w = format.getInteger(MediaFormat.KEY_WIDTH), h = format.getInteger(MediaFormat.KEY_HEIGHT);
        int[] argb = new int[w * h];
        Bitmap.createScaledBitmap(picture, w, h, true).getPixels(argb, 0, w, 0, 0, w, h);
        int index = codec.dequeueInputBuffer(100_000);
        if (index < 0) return true; // the encoder is busy: this picture is dropped
        Picture rgb = Picture.create(w, h, ColorSpace.RGB), yuv = Picture.create(w, h, ColorSpace.YUV420J);
        byte[] samples = rgb.getPlaneData(0);
        for (int i = 0; i < argb.length; i++) { // jcodec's samples are signed: 0..255 less 128
            samples[3 * i] = (byte) (((argb[i] >> 16) & 0xFF) - 128);
            samples[3 * i + 1] = (byte) (((argb[i] >> 8) & 0xFF) - 128);
            samples[3 * i + 2] = (byte) ((argb[i] & 0xFF) - 128);
        }
        new RgbToYuv420j().transform(rgb, yuv);
        ByteBuffer in = codec.getInputBuffer(index);
        in.clear();
        for (int plane = 0; plane < 3; plane++) in.put(yuv.getPlaneData(plane));
        codec.queueInputBuffer(index, 0, in.position(), presentationUs(), 0);
        return true;
    }

    private long presentationUs() {
        long now = System.nanoTime();
        if (firstFrameNs < 0) firstFrameNs = now;
        return (now - firstFrameNs) / 1000;
    }

    /** The H.264 encoder: one YUV 4:2:0 frame in (jcodec's signed samples), its H.264 NAL units out. */
    private static class H264 implements CodecConfig.Codec {
        private H264Encoder encoder;
        private int width, height;

        @Override
        public void onConfigured(MediaFormat format, Surface surface, android.media.MediaCrypto crypto, int flags) {
            width = format.getInteger(MediaFormat.KEY_WIDTH);
            height = format.getInteger(MediaFormat.KEY_HEIGHT);
            encoder = H264Encoder.createH264Encoder();
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            if (!in.hasRemaining()) return; // the end of the stream
            Picture frame = Picture.create(width, height, ColorSpace.YUV420J);
            for (int plane = 0; plane < 3; plane++) in.get(frame.getPlaneData(plane));
            out.put(encoder.encodeFrame(frame, ByteBuffer.allocate(out.remaining())).getData());
        }
    }
}

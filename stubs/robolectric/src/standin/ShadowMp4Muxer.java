/*
 * Stand-in for a phone's MP4 muxer behind android.media.MediaMuxer (Robolectric's writes the raw
 * samples one after the other): the H.264 samples that the app's recorder (unnamed.Callbacks)
 * writes go into a playable MP4 file with jcodec, each lasting until the next one's time.
 */
package standin;

import android.media.MediaMuxer;

import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMuxer;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(MediaMuxer.class)
public class ShadowMp4Muxer extends ShadowMediaMuxer {
    private static final AtomicLong handles = new AtomicLong();
    private static final Map<Long, Mp4> files = new ConcurrentHashMap<>();

    private static class Mp4 {
        final FileChannelWrapper channel;
        final MP4Muxer muxer;
        MuxerTrack track;
        Packet pending;
        int frames = 0;

        Mp4(FileDescriptor fd) throws IOException {
            channel = new FileChannelWrapper(new FileOutputStream(fd).getChannel());
            muxer = MP4Muxer.createMP4MuxerToChannel(channel);
        }

        /** The sample waiting for the next one, which ends it (the last one lasts 40 ms). */
        void write(Packet next) throws IOException {
            if (pending != null) {
                pending.setDuration(Math.max(1, (next == null ? pending.getPts() + 40 : next.getPts()) - pending.getPts()));
                track.addFrame(pending);
            }
            pending = next;
        }
    }

    @Implementation
    protected static long nativeSetup(FileDescriptor fd, int format) throws IOException {
        long handle = handles.incrementAndGet();
        files.put(handle, new Mp4(fd));
        return handle;
    }

    @Implementation
    protected static int nativeAddTrack(long handle, String[] keys, Object[] values) {
        List<String> names = Arrays.asList(keys);
        Size size = new Size((Integer) values[names.indexOf("width")], (Integer) values[names.indexOf("height")]);
        files.get(handle).track = files.get(handle).muxer.addVideoTrack(Codec.H264,
                VideoCodecMeta.createSimpleVideoCodecMeta(size, ColorSpace.YUV420J));
        // Always returns track 0 and replaces any earlier track, unlike Android's MediaMuxer,
        // which gives each added track its own index; only width and height are read, and the
        // track is taken to be H.264.
        return 0;
    }

    @Implementation
    protected static void nativeWriteSampleData(long handle, int track, ByteBuffer data, int offset, int size, long ptsUs, int flags) {
        Mp4 mp4 = files.get(handle);
        ByteBuffer sample = ByteBuffer.allocate(size);
        sample.put((ByteBuffer) data.duplicate().limit(offset + size).position(offset)).flip();
        try {
            // The track index and the flags are ignored, unlike Android's MediaMuxer, which marks
            // key frames from the flags.
            mp4.write(Packet.createPacket(sample, ptsUs / 1000, 1000, 0, mp4.frames++, Packet.FrameType.UNKNOWN, null));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Implementation
    protected static void nativeStop(long handle) {
        Mp4 mp4 = files.remove(handle);
        try {
            mp4.write(null);
            mp4.muxer.finish();
            mp4.channel.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

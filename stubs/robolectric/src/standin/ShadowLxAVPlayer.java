/*
 * Stand-in for the native half of com.briviLio.lxAVPlayer (not part of the app): its libraries
 * (lxffmpeg, lxAVPlayer) can't be had here. It opens the drone's rtsp:// address in the plain
 * form that the drone stand-in serves (each JPEG after its length, width and height), reports the
 * player's states and hands each picture to the app through the player's own callbacks, as JPEG
 * frames (format 0). A local video file is decoded with jcodec (H.264 in MP4), frame by frame at
 * its own pace, with pause, seek and its times; as this host has no hardware decoder, a start that
 * asks for hardware decoding ends in the Error state.
 */
package standin;

import com.briviLio.lxAVPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.media.MediaCodecList;
import android.media.MediaFormat;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.PictureWithMetadata;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.scale.AWTUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;

@Implements(lxAVPlayer.class)
public class ShadowLxAVPlayer {
    private static final int ERROR = 1, OPEN = 2, START = 3, PAUSE = 4, STOP = 5;

    @RealObject
    private lxAVPlayer player;
    private volatile int state = 0;
    private volatile Socket socket = null;
    private volatile int width = 0, height = 0;
    private volatile Thread decoder = null;
    private volatile boolean paused = false;
    private volatile long currentMs = 0, durationMs = 0, seekMs = -1;

    @Implementation
    protected long ntvPlayInit(String sigKey) {
        return 1;
    }

    @Implementation
    protected int ntvStartPlay(long handle, boolean abo, int vts, int vinpt, String url) {
        ntvStopPlay(handle);
        URI uri = URI.create(url == null ? "" : url.replace(" ", "%20"));
        if (!"rtsp".equals(uri.getScheme())) {
            return playFile(handle, abo, url);
        }
        Socket s = new Socket();
        socket = s;
        Thread reader = new Thread(() -> {
            try {
                s.connect(new java.net.InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 554 : uri.getPort()), 2000);
                setState(handle, OPEN);
                DataInputStream in = new DataInputStream(s.getInputStream());
                setState(handle, START);
                while (true) {
                    byte[] jpeg = new byte[in.readInt()];
                    int w = in.readUnsignedShort(), h = in.readUnsignedShort();
                    in.readFully(jpeg);
                    handOn(handle, jpeg, w, h);
                }
            } catch (IOException e) {
                setState(handle, socket == s ? ERROR : STOP); // the stream broke, or it was stopped here
            }
        }, "player-stand-in");
        reader.setDaemon(true);
        reader.start();
        return 0;
    }

    private int playFile(long handle, boolean hardware, String path) {
        File file = new File(path == null ? "" : path);
        if (!file.isFile()) return -1;
        Thread t = new Thread(() -> {
            if (hardware && new MediaCodecList(MediaCodecList.ALL_CODECS).findDecoderForFormat(
                    MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720)) == null) {
                setState(handle, ERROR); // no hardware decoder here
                return;
            }
            try {
                FrameGrab grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(file));
                durationMs = (long) (grab.getVideoTrack().getMeta().getTotalDuration() * 1000);
                setState(handle, OPEN);
                setState(handle, START);
                PictureWithMetadata frame;
                while (decoder == Thread.currentThread()) {
                    if (paused) {
                        Thread.sleep(20);
                        continue;
                    }
                    long seek = seekMs;
                    if (seek >= 0) {
                        seekMs = -1;
                        grab.seekToSecondPrecise(seek / 1000.0);
                    }
                    if ((frame = grab.getNativeFrameWithMetadata()) == null) break;
                    currentMs = (long) (frame.getTimestamp() * 1000);
                    java.awt.image.BufferedImage picture = AWTUtil.toBufferedImage(frame.getPicture());
                    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                    javax.imageio.ImageIO.write(picture, "jpg", jpeg);
                    handOn(handle, jpeg.toByteArray(), picture.getWidth(), picture.getHeight());
                    Thread.sleep((long) (frame.getDuration() * 1000));
                }
                if (decoder == Thread.currentThread()) setState(handle, STOP); // the end of the file
            } catch (Exception e) {
                if (decoder == Thread.currentThread()) setState(handle, ERROR);
            }
        }, "player-stand-in-file");
        t.setDaemon(true);
        decoder = t;
        paused = false;
        t.start();
        return 0;
    }

    @Implementation
    protected void ntvPausePlay(long handle) {
        paused = true;
        state = PAUSE;
    }

    @Implementation
    protected void ntvContinuePlay(long handle) {
        paused = false;
        if (state == PAUSE) state = START;
    }

    @Implementation
    protected void ntvSeekTimeMs(long handle, double ms) {
        seekMs = (long) ms;
    }

    @Implementation
    protected long ntvGetCurTimeMs(long handle) {
        return currentMs;
    }

    @Implementation
    protected long ntvGetDurTimeMs(long handle) {
        return durationMs;
    }

    @Implementation
    protected void ntvStopPlay(long handle) {
        decoder = null;
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Implementation
    protected void ntvPlayRelease(long handle) {
        ntvStopPlay(handle);
    }

    @Implementation
    protected int ntvPlayState(long handle) {
        return state;
    }

    @Implementation
    protected int ntvGetWidth(long handle) {
        return width;
    }

    @Implementation
    protected int ntvGetHeight(long handle) {
        return height;
    }

    /** A JPEG picture to the app, through the player's own frame callback (format 0). */
    private void handOn(long handle, byte[] jpeg, int w, int h) {
        width = w;
        height = h;
        ReflectionHelpers.callInstanceMethod(player, "lgCallbacAVPlayerStream",
                ClassParameter.from(long.class, handle), ClassParameter.from(byte[].class, jpeg),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, w),
                ClassParameter.from(int.class, h));
    }

    private void setState(long handle, int s) {
        state = s;
        ReflectionHelpers.callInstanceMethod(player, "lgCallbacAVPlayerSate",
                ClassParameter.from(long.class, handle), ClassParameter.from(int.class, s));
    }
}

/*
 * Stand-in for the native half of com.briviLio.lxAVPlayer (not part of the app): its libraries
 * (lxffmpeg, lxAVPlayer) can't be had here. It opens the drone's rtsp:// address in the plain
 * form that the drone stand-in serves (each JPEG after its length, width and height), reports the
 * player's states and hands each picture to the app through the player's own callbacks, as JPEG
 * frames (format 0). Other addresses (local files) are not decoded: they end in the Error state.
 */
package standin;

import com.briviLio.lxAVPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;

@Implements(lxAVPlayer.class)
public class ShadowLxAVPlayer {
    private static final int ERROR = 1, OPEN = 2, START = 3, STOP = 5;

    @RealObject
    private lxAVPlayer player;
    private volatile int state = 0;
    private volatile Socket socket = null;
    private volatile int width = 0, height = 0;

    @Implementation
    protected long ntvPlayInit(String sigKey) {
        return 1;
    }

    @Implementation
    protected int ntvStartPlay(long handle, boolean abo, int vts, int vinpt, String url) {
        ntvStopPlay(handle);
        URI uri = URI.create(url == null ? "" : url);
        if (!"rtsp".equals(uri.getScheme())) {
            setState(handle, ERROR);
            return -1;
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
                    width = in.readUnsignedShort();
                    height = in.readUnsignedShort();
                    in.readFully(jpeg);
                    ReflectionHelpers.callInstanceMethod(player, "lgCallbacAVPlayerStream",
                            ClassParameter.from(long.class, handle), ClassParameter.from(byte[].class, jpeg),
                            ClassParameter.from(int.class, 0), ClassParameter.from(int.class, width),
                            ClassParameter.from(int.class, height));
                }
            } catch (IOException e) {
                setState(handle, socket == s ? ERROR : STOP); // the stream broke, or it was stopped here
            }
        }, "player-stand-in");
        reader.setDaemon(true);
        reader.start();
        return 0;
    }

    @Implementation
    protected void ntvStopPlay(long handle) {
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

    private void setState(long handle, int s) {
        state = s;
        ReflectionHelpers.callInstanceMethod(player, "lgCallbacAVPlayerSate",
                ClassParameter.from(long.class, handle), ClassParameter.from(int.class, s));
    }
}

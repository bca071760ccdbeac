/*
 * Stand-in for the native half of com.briviLio.lxEglView (not part of the app). Its library
 * can't be had here, so Robolectric turns its natives into no-ops; this shadow gives getTm, the
 * local time that MjxController.syncTime sends, keeps the zoom (within its limits) and the last
 * picture set on the view, and answers a snapshot with that picture: scaled to the size asked for
 * and saved as a JPEG at the path given. While the app records, it draws that picture into the
 * recorder's input surface 25 times a second (ShadowVideoEncoder) and gives the recording's time.
 * It draws nothing on the screen.
 */
package standin;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Surface;

import com.briviLio.lxEglView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Calendar;
import java.util.TimeZone;

@Implements(lxEglView.class)
public class ShadowLxEglView extends ShadowSurfaceView {
    /** The last picture set on the view, and how many have been set. */
    public volatile Bitmap picture = null;
    public volatile int pictures = 0;
    private float scale = 1, minScale = 1, maxScale = 1;
    private volatile Thread recorder = null;
    private volatile long recordStart = 0;

    @Implementation
    protected void ntvSetLimtScale(long context, float min, float max) {
        minScale = min;
        maxScale = max;
        ntvSetScale(context, scale);
    }

    @Implementation
    protected void ntvSetScale(long context, float s) {
        scale = Math.max(minScale, Math.min(maxScale, s));
    }

    @Implementation
    protected float ntvGetScale(long context) {
        return scale;
    }

    @Implementation
    protected int ntvSetBitmap(long context, Bitmap image) {
        picture = image;
        pictures++;
        return 0;
    }

    @Implementation
    protected void ntvSnapshot(long context, int width, int height, int uuid, String path) {
        Bitmap last = picture;
        if (last != null && !TextUtils.isEmpty(path)) {
            lxEglView.onSaveBitmap(Bitmap.createScaledBitmap(last, width, height, true), path);
        }
    }

    @Implementation
    protected int ntvStartRec(long context, Surface surface, boolean audio) {
        recordStart = System.currentTimeMillis();
        Thread t = new Thread(() -> {
            try {
                while (recorder == Thread.currentThread()) {
                    long next = System.currentTimeMillis() + 40;
                    Bitmap last = picture;
                    if (last != null && !ShadowVideoEncoder.draw(surface, last)) break;
                    Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
                }
            } catch (InterruptedException ignored) {
            }
        }, "renderer-stand-in-record");
        t.setDaemon(true);
        recorder = t;
        t.start();
        return 0;
    }

    @Implementation
    protected int ntvStopRec(long context) {
        recorder = null;
        return 0;
    }

    @Implementation
    protected long ntvRecTms(long context) {
        return recorder == null ? 0 : System.currentTimeMillis() - recordStart;
    }

    @Implementation
    public static lxEglView.lxTm getTm(boolean bUtc) {
        Calendar now = Calendar.getInstance(bUtc ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
        lxEglView.lxTm tm = new lxEglView.lxTm();
        tm.tm_sec = now.get(Calendar.SECOND);
        tm.tm_min = now.get(Calendar.MINUTE);
        tm.tm_hour = now.get(Calendar.HOUR_OF_DAY);
        tm.tm_mday = now.get(Calendar.DAY_OF_MONTH);
        tm.tm_mon = now.get(Calendar.MONTH);
        tm.tm_year = now.get(Calendar.YEAR) - 1900;
        tm.tm_wday = now.get(Calendar.DAY_OF_WEEK) - 1;
        tm.tm_yday = now.get(Calendar.DAY_OF_YEAR) - 1;
        tm.tm_gmtoff = now.get(Calendar.ZONE_OFFSET) / 1000;
        tm.tz_minuteswest = -now.get(Calendar.ZONE_OFFSET) / 60000;
        return tm;
    }
}

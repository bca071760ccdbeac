/*
 * Stand-in for the native half of com.briviLio.lxEglView (not part of the app). Its library
 * can't be had here, so Robolectric turns its natives into no-ops; this shadow gives the one
 * that the drone link needs, getTm, the local time that MjxController.syncTime sends.
 */
package standin;

import com.briviLio.lxEglView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Calendar;
import java.util.TimeZone;

@Implements(lxEglView.class)
public class ShadowLxEglView extends ShadowSurfaceView {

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

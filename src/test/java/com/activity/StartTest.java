package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.activity.basic.ActStart;
import com.activity.home.ActHome;
import com.activity.home.fragment.FrgmAlbum;
import com.activity.home.fragment.FrgmCenter;
import com.activity.home.fragment.FrgmHome;
import com.activity.home.lxFuntionBtnView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsSplashThenHomeTab() throws Exception {
        ActivityController<ActStart> start = Robolectric.buildActivity(ActStart.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(start.get()).getNextStartedActivity());

        Thread.sleep(1700);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(start.get()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ActHome.class.getName(), next.getComponent().getClassName());
        assertTrue(start.get().isFinishing());

        ActHome home = Robolectric.buildActivity(ActHome.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = home.getSupportFragmentManager().findFragmentByTag(FrgmHome.class.getName());
        assertNotNull(page);
        assertFalse(page.isHidden());
    }

    @Test
    public void bottomBarSwitchesTabs() throws Exception {
        ActHome home = Robolectric.buildActivity(ActHome.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        lxFuntionBtnView bar = find((ViewGroup) home.getWindow().getDecorView(), lxFuntionBtnView.class);
        assertNotNull(bar);

        FrgmAlbum album = openTab(home, 1, FrgmAlbum.class);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(FrgmHome.class.getName()).isHidden());
        assertFalse(album.isHidden());

        FrgmCenter center = openTab(home, 2, FrgmCenter.class);
        assertTrue(album.isHidden());
        assertFalse(center.isHidden());
        assertEquals(2, bar.getSelIndx());
    }

    /** The phone has room for photos and videos (400 MB free) and lets the app write them. */
    static void roomToSave() {
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 200000, 100000, 100000);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Waits for the condition, running the main looper meanwhile; 8 s at most. */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Chooses a tab of ActHome's bottom bar and returns its page. */
    static <T extends Fragment> T openTab(ActHome home, int index, Class<T> page) throws InterruptedException {
        Thread.sleep(300); // the bar ignores a second choice within 250 ms
        tap(find((ViewGroup) home.getWindow().getDecorView(), lxFuntionBtnView.class).getChildAt(index));
        return page.cast(home.getSupportFragmentManager().findFragmentByTag(page.getName()));
    }

    /** A finger tap at the middle of the view, given to its window: the view on top there gets it. */
    static void tap(View view) {
        tap(view, 0.5f, 0.5f);
    }

    /** A finger tap at the given fractions of the view, given to its window. */
    static void tap(View view, float fx, float fy) {
        touch(view, MotionEvent.ACTION_DOWN, fx, fy);
        touch(view, MotionEvent.ACTION_UP, fx, fy);
    }

    /** A finger drag across the view at mid height, from and to fractions of its width. */
    static void drag(View view, float from, float to) {
        touch(view, MotionEvent.ACTION_DOWN, from, 0.5f);
        for (int i = 1; i <= 5; i++) touch(view, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, 0.5f);
        touch(view, MotionEvent.ACTION_UP, to, 0.5f);
    }

    /** One finger event at the given fractions of the view, given to its window. */
    static void touch(View view, int action, float fx, float fy) {
        shadowOf(Looper.getMainLooper()).idle(); // the window is laid out before the finger lands
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + view.getWidth() * fx, at[1] + view.getHeight() * fy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (type.isInstance(v)) return type.cast(v);
            if (v instanceof ViewGroup) {
                T found = find((ViewGroup) v, type);
                if (found != null) return found;
            }
        }
        return null;
    }
}

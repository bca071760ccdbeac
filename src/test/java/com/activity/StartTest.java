package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.activity.basic.ActStart;
import com.activity.home.ActHome;
import com.activity.home.fragment.FrgmHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
}

package com.activity;

import static com.activity.StartTest.find;
import static com.activity.StartTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.ctrl.ActGpsCtrl;
import com.activity.ctrl.fragment.FrgmGpsCtrl;
import com.activity.home.ActHome;
import com.activity.other.ActDevCnt;
import com.activity.home.lxFuntionBtnView;
import com.almeDor.lxMenuView;
import com.almeDor.lxVTextBtn;
import com.velneRia.lxCtrlSetView;

import unnamed.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static ActHome startHome(Intent intent) {
        ActHome home = Robolectric.buildActivity(ActHome.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static String homeButtonText(ActHome home) {
        lxFuntionBtnView bar = find((ViewGroup) home.getWindow().getDecorView(), lxFuntionBtnView.class);
        return find((lxVTextBtn) bar.getChildAt(0), TextView.class).getText().toString();
    }

    @Test
    public void languageMenuChangesTextsAndIsKeptForTheNextStart() {
        ActHome home = startHome(null);
        assertEquals("Home", homeButtonText(home));

        lxMenuView menu = find((ViewGroup) home.getWindow().getDecorView(), lxMenuView.class);
        find(menu, TextView.class).performClick();
        ListView list = find(menu, ListView.class);
        list.performItemClick(list.getChildAt(3), 3, 3); // Deutsch
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Start", homeButtonText(home));

        ActHome again = startHome(null);
        assertEquals("Start", homeButtonText(again));
        assertEquals("Deutsch", find(find((ViewGroup) again.getWindow().getDecorView(), lxMenuView.class), TextView.class).getText().toString());
    }

    @Test
    public void backExitsOnlyWhenPressedTwiceWithinTwoSeconds() {
        ActHome home = startHome(null);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void pushMessageInTheLaunchIntentIsShownOnce() {
        Intent intent = new Intent().putExtra("google.message_id", "m-1").putExtra("msg", "Firmware 2.1 is out");
        startHome(intent);
        assertEquals("Firmware 2.1 is out", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        startHome(intent);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void deviceGuideShowsTheStepsAndFlyNowOpensTheFlightScreen() throws Exception {
        ActDevCnt guide = Robolectric.buildActivity(ActDevCnt.class).setup().get();
        View home = AccountTest.field(guide, "homePage");
        View steps = AccountTest.field(guide, "stepPage");
        assertEquals(View.GONE, steps.getVisibility());
        guide.onSelected(AccountTest.field(guide, "helpItem")); // "how to connect"
        assertEquals(View.VISIBLE, steps.getVisibility());
        assertEquals(View.GONE, home.getVisibility());
        ((View) AccountTest.field(guide, "returnBtn")).performClick();
        assertEquals(View.VISIBLE, home.getVisibility());
        assertFalse(guide.isFinishing());
        ((View) AccountTest.field(guide, "gotoCtrlBtn")).performClick(); // "fly now"
        assertEquals(ActGpsCtrl.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void rcModeChosenInItsDialogIsTheOneTheFlightScreenReads() {
        ActHome home = startHome(null);
        lxCtrlSetView.applyMode(new lxCtrlSetView(home), 1, true);
        assertEquals(1, Prefs.get(home, FrgmGpsCtrl.CTRL_MODE_KEY, 2));
        assertEquals(1, lxCtrlSetView.getSavedMode(home));
    }
}

/*
 * Hosts the album screen: once the base activity reports its screen ready, the activity shows its
 * bars and places a single album fragment in the container view. Fragment changes go through
 * switchFragment, which tracks the visible fragment so back presses can be ignored while it is
 * fullscreen. The pause flag is cleared in onPause and set again in onPostResume, and a helper
 * thread polls that flag until it is set.
 */
package com.activity.album;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.activity.basic.ActBasic;
import com.activity.basic.FrgmBasic;
import com.activity.home.fragment.FrgmAlbum;
import com.xdrone.app.R;

public class ActAlbum extends ActBasic implements FrgmBasic.FrgmCallback {

    private static final String TAG = "ActAlbum";

    /**
     * Created in onCreate and cleared in onDestroy, so at most one watcher thread is tracked at a
     * time.
     */
    private PauseWatcher watcher = null;
    /**
     * Starts true, so a watcher started before any pause finds it set and ends at once.
     */
    private  boolean resumed = true;

    private ViewGroup topBar = null;
    private ViewGroup container = null;
    private ViewGroup bottomBar = null;

    private FrgmAlbum albumFragment = null;
    /**
     * Fragment currently shown in the container; switchFragment hides it before another is shown.
     */
    private FrgmBasic currentFragment = null;

    public ActAlbum() {
    }

    @Override
    public void onCreate(Bundle state) {
        tag = TAG;
        super.onCreate(state);
        startWatcher();
    }

    @Override
    public void onDestroy() {
        stopWatcher();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        resumed = true;
    }

    @Override
    public void onBackPressed() {
        if (currentFragment != null) {
            // While the fragment is in fullscreen mode the back press is consumed and the activity
            // stays open.
            if (currentFragment.isFullscreenMode()) {
                return;
            } // if
        } // if
        super.onBackPressed();
    }

    //---------------------------------------------------------------------------------------------
    // Methods for implementing interface: FrgmBasic.FrgmCallback
    @Override
    public void onPageReady() {}

    @Override
    public void onVisibilityChanged(boolean visible) {}

    @Override
    public float getScreenHeight() {
        return 0;
    }

    @Override
    public void onScreenReady() {

        // Slots 1 and 2 are required below, while slot 0 may be absent.
        this.topBar = this.getMainView(0);         // top menu bar
        this.bottomBar = this.getMainView(1);      // bottom menu bar
        this.container = this.getMainView(2);      // fragment container

        if (this.bottomBar == null || this.container == null) {
            return;
        } // if
        if (this.topBar != null) {
            this.topBar.setVisibility(View.VISIBLE);
            // Opaque ARGB color; the alpha byte ff makes it fully opaque.
            this.topBar.setBackgroundColor(0xff1d1f21);
        } // if
        this.container.setVisibility(View.VISIBLE);
        this.bottomBar.setVisibility(View.VISIBLE);

        this.albumFragment = new FrgmAlbum();
        // The album fragment is placed with a delta of 0, so it appears without a slide animation.
        this.albumFragment.mode = 1;
        this.albumFragment.callback = this;
        this.switchFragment(this.albumFragment, 0);
    }

    private void switchFragment(FrgmBasic currFragment, int deltaSeqno) {

        FragmentTransaction  transaction;

        if (currFragment == null) {
            return;
        } // if
        transaction = getSupportFragmentManager().beginTransaction();
        // A positive delta slides the new fragment in from the right, a negative one from the
        // left, and zero uses no custom animation.
        if (deltaSeqno > 0) {
            transaction.setCustomAnimations(R.anim.frgm_right_in, R.anim.frgm_left_out);
        } else if (deltaSeqno < 0) {
            transaction.setCustomAnimations(R.anim.frgm_left_in, R.anim.frgm_right_out);
        } // if
        // A new fragment is added with its class name as tag; an existing one is only shown, and
        // showing the fragment that is already current changes nothing.
        if (!currFragment.isAdded()) {
            if (this.currentFragment != null) {
                transaction.hide(this.currentFragment);
            } // if
            transaction.add(this.container.getId(), currFragment, currFragment.getClass().getName());
        } else {
            if (this.currentFragment != currFragment) {
                transaction.hide(this.currentFragment).show(currFragment);
            } // if
        } // if
        // Recorded before commit, because the commit only schedules the transaction.
        this.currentFragment = currFragment;
        transaction.commit();
    }
    //---------------------------------------------------------------------------------------------
    // Sub routines
    private long measureOverhead() {

        long    tm;
        
        // Two back-to-back clock reads; the difference is the millisecond cost of one call,
        // usually 0.
        tm = System.currentTimeMillis();
        return System.currentTimeMillis() - tm;
    }

    private void startWatcher() {
        if (this.watcher != null) {
            return;
        } // if
        this.watcher = new PauseWatcher();
        this.watcher.start();
    }

    private void stopWatcher() {
        if (this.watcher == null) {
            return;
        } // if
        this.watcher.stopRequested = true;
        // Interrupting ends the two-millisecond sleep, so the run loop breaks.
        this.watcher.interrupt();
        // Clearing the field lets startWatcher create a fresh thread later.
        this.watcher = null;
    }
    //---------------------------------------------------------------------------------------------
    public class PauseWatcher extends Thread {
        // Waits until the activity is resumed
        public boolean stopRequested;
        public PauseWatcher() {
            stopRequested = false;
        }
        @Override
        public void run() {
            // Reads the outer activity's flag, which the activity changes on pause and
            // post-resume.
            while (!ActAlbum.this.resumed) {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    break;
                } // try
            } // while
        }
    }
}

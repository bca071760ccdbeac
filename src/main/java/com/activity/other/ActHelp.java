/*
 * Hosts one help fragment inside the second main view, on a dark root background. onScreenReady
 * creates FrgmHelp with mode 1, registers this activity as its callback, and shows it through
 * switchFragment without animation. Back presses go to the base class unless the current fragment
 * reports fullscreen mode.
 */
package com.activity.other;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.activity.basic.ActBasic;
import com.activity.basic.FrgmBasic;
import com.activity.home.fragment.FrgmHelp;
import com.xdrone.app.R;

/**
 * 도움말 화면.
 *
 * 레이아웃: fragment 컨테이너 안에 {@link FrgmHelp} (mode=1) 단일 fragment.
 * 시스템 Back → 현재 fragment 가 처리하지 않으면 Activity 기본 동작.
 */
public class ActHelp extends ActBasic
        implements FrgmBasic.FrgmCallback {
    private static final String TAG = "ActHelp";

    private ViewGroup rootLayout       = null;
    /**
     * Main view 1. Its id is the container id used when fragments are added.
     */
    private ViewGroup fragmentContainer = null;

    /** 단일 FrgmHelp. */
    private FrgmHelp helpFragment    = null;

    /** 현재 표시 중인 fragment. */
    private FrgmBasic currentFragment = null;

    // ── 공용 fragment 스왑 로직 ──
    //   dir>0 = 진입(right_in/left_out), dir<0 = 복귀(left_in/right_out), dir=0 = 애니메이션 없음.
    private void switchFragment(FrgmBasic frgm, int dir) {
        // A fragment not yet added is put on top of the hidden current one, tagged with its class
        // name. An added but different fragment is shown while the current one is hidden.
        // Re-selecting the current fragment commits a transaction with no visibility change.
        if (frgm == null) return;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (dir > 0) {
            ft.setCustomAnimations(R.anim.frgm_right_in, R.anim.frgm_left_out);
        } else if (dir < 0) {
            ft.setCustomAnimations(R.anim.frgm_left_in, R.anim.frgm_right_out);
        }
        if (!frgm.isAdded()) {
            if (currentFragment != null) ft.hide(currentFragment);
            ft.add(fragmentContainer.getId(), frgm, frgm.getClass().getName());
        } else if (currentFragment != frgm) {
            ft.hide(currentFragment).show(frgm);
        }
        // Updated before commit, so it already names the new fragment while the transaction is
        // still pending.
        currentFragment = frgm;
        ft.commit();
    }

    // ── Listener 구현 ──
    @Override public float getScreenHeight() { return 0f; }
    @Override public void onPageReady() { }
    @Override public void onVisibilityChanged(boolean visible) { }

    @Override public void onBackPressed() {
        // 현재 fragment 가 true 를 돌려주면 Activity 는 그대로 둔다.
        if (currentFragment != null && currentFragment.isFullscreenMode()) return;
        // Reached when no fragment is current or the current one is not in fullscreen mode.
        super.onBackPressed();
    }

    @Override public void onCreate(Bundle savedInstanceState)
    {
        tag = TAG;
        super.onCreate(savedInstanceState);
    }

    @Override public void onPause()
    {
        super.onPause();
    }

    @Override public void onDestroy()
    {
        super.onDestroy();
    }

    @Override public void onPostResume() {
        super.onPostResume();
    }

    @Override public void onScreenReady()
    {
        rootLayout = getMainView(0);
        fragmentContainer = getMainView(1);
        // If there is no container, nothing is built and the root layout is left unchanged.
        if (fragmentContainer == null) { return; }

        if (rootLayout != null) { rootLayout.setVisibility(View.VISIBLE); rootLayout.setBackgroundColor(0xFF1D1F21); }
        fragmentContainer.setVisibility(View.VISIBLE);

        helpFragment = new FrgmHelp();
        helpFragment.mode = 1;
        helpFragment.callback = this;
        // Direction 0 skips custom animations for this first display.
        switchFragment(helpFragment, 0);
    }
}

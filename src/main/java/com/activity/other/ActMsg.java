/*
 * Screen with only a title and a back button. The base class supplies the container in
 * onScreenReady, onScreenSizeChanged places both views in a bar 6% of the screen height tall, and
 * the back button finishes the activity.
 */
package com.activity.other;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.activity.basic.ActBasic;
import com.almeDor.lxImg;
import com.xdrone.app.R;

import unnamed.LxUtil;
import unnamed.ViewFactory;

public class ActMsg extends ActBasic implements View.OnClickListener {
    private static final String TAG = "ActMsg";
    private ViewGroup container = null;
    private lxImg backButton = null;
    private TextView titleView = null;

    @Override
    public void onScreenReady() {
        container = getMainView(0);
        if (container == null) {
            return;
        }
        container.setVisibility(View.VISIBLE);
        
        titleView = ViewFactory.createAlignedTextView(this, container,
                getString(R.string.register_selCountry),
                0xff333333, 0, null);
        
        backButton = ViewFactory.createLxImg(this, container, false,
                R.mipmap.returnbtn_nor, R.mipmap.returnbtn_sel, this);
    }

    @Override
    public void onScreenSizeChanged(float width, float height) {
        // For example, height 1000 gives a 60 px bar, and the back button is a 60 x 60 square at
        // its left, overlapping the full-width title.
        float titleH = height * 0.06f;
        ViewFactory.setFrameWithMargins(0, 0, width, titleH, titleView);
        ViewFactory.setFrameWithMargins(0, 0, titleH, titleH, backButton);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any open soft keyboard whenever the screen leaves the foreground.
        LxUtil.hideSoftKeyboard(this);
    }
}

/*
 * Shows the privacy policy or the terms page, chosen by a boolean intent extra, from HTML assets
 * named by the app's language string. The page appears in a web view under a title bar and two tab
 * buttons. The base class calls onScreenReady to build the views into its first main view, then
 * onScreenSizeChanged to place them in proportion to the screen. Tab clicks reload the web view
 * and flip which tab is selected. Each updateProgress shows a progress label, which a weakly held
 * handler hides two seconds after the last update, and onDestroy clears and destroys the web view.
 */
package com.activity.other;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.activity.basic.ActBasic;
import com.almeDor.lxBtn;
import com.almeDor.lxImg;
import com.xdrone.app.R;

import java.lang.ref.WeakReference;

import unnamed.LxUtil;
import unnamed.OverlayDrawer;
import unnamed.PageLayout;
import unnamed.ProgressListener;
import unnamed.ViewFactory;

public class ActHtml extends ActBasic implements PageLayout, ProgressListener, OverlayDrawer, View.OnClickListener {
    private static final String TAG = "ActHtml";
    /**
     * Intent key read in onCreate: true opens the terms page, while false or a missing extra opens
     * the privacy page.
     */
    public static final String EXTRA_IS_TERMS = "IsTemsKey";
    
    private boolean isTerms = false;
    private ViewGroup container = null;
    private TextView titleView = null;
    private lxImg backButton = null;
    private lxBtn privacyButton = null;
    private lxBtn termsButton = null;
    private View divider = null;
    private TextView progressText = null;
    private WebView webView = null;
    private boolean layoutReady = false;
    private float pendingWidth = 0;
    private float pendingHeight = 0;
    private float scrollOffset = 0;
    private float touchStartX = 0;
    private float touchStartY = 0;
    private float touchLastX = 0;
    /**
     * Passed as the progress label's width to the layout helper on every size change.
     */
    private float progressWidth = -2;
    /**
     * Created together with the activity, so this Handler binds to the looper of the thread that
     * constructs the activity.
     */
    private ProgressHideHandler hideHandler = new ProgressHideHandler(this);

    public static WebView getWebView(ActHtml activity) {
        return activity.webView;
    }

    public static TextView getProgressText(ActHtml activity) {
        return activity.progressText;
    }

    private void loadPage(int type) {
        String language = getString(R.string.app_language);
        String prefix = (type == 0) ? "PrivacyPolicy_" : "Terms_";
        String filename = prefix + language;
        
        privacyButton.setSel(type == 0);
        termsButton.setSel(type != 0);

        try {
            String url = "file:///android_asset/" + filename + ".htm";
            
            WebViewClient client = new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    getWebView(ActHtml.this);
                }
                
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }
            };
            
            LxUtil.setupWebView(webView, url, client);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The view is null when onScreenReady returned early. Otherwise the cache (with its disk
     * files), history, form data and SSL choices are wiped first, because the view cannot be used
     * after destroy.
     */
    private void destroyWebView(WebView webView) {
        if (webView != null) {
            webView.removeAllViews();
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearFormData();
            webView.clearSslPreferences();
            webView.destroy();
        }
    }

    public static void applyStatusBarColor(Activity activity, int color) {
        try {
            // setStatusBarColor exists only from API 21, and the flag is needed for the window to
            // paint the bar in that color. Older versions keep their default bar.
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                Window window = activity.getWindow();
                window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateProgress(int progress, int max) {
        hideHandler.removeMessages(ProgressHideHandler.MSG_HIDE);
        progressText.setText(progress + " / " + max);
        progressText.setVisibility(View.VISIBLE);
        hideHandler.sendEmptyMessageDelayed(ProgressHideHandler.MSG_HIDE, 2000);
    }

    @Override
    public void onScreenReady() {
        // A null result means there is no container, and every view field then stays null.
        container = getMainView(0);
        if (container == null) {
            return;
        }
        container.setVisibility(View.VISIBLE);
        
        titleView = ViewFactory.createAlignedTextView(this, container,
                getString(R.string.ActPtf_title), 0xff333333,
                0, null);
        
        backButton = ViewFactory.createLxImg(this, container, false,
                R.mipmap.returnbtn_nor, R.mipmap.returnbtn_sel, this);
        privacyButton = ViewFactory.createLxTextBtn(this, container, false,
                getString(R.string.ActPtf_privacy), 0xff999999, 0xff63c8e6, this);
        termsButton = ViewFactory.createLxTextBtn(this, container, false,
                getString(R.string.ActPtf_condit), 0xff999999, 0xff63c8e6, this);
        divider = ViewFactory.createFrameLayout(this, container, 0xffaaaaaa);
        webView = new WebView(this);
        container.addView(webView);
        
        // While a finger is down or moving, the parent is told not to take the gesture, so the
        // page itself can scroll. Lifting the finger releases that hold. Returning false leaves
        // every event to the web view's own handling.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
        
        applyLocale();
        // Added after the web view, so it draws above the page. It stays hidden until the first
        // progress update.
        progressText = ViewFactory.createAlignedTextView(this, container,
                "0 / 0", 0xffffffff, 0, null);
        progressText.setBackgroundColor(0x55000000);
        progressText.setVisibility(View.GONE);
    }

    @Override
    public void onScreenSizeChanged(float width, float height) {
        layoutReady = false;
        scrollOffset = 0;
        float titleH = height * 0.07f;
        float margin = width * 0.02f;
        float progressH = titleH * 0.5f;
        
        LxUtil.setFrameLayoutMargins(margin, 0, width - margin * 2, titleH, titleView);
        LxUtil.setFrameLayoutMargins(0, 0, titleH, titleH, backButton);
        float tabY = titleH;
        // A 1 px line sitting just above the tab row.
        LxUtil.setFrameLayoutMargins(0, tabY - 1, width, 1, divider);
        float tabW = width / 2;
        LxUtil.setFrameLayoutMargins(0, tabY, tabW, titleH, privacyButton);
        LxUtil.setFrameLayoutMargins(tabW, tabY, tabW, titleH, termsButton);
        float webY = tabY + titleH;
        LxUtil.setFrameLayoutMargins(margin, webY + margin, progressWidth, progressH, progressText);
        LxUtil.setFrameLayoutMargins(0, webY, width, height - webY, webView);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleH * 0.4f);
        privacyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleH * 0.33f);
        termsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleH * 0.33f);
        progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, progressH * 0.4f);
        progressText.setPadding(15, 0, 15, 0);
        LxUtil.setRoundedBackground(0x55000000, 0, 0, progressH / 2f, progressText);
    }

    @Override
    public void onStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        }
        if (v == privacyButton) {
            loadPage(0);
        }
        if (v == termsButton) {
            loadPage(1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        // Defaults to false, which loads the privacy page.
        isTerms = intent.getBooleanExtra(EXTRA_IS_TERMS, false);
        loadPage(isTerms ? 1 : 0);
    }

    @Override
    public void onDestroy() {
        destroyWebView(webView);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void drawOverlay(Canvas canvas, float width, float height, int totalPages) {
    }

    /**
     * Static and weakly referencing the activity, so queued hide messages don't keep a finished
     * activity in memory. Once the reference is cleared, a message does nothing.
     */
    public static class ProgressHideHandler extends Handler {
        private static final int MSG_HIDE = 1;
        private WeakReference<ActHtml> htmlRef = null;

        private ProgressHideHandler(ActHtml html) {
            htmlRef = new WeakReference<>(html);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ActHtml html = htmlRef.get();
            if (html == null || msg == null) {
                return;
            }
            // Only MSG_HIDE is acted on, and any other message code is ignored.
            if (msg.what == MSG_HIDE) {
                getProgressText(html).setVisibility(View.GONE);
            }
        }
    }
}

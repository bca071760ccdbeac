/*
 * Shows the privacy policy or terms document as a PDF, named by the app's language string and read
 * from a "Privacy" folder under the app's external files. It appears in a PDF view beneath a title
 * bar and two tab buttons. The base class builds the views in onScreenReady and sizes them in
 * onScreenSizeChanged, and tab clicks reload the view and move the selection. The activity itself
 * is handed to the PDF view's call chain. updateProgress shows a progress label, which a weakly
 * held handler hides two seconds after the last call.
 */
package com.activity.other;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.activity.basic.ActBasic;
import com.joanzapata.pdfview.PDFView;
import com.almeDor.lxBtn;
import com.almeDor.lxImg;
import com.xdrone.app.R;

import java.io.File;
import java.lang.ref.WeakReference;

import unnamed.LxUtil;
import unnamed.OverlayDrawer;
import unnamed.PageLayout;
import unnamed.ProgressListener;
import unnamed.ViewFactory;

public class ActPdf extends ActBasic implements PageLayout, ProgressListener, OverlayDrawer, View.OnClickListener {
    private static final String TAG = "ActPdf";
    /**
     * Same key string as the HTML screen, where true opens the terms document.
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
    private PDFView pdfView = null;
    private boolean layoutReady = false;
    private float pendingWidth = 0;
    private float pendingHeight = 0;
    private float scrollOffset = 0;
    private float touchStartX = 0;
    private float touchStartY = 0;
    private float touchLastX = 0;
    private float progressWidth = -2;
    private PdfHideHandler hideHandler = new PdfHideHandler(this);

    public static TextView getProgressText(ActPdf activity) {
        return activity.progressText;
    }

    /**
     * Type 0 selects privacy and any other value selects terms. For example, type 1 with language
     * "en" reads <external files>/Privacy/Terms_en.pdf.
     */
    private void loadPdf(int type) {
        String language = getString(R.string.app_language);
        String prefix = (type == 0) ? "PrivacyPolicy_" : "Terms_";
        String filename = prefix + language;

        privacyButton.setSel(type == 0);
        termsButton.setSel(type != 0);

        try {
            File outputDir = getExternalFilesDir("Privacy");
            // Null when external storage is unavailable. In that case nothing loads, and the tabs
            // keep the selection just set.
            if (outputDir == null) {
                return;
            }
            File pdfFile = new File(outputDir.getAbsoluteFile() + "/" + filename + ".pdf");

            // The whole chain starts from the file, and the activity is passed in three of its
            // calls. Anything thrown along the chain is only printed.
            pdfView.v(pdfFile)
                    .a(1)
                    .g(this)
                    .f(this)
                    .e(this)
                    .i(false)
                    .j(false)
                    .b(true)
                    .c();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works as in the HTML screen: it needs API 21, and the flag lets the window paint the bar
     * color.
     */
    public static void applyStatusBarColor(Activity activity, int color) {
        try {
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
        hideHandler.removeMessages(PdfHideHandler.MSG_HIDE);
        progressText.setText(progress + " / " + max);
        progressText.setVisibility(View.VISIBLE);
        hideHandler.sendEmptyMessageDelayed(PdfHideHandler.MSG_HIDE, 2000);
    }

    @Override
    public void onScreenReady() {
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
        // Created in code with no attributes, and added before the label so the label draws over
        // it.
        pdfView = new PDFView(this, null);
        container.addView(pdfView);
        progressText = ViewFactory.createAlignedTextView(this, container,
                "0 / 0", 0xffffffff, 0, null);
        // Stays visible reading "0 / 0" until the first updateProgress schedules its hide.
        progressText.setBackgroundColor(0x55000000);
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
        LxUtil.setFrameLayoutMargins(0, tabY - 1, width, 1, divider);
        float tabW = width / 2;
        LxUtil.setFrameLayoutMargins(0, tabY, tabW, titleH, privacyButton);
        LxUtil.setFrameLayoutMargins(tabW, tabY, tabW, titleH, termsButton);
        float pdfY = tabY + titleH;
        LxUtil.setFrameLayoutMargins(margin, pdfY + margin, progressWidth, progressH, progressText);
        LxUtil.setFrameLayoutMargins(0, pdfY, width, height - pdfY, pdfView);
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
            loadPdf(0);
        }
        if (v == termsButton) {
            loadPdf(1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        // A missing extra opens the privacy document.
        isTerms = intent.getBooleanExtra(EXTRA_IS_TERMS, false);
        loadPdf(isTerms ? 1 : 0);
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
     * The weak reference stops queued hide messages from holding a finished activity, and messages
     * arriving after it is cleared are ignored.
     */
    public static class PdfHideHandler extends Handler {
        private static final int MSG_HIDE = 1;
        private WeakReference<ActPdf> pdfRef = null;

        private PdfHideHandler(ActPdf pdf) {
            pdfRef = new WeakReference<>(pdf);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ActPdf pdf = pdfRef.get();
            if (pdf == null || msg == null) {
                return;
            }
            if (msg.what == MSG_HIDE) {
                getProgressText(pdf).setVisibility(View.GONE);
            }
        }
    }
}

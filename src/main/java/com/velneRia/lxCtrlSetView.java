/*
 * Shows a panel for choosing between two control modes and keeps the choice in shared preferences.
 * Construction inflates the layout, puts inline icons into the two tip texts, and loads the saved
 * mode (default 2) without saving it or notifying anyone, because listener is still null at that
 * point. A tap on the mode that is not selected goes through applyMode to updateMode, which marks
 * the views, commits the mode as 1 or 2, and reports it to listener. The close and cancel buttons
 * only report onModeClick. Child positions and text sizes are set only when setLayoutParams
 * receives a non-negative width and height.
 */
package com.velneRia;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.almeDor.lxBtn;
import com.xdrone.app.R;

import java.util.Locale;

import unnamed.BitmapSpan;
import unnamed.LxUtil;

public class lxCtrlSetView extends FrameLayout {
    private Context context = null;
    private SharedPreferences prefs = null;
    private FrameLayout mainLayout = null;
    private lxBtn closeBtn = null;
    private TextView titleText;
    private TextView topTipText;

    private TextView modeText;
    private TextView modeTip;
    private lxCtrlModeView mode1View;
    private lxCtrlModeView mode2View;
    private View dividerLine;
    private TextView explainText;
    private TextView explainTip;

    private TextView cancelBtn;

    /**
     * Set by the owner after construction. It receives close and cancel taps and every updateMode
     * call, including calls made through applyMode with emmit false.
     */
    public ModeListener listener = null;

    // The app's own preferences and key, where FrgmGpsCtrl and lxFlySetView read the mode.
    private static final String modePrefsName = "lxPrefs";
    private static final String modeKey = "eCtrlModeKey";

    private float layoutWidth;
    private float layoutHeight;

    /**
     * Entry i replaces the placeholder *(i+1) in the tip text, so each array must hold at least as
     * many icons as its loop count.
     */
    private final int[] modeTipIcons = new int[]{R.mipmap.lock_s_icon, R.mipmap.tipsappctl_s_icon};
    private final int[] explainTipIcons = new int[]{R.mipmap.lock_s_icon, R.mipmap.tiptakeoff_s_icon, R.mipmap.tiptakeoff_s_icon, R.mipmap.land_s_icon, R.mipmap.ctrl_s_icon, R.mipmap.lamp_s_icon};

    /**
     * The close and cancel buttons share this handler and report the same onModeClick, so the
     * owner cannot tell them apart, and the panel does not hide itself here.
     */
    private View.OnClickListener clickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onModeClick(lxCtrlSetView.this);
            }
        }
    };


    private void initViews(@NonNull Context c) {
        layoutWidth = 100;
        layoutHeight = 100;
        context = c;

        View rootView = LayoutInflater.from(context).inflate(R.layout.lx_ctrlset_view, this, true);

        mainLayout = rootView.findViewById(R.id.lxCtrlSetViewMain);
        closeBtn = rootView.findViewById(R.id.lxCtrlSetViewCloseBtn);

        titleText = rootView.findViewById(R.id.lxCtrlSetViewTitle);
        topTipText = rootView.findViewById(R.id.lxCtrlSetViewTopTip);

        modeText = rootView.findViewById(R.id.lxCtrlSetViewModeText);
        modeTip = rootView.findViewById(R.id.lxCtrlSetViewModeTip);

        mode1View = rootView.findViewById(R.id.lxCtrlSetViewMode1);
        mode2View = rootView.findViewById(R.id.lxCtrlSetViewMode2);

        dividerLine = rootView.findViewById(R.id.lxCtrlSetViewLine);
        explainText = rootView.findViewById(R.id.lxCtrlSetViewExplainText);
        explainTip = rootView.findViewById(R.id.lxCtrlSetViewExplainTip);

        cancelBtn = rootView.findViewById(R.id.lxCtrlSetViewCancelBtn);

        // Both tip texts scroll vertically, so text taller than their fixed frames can still be
        // reached.
        modeTip.setVerticalScrollBarEnabled(true);
        modeTip.setMovementMethod(ScrollingMovementMethod.getInstance());
        explainTip.setVerticalScrollBarEnabled(true);
        explainTip.setMovementMethod(ScrollingMovementMethod.getInstance());

        closeBtn.updateSelection(false, R.mipmap.tipclose_nor, R.mipmap.tipclose_sel);
        // A clickable main panel consumes taps on its empty area, so they do not reach views
        // behind it.
        mainLayout.setClickable(true);
        closeBtn.setOnClickListener(clickHandler);
        cancelBtn.setOnClickListener(clickHandler);

        mode1View.listener = new com.velneRia.lxCtrlModeView.ModeCallback() {
            @Override
            public void onTap(lxCtrlModeView view) {
                // Tapping the mode that is already selected does nothing, so no save and no
                // callback happen.
                if (!isMode1Selected()) {
                    applyMode(lxCtrlSetView.this, 1, true);
                }
            }
        };

        mode2View.listener = new com.velneRia.lxCtrlModeView.ModeCallback() {
            @Override
            public void onTap(lxCtrlModeView view) {
                // Mode 2 counts as selected whenever mode 1 is not, so this tests the mode 1 flag.
                if (isMode1Selected()) {
                    applyMode(lxCtrlSetView.this, 2, true);
                }
            }
        };

        mode1View.setTitleAndIcon(R.mipmap.ctrl_mode1, context.getString(R.string.lxCtrlSetView_mode1));
        mode2View.setTitleAndIcon(R.mipmap.ctrl_mode2, context.getString(R.string.lxCtrlSetView_mode2));

        setModeTips();
        setExplainTips();

        // prefs is assigned before updateMode runs; saveMode skips the write while prefs is null.
        prefs = context.getSharedPreferences(modePrefsName, Context.MODE_PRIVATE);

        // A missing key gives mode 2, the same default as getSavedMode. emmit is false, so loading
        // never writes the value back.
        int mode = prefs.getInt(modeKey, 2);
        updateMode(mode, false);
    }

    /**
     * Static entry used by the tap handlers. With emmit true, the mode is also committed to
     * preferences.
     */
    public static void applyMode(lxCtrlSetView ctrlSetView , int mode , boolean emmit)
    {
        ctrlSetView.updateMode(mode,emmit);
    }

    /**
     * Reads the same preferences without needing a view instance. It returns 2 when nothing is
     * stored; updateMode only ever writes 1 or 2.
     */
    public static int getSavedMode(@NonNull Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(modePrefsName, Context.MODE_PRIVATE);
        int mode = prefs.getInt(modeKey, 2);
        return mode;
    }

    /**
     * Only the value 1 selects mode 1; any other value, such as 0 or 3, selects mode 2. The saved
     * value is reduced to 1 or 2, but listener receives the raw argument, so mode 0 with emmit
     * true stores 2 and reports 0.
     */
    private void updateMode(int mode, boolean emmit) {

        mode1View.setSel((mode == 1));
        mode2View.setSel((mode != 1));

        if (emmit) {
            saveMode((mode == 1) ? 1 : 2);
        }

        if (listener != null) {
            listener.onModeChanged(this, mode);
        }
    }

    private void saveMode(int mode) {
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt(modeKey, mode);
            // commit blocks until the write finishes and reports whether it succeeded.
            boolean success = edit.commit();

            String tag = "onSaveModeData:" + (success ? 1 : -1) + "  " + mode;
        }
    }

    private void setExplainTips() {
        // The string must contain each placeholder *1 to *6. Each placeholder is found by its
        // first occurrence, and its two characters are drawn as the matching icon from
        // explainTipIcons.
        String tmp = context.getString(R.string.lxCtrlSetView_ExplainTip);

        SpannableString ss = new SpannableString(tmp);

        int count = 6;

        for (int i = 0; i < count; i++) {
            String tag1 = String.format(Locale.ENGLISH, "*%d", i + 1);
            int index = tmp.indexOf(tag1);

            ss.setSpan(new BitmapSpan(context, explainTipIcons[i]), index, index + tag1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        explainTip.setText(ss);
    }

    private void setModeTips() {
        // The same placeholder substitution as setExplainTips, for *1 and *2 with modeTipIcons.
        String tmp = context.getString(R.string.lxCtrlSetView_ModeTip);

        SpannableString ss = new SpannableString(tmp);

        int count = 2;

        for (int i = 0; i < count; i++) {
            String tag1 = String.format(Locale.ENGLISH, "*%d", i + 1);
            int index = tmp.indexOf(tag1);

            ss.setSpan(new BitmapSpan(context, modeTipIcons[i]), index, index + tag1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        modeTip.setText(ss);
    }


    public lxCtrlSetView(@NonNull Context context) {
        super(context);

        initViews(context);
    }

    public lxCtrlSetView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public lxCtrlSetView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    public interface ModeListener {
        void onModeClick(lxCtrlSetView view);

        void onModeChanged(lxCtrlSetView view, int mode);
    }

    public boolean isMode1Selected()
    {
        return mode1View.isSel();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        // Negative values are the MATCH_PARENT and WRAP_CONTENT constants, which give no pixel
        // size to scale from, so layout waits until exact sizes are set.
        layoutWidth = params.width;
        layoutHeight = params.height;

        if ((layoutWidth < 0) || (layoutHeight < 0)) return;

        // Sizes are proportional to a 1560 x 915 reference layout.
        float offset = 33 * layoutHeight / 915;
        // For a 1560 x 915 panel, offset is 33. The close button is a 110 square at x 1433.5, the
        // title spans y 33 to 104, the top tip spans 104 to 189, and the header row spans 189 to
        // 260.
        float btnMar = offset;
        {
            float ds = 110 * layoutHeight / 915;
            LxUtil.setFrameLayoutMargins(layoutWidth - ds - (offset / 2), 0, ds, ds, closeBtn);
        }
        float ty = 0;
        {
            float th = 71 * layoutHeight / 915;

            LxUtil.setFrameLayoutMargins(0, ty + offset, layoutWidth, th, titleText);
            ty += offset + th;
        }
        {
            float th = 85 * layoutHeight / 915;

            LxUtil.setFrameLayoutMargins(0, ty, layoutWidth, th, topTipText);
            ty += th;
        }
        float my;
        {
            float th = 71 * layoutHeight / 915;

            LxUtil.setFrameLayoutMargins(0, ty, layoutWidth / 2, th, modeText);
            LxUtil.setFrameLayoutMargins(layoutWidth / 2, ty, layoutWidth / 2, th, explainText);
            my = ty;
            ty += th;
        }
        // mh is the height from the top of the header row to the bottom of both columns. At height
        // 915 the divider starts at y 205.5 and is 587 high.
        float mh = 620 * layoutHeight / 915, mw;
        {
            LxUtil.setFrameLayoutMargins(layoutWidth / 2, my + btnMar / 2, 1, mh - btnMar, dividerLine);
        }
        {
            float th = 340 * layoutHeight / 915;
            // Mode tiles keep a 330:340 aspect ratio. x1 is a fifth of the width left over in the
            // left half; at 1560 x 915 it is (780 - 660) / 5 = 24, which places mode2View at x 48
            // and mode1View at x 402, so mode 2 sits left of mode 1.
            mw = 330 * th / 340;


            float x1 = (layoutWidth / 2 - 2 * mw) / 5;

            LxUtil.setFrameLayoutMargins(layoutWidth / 4 - mw - (x1 / 2), ty, mw, th, mode2View);
            LxUtil.setFrameLayoutMargins(layoutWidth / 4 + (x1 / 2), ty, mw, th, mode1View);

            // Both tips are inset by 2 * x1 inside their half and end at my + mh. At 1560 x 915,
            // explainTip is 684 x 549 at x 828, and modeTip sits below the tiles, 684 x 209 at y
            // 600.
            LxUtil.setFrameLayoutMargins(layoutWidth / 2 + 2 * x1, ty, layoutWidth / 2 - 4 * x1, mh - 71 * layoutHeight / 915, explainTip);
            LxUtil.setFrameLayoutMargins(2 * x1, ty + th, layoutWidth / 2 - 4 * x1, mh - 71 * layoutHeight / 915 - th, modeTip);

            ty += th;
            // ty now equals my + mh, which is 809 at height 915.
            ty += mh - 71 * layoutHeight / 915 - th;
        }
        float bw, bh;
        {
            bw = 130 * layoutWidth / 1560;
            bh = 60 * layoutHeight / 915;

            // The cancel button is centered in the space left below the columns; at 1560 x 915 it
            // is 130 x 60 at x 715, y 832.
            LxUtil.setFrameLayoutMargins((layoutWidth - bw) / 2, ty + (layoutHeight - ty - bh) / 2, bw, bh, cancelBtn);

        }

        // Text sizes are pixel fractions of their row heights, so they scale with the panel and
        // ignore the system font scale.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 71 * layoutHeight / 915 * 0.7f);
        topTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 85 * layoutHeight / 915 * 0.28f);
        modeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 71 * layoutHeight / 915 * 0.6f);
        explainText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 71 * layoutHeight / 915 * 0.6f);
        modeTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, 85 * layoutHeight / 915 * 0.26f);
        explainTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, 85 * layoutHeight / 915 * 0.26f);
        cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, bh * 0.6f);

        LxUtil.setRoundedBackground(0, 1, 0xff5f97ed, bh / 4.f, cancelBtn);
        LxUtil.setRoundedBackground(0xff000000, 2, 0xffb2b2b2, layoutHeight * 21.f / 340.f, mainLayout);
    }

}

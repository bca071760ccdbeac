/*
 * A modal prompt overlay: a dimmed, touch-consuming layer that centres a card holding a title, an
 * optional scrollable tip and a two-button bar. Callers show it with texts, a title colour and an
 * optional timeout. The Callback receives onShow before the overlay becomes visible, and then one
 * onChoice for a timeout, cancel or ok. A Handler runs the timeout, and the showing flag makes
 * hide a no-op when the overlay is already hidden. The card is sized only from concrete layout
 * params passed through setLayoutParams.
 */
package com.almeDor;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import unnamed.ViewFactory;
import unnamed.LxUtil;

public class lxPromitView extends LinearLayout  implements View.OnClickListener  {
    private static final String TAG = "lxPromitView";

    /**
     * onShow receives the tip view after its gravity has been reset to centre, so a listener can
     * restyle it before the overlay appears.
     */
    public interface Callback {
        void onShow(lxPromitView promitView, TextView tipV);

        void onChoice(lxPromitView promitView, Choice choice);
    }

    /**
     * TimOut comes from the delayed runnable, No from the cancel button and Ok from the ok button.
     */
    public enum Choice {
        TimOut, No, Ok
    }

    ;

    private Callback listener = null;

    private int accentColor = 0xffffffff,
            textColor = 0xff303030, dividerColor = 0x80999999;

    /**
     * Created with the no-argument constructor, so the timeout runnable runs on the looper of the
     * thread that built this view.
     */
    private Handler handler = new Handler();
    private Context context = null;
    private LinearLayout contentLayout = null;
    private TextView titleView = null, tipView = null;
    private FrameLayout buttonBar = null;
    private TextView cancelButton = null;
    private TextView okButton = null;
    private FrameLayout leftDivider = null, rightDivider = null;

    private boolean showing = false;
    /**
     * The listener is told about the timeout while the overlay is still showing, and the overlay
     * is hidden afterwards.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {

            if (listener != null)
                listener.onChoice(lxPromitView.this, Choice.TimOut);
            hide();
        }
    };

    public lxPromitView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    /**
     * The order in which children are added sets the card's vertical order: title, tip, then the
     * button bar. The dividers are added after the buttons so they draw over them.
     */
    private void initViews(Context context) {
        this.context = context;
        contentLayout = createLinear(0, true, this);
        titleView = createText(null, textColor, 0, contentLayout); // 默认标题居中
        tipView = createText(null, textColor, 0, contentLayout);
        buttonBar = createFrame(0, contentLayout);

        cancelButton = createText(null, textColor, 0, buttonBar);
        cancelButton.setOnClickListener(this);
        okButton = createText(null, textColor, 0, buttonBar);
        okButton.setOnClickListener(this);

        leftDivider = createFrame(dividerColor, buttonBar);
        rightDivider = createFrame(dividerColor, buttonBar);

        // Lets the tip scroll when its text exceeds the maximum height set in updateLayout.
        tipView.setMovementMethod(ScrollingMovementMethod.getInstance());

        setCancelColors(textColor, 0xff999999);
        setOkColors(0xffdd5555, 0xff999999);

        // Being clickable makes the overlay consume touches, so taps do not reach views behind the
        // dim layer.
        setClickable(true);
        this.setBackgroundColor(0x80000000); // 背景遮罩
        setVisibility(GONE);
        this.setGravity(Gravity.CENTER);
    }

    private FrameLayout createFrame(int bg, ViewGroup parent) {
        FrameLayout view = new FrameLayout(context);
        view.setBackgroundColor(bg);
        parent.addView(view);
        return view;
    }

    private LinearLayout createLinear(int bg, boolean vertical, ViewGroup parent) {
        LinearLayout view = new LinearLayout(context);
        view.setBackgroundColor(bg);
        view.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        parent.addView(view);
        return view;
    }

    /**
     * The sign of lr selects alignment: negative gives start, positive gives end, and zero gives
     * centre. Every caller here passes 0.
     */
    private TextView createText(String text, int color, int lr, ViewGroup parent) {
        int gravity = Gravity.CENTER;
        if (lr < 0) gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        else if (lr > 0) gravity = Gravity.END | Gravity.CENTER_VERTICAL;

        TextView view = new TextView(context);
        view.setBackgroundColor(0);
        view.setPadding(0, 0, 0, 0);
        view.setAllCaps(false);
        view.setSingleLine(false);
        view.setText(text);
        view.setTextColor(color);
        view.setGravity(gravity);
        view.setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
        parent.addView(view);
        return view;
    }

    /**
     * All sizes scale from the shorter side. For 1080x1920, the card is 756 wide and h1 =
     * min(118.8, 110) = 110, giving buttons 378 wide and gp = 27.5. The tip height then ranges
     * from 220 to min(550, 1536) = 550.
     */
    private void updateLayout(float width, float height) {
        if (width <= 0 || height <= 0) return;

        float widthScale = Math.min(width, height);
        width = widthScale * 0.7f; // 内容宽度为70%
        float h1 = Math.min(widthScale * 0.11f, 110);
        float w1 = width / 2;


        float gp = h1 / 4;
        tipView.setMinHeight((int) (h1 * 2));
        tipView.setMaxHeight((int) Math.min(h1 * 5, height * 0.8f));
        // -2 is WRAP_CONTENT, so the card height follows the title, tip and bar heights.
        ViewFactory.setFrameSize(width, -2, contentLayout);
        ViewFactory.setFrameSize(width, h1, titleView);
        ViewFactory.setFrameSize(width, ViewGroup.LayoutParams.WRAP_CONTENT, tipView);
        ViewFactory.setFrameSize(width, h1, buttonBar);

        ViewFactory.setFrameWithMargins(0, 0, w1, h1, cancelButton);
        ViewFactory.setFrameWithMargins(w1, 0, w1, h1, okButton);
        // This full-width, one-pixel line sits across the top of the button bar, and the next one
        // is a vertical line between the two buttons.
        ViewFactory.setFrameWithMargins(0, 0, width, 1, leftDivider);
        ViewFactory.setFrameWithMargins(w1, 0, 1, h1, rightDivider);

        // Padding is truncated to whole pixels, so 27.5 becomes 27.
        int gp1 = (int) gp;
        titleView.setPadding(gp1, 0, gp1, 0);
        tipView.setPadding(gp1, 0, gp1, gp1);

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, h1 * 0.45f);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, h1 * 0.38f);
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, h1 * 0.38f);
        okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, h1 * 0.38f);

        // The card corners are rounded with radius gp, which matches the text padding.
        LxUtil.setRoundedBackground(accentColor,2, 0x80ffffff, gp, contentLayout);

    }

    public void hide() {
        if (!showing) return;
        // Removing the pending runnable stops an earlier timeout from firing after a manual hide.
        handler.removeCallbacks(hideRunnable);
        showing = false;
        setVisibility(GONE);
    }

    public void show(String title, String tip, String cancel, String ok, long timeout_ms, Callback lsr) {
        showWithColor(0xffdd5555, title, tip, cancel, ok, timeout_ms, lsr);
    }

    public TextView getTipV(){
        return tipView;
    }

    public void setCancelColors(int normalColor, int pressedColor) {
        LxUtil.setTextColorStates(context, cancelButton, normalColor, pressedColor);
    }

    public void setOkColors(int normalColor, int pressedColor) {
        LxUtil.setTextColorStates(context, okButton, normalColor, pressedColor);
    }

    /**
     * Each call replaces the listener, so a previously shown prompt's listener gets no further
     * choices.
     */
    public void showWithColor(int title_color, String title, String tip, String cancel, String ok, long timeout_ms, Callback lsr) {
        this.listener = lsr;

        titleView.setText(title);
        titleView.setTextColor(title_color);
        tipView.setText(tip);

        cancelButton.setText(cancel);
        okButton.setText(ok);

        // Clears any earlier countdown, so showing again restarts the timeout rather than stacking
        // two.
        handler.removeCallbacks(hideRunnable);

            // Tip gravity is reset to centre on every show, which overrides setTextGy called
            // beforehand; only onShow or a later call can change it.
            tipView.setGravity(Gravity.CENTER);
            if (lsr != null)
                lsr.onShow(this, tipView);


        // A timeout of zero or less means the prompt stays until a button is pressed or hide is
        // called.
        if (timeout_ms > 0) {
            handler.postDelayed(hideRunnable, timeout_ms);
        }

        showing = true;
        // Raises the overlay above its siblings in the parent so the dim layer covers them.
        bringToFront();

        // Checked after onShow, so a tip the listener leaves empty is removed from the card
        // entirely.
        tipView.setVisibility(TextUtils.isEmpty(tipView.getText()) ? GONE : VISIBLE);

        setVisibility(VISIBLE);
    }

    public void showDefault(String title, String tip, String cancel, String ok, long timeout_ms, Callback lsr) {
        showWithColor(textColor, title, tip, cancel, ok, timeout_ms, lsr);
    }

    public void showWarning(String title, String tip, String cancel, String ok, long timeout_ms, Callback lsr) {
        showWithColor(0xfffff000, title, tip, cancel, ok, timeout_ms, lsr);
    }

    @Override
    public void onClick(View v) {
        // Cancel always hides. Ok never hides, so the listener must call hide() itself.
        if (v == cancelButton) {
            // Hiding before notifying means the listener already sees the overlay hidden and any
            // timeout cancelled.
            hide();
            if (listener != null) {
                listener.onChoice(this, Choice.No);
            }
        } else if (v == okButton) {
            if (listener != null)
                listener.onChoice(this, Choice.Ok);

        }
    }

    public lxPromitView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxPromitView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * The last requested size; values from MATCH_PARENT or WRAP_CONTENT are negative, which makes
     * updateLayout return early.
     */
    private float width = 0, height = 0;

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        this.width = params.width;
        this.height = params.height;
        this.updateLayout(width, height);

    }

    // 可选：允许外部设置文本对齐
    public void setTextGy(int lr) {
        // Uses the same sign mapping as createText but affects only the tip; because showWithColor
        // resets the gravity, call this after show or inside onShow.
        int g;
        if (lr < 0) g = Gravity.START | Gravity.CENTER_VERTICAL;
        else if (lr > 0) g = Gravity.END | Gravity.CENTER_VERTICAL;
        else g = Gravity.CENTER;

            tipView.setGravity(g);

    }

}

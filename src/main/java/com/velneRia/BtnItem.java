/*
 * Shows a tappable tile of an icon above a title and a subtitle. setContent fills the three child
 * views and decides whether touches are tracked at all. When they are, onTouchEvent dims the tile
 * while pressed and calls listener on release if the finger barely moved. setLayoutParams splits
 * the height into stacked rows, and onSizeChanged runs it again once a MATCH_PARENT or
 * WRAP_CONTENT tile learns its real size.
 */
package com.velneRia;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.ViewFactory;

public class BtnItem extends FrameLayout {
    private static final String TAG = "BtnItem";
    public interface ItemClickListener{
        void onItemClick(BtnItem view);
    }

    /**
     * Called only from onTouchEvent on a qualifying release; while it is null, taps still dim the
     * tile but report nothing.
     */
    public ItemClickListener listener = null;
    public ImageView icon;
    public TextView title;
    public TextView subtitle;
    private Context context = null;
    /**
     * Never read by this class; lxCenterTopView sets it and matches on it to find tiles and to
     * report which tile was tapped.
     */
    public int index = -1;
    private boolean enabled = true;
    /**
     * Starts false, so a tile ignores taps until setContent is called with showClickFlag true;
     * both this and enabled must be true for any touch handling.
     */
    private boolean touchEnabled = false;
    private PointF downPoint = new PointF(0,0);

    public BtnItem(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public BtnItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BtnItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(@NonNull  Context context){
        this.context = context.getApplicationContext();
        icon = ViewFactory.createScaledImageView(this.context, this, 0, true);
        title = ViewFactory.createAlignedTextView(this.context, this, null, -1, 0, null);
        subtitle = ViewFactory.createAlignedTextView(this.context, this, null, -1, 0, null);
    }

    /**
     * showClickFlag is stored as the touch switch, so calling this again can turn tap handling on
     * or off.
     */
    public void setContent(int iconId, String title, String subtitle, boolean showClickFlag){
        touchEnabled = showClickFlag;
        icon.setImageResource(iconId);
        this.title.setText(title);
        this.subtitle.setText(subtitle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        // Returning true here still consumes the whole gesture, so a disabled tile does not pass
        // touches to views behind it.
        if (!enabled || !touchEnabled) return true;

        PointF pt = new PointF(event.getX(), event.getY());
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Stored in view coordinates so the release can be measured against it.
                downPoint = pt;
                setAlpha(0.5f);
                break;
            case MotionEvent.ACTION_UP:
                // only a tap that stayed near the down point counts as a click
                double dist = Math.sqrt(Math.pow((pt.x - downPoint.x), 2) + Math.pow((pt.y - downPoint.y), 2));
                // The threshold is in pixels: a down at (10,10) and an up at (13,14) give a
                // distance of 5 and click, while an up at (13,15) gives about 5.83 and does not.
                if (null!=listener && dist<=5){
                    listener.onItemClick(this);
                }
                setAlpha(1.0f);
                break;
            // A cancelled gesture only undoes the press dimming and never clicks.
            case MotionEvent.ACTION_CANCEL:
                setAlpha(1.0f);
                break;
        }
        return true;
    }

    public void setEnable(boolean enable){
        this.enabled = enable;
        // Re-enabling resets alpha to 1.0, which also clears any press dimming left behind.
        setAlpha(enable?1.0f:0.3f);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        // Exact sizes are used raw. For MATCH_PARENT and WRAP_CONTENT the current view size is
        // used, and onSizeChanged applies the rows again once the real size is known.
        float w = params.width >= 0 ? (float)params.width : (float)getWidth();
        float h = params.height >= 0 ? (float)params.height : (float)getHeight();

        // With h = 200 the icon gets 140, the title 20 from y = 140 and the subtitle 30 from y =
        // 160, leaving the bottom 10 (5%) empty; text sizes become 16 and 24 px.
        float icH = h*0.7f;
        float titH = h*0.1f;
        float subTitH = h*0.15f;
        ViewFactory.setFrameWithMargins(0, 0, w, icH, icon);
        ViewFactory.setFrameWithMargins(0, icH, w, titH, title);
        ViewFactory.setFrameWithMargins(0, icH+titH, w, subTitH, subtitle);

        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titH*0.8f);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTitH*0.8f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Only non-exact sizes need this, because exact sizes were already applied in
        // setLayoutParams.
        if (lp != null && (lp.width < 0 || lp.height < 0)) {
            setLayoutParams(lp);
        }
    }
}

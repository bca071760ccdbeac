/*
 * Shows a greeting line above a horizontally scrolling row of BtnItem tiles, with a "next" button
 * in the bottom right corner. Tiles are created by addItem and kept in items, which also backs the
 * index lookups of setItemTopText and setItemBottomText. Nothing is placed until setLayoutParams
 * gets positive sizes; it stores them in viewWidth and viewHeight and runs layoutViews, so
 * setMaxShowCount, setTopOfsty and tiles added later only take effect at the next such call.
 * Clicks reach listener with area 0 for the next button and area 1 plus the tile's index for a
 * tile.
 */
package com.velneRia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xdrone.app.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.BitmapSpan;
import unnamed.LxUtil;
import unnamed.Logger;
import unnamed.ViewFactory;

public class lxCenterTopView extends FrameLayout implements View.OnClickListener, BtnItem.ItemClickListener {
    private static final String TAG = "lxCenterTopView";
    /**
     * area is 0 for the next button, with index 0, and 1 for a tile, with that tile's index.
     */
    public interface NextClickListener{
        void onActionClick(lxCenterTopView view, int area, int index);
    }

    public static class TopTextFrame{
        public float left;
        public float top;
        public float width;
        public float height;
    }

    public NextClickListener listener = null;
    private Context context = null;
    private TextView hiText = null;
    private HorizontalScrollView scrollView;
    private FrameLayout contentLayout = null;
    /**
     * Insertion order is the left-to-right order of the tiles.
     */
    private final List<BtnItem> items = new ArrayList<>();
    private float viewWidth = 0;
    private float viewHeight = 0;
    private final TopTextFrame topFrame = new TopTextFrame();
    /**
     * Number of tiles that fit across one view width; tiles beyond it lie past the right edge,
     * inside the scroll view.
     */
    private int maxShowCount = 3;
    private float topOffset = 0;
    private String nextText = null;
    private Button nextBtn;

    public lxCenterTopView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public lxCenterTopView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public lxCenterTopView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void layoutViews(){
        float w = viewWidth;
        float h = viewHeight;

        // With w = 900, h = 600, three tiles and topOffset 0: btnHei 78 and inset 39, greeting at
        // (39, 0) sized 822x78 with 39 px text, tiles 261 wide and 405 high from y = 78 at x =
        // 19.5, 319.5 and 619.5.
        float btnHei = h*0.13f;
        float inset = btnHei * 0.5f;
        ViewFactory.setFrameWithMargins(0, 0.0f, w, h, this.scrollView);

        ViewFactory.setFrameWithMargins(inset, topOffset, w - inset*2, btnHei, hiText);
        hiText.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnHei * 0.5f);
        this.updateNextText();

        float y = topOffset + btnHei;
        // Leaves 1.5 button heights under the tiles; in the example they end at y = 483, exactly
        // where updateNextText puts the next button.
        float h2 = h - topOffset - btnHei*2.5f;
        float wh = w/maxShowCount-inset;
        float x = 0;
        for (BtnItem info: items){
            Logger.print(TAG, "onUpdataUi:%.0f %.0f %d   %f  %f", w, h, items.size(), wh, x);
            ViewFactory.setFrameWithMargins(x+inset/2, y, wh, h2, info);
            x += w/maxShowCount;
        }
    }

    private void updateNextText(){
        float w = viewWidth;
        float h = viewHeight;
        // Skipped until a positive size is known; layoutViews calls this again once it is.
        if (w <= 0 || h <= 0) return;

        float btnW = h*0.13f;
        // the trailing character is replaced by the "next" arrow image
        String nativeText = nextText+"1";
        SpannableString spanStr = new SpannableString(nativeText);
        Bitmap bt1 = BitmapFactory.decodeResource(getResources(), R.mipmap.next);
        Bitmap bt2 = BitmapSpan.scaleBitmap(bt1, (int)btnW, (int)btnW);
        // Only the last character is covered, so the arrow image, scaled to a btnW square,
        // replaces it.
        spanStr.setSpan(new BitmapSpan(context, bt2), nativeText.length()-1, nativeText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        nextBtn.setText(spanStr);
        nextBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnW*0.35f);

        // The frame is the measured text width plus the arrow plus 10 px, and x = w - tx keeps it
        // flush with the right edge, 1.5 button heights above the bottom.
        float tx = LxUtil.measureTextWidth(nextBtn)+btnW+10.0f;
        ViewFactory.setFrameWithMargins(w - tx, h - btnW - btnW*0.5f, tx, btnW, nextBtn);
        String tt = "updataNextTextFrame: "+tx+"  "+this.nextBtn.getText();
    }

    @Override
    public void onItemClick(BtnItem view) {
        if(null != listener){
            listener.onActionClick(this, 1, view.index);
        }
    }

    /**
     * The tile is added to contentLayout but gets no frame until the next layoutViews; duplicate
     * indexes are allowed.
     */
    public void addItem(int iconId, String title, String subtitle, boolean showClickFlag, int index){
        synchronized (this.items){
            BtnItem info = new BtnItem(this.context);
            info.setContent(iconId, title, subtitle, showClickFlag);
            info.index = index;
            if (showClickFlag) info.listener = this;
            this.contentLayout.addView(info);
            this.items.add(info);
        }
    }

    public void setItemTopText(int index, String topTxt){
        synchronized (this.items){
            for (BtnItem info: items){
                // Stops at the first tile with that index, so later duplicates are never updated.
                if (info.index == index){
                    info.title.setText(topTxt);
                    break;
                }
            }
        }
    }

    public void setItemBottomText(int index, String bottomTxt){
        synchronized (this.items){
            for (BtnItem info: items){
                if (info.index == index){
                    info.subtitle.setText(bottomTxt);
                    break;
                }
            }
        }
    }

    public void setHiTextShow(boolean b){
        this.hiText.setVisibility(b==true?VISIBLE:GONE);
    }

    public void setShowNextBtn(boolean show){
        nextBtn.setVisibility(show==true?VISIBLE:GONE);
    }

    public boolean getShowNextBtn(){
        return (nextBtn.getVisibility() == VISIBLE) ? true : false;
    }

    public TopTextFrame getTopTxtFrame(){
        return this.topFrame;
    }

    @Override
    public void onClick(View v) {
        if (v == nextBtn){
            if (null != this.listener){
                listener.onActionClick(this, 0, 0);
            }
        }
    }

    public void initView(@NonNull Context context){
        this.context = context.getApplicationContext();

        // Children are added as greeting, scroll view, then next button; a FrameLayout draws later
        // children above earlier ones.
        this.hiText = ViewFactory.createAlignedTextView(this.context, this, null, -1, -1, null);

        this.scrollView = new HorizontalScrollView(this.context);
        this.addView(this.scrollView);
        this.contentLayout = new FrameLayout(this.context);
        this.scrollView.addView(this.contentLayout);

        this.nextBtn = ViewFactory.createButton(this.context, this, null, -1, this);
        LxUtil.setTextColorStates(this.context, this.nextBtn, 0xffffffff, 0xffff0000);
        // Transparent background so only the text and the arrow are visible.
        this.nextBtn.setBackgroundColor(0x00000000);
    }

    public void setHiText(String userName){
        this.hiText .setText("Hi~"+userName);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Unlike the other views here, zero sizes are also rejected, and the stored size is left
        // unchanged.
        if (params.width <= 0 || params.height <= 0) return;

        viewWidth = (float)params.width;
        viewHeight = (float)params.height;
        this.layoutViews();
    }

    public void setMaxShowCount(int showCount){
        // Values below 1 become 1, keeping the w/maxShowCount divisions in layoutViews finite.
        maxShowCount = Math.max(showCount, 1);
    }

    public void setNextText(String nextText) {
        this.nextText = nextText;
        this.updateNextText();
    }

    /**
     * Not applied until the next setLayoutParams runs layoutViews.
     */
    public void setTopOfsty(float sty){
        this.topOffset = sty;
    }
}

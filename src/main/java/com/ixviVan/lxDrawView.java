/*
 * Overlay view that draws rectangles given in view-relative coordinates, scaled to its current
 * size, with one shared paint. drawRect replaces the stored list and requests a redraw, and onDraw
 * then maps each rectangle to pixels. clean suppresses all drawing until drawLine is called again.
 * setPaint changes the style used for every later draw. Pt is a small mutable 2D point whose
 * helpers return new points.
 */
package com.ixviVan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class lxDrawView extends View {
    private static final String TAG = "lxDrawView";

    private Context   Cntx    = null;
    private final Paint Red     = new Paint();              // 用于绘制图形的 Paint
    /**
     * Set only by clean and cleared only by drawLine; while true, onDraw returns before drawing
     * any rectangle.
     */
    private boolean     isClean = false;                    // 是否在清除, true:是, false:不是
    private final Pt    pt1     = new Pt();
    private final Pt    pt2     = new Pt();
    private final RectF mRectF  = new RectF();

    /**
     * Guarded by its own lock, so onDraw on the UI thread never iterates while drawRect is
     * replacing the contents.
     */
    private final List<lxRect> mRectList = new ArrayList<>();     // 需要绘制的矩形

    public lxDrawView(Context context) {
        super(context);
        Init(context);
    }

    public lxDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public lxDrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    private void Init(Context context) {
        Cntx = context;
        
        setPaint(Color.RED, 2f, Paint.Style.STROKE);
    }

    public synchronized void clean() {
        isClean = true;
        invalidate();
    }

    public synchronized void drawLine(Pt p1, Pt p2) {
        if((p1 == null) || (p2 == null)){
            return;
        }
        pt1.set(p1);
        pt2.set(p2);
        isClean = false;
        invalidate();
    }

    /**
     * Replaces rather than appends: a null or empty argument leaves the list empty, so the next
     * draw shows no rectangles.
     */
    public synchronized void drawRect(List<lxRect> rects) {
        synchronized (mRectList) {
            mRectList.clear();
            if (rects != null && rects.size() > 0)
                mRectList.addAll(rects);
        }

        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isClean) {
            return;
        }

        final float w = getWidth();
        final float h = getHeight();

        // 矩形坐标为相对值, 按视图尺寸缩放
        synchronized (mRectList) {
            for (lxRect rect : mRectList) {
                // Relative corners become pixels, e.g. x=0.25, y=0.5, w=0.5, h=0.25 in a 400x200
                // view gives left 100, top 100, right 300, bottom 150.
                mRectF.set(
                        rect.x * w,
                        rect.y * h,
                        (rect.x + rect.w) * w,
                        (rect.y + rect.h) * h);
                canvas.drawRect(mRectF, Red);
            }
        }
    }

    /**
     * Applies to the one Paint shared by all rectangles, so the change shows on the next redraw;
     * Init starts it as red, width 2, stroke.
     */
    public synchronized void setPaint(int color, float w, Paint.Style style) {
        Red.setColor(color);
        Red.setStrokeWidth(w);
        Red.setStyle(style);
    }

    /**
     * 点坐标
     */
    public static class Pt {
        public float x = 0.f;
        public float y = 0.f;

        public Pt() {
        }

        public Pt(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public Pt(Pt p) {
            if(p == null) {
                return;
            }
            this.x = p.x;
            this.y = p.y;
        }

        public void set(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public void set(Pt p) {
            if(p == null) {
                return;
            }
            this.x = p.x;
            this.y = p.y;
        }

        /**
         * A null argument counts as the origin, so the result is a copy of this point; sub and
         * abssub treat null the same way.
         */
        public Pt add(Pt pt) {
            return new Pt(
                    x + (pt == null ? 0 : pt.x),
                    y + (pt == null ? 0 : pt.y));
        }

        public Pt add(float x, float y) {
            return new Pt(
                    this.x + x,
                    this.y + y);
        }

        public Pt sub(Pt pt) {
            return new Pt(
                    x - (pt == null ? 0 : pt.x),
                    y - (pt == null ? 0 : pt.y));
        }

        public Pt sub(float x, float y) {
            return new Pt(
                    this.x - x,
                    this.y - y);
        }

        public Pt abssub(Pt pt) {
            return new Pt(
                    Math.abs(x - (pt == null ? 0 : pt.x)),
                    Math.abs(y - (pt == null ? 0 : pt.y)));
        }

        /**
         * A null argument measures from the origin, e.g. the point (3,4) gives 5.
         */
        public float distance(Pt pt) {
            return (float) Math.sqrt(Math.pow((pt == null ? 0 : pt.x) - x, 2) + Math.pow((pt == null ? 0 : pt.y) - y, 2));
        }

        public float distance(float x, float y) {
            return (float) Math.sqrt(Math.pow(x - this.x, 2) + Math.pow(y - this.y, 2));
        }

        @SuppressLint("DefaultLocale")
        @Override
        public String toString() {
            // Each coordinate is padded to width 5 with one decimal, e.g. 3.0 prints as "  3.0".
            return String.format(Locale.ENGLISH, "[%5.1f, %5.1f]", x, y);
        }
    }
}

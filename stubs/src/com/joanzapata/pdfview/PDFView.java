/*
 * Unlike the library's view, which scrolls through its pages with zoom, this one shows one page at
 * a time at the view's width. It has no zoom or scrolling, and the minimap and vertical-swipe
 * options do nothing.
 */
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.IOException;

import unnamed.OverlayDrawer;
import unnamed.PageLayout;
import unnamed.ProgressListener;

/**
 * Stand-in for the PDF view library (not served by any registry): shows one page of a PDF file
 * at a time, rendered with Android's PdfRenderer and fitted to the view; a horizontal fling turns
 * the page. Configured as ActPdf does it: v(file), then a (first page, from 1), g (page
 * listener), f (load listener), e (overlay), i (minimap), j (vertical swipe), b (swipe), c (load).
 */
public class PDFView extends View {
    private PdfRenderer renderer = null;
    private ParcelFileDescriptor descriptor = null;
    private Bitmap pageBitmap = null;
    private int page = 1;
    private boolean swipe = true;
    private ProgressListener pageListener = null;
    private OverlayDrawer overlay = null;
    private final GestureDetector gestures;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // A horizontal fling turns one page either way; there is no drag, scroll or pinch
                // gesture as the library's view has.
                if (swipe && Math.abs(vx) > Math.abs(vy)) showPage(page + (vx < 0 ? 1 : -1));
                return true;
            }
        });
    }

    public Configurator v(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;
        private int firstPage = 1;
        private ProgressListener onPage = null;
        private PageLayout onLoad = null;
        private OverlayDrawer onDraw = null;
        private boolean enableSwipe = true;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator a(int defaultPage) {
            firstPage = defaultPage;
            return this;
        }

        public Configurator g(ProgressListener listener) {
            onPage = listener;
            return this;
        }

        public Configurator f(PageLayout listener) {
            onLoad = listener;
            return this;
        }

        public Configurator e(OverlayDrawer drawer) {
            onDraw = drawer;
            return this;
        }

        /** Minimap: this view has none. */
        public Configurator i(boolean showMinimap) {
            return this;
        }

        /** Vertical swipe: pages turn horizontally here. */
        public Configurator j(boolean swipeVertical) {
            return this;
        }

        public Configurator b(boolean enable) {
            enableSwipe = enable;
            return this;
        }

        public void c() throws IOException {
            open(file, firstPage, onPage, onLoad, onDraw, enableSwipe);
        }
    }

    private void open(File file, int firstPage, ProgressListener onPage, PageLayout onLoad, OverlayDrawer onDraw,
                      boolean enableSwipe) throws IOException {
        close();
        descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        renderer = new PdfRenderer(descriptor);
        pageListener = onPage;
        overlay = onDraw;
        swipe = enableSwipe;
        if (onLoad != null) onLoad.onStateChanged(renderer.getPageCount());
        showPage(firstPage);
    }

    private void showPage(int number) {
        if (renderer == null || number < 1 || number > renderer.getPageCount()) return;
        page = number;
        PdfRenderer.Page p = renderer.openPage(number - 1);
        int width = Math.max(1, getWidth() > 0 ? getWidth() : p.getWidth());
        int height = Math.max(1, width * p.getHeight() / p.getWidth());
        pageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        pageBitmap.eraseColor(Color.WHITE);
        p.render(pageBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        p.close();
        if (pageListener != null) pageListener.updateProgress(page, renderer.getPageCount());
        invalidate();
    }

    private void close() {
        try {
            if (renderer != null) renderer.close();
            if (descriptor != null) descriptor.close();
        } catch (IOException ignored) {
        }
        renderer = null;
        descriptor = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageBitmap == null) return;
        Rect dst = new Rect(0, 0, getWidth(), Math.min(getHeight(), getWidth() * pageBitmap.getHeight() / pageBitmap.getWidth()));
        canvas.drawBitmap(pageBitmap, null, dst, null);
        if (overlay != null) overlay.drawOverlay(canvas, dst.width(), dst.height(), page);
    }

    @Override
    protected void onDetachedFromWindow() {
        close();
        super.onDetachedFromWindow();
    }
}

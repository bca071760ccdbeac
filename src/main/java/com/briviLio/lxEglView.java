/*
 * Drives a SurfaceView through a native rendering context: init creates it from a manifest
 * meta-data key, and every later call passes its handle lxCntx to native methods for frames,
 * transforms, filters, snapshots and recording. The surface callbacks hand the Surface to native
 * code and start or stop a RanderThread. While bAutoRander is true that thread requests renders at
 * mRanderFps and requestRender() does nothing; when it is false, each setter's requestRender()
 * call asks for the render. Touch input turns one-finger drags into pans, two-finger pinches into
 * scale steps, and short taps into single or double clicks reported through GestureCbk. fpsList is
 * shared by the frame setters and the render thread under its own lock.
 */
package com.briviLio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;

import com.briviLio.lxFilter.lxFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.FileHelper2;
import unnamed.Callbacks;
import unnamed.Logger;

@SuppressLint("ViewConstructor")
public class lxEglView extends SurfaceView implements SurfaceHolder.Callback {
    private final static String TAG = "lxEglView";
    /**
     * Context kept for the meta-data lookup, the gesture detector and the media-scanner broadcast.
     */
    private Context mCntx = null;
    /**
     * Native handle from ntvCreate, passed to every instance native call; destroy() sets it back
     * to 0.
     */
    private long lxCntx;

    /**
     * Message id for the delayed single-click report posted to mHandler.
     */
    private final static int MSG_SingleClick = 0x5555;
    /**
     * Clamp bounds used by setRanderFps, and the rate the render thread starts with.
     */
    private final static int lxFpsMax = 45, lxFpsMin = 20;
    /**
     * One timestamp in milliseconds per submitted frame; getCurFps drops entries older than one
     * second, so its size is the frames of the last second.
     */
    private final List<Long> fpsList = new ArrayList<>();

    public lxEglView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxEglView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxEglView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    static {
        // Must run before any native method in this class is called, including the static
        // getTimeUs/getTm.
        System.loadLibrary("lxEglView");
    }

    /**
     * setContentMode(ContentMode) maps these to 0, 1 and 2 in declaration order, matching the int
     * overload.
     */
    public enum ContentMode {
        ScaleToFill,    // 拉伸                              为0
        AspectFit,      // 等比例缩放,可能有黑边
        AspectFill;     // 等比例拉伸
    }

    /**
     * Touch ids are 1 for a single click and 2 for a double click; scale ids are 1 at pinch begin,
     * 2 during and 0 at the end.
     */
    public interface GestureCbk {
        void lxEglViewTouchEvenCbk(lxEglView mView, int mEvenId);

        void lxEglViewScaleChangeCbk(lxEglView mView, int mEvenId);
    }

    public GestureCbk mGestureCbk = null;

    /**
     * Receives the pinch focus in view pixels, once per pinch at its start.
     */
    public interface Callback {

        void onlxEglViewScaleCenterPoint(lxPt2f PtVecSl);
    }

    /**
     * onSnapshotCbk forwards its arguments in the same order, so Width/Height here receive what it
     * calls reqWidth/reqHeight, and reqWidth/reqHeight receive its dstWidth/dstHeight.
     */
    public interface SnapshotCbk {
        void onSnapshotCbk(int uuid, int Width, int Height, int reqWidth, int reqHeight, int state, int[] mBits, String spath);
    }

    public Callback mCbk = null;
    /**
     * Selects who triggers rendering: the render thread when true, requestRender() callers when
     * false.
     */
    public boolean bAutoRander = true;
    /**
     * Target render rate in frames per second, kept in 20..45; the render thread turns it into a
     * millisecond interval.
     */
    private long mRanderFps = lxFpsMin;
    private RanderThread mThread = null;
    /**
     * Set only by the five-argument snapshot and kept for all later snapshot results.
     */
    private SnapshotCbk mSnapshotCbk = null;

    /**
     * Non-null while a recording runs; createEncoder refuses to start a second one.
     */
    private Callbacks mHwEncoder = null;
    private boolean bVr3d = false;

    /**
     * Arithmetic is component-wise and returns new points, while set mutates in place; float
     * division by a zero component gives infinity or NaN rather than throwing.
     */
    public static class lxPt2f {
        public float x = 0.0f, y = 0.0f;

        public lxPt2f() {
        }

        public lxPt2f(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public lxPt2f add(lxPt2f mPt) {
            return new lxPt2f(x + mPt.x, y + mPt.y);
        }

        public lxPt2f sub(lxPt2f mPt) {
            return new lxPt2f(x - mPt.x, y - mPt.y);
        }

        public lxPt2f mul(lxPt2f mPt) {
            return new lxPt2f(x * mPt.x, y * mPt.y);
        }

        public lxPt2f div(lxPt2f mPt) {
            return new lxPt2f(x / mPt.x, y / mPt.y);
        }

        public lxPt2f add(float fx, float fy) {
            return new lxPt2f(x + fx, y + fy);
        }

        public lxPt2f sub(float fx, float fy) {
            return new lxPt2f(x - fx, y - fy);
        }

        public lxPt2f mul(float fx, float fy) {
            return new lxPt2f(x * fx, y * fy);
        }

        public lxPt2f div(float fx, float fy) {
            return new lxPt2f(x / fx, y / fy);
        }

        //中点
        public lxPt2f center() {
            // For a size this gives its midpoint, e.g. (1080, 1920) becomes (540, 960).
            return new lxPt2f(x / 2.0f, y / 2.0f);
        }

        public void set(float fx, float fy) {
            x = fx;
            y = fy;
        }

        public void set(lxPt2f wh) {
            this.x = wh.x;
            this.y = wh.y;
        }

    }

    /**
     * Mirrors the C struct tm and timezone fields filled by getTm; toString labels it utcTm
     * whether or not bUtc was true.
     */
    public static class lxTm {
        public int tm_sec = 0, tm_min = 0, tm_hour = 0, tm_mday = 0, tm_mon = 0, tm_year = 0, tm_wday = 0, tm_yday = 0, tm_isdst = 0;
        public long tm_gmtoff = 0;
        public int tz_minuteswest = 0, tz_dsttime = 0;

        @NonNull
        @Override
        public String toString() {
            return "utcTm{" +
                    "tm_sec=" + tm_sec +
                    ", tm_min=" + tm_min +
                    ", tm_hour=" + tm_hour +
                    ", tm_mday=" + tm_mday +
                    ", tm_mon=" + tm_mon +
                    ", tm_year=" + tm_year +
                    ", tm_wday=" + tm_wday +
                    ", tm_yday=" + tm_yday +
                    ", tm_isdst=" + tm_isdst +
                    ", tm_gmtoff=" + tm_gmtoff +
                    ", tz_minuteswest=" + tz_minuteswest +
                    ", tz_dsttime=" + tz_dsttime +
                    '}';
        }
    }

    public static native long getTimeUs();

    public static native lxEglView.lxTm getTm(boolean bUtc);


    /**
     * mSigKey comes from getInfo and is null when the meta-data entry is absent.
     */
    private native long ntvCreate(String mSigKey);

    private native void ntvDestroy(long mCntx);

    private native void ntvSurfaceCreated(long mCntx, Surface surface);

    private native void ntvSurfaceChanged(long mCntx, Surface surface, int mWidth, int mHeight);

    private native void ntvSurfaceDestroyed(long mCntx);

    private native void ntvRequestRender(long mCntx);

    private native int ntvSetBitmap(long mCntx, Bitmap mImage);

    private native int ntvSetColor(long mCntx, int mColor);

    private native void ntvSetContentMode(long mCntx, int mModeId);

    private native void ntvSetbFollowContentMode(long mCntx, boolean bFollow);

    private native void ntvSetLimtScale(long mCntx, float mMin, float mMax);

    private native void ntvSetScale(long mCntx, float mScale);

    private native void ntvSetScaleDx(long mCntx, float dScl, float mx, float my);

    private native boolean ntvBStMoveX(long mCntx);

    private native boolean ntvBStMoveY(long mCntx);

    private native void ntvSetStMove(long mCntx, float x, float y);

    private native void ntvSetStMoveDx(long mCntx, float dx, float dy);

    private native void ntvSetPtMove(long mCntx, float mSclVal, float x, float y);

    private native void ntvSetPtMoveDx(long mCntx, float dSclVal, float dx, float dy);

    private native void ntvSetRoll(long mCntx, float mRoll);

    private native void ntvSetRotate(long mCntx, float mRotate);

    private native void ntvSetRotateDx(long mCntx, float Droate);

    private native void ntvSetMirror(long mCntx, boolean bx, boolean by);

    private native void ntvTurnMirror(long mCntx, boolean bx, boolean by);

    private native void ntvSetSplitScreen(long mCntx, int rownum, int colnum);

    private native void ntvSnapshot(long mCntx, int reqBitWidth, int reqBitHeight, int mUuid, String FilePath); //私有api不要直接调用

    private native float ntvGetScale(long mCntx);

    private native lxPt2f ntvGetStMove(long mCntx);

    private native int ntvSetYuv420p(long mCntx, byte[] mData, int Width, int Height);

    private native int ntvSetYuv(long mCntx, byte[] mData, int Width, int Height, int format);

    private native int ntvStartRec(long mCntx, Surface surface, boolean bHaveAudio);

    private native int ntvStopRec(long mCntx);

    private native long ntvRecTms(long mCntx);

    /**
     * Takes the view's handle and the filter's own handle.
     */
    private native int ntvAddFilter(long mfilterCntx, long pfilterCntx);

    private native int ntvDelFilter(long mfilterCntx, long pfilterCntx);

    private native void ntvCleanFilter(long mCntx);

    private native void ntvAddRunnable(long mCntx, Runnable pRun);

    /**
     * Counts one submitted frame for getCurFps.
     */
    private void addFps() {
        synchronized (fpsList) {
            fpsList.add(System.currentTimeMillis());
        }
    }

    /**
     * Stops any current thread first, so at most one RanderThread is started from here; after
     * destroyCmdThread mThread is null and the check always passes.
     */
    private void createCmdThread() {
        destroyCmdThread();
        if (mThread == null) {
            mThread = new RanderThread();
            mThread.start();
        }
    }

    /**
     * Clearing IsRun ends the loop, and the interrupt makes sleep(1) throw so run() returns; the
     * method does not wait for the thread to finish.
     */
    private void destroyCmdThread() {
        if (mThread != null) {
            mThread.IsRun = false;
            mThread.interrupt();
            mThread = null;
        }
    }

    private int getHwEncoderCount() {
        // Reading the field once into a local keeps the null check and the read on the same object
        // even if stopRecord clears the field in between.
        Callbacks hw = mHwEncoder;
        return hw != null ? hw.count : 0;
    }

    /**
     * Removes timestamps more than 1000 ms old and returns the rest, e.g. entries at now-1500,
     * now-800 and now-100 leave 2; the render thread calls it each tick so the list stays short.
     */
    public int getCurFps() {
        synchronized (fpsList) {
            long now = System.currentTimeMillis();
            final Iterator<Long> it = fpsList.iterator();
            while (it.hasNext()) {
                long tms = it.next();
                if (now - tms > 1000) {
                    it.remove();
                }
            }
            return fpsList.size();
        }
    }

    /**
     * Returns null when the application has no meta-data bundle, the key is absent, or the package
     * lookup fails.
     */
    public static String getInfo(Context context, String key) {
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return applicationInfo.metaData == null ? null : applicationInfo.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The native context must exist before setLimtScale uses lxCntx; field initializers have
     * already run, so the limits pushed here are 1 and 50.
     */
    private void init(@NonNull Context context) {
        mCntx = context;
        lxCntx = ntvCreate(getInfo(mCntx, "LXLIB_SIGKEY"));
        getHolder().addCallback(this);
        setLimtScale(mSclMin, mSclMax);
        scaleGestureDetector = new ScaleGestureDetector(mCntx, new MyScaleGestureDetector());
    }

    /**
     * Takes height before width; e.g. a 1920x1080 source with dst_h 540 and dst_w 960 is scaled by
     * 0.5 on both axes with bilinear filtering.
     */
    private Bitmap imageScale(Bitmap bitmap, int dst_h, int dst_w) {
        int src_w = bitmap.getWidth();
        int src_h = bitmap.getHeight();
        float scale_w = ((float) dst_w) / src_w;
        float scale_h = ((float) dst_h) / src_h;
        Matrix matrix = new Matrix();
        matrix.postScale(scale_w, scale_h);
        return Bitmap.createBitmap(bitmap, 0, 0, src_w, src_h, matrix, true);
    }

    /**
     * The listener always gets the raw result first; only uuid 0 with pixels, a positive size and
     * a non-empty path goes on to be written as a JPEG.
     */
    private void onSnapshotCbk(int uuid, int reqWidth, int reqHeight, int dstWidth, int dstHeight, int state, int[] mBits, String spath) {
        if (mSnapshotCbk != null) {
            mSnapshotCbk.onSnapshotCbk(uuid, reqWidth, reqHeight, dstWidth, dstHeight, state, mBits, spath);
        }

        if (mBits == null || reqWidth <= 0 || reqHeight <= 0 || spath == null || uuid != 0 || TextUtils.isEmpty(spath))
            return;
        Bitmap originalBitmap = Bitmap.createBitmap(reqWidth, reqHeight, Bitmap.Config.ARGB_8888);
        // mBits must hold at least reqWidth*reqHeight values, or copyPixelsFromBuffer throws.
        originalBitmap.copyPixelsFromBuffer(IntBuffer.wrap(mBits));

        // A zero target side falls back to the requested one, e.g. request 1920x1080 with target
        // 960x0 is resized to 960x1080.
        if (dstWidth != 0 || dstHeight != 0) {
            originalBitmap = imageScale(originalBitmap, dstHeight == 0 ? reqHeight : dstHeight, dstWidth == 0 ? reqWidth : dstWidth);
        }

        onSaveBitmap(originalBitmap, spath);
        // Paths ending in .pic are still saved but skip the gallery step; only versions below
        // Android 10 send the media-scanner broadcast.
        if (TextUtils.isEmpty(spath) || spath.endsWith(".pic")) {
            return;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String message = "抓拍: " + reqWidth + "x" + reqHeight + " path:[>=29 " + FileHelper2.getMediaPath(mCntx, new File(spath)) + "] " + spath;
        } else {
            try {
                mCntx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + spath)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ignores null input and directory paths, replaces an existing file, and always writes JPEG at
     * quality 100 whatever the extension; write errors are printed, not thrown.
     */
    public static void onSaveBitmap(Bitmap mBitmap, String spath) {
        File savefiles;
        if (mBitmap == null || spath == null)
            return;
        savefiles = new File(spath);
        if (savefiles.isDirectory())
            return;
        if (savefiles.exists())
            savefiles.delete();
        try (FileOutputStream ostream = new FileOutputStream(savefiles)) {
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);//保存为jpg
            ostream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

    private void lgOnDoubleClick() {
        if (mGestureCbk != null) {
            mGestureCbk.lxEglViewTouchEvenCbk(this, 2);
        }
    }

    /**
     * Sends the mode's int code and renders, like the int overload below.
     */
    public void setContentMode(@NonNull ContentMode mContentMode) {
        int mflg = 0;
        switch (mContentMode) {
            case AspectFill:
                mflg = 2;
                break;
            case AspectFit:
                mflg = 1;
                break;
            case ScaleToFill:
            default:
                mflg = 0;
                break;
        }
        ntvSetContentMode(lxCntx, mflg);
        requestRender();
    }

    public void setContentMode(int mflg) {
        ntvSetContentMode(lxCntx, mflg);
        requestRender();
    }

    public void setbFollowContentMode(boolean bFollow) {
        ntvSetbFollowContentMode(lxCntx, bFollow);
    }

    /**
     * Changes only the native limits; mSclMin and mSclMax, which onSetScale clamps against, keep
     * their values.
     */
    public void setLimtScale(float mMin, float mMax) {
        ntvSetLimtScale(lxCntx, mMin, mMax);
    }

    public void setScale(float scale) {
        ntvSetScale(lxCntx, scale);
    }

    public void setScaleDx(float dScl, float mx, float my) {
        ntvSetScaleDx(lxCntx, dScl, mx, my);
    }

    /**
     * At scale 1 or more the step grows with the current scale, e.g. scale 2 and dscl 0.1 give
     * 2.2; near the top, scale 49.9 and dscl 0.1 would reach 54.89, so dscl is cut to 0.1 to land
     * on 50. mPtVecSl is the focus as a fraction of the window.
     */
    public boolean onSetScale(float dscl, lxPt2f mPtVecSl) {
        float mScale = getScale();
        if (mScale >= 1.0f)
            dscl *= mScale;
        float newScale = mScale + dscl;

        // keep the resulting scale inside [mSclMin, mSclMax]
        if (newScale <= mSclMin)
            dscl = mSclMin - mScale;
        else if (newScale >= mSclMax)
            dscl = mSclMax - mScale;
        setScaleDx(dscl, mPtVecSl.x, mPtVecSl.y);
        requestRender();
        return true;
    }

    /**
     * Applies the scale step first, then reports mId to the gesture listener; the result is always
     * true.
     */
    public boolean onSetScale(float dscl, lxPt2f mPtVecSl, int mId) {
        boolean result = onSetScale(dscl, mPtVecSl);
        if (mGestureCbk != null) {
            mGestureCbk.lxEglViewScaleChangeCbk(this, mId);
        }
        return result;
    }

    public float getScale() {
        return ntvGetScale(lxCntx);
    }

    public lxPt2f getStMove() {
        return ntvGetStMove(lxCntx);
    }

    public void setStMove(float x, float y) {
        ntvSetStMove(lxCntx, x, y);
    }

    public void setStMoveDx(float dx, float dy) {
        ntvSetStMoveDx(lxCntx, dx, dy);
    }

    public void setPtMove(float mSclVal, float x, float y) {
        ntvSetPtMove(lxCntx, mSclVal, x, y);
    }

    public void setPtMoveDx(float dSclVal, float dx, float dy) {
        ntvSetPtMoveDx(lxCntx, dSclVal, dx, dy);
    }

    public void setRoll(float mRoll) {
        ntvSetRoll(lxCntx, mRoll);
    }

    public void setRotate(float mRotate) {
        ntvSetRotate(lxCntx, mRotate);
    }

    public void setRotateDx(float Droate) {
        ntvSetRotateDx(lxCntx, Droate);
    }

    public void setMirror(boolean bx, boolean by) {
        ntvSetMirror(lxCntx, bx, by);
    }

    /**
     * Unlike setMirror, this also requests a render.
     */
    public void turnMirror(boolean bx, boolean by) {
        ntvTurnMirror(lxCntx, bx, by);
        requestRender();
    }

    public void setSplitScreen(int rows, int cols) {
        ntvSetSplitScreen(lxCntx, rows, cols);
        requestRender();
    }

    /**
     * The following requestRender gives manual-render mode a render pass as well.
     */
    public void snapshot(int reqBitWidth, int reqBitHeight, int mUuid, String FilePath) {
        ntvSnapshot(lxCntx, reqBitWidth, reqBitHeight, mUuid, FilePath);
        requestRender();
    }

    /**
     * The callback stays registered for later snapshots taken through the four-argument overload
     * too.
     */
    public void snapshot(int reqBitWidth, int reqBitHeight, int mUuid, String FilePath, SnapshotCbk mCbk) {
        mSnapshotCbk = mCbk;
        ntvSnapshot(lxCntx, reqBitWidth, reqBitHeight, mUuid, FilePath);
        requestRender();
    }

    /**
     * Only releases the native context; the render thread and any recording are not stopped here,
     * and later native calls receive 0.
     */
    public void destroy() {
        ntvDestroy(lxCntx);
        lxCntx = 0;
    }

    public void trunVr3d() {
        setVr3d(!bVr3d);
    }

    public boolean getVr3d() {
        return bVr3d;
    }

    /**
     * VR on sets content mode 1 with a 2x1 split, off sets mode 0 with 1x1, replacing any content
     * mode set earlier.
     */
    public void setVr3d(boolean mVr3d) {
        bVr3d = mVr3d;
        ntvSetContentMode(lxCntx, bVr3d ? 1 : 0);
        setSplitScreen(bVr3d ? 2 : 1, 1);
    }

    public long getRecTimeMs() {
        return ntvRecTms(lxCntx);
    }

    /**
     * 0 when no encoder exists; otherwise the encoder's own state value.
     */
    public int getRecState() {
        return mHwEncoder == null ? 0 : mHwEncoder.getState();
    }

    /**
     * Passes no codec type or save path and routes encoded frames to mFrameListener.
     */
    public int startLRecord(int videoWidth, int videoHeight, boolean bHaveAudio, Callbacks.FrameListener mFrameListener, Callbacks.StateListener mStateListener) {
        return createEncoder(videoWidth, videoHeight, null, null, bHaveAudio, mFrameListener, mStateListener);
    }

    /**
     * Passes the codec type and save path and no frame listener.
     */
    public int startARecord(int videoWidth, int videoHeight, String codecMime, String savePath, boolean bHaveAudio, Callbacks.StateListener mStateListener) {
        return createEncoder(videoWidth, videoHeight, codecMime, savePath, bHaveAudio, null, mStateListener);
    }

    public void stopRecord() {
        // Locks the same monitor as the synchronized set methods, so stopping never interleaves
        // with a frame submission; the encoder is stopped before the native recording.
        synchronized (this) {
            if (mHwEncoder == null)
                return;
            mHwEncoder.stop();
            mHwEncoder = null;
            ntvStopRec(lxCntx);
        }
    }

    /**
     * Every set overload is synchronized on the view and counts one frame for getCurFps.
     */
    public synchronized int set(int mColor) {
        addFps();
        return ntvSetColor(lxCntx, mColor);
    }

    public synchronized int set(Bitmap mImage) {
        addFps();
        return ntvSetBitmap(lxCntx, mImage);
    }

    /**
     * Dep is forwarded as the native format code.
     */
    public synchronized int set(byte[] mData, int Width, int Height, int Dep) {
        addFps();
        return ntvSetYuv(lxCntx, mData, Width, Height, Dep);
    }

    public synchronized int set(byte[] mData, int Width, int Height) {
        addFps();
        return ntvSetYuv420p(lxCntx, mData, Width, Height);
    }

    public void requestRender() {
        if (!bAutoRander)
            ntvRequestRender(lxCntx);
    }

    public int addFilter(lxFilter mFilter) {
        return ntvAddFilter(lxCntx, mFilter.lxCntx);
    }

    public int delFilter(lxFilter mFilter) {
        return ntvDelFilter(lxCntx, mFilter.lxCntx);
    }

    /**
     * The Runnable reads lxCntx when it runs, not when it is queued.
     */
    public void cleanFilter() {
        addRunnable(new Runnable() {
            @Override
            public void run() {
                ntvCleanFilter(lxCntx);
            }
        });
    }

    /**
     * Returns -1 if already recording, -2 if the encoder cannot be built, the native negative code
     * after stopping the encoder if recording fails to start, else 0. Listeners are set before
     * ntvStartRec so they are present from the start.
     */
    public int createEncoder(int videoWidth, int videoHeight, String codecMime, String savePath, boolean bHaveAudio, Callbacks.FrameListener mFrameListener, Callbacks.StateListener mStateListener) {
        if (mHwEncoder != null)
            return -1;
        try {
            mHwEncoder = new Callbacks(videoWidth, videoHeight, codecMime, savePath);
        } catch (Exception e) {
            e.printStackTrace();
            mHwEncoder = null;
            return -2;
        }
        mHwEncoder.stateListener = mStateListener;
        mHwEncoder.frameListener = mFrameListener;
        int recResult = ntvStartRec(lxCntx, mHwEncoder.getSurface(), bHaveAudio);
        if (recResult < 0) {
            mHwEncoder.stop();
            mHwEncoder = null;
            return recResult;
        }
        return 0;
    }

    public void setRanderFps(int mRanderFps) {
        // The parameter shadows the field: e.g. 60 becomes 45, 10 becomes 20, 30 stays 30.
        mRanderFps = mRanderFps < lxFpsMin ? lxFpsMin : (mRanderFps > lxFpsMax ? lxFpsMax : mRanderFps);
        this.mRanderFps = mRanderFps;
    }

    public void addRunnable(Runnable pRun) {
        ntvAddRunnable(lxCntx, pRun);
    }

    /**
     * The native surface is set up before the render thread starts, so the thread's requests find
     * a surface.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        ntvSurfaceCreated(lxCntx, holder.getSurface());
        createCmdThread();

    }

    /**
     * View size from the last surfaceChanged, used to turn the pinch focus into fractions; it is
     * (0, 0) until then.
     */
    private final lxPt2f WinSize = new lxPt2f();
    /**
     * Clamp bounds for onSetScale, also pushed to native in init.
     */
    private float mSclMin = 1.0f;
    private float mSclMax = 50.0f;

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        WinSize.set(width, height);
        ntvSurfaceChanged(lxCntx, holder.getSurface(), width, height);
        requestRender();
        Logger.log(TAG, "surfaceChanged: %d  %d", width, height);
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The render thread is told to stop before the native surface is released.
        destroyCmdThread();
        ntvSurfaceDestroyed(lxCntx);
    }

    // <--------------------------- 触摸操作反馈 Start ---------------------------->
    public class MyScaleGestureDetector implements ScaleGestureDetector.OnScaleGestureListener {
        public final lxPt2f mVSlpt = new lxPt2f();
        public float OldDp = 0.0f;

        private MyScaleGestureDetector() {
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            OldDp = detector.getCurrentSpan();//两点间距离dp
            // E.g. a focus at (540, 960) in a 1080x1920 view gives (0.5, 0.5).
            mVSlpt.set(detector.getFocusX() / WinSize.x, detector.getFocusY() / WinSize.y);
            if (mCbk != null) {
                mCbk.onlxEglViewScaleCenterPoint(new lxPt2f(detector.getFocusX(), detector.getFocusY()));
            }

            // A zero step leaves the scale unchanged and only reports scale event 1.
            onSetScale(0, mVSlpt, 1);
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            final float dpNew = detector.getCurrentSpan();
            // Each 300 px of span change is one raw scale step, e.g. a span going from 400 to 460
            // gives 0.2 before onSetScale weights it by the current scale.
            final float mvScale = (dpNew - OldDp) / 300.0f;
            OldDp = dpNew;
            onSetScale(mvScale, mVSlpt, 2);
            // The delta comes from OldDp, which is tracked here, so the return value does not
            // change the step size.
            return false;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            onSetScale(0, mVSlpt, 0);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SingleClick) {
                mHandler.removeMessages(MSG_SingleClick);
                if (mGestureCbk != null) {
                    mGestureCbk.lxEglViewTouchEvenCbk(lxEglView.this, 1);
                }
            }
        }
    };

    private ScaleGestureDetector scaleGestureDetector;
    /**
     * ClickOldTms is the time of the last ACTION_DOWN; isPointer marks a second finger down;
     * OldpointerCount becomes 2 once a pinch event is fed and stays until the next DOWN;
     * mMoveCount counts move events since DOWN.
     */
    private long ClickOldTms = 0;
    private int isPointer = 0, OldpointerCount = 0, mMoveCount = 0, mClickCount = 0;
    private final lxPt2f oldPt = new lxPt2f(), newPt = new lxPt2f(), dtPt = new lxPt2f();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        newPt.set(event.getX(), event.getY());
        // getAction() is compared unmasked, so the pointer cases match the legacy constants for
        // the second pointer.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: //1点按下
                oldPt.set(newPt);
                isPointer = OldpointerCount = mMoveCount = 0;
                final long tmms = System.currentTimeMillis();
                // A DOWN within 300 ms of the previous DOWN keeps the tap count, so the next UP
                // can make it a double click.
                if (tmms - ClickOldTms >= 300) {
                    mClickCount = 0;
                }
                ClickOldTms = tmms;
                break;
            case MotionEvent.ACTION_UP:  //1点抬起
            case MotionEvent.ACTION_CANCEL:
                // A cancel is treated like an up; a touch that pinched or moved more than 10
                // events is not a click. The first tap posts a single click 300 ms later, and the
                // second cancels it and reports a double click.
                if (OldpointerCount == 0 && mMoveCount <= 10) {
                    if (++mClickCount >= 2) {
                        mHandler.removeMessages(MSG_SingleClick);
                        mClickCount = 0;
                        lgOnDoubleClick();
                    } else {
                        mHandler.sendEmptyMessageDelayed(MSG_SingleClick, 300);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE://1点移动
                // No pan once a pinch happened in this touch, even after one finger lifts.
                if (OldpointerCount != 0)
                    break;
                mMoveCount++;
                // The pan step is a quarter of the pixel delta, then divided by 100, e.g. a 40 px
                // move gives 0.1.
                dtPt.set((newPt.x - oldPt.x) * 0.25f, (newPt.y - oldPt.y) * 0.25f);
                oldPt.set(newPt);
                setStMoveDx(dtPt.x / 100.0f, dtPt.y / 100.0f);
                requestRender();
                break;
            case MotionEvent.ACTION_POINTER_2_UP:
            case MotionEvent.ACTION_POINTER_UP:  //多点抬起
                isPointer = 0;
                // Still fed to the detector so it sees the pinch end.
                scaleGestureDetector.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_POINTER_2_DOWN:   //多点按下
                isPointer = 1;
                break;
        }
        // The detector only receives events while exactly two pointers are down.
        if (isPointer == 1 && pointerCount == 2) {
            OldpointerCount = 2;
            scaleGestureDetector.onTouchEvent(event);
        }
        // Returning true keeps the rest of the touch stream coming to this view.
        return true;
    }

    // <--------------------------- 触摸操作反馈 End ---------------------------->
    public class RanderThread extends Thread {
        /**
         * IsRun is cleared by destroyCmdThread to end the loop.
         */
        public boolean IsRun = true;
        private long mRanderTms = 0;

        private RanderThread() {
        }

        @Override
        public void run() {
            // Every new thread resets the rate to 20, replacing an earlier setRanderFps value.
            setRanderFps(lxFpsMin);
            while (IsRun) {
                try {
                    sleep(1);
                } catch (Exception e) {
                    return;
                }
                final long tms = System.currentTimeMillis();
                // Integer milliseconds between renders, e.g. 20 fps gives 50 and 45 fps gives 22;
                // the strict comparison below means a render fires only after more than that many
                // milliseconds.
                final long dTms = 1000 / mRanderFps;
                if (tms - mRanderTms > dTms) {
                    mRanderTms = tms;
                    // Called for its pruning of fpsList; the count is discarded.
                    getCurFps();
                    if (bAutoRander)
                        ntvRequestRender(lxCntx);
                }
            }
        }
    }
}

/*
 * Lets the user draw a flight path with a finger and then replays it with a drone icon. Touch
 * events build a smoothed Path for display and, in PathPoints, a list of points spaced roughly
 * MIN_MOVE apart. On lift, a DrawThread steps the icon through those points every 65 ms, reports
 * each step's vector to pointMovedListener and asks the UI thread to redraw through DrawHandler.
 * After the last point it posts a reset that clears the drawing. A new touch down stops and joins
 * any running thread before starting over and drops pending resets, so they cannot wipe the new
 * path.
 */
package com.almeDor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xdrone.app.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class lxPathView extends View {
    private static final String TAG = "TAG";
    private Point droneCenter;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Bitmap droneBitmap = null;
    public OnPointMovedListener pointMovedListener = null;
    public OnTouchActionListener touchActionListener = null;
    /**
     * Shared between the UI thread, which fills it from touches, and DrawThread, which reads it
     * and advances its index.
     */
    private final PathPoints pathPoints = new PathPoints();
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Bitmap scratchBitmap = null;
    /**
     * Set by reset() so that the next onDraw draws nothing.
     */
    private boolean skipDraw = false;
    private PointF lastPoint = new PointF();
    public static final float MIN_MOVE = 20f; //触摸事件中认为可能添加点的最小移动距离
    private boolean drawing = false; //是否正在绘制航迹点，响应触摸事件
    private DrawThread thread = null;
    /**
     * Created during construction, so its messages run on the looper of the thread that constructs
     * this view.
     */
    private final DrawHandler handler = new DrawHandler(this);

    public lxPathView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public lxPathView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public lxPathView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        paint.setAntiAlias(true);

        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(15f);
        strokePaint.setColor(0xFFFFFFFF);

        dotPaint.setColor(0xFFFF0000);
        dotPaint.setStrokeJoin(Paint.Join.ROUND);
        dotPaint.setStrokeCap(Paint.Cap.ROUND);
        dotPaint.setStrokeWidth(50f);

        Bitmap temp = BitmapFactory.decodeResource(this.getResources(), R.mipmap.drone_icon);
        // Scales the icon to 90 px wide whatever its source width; a 180 px image gets ratio 0.5.
        droneBitmap = scaleBitmap(temp, 3*30f/temp.getWidth() );
        droneCenter = new Point(droneBitmap.getWidth()/2,droneBitmap.getHeight()/2);
        String s = "mDroneImg: "+droneBitmap.getWidth()+" x "+droneBitmap.getHeight();
    }

    /** 图片缩放，ratio为缩放系数 */
    private Bitmap scaleBitmap(Bitmap origin, float ratio) {
        // A null bitmap or a ratio of zero is returned unchanged.
        if (origin == null || ratio==0) {
            return origin;
        }
        int h = origin.getHeight();
        int w = origin.getWidth();
        String msg = "scaleBitmap: "+h+"x"+w+" "+ratio+"  "+60/origin.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, w, h, matrix, false);
        // The source is recycled only when a new bitmap was produced, so the bitmap returned is
        // never recycled here.
        if (newBM != origin && !origin.isRecycled()) {
            origin.recycle();
        }
        return newBM;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        float width = params.width;
        float height = params.height;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // reset()后跳过一次绘制
        if (skipDraw) {
            skipDraw = false;
            return;
        }
        canvas.drawPath(path,strokePaint);
        if (pathPoints.droneVisible){
            // The icon is centered on dronePos by offsetting it by half its scaled size.
            canvas.drawBitmap(droneBitmap,pathPoints.dronePos.x-droneCenter.x,pathPoints.dronePos.y-droneCenter.y,paint);
        }
    }

    /** 通过触摸操作绘制路径 */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float curX = event.getX();
        float curY = event.getY();
        float dx = 0f, dy = 0f;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops any replay in progress before a new path starts, blocking until that
                // thread has ended.
                setThread(false);
                lastPoint.set(curX, curY);
                path.reset();
                path.moveTo(lastPoint.x, lastPoint.y);
                pathPoints.clear();
                pathPoints.addPoint(curX,curY);
                invalidate();
                drawing = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!drawing) break;
                dx = Math.abs(curX-lastPoint.x);
                dy = Math.abs(curY-lastPoint.y);
                // Only a move of at least MIN_MOVE on either axis adds a point, which limits how
                // dense the recorded points get.
                if (dx >= MIN_MOVE || dy >= MIN_MOVE) {
                    // Uses the previous touch as the control point and the midpoint to the new
                    // touch as the end point, which smooths the displayed curve between samples.
                    path.quadTo(lastPoint.x,lastPoint.y, (curX + lastPoint.x)/2, (curY + lastPoint.y)/2);
                    lastPoint.set(curX,curY);
                    pathPoints.addPoint(curX,curY);
                    invalidate();
                }

                break;
            case MotionEvent.ACTION_UP:
                if (!drawing) break;
                drawing = false;
                path.lineTo(curX, curY);
                // The lift position is always recorded, even when it is closer than MIN_MOVE to
                // the previous point.
                pathPoints.addPoint(curX,curY);

                if (pathPoints.size()>0){
                    // Puts the drone on the first point before replay starts; the thread then
                    // begins at index 0, which counts as no movement.
                    pathPoints.dronePos.set(pathPoints.getPoint(0).x, pathPoints.getPoint(0).y);
                }
                invalidate();
                pathPoints.droneVisible = true;

                setThread(true);
                break;
        }
        // Notified for every event after it is handled, including moves ignored while not drawing;
        // returning true keeps the whole gesture coming to this view.
        if (touchActionListener!=null){
            touchActionListener.onTouchAction(this,event.getAction());
        }
        return true;
    }

    private void setThread(boolean createNew) {
        if(thread!=null){
            // The flag ends the loop and the interrupt cuts short its 65 ms sleep, so join returns
            // promptly.
            thread.stopped = true;
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // A replay that finished on its own may already have queued a reset; removing it keeps
            // that reset from clearing the path about to be drawn.
            handler.removeMessages(DrawHandler.MSG_RESET);
            thread = null;
        }
        if(createNew){
            // Each replay uses a fresh thread, since a Thread cannot be started twice.
            thread = new DrawThread();
            thread.start();
        }
    }

    /**
     * Also called through DrawHandler when a replay ends; clearing pathPoints hides the drone and
     * rewinds its index.
     */
    public void reset() {
        drawing = false;
        skipDraw = true;
        path.reset();
        pathPoints.clear();
        // 这里必须更新view,否则绘制不会生效
        invalidate();
    }

    public void setStroke(float width,int color){
        strokePaint.setStrokeWidth(width);
        strokePaint.setColor(color);
    }

    public List<PointF> getPointList(){
        // Returns the internal list itself, not a copy, so it is emptied by the next touch down or
        // reset.
        return pathPoints.getPoints(pathPoints);
    }

    public static class DrawHandler extends Handler{
        private static final int MSG_INVALIDATE = 1;
        private static final int MSG_RESET = 2;
        private static final String TAG_LONG = "TAGLONG";
        private WeakReference<lxPathView> viewRef = null;
        /**
         * Packs the long into a Bundle under TAG_LONG, alongside what and obj.
         */
        public void send(int what,Object obj, long longData){
            Message msg = new Message();
            msg.what = what;
            msg.obj = obj;
            Bundle bundle = new Bundle();
            bundle.putLong(TAG_LONG,longData);
            msg.setData(bundle);
            sendMessage(msg);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = (msg==null?null:msg.getData());
            long longData = (data==null?0:data.getLong(TAG_LONG));

            // The view is held weakly, so queued messages do not keep a discarded view alive; once
            // it is gone, messages are dropped.
            lxPathView lxPathView = viewRef.get();
            if (msg!=null && lxPathView!=null){
                switch (msg.what){
                    case MSG_INVALIDATE:
                        lxPathView.invalidate();
                        break;
                    case MSG_RESET:
                        lxPathView.reset();
                }
            }
        }

        private DrawHandler(lxPathView lxPathView){
            this.viewRef = new WeakReference<>(lxPathView);
        }
    }

    public class DrawThread extends Thread{
        public boolean stopped = false;
        private long delay = 1;
        private long startTime = 0, endTime = 0;
        private static final long TIME_LIMIT = 1200;
        private static final double MIN_DELTA = 1e-3;
        private double totalDistance = 0f, lastDistance = 0f;
        private long lastTimeMillis;

        /**
         * Returns true when the sleep was interrupted, which run() treats as a request to end at
         * once, without posting a reset.
         */
        private boolean sleepInterrupted(long millis){
            try {
                Thread.sleep(millis);
            }catch (InterruptedException e){
                return true;
            }
            return false;
        }

        private double segmentLength(PathPoints points){
            if (points.index<0 || points.index>=points.size()){
                return 0f;
            }
            // Runs after dronePos has moved to the new point and before currentPoint advances. The
            // delta is therefore the new point minus the previous one, with y flipped so that up
            // is positive. For example, previous (100,200) and new (120,180) give (20,20) and a
            // length of about 28.3.
            PointF delta = new PointF(points.dronePos.x-points.currentPoint.x,points.currentPoint.y-points.dronePos.y);
            // The listener runs on this drawing thread, not on the UI thread.
            if (pointMovedListener!=null){
                pointMovedListener.onPointMoved(lxPathView.this,delta);
            }
            return Math.sqrt(Math.pow(delta.x,2)+Math.pow(delta.y,2));
        }

        @Override
        public void run() {
            // Each pass waits 65 ms and then moves one point, so replaying a 20-point path takes a
            // little over 1.3 s.
            while (!stopped) {
                if (sleepInterrupted(65)) return;
                long millis = System.currentTimeMillis();
                // Steps while the drone is shown and points remain; reaching the end, or a clear
                // from the UI thread, takes the else branch.
                if (pathPoints.droneVisible && pathPoints.index>=0 && pathPoints.index<pathPoints.size()){
                    PointF temp = pathPoints.getPoint(pathPoints.index);
                    pathPoints.dronePos.set(temp.x,temp.y);
                    if (pathPoints.index==0){ //第一个点无需计算位移
                        delay = 1;
                    }else if (pathPoints.index>0){
                        lastDistance = segmentLength(pathPoints);
                        totalDistance += lastDistance;
                        delay = 65;
                    }
                    pathPoints.index++;
                    pathPoints.currentPoint = temp;
                    handler.sendEmptyMessage(DrawHandler.MSG_INVALIDATE);
                }else{
                    // Ends the loop, has the UI thread clear the view, and sends a zero vector to
                    // the listener as the final report.
                    stopped = true;
                    handler.sendEmptyMessage(DrawHandler.MSG_RESET);
                    if (pointMovedListener!=null){
                        pointMovedListener.onPointMoved(lxPathView.this,new PointF(0f,0f));
                    }
                }
            }
        }
    }
    /**
     * Holds the recorded points plus the replay cursor: index is the next point DrawThread moves
     * to, currentPoint is the last one reached and dronePos is where the icon is drawn.
     */
    public class PathPoints {
        public boolean droneVisible = false;
        private final List<PointF> points = new ArrayList<>();
        private double length = 0f;
        public int index = 0;
        public PointF currentPoint = null;
        public PointF dronePos = new PointF();

        public static List getPoints(PathPoints obj){
            return obj.points;
        }
        public void addPoint(float x, float y){
            // getPoint returns null while the list is empty, so the first point is added without
            // filling.
            PointF next = new PointF(x,y), last = getPoint(points.size()-1);
            if (last!=null){
                double dist = Math.sqrt(Math.pow(next.x-last.x,2)+Math.pow(next.y-last.y,2));
                length += dist;
                // Gaps longer than 2*MIN_MOVE+2 (42 px) are filled with evenly spaced points. For
                // example, from (0,0) to (100,0) the count is 5 and dx is 20, so (20,0), (40,0),
                // (60,0) and (80,0) are added before (100,0).
                if (dist>MIN_MOVE*2+2){
                    int count = (int) (dist/MIN_MOVE);
                    float dx = (next.x-last.x)/count, dy = (next.y-last.y)/count;
                    PointF itr = new PointF(last.x+dx,last.y+dy);
                    for (int i=1;i<count;i++){
                        points.add(new PointF(itr.x,itr.y));
                        itr.set(itr.x + dx,itr.y + dy);
                    }
                    String.format(Locale.ENGLISH,"count:    %6.2f  %3d/%-3d",dist,count,pathPoints.size());
                }
            }
            points.add(next);
        }
        public PointF getPoint(int index){
            return (index<0||index>=points.size())?null:points.get(index);
        }
        /**
         * Leaves currentPoint and dronePos as they are; the drone is hidden through droneVisible
         * instead.
         */
        public void clear(){
            length = 0f;
            droneVisible = false;
            index = 0;
            points.clear();
        }
        public int size(){
            return points.size();
        }
    }

    public interface OnPointMovedListener{
        /** offset：表示执行当前轨迹所需的直线飞行向量
         * x：dx；y：-dy */
        public void onPointMoved(lxPathView lxPathView, PointF offset);
    }

    public interface OnTouchActionListener{
        public void onTouchAction(lxPathView lxPathView, int action);
    }
}

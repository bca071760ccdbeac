/*
 * Wraps a native player library behind a long handle that is obtained at construction from the
 * app's LXLIB_SIGKEY meta-data. Public control and query methods forward that handle to matching
 * native methods, and lgAvRelease ends its use by freeing it and zeroing it. Stream frames, tail
 * buffers and state codes are posted as Messages to a MyHandler bound to the constructing thread's
 * Looper, which calls the registered AVPlayerInterface there. Consecutive JPEG or YUV messages
 * with the same frame counter are filtered, and each new JPEG frame removes JPEG frames not yet
 * delivered.
 */
package com.briviLio;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.nio.IntBuffer;

import unnamed.LxUtil;

public class lxAVPlayer {
    private static final String TAG = "lxAVPlayer";
    static {
        // Load failures are logged, and a missing library then surfaces as UnsatisfiedLinkError
        // when a native method is first called.
        try {
            // Both loads share one try, so if lxffmpeg fails the player library is not attempted.
            System.loadLibrary("lxffmpeg" );
            System.loadLibrary("lxAVPlayer" );
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "native library load failed", e);
        }
    }

    /**
     * Callbacks run on the handler's thread. In the stream callback, mt is 0 for JPEG, 1 for YUV,
     * 2 for NV12 and 3 for anything else, and width and height are taken from the message args.
     */
    public interface AVPlayerInterface{
        void lgAVPlayerStreamCallback(lxAVPlayer avPlayer, long lgpl, byte[] data, int mt, int width, int height );
        void lgAVPlayerTailDataCbk(lxAVPlayer avPlayer, byte[] data );
        void lgAVPlayerSateCallback( lxAVPlayer avPlayer, lxAVPlayer.Ste s );
    }

    /**
     * Target of every callback. With no listener set, delivered messages are discarded.
     */
    public AVPlayerInterface Interface = null;
    /**
     * Handle returned by ntvPlayInit and passed to each native call; it is 0 after lgAvRelease.
     */
    private long mlgpl = 0;

    public byte Volume = 100;
    public int bIFrameTailData = 0;



    /**
     * getSte indexes these constants by native code 0 to 5, so reordering them changes the
     * reported states.
     */
    public enum Ste {Nil, Error, Open, Start, Pause, Stop }

    /**
     * The meta-data lookup can return null, and that is passed to the native init as is. The
     * handle it returns is kept for all later calls.
     */
    public lxAVPlayer(Context context ) {
        mlgpl = ntvPlayInit( getInfo(context, "LXLIB_SIGKEY" ) );

    }
    /**
     * Looks up tag in the application's manifest meta-data bundle. The result is null if the
     * bundle is absent, the key is missing, or the package is not found.
     */
    public static String getInfo(Context context,String tag){
        try{
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData == null ? null : appInfo.metaData.getString(tag);
        }catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
    private native long ntvPlayInit( String sdic );
    private native void ntvPlayRelease( long lgpl );

    /**
     * Uses abo true, vts -1 and vinpt 0. All overloads return the native start result as is.
     */
    public int StartPlay(String url){
        return ntvStartPlay(mlgpl, true, -1, 0, url ) ;
    }

    public int StartPlay(int vts, String url){
        return ntvStartPlay(mlgpl, true, vts, 0, url ) ;
    }

    public int StartPlay(boolean abo, int vts, String url){
        return ntvStartPlay(mlgpl, abo, vts, 0, url ) ;
    }

    public int StartPlay(boolean abo,int vts,int vinpt,String url){
        return ntvStartPlay(mlgpl, abo, vts, vinpt, url ) ;
    }

    private native int ntvStartPlay(long lgpl, boolean abo,int vts,int vinpt,String url);

    public void PausePlay(){
        ntvPausePlay(mlgpl);
    }
    private native void ntvPausePlay( long lgpl );

    public void ContinuePlay(){
        ntvContinuePlay( mlgpl );
    }
    private native void ntvContinuePlay( long lgpl );

    public void StopPlay(){
        ntvStopPlay( mlgpl );
    }
    private native void ntvStopPlay( long lgpl );

    /**
     * Out-of-range codes are clamped, not rejected: -1 maps to Nil, 4 to Pause and 12 to Stop.
     */
    private static Ste getSte(int s){
        Ste[] st = {lxAVPlayer.Ste.Nil, lxAVPlayer.Ste.Error, lxAVPlayer.Ste.Open,
                lxAVPlayer.Ste.Start, lxAVPlayer.Ste.Pause, lxAVPlayer.Ste.Stop };
        if( s < 0 )
            s = 0;
        else if( s >= st.length )
            s = st.length - 1 ;
        return st[ s ] ;
    }

    public Ste PlayState(){
        int s = ntvPlayState( mlgpl );
        return  getSte( s );
    }
    private native int ntvPlayState( long lgpl );

    public long GetCurTimeMs(){
        return ntvGetCurTimeMs( mlgpl );
    }
    private native long ntvGetCurTimeMs( long lgpl );

    public long GetDurTimeMs(){
        return  ntvGetDurTimeMs( mlgpl );
    }
    private native long ntvGetDurTimeMs( long lgpl );

    public void SeekTimeMs(double dms){
        ntvSeekTimeMs( mlgpl, dms );
    }
    private native void ntvSeekTimeMs( long lgpl, double dms );

    public int GetWidth(){
        return ntvGetWidth( mlgpl );
    }
    private native int ntvGetWidth( long lgpl );

    public int GetHeight(){
        return ntvGetHeight( mlgpl );
    }
    private native int ntvGetHeight( long lgpl );

    public native int[] ntvYuv420ToArbg32(byte[] data, int w, int h );
    /**
     * The frame is turned into ARGB pixels natively and written as a JPEG to pcfn, divided in size
     * by height/480 (integer, at least 1). A 1280x960 frame gives r 2 and a 640x480 file; a
     * 720x480 frame gives r 1 and no scaling. Nothing is saved for null data, a width or height
     * below 1, or a null pixel array.
     */
    public void CreateThumBitmap(byte[] data, int w, int h, String pcfn){
        if( data != null && w >= 1 && h >= 1 ) {
            int[] colors = ntvYuv420ToArbg32(data, w, h );
            if( colors != null ) {
                Bitmap bitmap = Bitmap.createBitmap( w, h, Bitmap.Config.ARGB_8888 );
                bitmap.copyPixelsFromBuffer( IntBuffer.wrap( colors ) );
                int r = Math.max( bitmap.getHeight() / 480, 1 )  ;
                Bitmap bitmapScale = Bitmap.createScaledBitmap( bitmap, bitmap.getWidth() / r,  bitmap.getHeight() / r, true );
                LxUtil.saveBitmapAsJpeg( bitmapScale, pcfn );
            }
        }
    }

    private void lgCallbacAVPlayerStream( long l, byte[] data, int mt, int w, int h ){
        // The 1 given as frp is replaced by mFcount inside handlerSendMessage.
        handlerSendMessage(mt,w, h, l, data ,1 );
    }
    private void lgAVPlayerTailDataCbk( byte[] data ){
        // A null tail buffer stops here, so no tail message is queued without data from this
        // method.
        if (data == null) {
            return;
        }
        // Sent as what 6 with the buffer in msg.obj and handle 0.
        lgAVplayerHandlerSendMessage( 6, 0, 0, 0, data, null ,0 );
    }
    private void lgCallbacAVPlayerSate( long l, int ts ){
        // Sent as what 5 with the state code in arg1; handleMessage converts it through getSte.
        lgAVplayerHandlerSendMessage( 5, ts, 0, l, null, null ,0 );
    }

    /**
     * Nulling the listener before freeing the native player makes any already-queued messages fall
     * through without a callback.
     */
    public void lgAvRelease(){
        Interface = null;
        ntvPlayRelease( mlgpl );
        mlgpl = 0;
    }

    /**
     * The no-argument Handler constructor ties it to the constructing thread's Looper, so the
     * player must be built on a thread that has one.
     */
    private final MyHandler mHandler = new MyHandler( this );
    /**
     * what takes mc, arg1 and arg2 take mt and i (width and height for frames), and obj carries
     * ob. The handle and the counter frp are stored in a bundle under lxAVPlayer and lgPlayerInt.
     */
    private void lgAVplayerHandlerSendMessage( int mc, int mt, int i, long l, Object ob, byte[] data , int frp ){
        Message msg = new Message();
        msg.what = mc;
        msg.arg1 = mt;
        msg.arg2 = i;
        msg.obj = ob;
        if( data != null && data.length > 0 ) {
            Bundle bd = new Bundle();
            bd.putByteArray("byte[]", data);
            msg.setData(bd);
        }
        Bundle b = new Bundle();
        b.putLong("lxAVPlayer", l);
        b.putInt("lgPlayerInt",frp);
        msg.setData(b);
        mHandler.sendMessage(msg);
    }

    /**
     * Grows by one for each non-null frame. It is the per-frame counter the handler checks for
     * repeats.
     */
    private int mFcount = 0;
    private void handlerSendMessage( int mt, int w, int h, long l, byte[] data, int frp ){
        if( data == null )
            return;
        mFcount ++;
        if( mt == 0 ){ // jpeg i帧 高优先显示
            // Pending JPEG messages are removed before the new one is sent, so the listener gets
            // only the latest JPEG still waiting.
            mHandler.removeMessages( MyHandler.eAVPlayerStreamJpeg );
            lgAVplayerHandlerSendMessage( MyHandler.eAVPlayerStreamJpeg, w, h, l, data , null, mFcount );
        }
        else if( mt == 1 ){
            lgAVplayerHandlerSendMessage( MyHandler.eAVPlayerStreamYuv, w, h, l, data , null, mFcount );
        }else if( mt == 2 ){
            lgAVplayerHandlerSendMessage( MyHandler.eAVPlayerStreamNv12, w, h, l, data , null, mFcount );
        }else{
            // Types outside 0, 1 and 2, for example 4, arrive at the listener as 3.
            lgAVplayerHandlerSendMessage( MyHandler.eAVPlayerStreamOther, w, h, l, data , null, mFcount );
        }
    }

    /**
     * what codes 1 to 6 here must match both the outer senders and the switch in handleMessage.
     */
    public static class MyHandler extends Handler {
        public static final int eAVPlayerStreamJpeg = 1;
        public static final int eAVPlayerStreamYuv = 2;
        public static final int eAVPlayerStreamNv12 = 3;
        public static final int eAVPlayerStreamOther = 4;
        public static final int eAVPlayerSate = 5;
        public static final int eAVPlayerTailDataCbk = 6;

        private static final String elxLongKey = "elxLongKey";
        private static final String elxBufKey = "elxBufKey";
        private MyHandler(lxAVPlayer pl) {
            super();
            this.PlayObj = new WeakReference<>( pl );
        }

        /**
         * Weak reference, so a pending message does not hold the player. Once the player is
         * collected, messages are ignored.
         */
        private WeakReference<lxAVPlayer> PlayObj = null;

        /**
         * Last JPEG or YUV frame counter handled, starting at -1.
         */
        private int mfc = -1;
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            lxAVPlayer playerAv = PlayObj.get();
            if( playerAv != null && msg != null ){
                long lgpl = 0 ;
                int frp = 0;
                byte[] data = null;

                boolean b = false;
                Bundle bd = msg.getData();
                if( bd != null ) {
                    lgpl = bd.getLong("lxAVPlayer");
                }
                if( bd != null ) {
                    frp = bd.getInt("lgPlayerInt");
                }
                if( bd != null ){
                    data = bd.getByteArray(elxBufKey);
                }
                int mt = msg.what;
                //屏蔽掉已经播放过了的 （记录最后一次 如果是相同的播放事件则不进入回掉调用）
                if( eAVPlayerStreamJpeg == mt || mt == eAVPlayerStreamYuv ){
                    // One mfc serves both JPEG and YUV, so counters 3, 3, 4 deliver 3 and 4 and
                    // skip the repeat. Other message types are never filtered.
                    if( mfc == frp ){
                        b = true;
                    }else
                        mfc = frp;
                }
                if( !b && playerAv.Interface != null ){

                    // What codes 1 to 4 map back to mt 0 to 3; each case casts msg.obj to the
                    // payload bytes.
                    switch ( mt ){
                        case eAVPlayerStreamJpeg:
                            playerAv.Interface.lgAVPlayerStreamCallback(playerAv , lgpl ,(byte[]) msg.obj, 0, msg.arg1,msg.arg2 );
                            break;
                        case eAVPlayerStreamYuv:
                            playerAv.Interface.lgAVPlayerStreamCallback( playerAv, lgpl ,(byte[]) msg.obj, 1, msg.arg1,msg.arg2 );
                            break;
                        case eAVPlayerStreamNv12:
                            playerAv.Interface.lgAVPlayerStreamCallback( playerAv, lgpl ,(byte[]) msg.obj, 2, msg.arg1,msg.arg2 );
                            break;
                        case eAVPlayerStreamOther:
                            playerAv.Interface.lgAVPlayerStreamCallback( playerAv, lgpl ,(byte[]) msg.obj, 3, msg.arg1,msg.arg2 );
                            break;
                        case eAVPlayerSate:
                            playerAv.Interface.lgAVPlayerSateCallback( playerAv, lxAVPlayer.getSte(msg.arg1) );
                            break;
                        case eAVPlayerTailDataCbk:
                            playerAv.Interface.lgAVPlayerTailDataCbk( playerAv,(byte[]) msg.obj);
                            break;
                    }
                }
            }
        }

        /**
         * Stores non-empty data under elxBufKey in the bundle and sends the message on this
         * handler.
         */
        public void lxSendMessage( int mc, int mt, int i, Object ob, byte[] data ){
            Message msg = new Message();
            msg.what = mc;
            msg.arg1 = mt;
            msg.arg2 = i;
            msg.obj = ob;
            Bundle b = new Bundle();
            if( data != null && data.length > 0 )
                b.putByteArray(elxBufKey, data);
            msg.setData( b );
            sendMessage( msg ) ;
        }
    }

    /**
     * Current native handle; 0 once the player has been released.
     */
    public long getLgPl(){
        return mlgpl;
    }
}

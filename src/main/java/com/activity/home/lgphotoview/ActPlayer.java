/*
 * Full-screen landscape player that plays the file named in its launching intent through an
 * lxAVPlayer and draws each frame into an lxEglView. A title bar and a bottom bar with play/pause,
 * a seek strip and a time label sit over the picture. Player callbacks push frames to the GL view
 * and use state changes to retry, hide the spinner or finish. A PlaybackTimer thread runs from
 * onResume to onPause and posts to a main-thread handler to refresh the time and to hide the
 * controls after 4 s without interaction. lastInteractionTime, guarded by locking the timer, is
 * the state they share.
 */
package com.activity.home.lgphotoview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briviLio.lxAVPlayer;
import com.briviLio.lxEglView;
import com.almeDor.lgTouchView;
import com.xdrone.app.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.LxUtil;

public class ActPlayer extends Activity
        implements 	lxAVPlayer.AVPlayerInterface
        , lxEglView.GestureCbk
        , View.OnClickListener
        , com.almeDor.lgTouchView.OnValueChangeListener {

    private static final String TAG = "ActPlayer";

    /**
     * Intent extra keys for callers; onCreate reads the path and title extras.
     */
    public static final String PLAY_PATH_KEY        = "PlayPathKey";
    public static final String PLAY_TITLE_KEY       = "PlayTitleKey";
    public static final String PLAY_DATE_TIME_KEY   = "PlayDateTimeKey";

    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmssSSS", Locale.ENGLISH);

    /**
     * Static, so the value outlives one instance; onResume resumes the player only when it is
     * true, and onCreate resets it to true.
     */
    private static boolean isPlaying = true;
    /**
     * Besides pausing or resuming the player and swapping the button image, this restarts the 4 s
     * hide countdown, so pressing play/pause keeps the controls on screen.
     */
    private void setPlayState(boolean play) {
        isPlaying = play;
        if(play) {
            player.ContinuePlay();
            playButton.setBackgroundResource(R.mipmap.horizontal_play);
        }else {
            player.PausePlay();
            playButton.setBackgroundResource(R.mipmap.horizontal_stop);
        }
        if(playbackTimer != null) {
            synchronized (playbackTimer) { playbackTimer.lastInteractionTime = System.currentTimeMillis(); }
        }
    }

    /**
     * Minutes are not wrapped into hours: curTimeMs 75500 with durationMs 130000 gives
     * "01:15/02:10", and 3725000 ms shows as "62:05". The touch strip and progress bar are
     * rescaled to the real millisecond duration here, replacing the 0..1000 placeholder from
     * bindViews.
     */
    private void updateTimeDisplay(int curTimeMs, int durationMs) {
        int seconds = curTimeMs / 1000;
        int curSecond = seconds % 60;
        int curMinute = seconds / 60;
        seconds  = durationMs / 1000;
        int durationSecond = seconds % 60;
        int durationMinute = seconds / 60;
        String text = String.format(Locale.ENGLISH, "%02d:%02d/%02d:%02d", curMinute, curSecond, durationMinute, durationSecond);
        timeText.setText(text);
        touchView.touchEnabled = true;
        touchView.maxValue = durationMs;
        touchView.minValue = 0;
        touchView.currentValue = curTimeMs;
        timeProgress.setMax(durationMs);
        timeProgress.setProgress(curTimeMs);
    }

    @Override
    public void lgAVPlayerStreamCallback(lxAVPlayer p, long pts, byte[] buffer, int bufferType, int width, int height) {
        // Frames are dropped when no view is bound, the buffer is null or either dimension is
        // below 1. The first accepted frame hides the loading spinner.
        if(eglView == null) return;
        if(buffer == null) return;
        if(width < 1 || height < 1) return;
        if(loadingProgress.getVisibility() == View.VISIBLE) {
            loadingProgress.setVisibility(View.GONE);
        }
        // 0: encoded image, 1 and 2: raw frames
        if(bufferType == 0) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
            eglView.set(bitmap);
        }else if(bufferType == 1) {
            eglView.set(buffer, width, height);
        }else if(bufferType == 2) {
            eglView.set(buffer, width, height, 2);
        }
        eglView.requestRender();
    }

    @Override
    public void lgAVPlayerSateCallback(lxAVPlayer p, lxAVPlayer.Ste state) {
        // playCount counts start attempts. The first, hardware-decoded attempt makes it 1, so an
        // Error retries once with software decoding. That retry makes it 2, so a later Error only
        // shows a toast. Start sets it to 3, so errors after a successful start never retry.
        if(p == null) return;
        switch (state) {
            case Start: {
                playCount = 3;
                loadingProgress.setVisibility(View.GONE);
            }
            break;

            case Error: {
                if(playCount < 2){
                    startPlay(false);
                }else{
                    LxUtil.showToast(this, getString(R.string.showMsg_OpenFail));
                }
            }
            break;

            case Stop: {
                this.player.StopPlay();
                finish();
            }
            break;
        }
    }

    @Override public void lgAVPlayerTailDataCbk(lxAVPlayer p, byte[] buffer) {

    }

    /**
     * Showing the bars restarts the countdown from now. Hiding them sets -1, which the timer
     * treats as no countdown running.
     */
    private void setControlsVisibility(int visibility) {
        topBar.setVisibility(visibility);
        stateView.setVisibility(visibility);
        if(playbackTimer != null) {
            synchronized (playbackTimer) {
                if(visibility == View.VISIBLE){
                    playbackTimer.lastInteractionTime = System.currentTimeMillis();
                }else {
                    playbackTimer.lastInteractionTime = -1L;
                }
            }
        }
    }

    @Override
    public void lxEglViewTouchEvenCbk(lxEglView view, int state) {
        // Only state 1 from this activity's own GL view toggles the bars, and the top bar's
        // visibility decides the direction for both bars.
        if(state == 1 && eglView == view) {
            int visibility =  topBar.getVisibility() == View.GONE? View.VISIBLE : View.GONE;
            setControlsVisibility(visibility);
        }
    }

    @Override public void lxEglViewScaleChangeCbk(lxEglView view, int state) {}

    /**
     * Owned by the activity between onResume and onPause. stopTimer ends it by setting
     * stopRequested and interrupting the sleep. lastInteractionTime is either the start of the
     * hide countdown or -1 when none is running.
     */
    public class PlaybackTimer extends Thread {
        public boolean  stopRequested = false;
        public long    lastProgressTime = 0;
        public volatile long    lastInteractionTime = System.currentTimeMillis();

        @Override
        public void run() {
            // Wakes every 50 ms. lastProgressTime starts at 0, so the first tick sends a time
            // update at once; after that an update goes out once more than 200 ms have passed,
            // which is about every 250 ms given the 50 ms steps.
            while (!stopRequested){
                try {
                    Thread.sleep(50);
                }catch (InterruptedException e){
                    break;
                }
                long cur = System.currentTimeMillis();
                if(cur - lastProgressTime > 200){
                    lastProgressTime = cur;
                    handler.sendEmptyMessage(MSG_UPDATE_TIME);
                }
                // hide the controls after 4 seconds without interaction
                synchronized (this) {
                    if(lastInteractionTime > 0){
                        // If the clock moved backwards, the countdown restarts from now instead of
                        // waiting for the clock to pass the old stamp.
                        if(cur < lastInteractionTime) {
                            lastInteractionTime = cur;
                        }
                        if(cur - lastInteractionTime > 4000){
                            // Setting -1 before sending means the message is sent once per
                            // countdown. The handler's `< 0` check then confirms that nothing
                            // restarted it in the meantime.
                            lastInteractionTime = -1L;
                            handler.sendEmptyMessage(MSG_HIDE_CONTROLS);
                        }
                    }
                }
            }
        }
    }

    private static final int MSG_HIDE_CONTROLS  = 1;
    private static final int MSG_SCROLL_PROGRESS= 2;
    private static final int MSG_UPDATE_TIME    = 3;

    /**
     * Created with the no-argument constructor during field initialisation, so messages run on the
     * thread that constructs the activity, and every view change below stays on that thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_HIDE_CONTROLS:{
                    // Skipped when an interaction restarted the countdown after this was sent.
                    if(playbackTimer == null || playbackTimer.lastInteractionTime < 0) {
                        setControlsVisibility(View.GONE);
                    }
                }
                break;

                case MSG_UPDATE_TIME:{
                    // The time display is only refreshed while the player reports Start, so a
                    // paused or stopped player keeps the last shown time. An update that the timer
                    // sent before the screen closed finds no player and does nothing.
                    if(player != null && player.PlayState() == lxAVPlayer.Ste.Start) {
                        updateTimeDisplay((int)player.GetCurTimeMs(), (int)player.GetDurTimeMs());
                    }
                }
                break;
            }
        }
    };

    @Override
    public void onValueChanged(float value, int state) {
        // States come from the touch strip. In state 1 the player is paused and the countdown is
        // cleared so the bars stay up. In state 2 the bar and label follow the strip's value
        // without seeking. In state 3 the player seeks, resumes and the countdown restarts.
        switch (state){
            case 1:{
                setPlayState(false);
                synchronized (playbackTimer) { playbackTimer.lastInteractionTime = -1L; }
            }
            break;
            case 2:{
                timeProgress.setProgress((int)value);
                updateTimeDisplay((int)touchView.currentValue, (int)touchView.maxValue);
            }
            break;
            case 3:{
                float current = touchView.currentValue;
                // Seeking to the very end is pulled back one second: with maxValue 60000 and
                // currentValue 60000 the seek goes to 59000. A duration of 1000 ms or less is left
                // at its maximum.
                if(current >= touchView.maxValue) {
                    current = touchView.maxValue > 1000? touchView.maxValue - 1000 : touchView.maxValue;
                    touchView.currentValue = current;
                }
                player.SeekTimeMs((long)current);
                setPlayState(true);
                synchronized (playbackTimer) { playbackTimer.lastInteractionTime = System.currentTimeMillis(); }
            }
            break;
        }
    }

    private DisplayMetrics  displayMetrics      = null;
    private int             lastOrientation     = 0;
    private int             pendingCount        = 0;

    private lxAVPlayer      player              = null;
    private PlaybackTimer   playbackTimer       = null;

    private lxEglView       eglView             = null;
    private ProgressBar     loadingProgress     = null;

    private FrameLayout     topBar              = null;
    private Button          breakButton         = null;
    private TextView        titleText           = null;
    private Button          photoButton         = null;

    private FrameLayout     stateView           = null;
    private Button          playButton          = null;
    private lgTouchView     touchView           = null;
    private TextView        timeText            = null;
    private ProgressBar     timeProgress        = null;

    /**
     * Until the first time update, the strip and the bar use a 0..1000 placeholder range.
     */
    private void bindViews() {
        eglView             = (lxEglView)findViewById(R.id.lxPlayerEglView);
        loadingProgress     = (ProgressBar)findViewById(R.id.lgPlayerLoadProgress);

        topBar              = (FrameLayout)findViewById(R.id.lgPlayerTobBar);
        breakButton         = (Button)findViewById(R.id.lgPlayerBreakBtn);
        titleText           = (TextView) findViewById(R.id.lgPlayerTitle);
        photoButton         = (Button)findViewById(R.id.lgPlayerPhotoBtn);

        stateView           = (FrameLayout) findViewById(R.id.lgPlayerStateView);
        playButton          = (Button) findViewById(R.id.lgPlayerPlayBtn);
        touchView           = (lgTouchView) findViewById(R.id.lgPlayerTouchView);
        timeText            = (TextView) findViewById(R.id.lgPlayerTimeText);
        timeProgress        = (ProgressBar) findViewById(R.id.lgPlayerTimeProgress);

        breakButton.setOnClickListener(this);
        photoButton.setVisibility(View.GONE);
        playButton.setOnClickListener(this);

        touchView.maxValue = 1000;
        touchView.minValue = 0;
        touchView.currentValue = 0;

        timeProgress.setMax(1000);
        timeProgress.setProgress(0);

        eglView.setContentMode(lxEglView.ContentMode.AspectFit);
    }

    /**
     * Everything is sized from the screen height. On 1920x1080, sideLen is 118.8 and space is 27.
     * Both bars are 118.8 high, and the buttons are 118.8 squares. The progress bar is 14.85
     * thick, centred 51.975 down in the bottom bar, and 1747.2 wide (1920 - 27 - 118.8 - 27). The
     * touch strip covers that width at the full bar height.
     */
    private void layoutViews(DisplayMetrics dm) {
        float width  = (float)dm.widthPixels;
        float height = (float)dm.heightPixels;

        float space = height * 0.025f;
        float sideLen = height * 0.11f;

        LxUtil.setFrameLayoutMargins(0, 0, width, height + 10, eglView);
        LxUtil.setFrameLayoutMargins(
                (width - sideLen) / 2.0f, (height - sideLen) / 2.0f, sideLen, sideLen, loadingProgress);

        LxUtil.setFrameLayoutMargins(0, 0, width, sideLen, topBar);
        LxUtil.setFrameLayoutMargins(0, 0, sideLen, sideLen, breakButton);
        LxUtil.setFrameLayoutMargins(sideLen, 0, width - sideLen * 2.0f, sideLen, titleText);
        LxUtil.setFrameLayoutMargins(width - sideLen, 0, sideLen, sideLen, photoButton);

        LxUtil.setFrameLayoutMargins(0, height - sideLen, width, sideLen, stateView);
        LxUtil.setFrameLayoutMargins(space / 2.0f, 0, sideLen, sideLen, playButton);

        LxUtil.setFrameLayoutMargins(space + sideLen, (sideLen - sideLen / 8) / 2.0f
                , width - space - sideLen - space, sideLen / 8, timeProgress);

        LxUtil.setFrameLayoutMargins(space + sideLen, 0
                , width - space - sideLen - space, sideLen, touchView);

        // The time label fills the lower half of the bottom bar, under the progress line.
        LxUtil.setFrameLayoutMargins(0, sideLen / 2.0f, width, sideLen / 2.0f, timeText);

        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sideLen * 0.4f);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sideLen / 2.0f * 0.6f);
    }

    private int  playCount = 0;
    private String playPath     = null;
    /**
     * The stop call is skipped when the player already reports Stop.
     */
    private void stopPlayer(){
        if(player != null && player.PlayState() != lxAVPlayer.Ste.Stop){
            player.StopPlay();
        }
    }
    /**
     * playCount is raised before the attempt, so the Error branch of the state callback sees how
     * many starts have been made. A negative return is reported right away with the same toast
     * used when retries run out.
     */
    private void startPlay(boolean hardwareDecode) {
        playCount++;
        int ret = player.StartPlay(hardwareDecode, -1, playPath);
        String mm = "播放" + (hardwareDecode? "硬解" : "软解") + ": " + ret + "  "
                + (ret < 0? "打开失败" : "打开成功");
        if(ret < 0){
            LxUtil.showToast(this, getString(R.string.showMsg_OpenFail));
        }
    }
    /**
     * Does nothing if a timer already exists, so repeated onResume calls start only one thread.
     */
    private void startTimer() {
        if(playbackTimer == null){
            playbackTimer = new PlaybackTimer();
            playbackTimer.start();
        }
    }

    /**
     * The field is nulled at once. A hide message already queued then finds no timer and hides the
     * bars, and the `playbackTimer != null` checks skip countdown updates until onResume.
     */
    private void stopTimer() {
        if(playbackTimer != null){
            playbackTimer.stopRequested = true;
            playbackTimer.interrupt();
            playbackTimer = null;
        }
    }

	/****************** 生命周期***************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on during playback and lets the activity turn the screen on and show
        // over the lock screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.act_player);
        player          = new lxAVPlayer(this);
        // 横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        bindViews();
        displayMetrics  = getResources().getDisplayMetrics();
        layoutViews(displayMetrics);
        Intent intent = getIntent();
        playPath    = intent.getStringExtra(PLAY_PATH_KEY);
        String title= intent.getStringExtra(PLAY_TITLE_KEY);
        titleText.setText(title);
        timeText.setText("00:00/00:00");
        timeProgress.setProgress(0);
        touchView.currentValue = 0;
        // Resets the static play flag and the button image for this new instance.
        setPlayState(true);
        Handler h = new Handler();
        // Playback starts 500 ms after creation, first with hardware decoding. The null check
        // skips the start if onDestroy has already released the player.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(player != null) startPlay(true);
            }
        }, 500);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners and the player callback are attached only while resumed. The player resumes
        // only if the user had not paused it.
        touchView.listener = this;
        eglView.mGestureCbk = this;
        if(player != null) player.Interface = this;
        if(player != null && isPlaying) {
            player.ContinuePlay();
        }
        String mm = "onResume:" + isPlaying + "  state:" + player.PlayState();
        startTimer();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onPause() {
        // The timer is stopped and listeners are detached first so no countdown or touch callback
        // runs while paused. PausePlay leaves isPlaying unchanged, so onResume restores the user's
        // choice.
        stopTimer();
        touchView.listener = null;
        eglView.mGestureCbk = null;
        if(player != null) {
            player.PausePlay();
            player.Interface = null;
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if(player != null){
            // The callback target is cleared before stopping so that this activity receives no
            // callbacks while the player stops and is released. player is then nulled so the
            // delayed start and handler updates skip it.
            player.Interface = null;
			player.StopPlay();
			player.lgAvRelease();
			player = null;
		}
		LxUtil.cancelToast();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The display metrics are read again because the width and height swap between the two
        // landscape orientations.
        displayMetrics = getResources().getDisplayMetrics();
        layoutViews(displayMetrics);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This only replaces what getIntent returns. The path and title were read in onCreate, so
        // current playback is unchanged.
        if(null != intent) setIntent(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The back button in the top bar stops the player before finishing. The system back
            // key finishes directly and leaves stopping to onDestroy.
            case R.id.lgPlayerBreakBtn:
                stopPlayer();
                finish();
                break;

            case R.id.lgPlayerPlayBtn:{
                setPlayState(!isPlaying);
            }
            break;

        }
    }

}

/*
 * Builds the drone flight-control screen in code: a top status bar, a control panel with two stick
 * sliders, trim sliders, a gimbal slider and action buttons, a drop-down menu and a record panel.
 * bindMainView creates the views and onMetricsChanged sizes and places them from the screen size,
 * so bindMainView must run before the first layout pass. Taps reach onClick and are handed to the
 * host through Listener, which can refuse recording or rotation, and host state comes back through
 * the public setters. A StatusThread started in onCreate wakes every 25 ms, clears short-lived tag
 * flags after a timeout and posts a record-time refresh to the UI thread. buildControlPacket reads
 * the sliders, lock, lamp and gimbal state into a DroneCommandCodec and returns the encoded bytes.
 */
package com.activity.ctrl.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.activity.album.ActAlbum;
import com.activity.basic.FrgmBasic;
import com.almeDor.lxHraeSlider;
import com.almeDor.lxImg;
import com.almeDor.lxPathView;
import com.almeDor.lxPtzSlider;
import com.almeDor.lxTrimSlider;
import com.velneRia.lxFlySetView;
import com.velneRia.lxTextImg;
import com.xdrone.app.R;

import java.util.Locale;

import unnamed.Backend;
import unnamed.BitmapSpan;
import unnamed.Backends;
import unnamed.DroneCommandCodec;
import unnamed.DroneController;
import unnamed.LxUtil;
import unnamed.Logger;
import unnamed.Prefs;
import unnamed.ViewFactory;

/**
 * The fragment implements the click, path-point, slider and trim callbacks itself, so every view
 * it creates reports back to this one object.
 */
public class FrgmGpsCtrl extends FrgmBasic
		implements View.OnClickListener,
		com.almeDor.lxPathView.OnPointMovedListener,
		lxHraeSlider.OnSliderListener, com.almeDor.lxTrimSlider.OnValueChangeListener {

	/**
	 * Log tag used by onMetricsChanged when it prints the computed layout size.
	 */
	private static final String TAG2 = "FrgmCtrl";
	/**
	 * Callbacks into the host. canRecord and canRotate can veto a change, in which case the UI
	 * stays as it was, and the value returned by onRecordChanged becomes the video button's
	 * selection.
	 */
	public interface Listener {
		boolean canRecord(boolean recordOn);
		boolean canRotate(boolean rotateOn, boolean uiOnly);

		boolean onStopRequested();
		boolean onRecordChanged(boolean selected, int mode);
		void onLeftSliderModeChanged(boolean leftMode);

		boolean isStateReady();
		long getRecordTime();
		boolean hasSdCard();

		boolean isPhotoOn();
		PointF getInitialPoint();

		void onGoHomeChanged(boolean selected);
		void onLockChanged(boolean locked);
		void onTakeoffLandChanged(boolean selected);
		void onMenuClicked();
		void onParamChanged(boolean showOn);
		void onSettingsClicked();
		void onVrChanged(boolean selected);

		void onCaptureModeChanged(int selected);
		void onSeekChanged(float x, float y);
		void onCloseChanged(boolean selected);
	}

	/**
	 * May be null. Every call site checks for null first; with no listener, actions are dropped
	 * and bindMainView uses a fixed initial seek point.
	 */
	public Listener listener = null;

	// 主UI
	private FrameLayout rootLayout = null;
	private View divider = null;
	private lxImg exitBtn = null;
	private lxImg eyeBtn = null;
	private lxImg settingsBtn = null;
	private TextView disconnectedText = null;
	private lxImg noHeadIcon = null;

	//菜单面板
	private FrameLayout menuPanel = null;
	private View dividerTop, dividerBottom;
	private lxImg closeBtn = null;
	private lxImg vrBtn = null;
	private lxImg rotateBtn = null;

	//状态栏图标
	private lxTextImg gpsImg;
	private lxTextImg planeBatteryImg;
	private lxTextImg rockerBatteryImg;
	private lxTextImg ctrlSignalImg;
	private lxTextImg wifiImg;

	//操控面板
	private TextView stateTipText = null;
	private FrameLayout controlPanel = null;
	private FrameLayout sliderPanel = null;
	private lxPathView pathView = null;
	private lxHraeSlider leftSlider = null;
	private lxHraeSlider rightSlider = null;
	private lxTrimSlider elevTrimSlider = null;
	private lxTrimSlider aileTrimSlider = null;

	private lxPtzSlider ptzSlider = null;
	private lxImg lampBtn = null;
	private lxImg captureBtn = null;
	private lxImg targetBtn = null;
	private lxImg homeBtn = null;
	private lxImg takeoffBtn = null;
	private lxImg lockBtn = null;
	private lxImg albumBtn = null;

	//录制面板
	private FrameLayout recordPanel = null;
	private lxImg picBtn = null;
	private lxImg videoBtn = null;
	private lxImg paramBtn = null;

	//tip
	private TextView topTipText = null;
	private TextView lowTipText = null;
	private TextView timeText = null;

	private SeekBar seekBarX = null;
	private SeekBar seekBarY = null;

	/**
	 * Shared by both seek bars. Only the release of a drag reports to the host, and it always
	 * sends both bars together as fractions: progress 99 and 90 become 0.99 and 0.9.
	 */
	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			String msg = "onProgress Changed: " + progress;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			String msg = "onStop TrackingTouch: " + seekBar.getProgress();
			if (listener!=null) {
				listener.onSeekChanged(seekBarX.getProgress()/100.0f, seekBarY.getProgress()/100.0f);
			}
		}
	};

	/**
	 * Layout metrics filled in by onMetricsChanged and zero before it runs; iconSize sizes the
	 * state-tip icon, cornerRadius the record panel and timeTextSize the time badge.
	 */
	private float unitSize = 0f;
	private float btnHeight = 0f;
	private float btnWidth = 0f;
	private float iconSize = 0f;
	private float cornerRadius = 0f;
	private float timeTextSize = 0f;
	private float gapSize = 0f;
	/**
	 * Flipped on every time-text refresh, so the badge background alternates while recording.
	 */
	private boolean blinkOn = false;

	/**
	 * Preference keys; the control mode and both trim values are read in bindMainView and written
	 * back whenever they change.
	 */
	public static final String SPEED_KEY = "eCtrlSpeedKey";
	public static final String CTRL_MODE_KEY = "eCtrlModeKey";
	public static final String TRIM_ELEV_KEY =  "eTrimElevKey";
	public static final String TRIM_AILE_KEY = "eTrimAileKey";

	/**
	 * Minimum gap in milliseconds between record-time refreshes posted by the status thread.
	 */
	public static final int UPDATE_INTERVAL_MS = 500;

	/**
	 * Stick layout. applyUdrlMode sets only 1 or 2; the slider getters below also branch on 3 and
	 * 4.
	 */
	private int controlMode = 2;
	public static final int PERCENT_SCALE = 100;

	/**
	 * Set by onPointMoved and zeroed by resetStick; each axis stays within -0.26..0.26.
	 */
	private final PointF stickPos = new PointF(0,0);
	/**
	 * Read by the status thread, which stamps pressTimeB while it is non-zero and pressTimeA
	 * otherwise.
	 */
	private int pressState = 0;
	private final DroneController.FlyState stickHelper = new DroneController.FlyState();
	private long lastTouchTime = 0;
	private long lastRotateTime = 0;
	private long lastStateTime = 0;
	private boolean idleFlag = true;
	private long lastPicTime = 0;
	private int lastRecordState = -2;
	private int pendingFlag = 0;
	private int pendingState = -1;

	public void updateRecordUi(boolean selected) {}

	private void notifyGoHome(boolean selected) {
		if (listener!=null) {
			listener.onGoHomeChanged(selected);
		}
	}

	private void notifyParam(boolean selected) {
		if (listener!=null) {
			listener.onParamChanged(selected);
		}
	}

	private void notifyPauseRecord() {
		if (listener!=null) {
			listener.onStopRequested();
		}
	}

	private void notifyPauseAction() {
		if (listener!=null) {
			listener.onStopRequested();
		}
	}

	private boolean isListenerActive() {
		return listener!=null && listener.isStateReady();
	}

	/**
	 * Sends the takeoff button's pressed flag, which setTakeoffState maintains, to the host.
	 */
	public void notifyTakeoff(boolean selected) {
		if (listener!=null) {
			listener.onTakeoffLandChanged(takeoffBtn.pressed);
		}
	}

	/**
	 * Applies leftMode to whichever slider currently acts as roll for controlMode, redraws it,
	 * then tells the host.
	 */
	private void setLeftSliderMode(boolean leftMode) {
		clearPending();
		lxHraeSlider slider = getRollSlider();
		slider.leftMode = leftMode;
		slider.refreshView();

		if (listener!=null) {
			listener.onLeftSliderModeChanged(leftMode);
		}
	}

	/**
	 * Only the first two and last two radius entries are non-zero; when off the colour is 0, so
	 * the panel draws no fill.
	 */
	private void setRecordPanelBg(boolean isOn) {
		float r = cornerRadius;
		float[] radius = {r, r, 0, 0, 0, 0, r, r};  //4 jiao
		LxUtil.setRoundedBackgroundRadii(isOn? 0xBB333333 : 0, 0, 0, radius, recordPanel);
	}

	/**
	 * The host may refuse through canRecord; without a listener or on refusal nothing changes.
	 */
	private void handleRecordRequest(boolean recordOn) {
		if (listener==null) return;

		boolean canTake = listener.canRecord(recordOn);
		if (!canTake) return;
		updateRecordUi(recordOn);
	}

	private void handleModeChange(int toTargetMode) {}
	private void onSwitchDone(boolean isStart) {}

	private void clearOverlay(boolean paramOn) {}
	private void clearTouchState() {}

	/**
	 * Limits a value to -1..1: 1.5 gives 1, -3 gives -1, 0.4 is returned unchanged.
	 */
	private float clampUnit(float value) {
		if (value < -1) return -1;
		if (value > 1) return 1;
		return value;
	}

	/**
	 * Stored in targetBtn.userData rather than in a field.
	 */
	public enum TargetMode{
		Nil,Follow,Point
	}

	/**
	 * The button shows selected when a mode is active or a tip is requested; the tip flag alone
	 * also controls the no-head icon.
	 */
	public void setTargetMode(TargetMode m, boolean tip) {
		targetBtn.userData = m;
		targetBtn.setSel(m!=TargetMode.Nil || tip);
		noHeadIcon.setVisibility(tip? View.VISIBLE : View.GONE);
	}

	/**
	 * Anything that is not a TargetMode, including null before the first set, reads as Nil.
	 */
	public TargetMode getTargetMode() {
		Object data = targetBtn.userData;
		return data instanceof TargetMode ? (TargetMode) data : TargetMode.Nil;
	}

	/**
	 * Modes 1 and 3 use the left slider, every other mode the right one.
	 */
	private lxHraeSlider getRollSlider() {
		if (controlMode==1 || controlMode==3) {
			return leftSlider;
		}
		return rightSlider;
	}

	/**
	 * X of the pitch slider, which is the left slider only in modes 3 and 4.
	 */
	public float getFirstSliderValue(){
		return  getPitchSlider().getValueX();
	}

	private lxHraeSlider getPitchSlider() {
		if (controlMode==3 || controlMode==4) {
			return leftSlider;
		}
		return rightSlider;
	}

	/**
	 * For mode 2 the four getters read right X, right Y, left X, left Y; for mode 1 they read
	 * right X, left Y, left X, right Y.
	 */
	public float getSecondSliderValue(){
		return getRollSlider().getValueY();
	}

	public float getThirdSliderValue(){
		return (controlMode==1 || controlMode==2 ? leftSlider : rightSlider).getValueX();
	}

	public float getFourthSliderValue(){
		return (controlMode==2 || controlMode==4 ? leftSlider : rightSlider).getValueY();
	}


	/**
	 * Both eye icon states get the same resource id, so the eye shows one image regardless of its
	 * selection.
	 */
	private void setVrSelected(boolean showOn) {
		vrBtn.setSel(showOn);

		if (showOn) {
			eyeBtn.setResIds(R.mipmap.ctrl_vr3d_nor, R.mipmap.ctrl_vr3d_nor);
		} else {
			eyeBtn.setResIds(R.mipmap.topmenueyeclose_nor, R.mipmap.topmenueyeclose_nor);
		}

		if (listener!=null) {
			listener.onVrChanged(showOn);
		}
	}

	public boolean isVrSelected() {
		return vrBtn.getSel();
	}

	/**
	 * eyeBtn's selection mirrors the menu's visibility, which is what isMenuOpen reads.
	 */
	private void setMenuVisible(boolean showOn) {
		eyeBtn.setSel(showOn);
		menuPanel.setVisibility(showOn?View.VISIBLE : View.GONE);
	}

	/**
	 * Selecting also hides the menu first; the host is told in both cases.
	 */
	public void setCloseSelected(boolean p) {
		closeBtn.setSel(p);
		if (p) {
			setMenuVisible(false);
		}

		if (listener!=null) {
			listener.onCloseChanged(p);
		}
	}

	/**
	 * Checks for null because it may be called before bindMainView has created the button.
	 */
	public boolean isCloseSelected() {
		return closeBtn!=null && closeBtn.getSel();
	}

	/**
	 * Rotation is held in the button's pressed flag, not in its selection.
	 */
	public void setRotateEnabled(boolean p) {
		rotateBtn.pressed = p;
	}

	public boolean isRotateEnabled() {
		return rotateBtn.pressed;
	}

	/**
	 * Without a listener or when canRotate refuses, the flag stays unchanged; user is passed on as
	 * uiOnly.
	 */
	public void toggleRotate(boolean sel, boolean user) {
		if (listener==null) return;
		boolean canTake = listener.canRotate(sel, user);
		if (!canTake) return;
		setRotateEnabled(sel);
	}

	/**
	 * Skips a repeated state, so the same value set twice only redraws once until resetStateTip
	 * sets -1. States 1, 3 and 4 produce text; any other state clears the tip.
	 */
	public void setStateTip(int s) {
		if (lastStateType == s) return;
		lastStateType = s;

		boolean isInch = Backends.getInstance().isLive();
		boolean isM = lxFlySetView.isMetricSaved(activity);

		String txet = null;
		int color = 0xffffffff;
		int imgId = R.mipmap.state_wir_img;
		switch (s) {
			case 1:
			{
				color= 0xfffff100;
				imgId = R.mipmap.state_low1_img;
				// When Backends reports live, 120 and 300 are used, otherwise 30 and 100; both
				// pass through the unit conversion before formatting.
				float heightFloat = isInch? 120: 30;
				float distanceFloat = isInch? 300: 100;

				txet = String.format(Locale.ENGLISH,
						getString(R.string.state_low1_tip),
						lxFlySetView.toDisplayUnit(isM, heightFloat), lxFlySetView.getUnitSuffix(isM),
						lxFlySetView.toDisplayUnit(isM, distanceFloat), lxFlySetView.getUnitSuffix(isM)
				);
			}
			break;

			case 3:
				txet = getString(R.string.state_wri_tip);
				break;

			case 4:
				txet = getString(R.string.backLowSpeed8s);
				break;

		}

		// No text for this state: clear the tip and skip building the icon span.
		if (txet==null) {
			stateTipText.setText(null);
			return;
		}

		// The icon is scaled to iconSize on each side, so before onMetricsChanged runs it would be
		// scaled to zero.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imgId);
		bitmap = BitmapSpan.scaleBitmap(bitmap, (int) iconSize, (int) iconSize);
		BitmapSpan imageSpan = new BitmapSpan(activity, bitmap, DynamicDrawableSpan.ALIGN_CENTER);

		// The leading "1" is a placeholder character that the image span at 0..1 replaces; two
		// spaces separate the icon from the text.
		String tipStr = "1  " + txet;
		SpannableString sbContent = new SpannableString(tipStr);
		sbContent.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		stateTipText.setText(sbContent);
		stateTipText.setTextColor(color);
	}

	/**
	 * -1 matches no state, so the next setStateTip always draws.
	 */
	private int lastStateType = -1;

	/**
	 * Icon i replaces the token "*" followed by i+1 in the tip text.
	 */
	private final int[] gestureIcons = new int[] {R.mipmap.gesture_yes,R.mipmap.gesture_zhang};

	/**
	 * The string must contain each token: a missing one makes indexOf return -1 and the span range
	 * invalid.
	 */
	private void setExplainTip(TextView view) {
		String text = getString(R.string.openGestureTipText);
		SpannableString spannableString = new SpannableString(text);

		for(int i =0;i<gestureIcons.length;++i){
			String token = String.format(Locale.ENGLISH, "*%d",i+1);

			int index = text.indexOf(token);

			spannableString.setSpan(new BitmapSpan(activity, gestureIcons[i]), index, index + token.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}

		view.setText(spannableString);
	}

	/**
	 * Set by the host and reset to 0 by the status thread 2000 ms after becoming non-zero.
	 */
	private int warnCount = 0;
	private int alertCount = 0;

	public void setWarnCountValue(int n) {
		warnCount = n;
	}

	public void setAlertCountValue(int n){
		alertCount = n;
	}

	public void setPtzVisible(boolean visible) {
		if (ptzSlider!=null)
			ptzSlider.setVisibility(visible? View.VISIBLE : View.GONE);
	}

	public void resetTimers(){
		idleFlag = true;
		lastStateTime = 0;
		lastRotateTime = 0;
	}

	/**
	 * 0.5 is the centre, which buildControlPacket treats as neither up nor down.
	 */
	public float getPtzPercent() {
		return (ptzSlider!=null)? ptzSlider.getPercent():0.5f;
	}

	public boolean isRecordSelected() {
		return videoBtn.getSel();
	}

	public boolean isRecordEnabled() {
		return videoBtn.getIsEnable();
	}

	/**
	 * The selection follows the host's answer, so without a listener the button is deselected. The
	 * parameter button is enabled only when not recording and the backend is ready.
	 */
	public void setRecordMode(boolean showOn, int type) {
		boolean sel = (listener!=null && listener.onRecordChanged(showOn, type));
		videoBtn.setSel(sel);
		setParamEnabled(!videoBtn.getSel() && Backends.getInstance().isReady());
	}

	public void toggleRecord(int type) {
		setRecordMode(!videoBtn.getSel(), type);
	}

	public void setParamVisible(boolean showOn) {
		paramBtn.setVisibility(showOn?View.VISIBLE: View.GONE);
		setRecordPanelBg(showOn);
	}

	/**
	 * Disabling also tells the host that the parameter view is off.
	 */
	public void setParamEnabled(boolean showOn){
		paramBtn.setEnable(showOn);
		if (!showOn) {
			notifyParam(false);
		}
	}

	public boolean isMenuOpen() {
		return eyeBtn.getSel();
	}

	public void setSwitchState(boolean on) {
		closeBtn.setSel(on);
	}

	/** Return home and the flight modes need GPS. */
	public void setGpsEnabled(boolean enabled) {
		homeBtn.setEnable(enabled);
		targetBtn.setEnable(enabled);
	}

	/** A GPS level below 0 (too few satellites) dims the satellite count. */
	public void setGpsState(int level) {
		gpsImg.setAlpha(level < 0 ? 0.5f : 1.0f);
	}

	/** Return home is offered while the drone has a home point (v != 0). */
	public void setHomeVisible(int v) {
		homeBtn.setVisibility(v != 0 ? View.VISIBLE : View.INVISIBLE);
	}

	public void setHomeDistance(int metres) {
		homeBtn.setContentDescription(metres + " m");
	}

	public void setHomeSelected(boolean isOn) {
		homeBtn.setSel(isOn);
	}

	public void setTakeoffVisible(boolean b) {
		takeoffBtn.setVisibility(b? View.VISIBLE : View.GONE);
	}

	public void setLockVisible(boolean b) {
		lockBtn.setVisibility(b? View.VISIBLE : View.GONE);
	}

	public void setLockFlag(boolean b) {
		lockBtn.tag = b? 1:1;
	}

	public void setLampVisible(boolean b) {
		lampBtn.setVisibility(b?View.VISIBLE: View.GONE);
	}

	public void setLampFlag(boolean b) {
		lampBtn.tag = b? 1:1;
	}

	/**
	 * The state is kept in the tag and forwarded on click; 0 hides the button.
	 */
	public void setCaptureState(int state) {
		captureBtn.tag = state;
		captureBtn.setVisibility((state!=0)?View.VISIBLE:View.GONE);
	}


	public void setWifiLevel(int n) {
		wifiImg.setState(n);
	}

	public void setCtrlSignal(int n) {
		ctrlSignalImg.setState(n);
	}

	public void setPlaneBatteryLevel(int n) {
		planeBatteryImg.setState(n);
	}

	public void setRockerBatteryLevel(int n) {
		rockerBatteryImg.setState(n);
	}

	/**
	 * The shown count is capped at 19: 25 satellites show "19", while 0 or less shows "N/A" with
	 * state 0.
	 */
	public void setGpsCount(int n) {
		gpsImg.setState(n>0? 1:0);
		gpsImg.setText(n>0?(""+Math.min(n,19)):"N/A");
	}

	public void setDisconnectedBanner(String txet, int bg_id) {
		disconnectedText.setText(txet);
		disconnectedText.setBackgroundResource(bg_id);
	}

	public void setTopText(String txet) {
		if (topTipText !=null)
			topTipText.setText(txet);
	}

	/**
	 * p selects the land icons over the takeoff icons; the button is highlighted only when both p
	 * and up are true.
	 */
	public void setTakeoffState(boolean p, boolean up) {
		takeoffBtn.pressed = p;
		takeoffBtn.updateState((p && up), (p?R.mipmap.land_nor : R.mipmap.takeoff_nor), (p?R.mipmap.land_sel : R.mipmap.takeoff_sel));
	}

	public void setTakeoffSelected(boolean p) {
		takeoffBtn.setSel(p);
	}

	/**
	 * Moves the roll slider, which depends on controlMode.
	 */
	public void setSliderValues(float x, float y){
		getRollSlider().setSelectPoint(x, y);
	}

	/**
	 * Returns early before bindMainView. Both stop helpers call onStopRequested, then slider mode,
	 * pending input and stick are reset before the visibility changes.
	 */
	public void setSliderPanelVisible(boolean isShow) {
		if (takeoffBtn==null || sliderPanel==null) return;

		notifyPauseRecord();
		notifyPauseAction();
		setLeftSliderMode(false);
		clearPending();
		resetStick();

		sliderPanel.setVisibility(isShow? View.VISIBLE : View.GONE);
	}

	/**
	 * Hides the slider panel, which itself also stops and resets the stick, then deselects
	 * takeoff.
	 */
	public void resetControls() {
		notifyPauseRecord();
		clearTouchState();
		hideSliderPanel();
		clearPending();
		notifyPauseAction();

		takeoffBtn.setSel(false);
	}

	/**
	 * Forces the next setStateTip call to redraw even if its state equals the last one.
	 */
	public void resetStateTip() {
		lastStateType = -1;
	}

	/**
	 * Only events that are updated and available are used. lastRecordState starts at -2, so
	 * the first such event always applies. A recordState above 0 shows as recording.
	 */
	public void onRecordStatus(Backend.Event flight, String label) {
		if (flight!=null && flight.updated && flight.available) {
			if (videoBtn==null) return;

			if (lastRecordState!=flight.recordState) {
				lastRecordState = flight.recordState;
				videoBtn.setSel(lastRecordState>0);
			}
		}
	}

	public void setTimeVisible(boolean show) {

	}

	/**
	 * Each call flips blinkOn, so while recording the background alternates between two colours on
	 * each 500 ms refresh. When not recording, blinkOn is forced off and text and background are
	 * cleared.
	 */
	private void updateTimeText(boolean recording, String recordTime) {
		if (timeText==null) return;
		blinkOn = !blinkOn;

		if (!recording) blinkOn = false;

		timeText.setText(recording? recordTime:"");

		int bg = recording? (blinkOn? 0xffff6666 : 0x80333333) : 0;
		int txet = recording? 0xffffffff : 0;
		// A radius of half the text size rounds the badge ends.
		LxUtil.setRoundedBackground(bg, 1, txet, timeTextSize/2, timeText);
	}

	/**
	 * Tag 1 when the host reports photo on; the status thread clears it back to 0 after 1000 ms.
	 */
	private void updatePicState(){
		int tag =  (listener!=null && listener.isPhotoOn()) ? 1 : 0;
		picBtn.tag = tag;
	}

	/**
	 * Does nothing if a thread is already running, so repeated calls start at most one thread.
	 */
	private void startStatusThread() {
		if (statusThread==null) {
			statusThread = new StatusThread(activity);
			statusThread.start();
		}
	}

	/**
	 * The interrupt wakes the thread from its sleep so run returns at once instead of waiting for
	 * the flag.
	 */
	private void stopStatusThread() {
		if (statusThread!=null) {
			statusThread.stopFlag = true;
			statusThread.interrupt();
			statusThread = null;
		}
	}

	/**
	 * Polling thread that times out flags set on the UI thread; it posts all view changes back
	 * with runOnUiThread.
	 */
	public class StatusThread extends Thread {
		private Activity activity = null;
		public boolean stopFlag = false;

		/**
		 * Single-element arrays so checkHoldTimeout can write a timestamp back into the caller's
		 * slot.
		 */
		public long[] timeSlotA = {0};
		public long[] timeSlotB = {0};
		public long[] pressTimeA = {0};
		public long[] pressTimeB = {0};
		public long[] timeSlotC = {0};

		/**
		 * Each holds the last poll time at which its flag was zero; once a flag has stayed
		 * non-zero past its limit since then, it is reset.
		 */
		public long lastFlagTime = 0;
		public long lastVideoTime = 0;
		public long lastUiUpdate = 0;
		public long lastGTime = 0;
		public long lastHTime = 0;

		public long lastWarnTime = 0;
		public long lastAlertTime = 0;

		public StatusThread(@NonNull Activity a) {
			activity = a;
		}

		/**
		 * Posts the deselect to the UI thread because views may only be changed there.
		 */
		private void clearSelOnUi(lxImg btn) {
			if (btn==null) return;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					btn.setSel(false);
				}
			});
		}

		// clears the button's selection once it has stayed selected longer than maxTime
		private void checkHoldTimeout(lxImg btn, long lastTime[], long maxTime) {
			// While the button is unselected the slot is restamped on each call, so the hold time
			// counts from the last unselected check.
			if (btn==null || lastTime==null || lastTime==null) return;

			long nowTime = System.currentTimeMillis();
			if (btn.getSel()) {
				if ((nowTime-lastTime[0])>maxTime) {
					clearSelOnUi(btn);
				}
			} else {
				lastTime[0] = nowTime;
			}
		}
		
		/**
		 * Sleeps 25 ms per pass; an interrupt ends the thread, and passes are skipped until
		 * isViewReady returns true.
		 */
		@Override
		public void run() {
			while (!stopFlag) {
				try {
					Thread.sleep(25);//ms
				} catch (InterruptedException e) {
					return;
				}

				if (!isViewReady()) continue;

				long nowTime = System.currentTimeMillis();

				// Throttled to one post per UPDATE_INTERVAL_MS. The text is "TF" when an SD card
				// is present, a dash when time is positive as well, then the duration; empty text
				// hides the badge.
				if (FrgmGpsCtrl.this.activity!=null && (nowTime - lastUiUpdate) > UPDATE_INTERVAL_MS) {
					lastUiUpdate = nowTime;
					FrgmGpsCtrl.this.activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							long dt = listener!=null ?listener.getRecordTime() :-1;
							String recordTxet = LxUtil.formatDuration(dt);
							final boolean hasSD = listener!=null && listener.hasSdCard();
							String txet = hasSD?"TF":"";
							txet += (dt>0 && hasSD)? "-" : "";
							txet += recordTxet;
							boolean showOn = !TextUtils.isEmpty(txet);
							updateTimeText(showOn, txet);
						}
					});
				}

				// A tag set at time t is cleared on the first poll more than 1000 ms after the
				// last zero stamp, about a second later.
				if (takeoffBtn.tag!=0) {
					if ((nowTime-lastFlagTime)>1000) {
						takeoffBtn.tag = 0;
					}
				}else lastFlagTime = nowTime;

				if (picBtn.tag!=0) {
					if ((nowTime-lastGTime)>1000) {
						picBtn.tag = 0;
					}
				}else lastGTime = nowTime;

				if (lockBtn.tag!=0 ) {
					if ((nowTime-lastHTime)>1000) {
						lockBtn.tag = 0;
					}
				}else lastHTime = nowTime;

				// Warning and alert counts use a longer 2000 ms window.
				if (warnCount!=0) {
					if ((nowTime-lastWarnTime)>2000) {
						warnCount = 0;
					}
				}else lastWarnTime = nowTime;

				if (alertCount!=0) {
					if ((nowTime-lastAlertTime)>2000) {
						alertCount = 0;
					}
				}else lastAlertTime = nowTime;

				if (pressState!=0) {
					pressTimeB[0] = nowTime;
				}else pressTimeA[0] = nowTime;

				// The lamp flag read by buildControlPacket is cleared the same way after about a
				// second.
				if (lampBtn.tag!=0) {
					if ((nowTime-lastVideoTime)>1000) {
						lampBtn.tag = 0;
					}
				}else lastVideoTime = nowTime;
				
			}
		}
	}
	/**
	 * Null whenever no status thread is running.
	 */
	private StatusThread statusThread = null;
	public boolean isBackupSupported(){return  false;}


	@Override
	public void onActivityReady() {
	}

	public boolean isFollowSupported() {
		return false;
	}

	public boolean isPointSupported() {
		return false;
	}

	private void hideSliderPanel() {
		setSliderPanelVisible(false);
	}

	/**
	 * Clears the path drawing and zeroes the stick so no leftover input is read.
	 */
	private void resetStick() {
		pathView.reset();
		stickPos.x = 0;
		stickPos.y = 0;
	}

	private void refreshSlider(){
		getRollSlider();
	}

	/**
	 * Stick state is zeroed after the visibility change, so a reopened path view starts from the
	 * centre.
	 */
	private void setPathViewVisible(boolean show) {
		clearPending();
		refreshSlider();
		pathView.setVisibility(show? View.VISIBLE : View.GONE);
		resetStick();
	}

	private void exitPage(){
		activity.finish();
	}

	// 状态标志变化
	public void onDroneStatus(Backends.SdkType pstate) {}
	private void onCaptureAck(boolean ok) {}

	private void setPauseState(boolean standby) {}

	//----主UI------

	private lxPathView createPathView(@NonNull Context context, @NonNull ViewGroup parent, com.almeDor.lxPathView.OnPointMovedListener listener2) {
		lxPathView v = new lxPathView(context);
		v.pointMovedListener = listener2;

		parent.addView(v);
		v.setVisibility(View.GONE);

		return v;
	}

	/**
	 * Passes the default text, starting state and resource ids to setTextAndColors and adds the
	 * view to the parent.
	 */
	private lxTextImg createTextImg(@NonNull Context context,
									ViewGroup parent,
									String defTxet,
									int defState,
									int ...resIds) {
		lxTextImg view = new lxTextImg(context);
		view.setTextAndColors(defTxet, defState, resIds);
		parent.addView(view);
		return view;
	}

	@Override
	public void bindMainView(@NonNull ViewGroup parent) {
		parent.setBackgroundColor(0x0);
		// 顶部
		rootLayout = ViewFactory.createFrameLayout(activity, parent, 0x80000000);

		exitBtn = ViewFactory.createLxImg(activity, rootLayout, false, R.mipmap.home_nor, R.mipmap.home_sel, this);
		eyeBtn = ViewFactory.createLxImg(activity, rootLayout, false, R.mipmap.topmenueyeclose_nor, R.mipmap.topmenueyeclose_nor, this);
		// The banner text set here is replaced by setDisconnectedBanner.
		disconnectedText = ViewFactory.createAlignedTextView(activity, rootLayout, "无人机未连接", -1, -1, null);
		divider = ViewFactory.createFrameLayout(activity, rootLayout, 0x30ffffff);

		noHeadIcon = ViewFactory.createLxImg(activity, rootLayout, false, R.mipmap.nohead_icon, R.mipmap.nohead_icon, this);
		//状态栏
		gpsImg = createTextImg(activity, rootLayout, "N/A", -1,
				 R.mipmap.topgpssing_off, R.mipmap.topgpssing_on);

		planeBatteryImg = createTextImg(activity, rootLayout, null, 0,
				R.mipmap.topplanebattery_0, R.mipmap.topplanebattery_1, R.mipmap.topplanebattery_2,
				R.mipmap.topplanebattery_3, R.mipmap.topplanebattery_4);

		rockerBatteryImg = createTextImg(activity, rootLayout, null, 0,
				R.mipmap.toprockerbattry_0, R.mipmap.toprockerbattry_1, R.mipmap.toprockerbattry_2,
				R.mipmap.toprockerbattry_3, R.mipmap.toprockerbattry_4);

		ctrlSignalImg = createTextImg(activity, rootLayout, null, 0,
				R.mipmap.topctrlsing_0, R.mipmap.topctrlsing_3);

		wifiImg = createTextImg(activity, rootLayout, null, 0,
				R.mipmap.topwifi_0, R.mipmap.topwifi_1, R.mipmap.topwifi_2,
				R.mipmap.topwifi_3, R.mipmap.topwifi_4);

		settingsBtn = ViewFactory.createLxImg(activity, rootLayout, false, R.mipmap.topset_nor, R.mipmap.topset_sel, this);
		//---操控
		controlPanel = ViewFactory.createFrameLayout(activity, parent, 0);
		stateTipText = ViewFactory.createAlignedTextView(activity, controlPanel, null, -1, -1, null);

		sliderPanel = ViewFactory.createFrameLayout(activity, controlPanel, 0);
		pathView = createPathView(activity, sliderPanel, this);
		leftSlider = ViewFactory.createLxHraeSlider(activity, sliderPanel, 0.0f, 100.0f, this);
		rightSlider = ViewFactory.createLxHraeSlider(activity, sliderPanel, 0.0f, 100.0f, this);
		elevTrimSlider = ViewFactory.createLxTrimSlider(activity, sliderPanel, this);
		aileTrimSlider = ViewFactory.createLxTrimSlider(activity, sliderPanel, this);

		ptzSlider = new lxPtzSlider(activity);
		controlPanel.addView(ptzSlider);

		topTipText = ViewFactory.createAlignedTextView(activity, controlPanel, "", 0xffff6666, 0, null);
		topTipText.setGravity(Gravity.TOP| Gravity.CENTER_HORIZONTAL);
		lowTipText = ViewFactory.createAlignedTextView(activity, controlPanel, getString(R.string.lowTipText), 0xffff0000, 0, null);

		lampBtn = ViewFactory.createLxImg(activity, controlPanel, false, R.mipmap.lamp_nor, R.mipmap.lamp_sel, this);
		captureBtn = ViewFactory.createLxImg(activity, controlPanel, false, R.mipmap.mailnul_sel, R.mipmap.mailnul_nor, this);
		lockBtn = ViewFactory.createLxImg(activity, controlPanel, false, R.mipmap.ctrl_lock_nor, R.mipmap.ctrl_lock_sel, this);
		homeBtn = ViewFactory.createLxImg(activity, controlPanel, false, R.mipmap.gohome_nor, R.mipmap.gohome_sel, this);
		takeoffBtn = ViewFactory.createLxImg(activity, controlPanel, false, R.mipmap.takeoff_nor, R.mipmap.takeoff_sel, this);
		albumBtn = ViewFactory.createLxImg(activity, controlPanel, false, R.mipmap.album_nor, R.mipmap.album_sel, this);
		targetBtn = ViewFactory.createLxImg(activity, controlPanel, false, R.mipmap.menufun_nor, R.mipmap.menufun_sel, this);

		recordPanel = ViewFactory.createFrameLayout(activity, controlPanel, 0x80880000);
		picBtn = ViewFactory.createLxImg(activity, recordPanel, false, R.mipmap.pic_nor, R.mipmap.pic_sel, this);
		videoBtn = ViewFactory.createLxImg(activity, recordPanel, false, R.mipmap.video_nor, R.mipmap.video_sel, this);
		paramBtn = ViewFactory.createLxImg(activity, recordPanel, false, R.mipmap.parameter_l, R.mipmap.parameter_h, this);
		paramBtn.setVisibility(View.GONE);
		setRecordPanelBg(false);
		//菜单面版
		menuPanel = ViewFactory.createFrameLayout(activity, parent, 0x80000000);
		dividerTop = ViewFactory.createFrameLayout(activity, menuPanel, 0x80ffffff);
		dividerBottom = ViewFactory.createFrameLayout(activity, menuPanel, 0x80ffffff);

		closeBtn = ViewFactory.createLxImg(activity, menuPanel, false, R.mipmap.topmenuclose_nor, R.mipmap.topmenuclose_sel, this);
		vrBtn = ViewFactory.createLxImg(activity, menuPanel, false, R.mipmap.ctrl_vr3d_nor, R.mipmap.ctrl_vr3d_sel, this);
		rotateBtn = ViewFactory.createLxImg(activity, menuPanel, false, R.mipmap.topmenu180_nor, R.mipmap.topmenu180_sel, this);


		//time
		timeText = ViewFactory.createAlignedTextView(activity, parent, "", -1, 0, null);

		// The saved control mode defaults to 2; the trim sliders then start hidden.
		applyUdrlMode((Integer)Prefs.get(activity, CTRL_MODE_KEY, 2));
		setTrimVisible(false);
		setSliderPanelVisible(false);
		setMenuVisible(false);

		hideSliderPanel();
		// Trim values come back from preferences, falling back to each slider's middle value.
		aileTrimSlider.setValue((Float)Prefs.get(activity,TRIM_AILE_KEY, aileTrimSlider.getMidValue()));
		elevTrimSlider.setValue((Float)Prefs.get(activity,TRIM_ELEV_KEY, elevTrimSlider.getMidValue()));

		// Clears the tags that buildControlPacket reads, so the first packet is unlocked.
		takeoffBtn.tag = 0;
		lockBtn.tag = 0;
		droneStatus = 0;

		// Seek bars are created with the shared listener and then hidden; the initial point is
		// turned into progress, 0.99 and 0.9 giving 99 and 90.
		seekBarX = new SeekBar(activity);
		parent.addView(seekBarX);
		seekBarX.setOnSeekBarChangeListener(seekListener);

		seekBarY = new SeekBar(activity);
		parent.addView(seekBarY);
		seekBarY.setOnSeekBarChangeListener(seekListener);

		PointF point = (listener!=null)? listener.getInitialPoint(): new PointF(0.99f, 0.9f);
		setSeekPoint(point.x, point.y);

		int viewGone = View.GONE;
		seekBarX.setVisibility(viewGone);
		seekBarY.setVisibility(viewGone);
		ptzSlider.setVisibility(viewGone);

		lowTipText.setVisibility(viewGone);
		lampBtn.setVisibility(viewGone);
		captureBtn.setVisibility(viewGone);
		lockBtn.setVisibility(viewGone);

		menuPanel.setVisibility(viewGone);
		noHeadIcon.setVisibility(viewGone);
		takeoffBtn.setVisibility(viewGone);

		// DebugTxetKey is read, but the debug text stays hidden
		Boolean debugFlag = (Boolean)Prefs.get(activity, "DebugTxetKey", false);
		topTipText.setVisibility(View.GONE);
	}

	/**
	 * Worked example for 1920 by 1080: gap 30, btnh is min(97.2, 110) = 97.2, and the control
	 * panel gets 982.8 below the top bar.
	 */
	@Override
	public void onMetricsChanged(float widthF,float heightF){
		float gap = widthF/64.0f;

		float btnh = Math.min(Math.min(widthF,heightF)*0.09f, 110.0f);
		Logger.log(TAG2, "onSetLayout: x:%.0f  y:%.0f  btnh:%.0f ", widthF,heightF,btnh);

		float panelHeight = heightF - btnh;

		//顶部 Layout
		ViewFactory.setFrameWithMargins(0,0, widthF, btnh, rootLayout);
		ViewFactory.setFrameWithMargins(0, btnh, widthF, panelHeight, controlPanel);

		ViewFactory.setFrameWithMargins(0,0, widthF, panelHeight, sliderPanel);
		ViewFactory.setFrameWithMargins(0,0, widthF, panelHeight, pathView);

		iconSize = btnh;
		// The state tip starts one button from the left and leaves room for the buttons on the
		// right.
		ViewFactory.setFrameWithMargins(btnh, 0f, widthF-btnh*2f-btnh*1.5f, btnh, stateTipText);
		stateTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnh*0.4f);

		// panelLeft works out to 0, so the two sliders fill the left and right halves of the
		// panel.
		float panelWidth = widthF/2.0f;
		float panelLeft = (widthF/2.0f - panelWidth)/2f;

		ViewFactory.setFrameWithMargins(panelLeft,0,panelWidth, panelHeight, leftSlider);
		ViewFactory.setFrameWithMargins(panelLeft+panelWidth,0,panelWidth, panelHeight, rightSlider);

		float h = btnh*4f;
		// The gimbal slider is four buttons tall, centred vertically, then shifted up by one
		// button.
		ViewFactory.setFrameWithMargins(widthF - btnh*1.5f-btnh-gap*0.6f, heightF/2f - h/2f-btnh, btnh, h, ptzSlider);

		ViewFactory.setFrameWithMargins((widthF-panelWidth)/2f, heightF/2f-60f, panelWidth, 50f, seekBarX);
		ViewFactory.setFrameWithMargins((widthF-panelWidth)/2f, heightF/2f+10f, panelWidth, 50f, seekBarY);

		// Trim thickness keeps a 100:587 ratio to the slider length, e.g. 587 long gives 100
		// thick; the elevator trim is rotated to stand upright.
		float sld_len = leftSlider.getSldViewHeight();
		float sld_siz = 100f*sld_len/587.0f;

		ViewFactory.setFrameWithMargins((widthF-sld_len)/2f ,panelHeight-sld_siz-gap, sld_len ,sld_siz, aileTrimSlider);
		ViewFactory.setFrameWithMargins((widthF-sld_len)/2f, panelHeight- ( sld_len- sld_siz)-gap-btnh, sld_len, sld_siz, elevTrimSlider);
		elevTrimSlider.setRotation(270f);

		//顶部
		float stateHeight = btnh;
		float stateWidth = btnh;
		// Status icons are placed right to left at steps of stateMiddle; at 1920 wide that step is
		// 142.2, putting settings at 1774.2 and the eye at 1632.
		float stateMiddle =gap*1.5f+ stateWidth;
		float top_x= 0;

		ViewFactory.setFrameWithMargins(0, stateHeight-1, widthF, 1, divider);
		ViewFactory.setFrameWithMargins(0+top_x, 0, stateWidth*2f, stateHeight, exitBtn);
		ViewFactory.setFrameWithMargins(stateWidth*2f+top_x, 0, widthF*0.5f, stateHeight, disconnectedText);
		ViewFactory.setFrameWithMargins(widthF-stateWidth*1.5f, 0, stateWidth*1.5f, stateHeight, settingsBtn);
		ViewFactory.setFrameWithMargins(widthF-stateWidth*1.5f-stateMiddle, 0, stateWidth, stateHeight, eyeBtn);
		ViewFactory.setFrameWithMargins(widthF-stateWidth*1.5f-stateMiddle*2f, 0, stateWidth, stateHeight, wifiImg);
		ViewFactory.setFrameWithMargins(widthF-stateWidth*1.5f-stateMiddle*3f, 0, stateWidth, stateHeight, ctrlSignalImg);
		ViewFactory.setFrameWithMargins(widthF-stateWidth*1.5f-stateMiddle*4f, 0, stateWidth, stateHeight, rockerBatteryImg);
		ViewFactory.setFrameWithMargins(widthF-stateWidth*1.5f-stateMiddle*5f, 0, stateWidth, stateHeight, planeBatteryImg);
		float gpsX = widthF-stateWidth*1.5f-stateMiddle*5f-(stateWidth*1.5f+gap);
		ViewFactory.setFrameWithMargins(gpsX, 0, stateWidth*1.5f, stateHeight, gpsImg);
		ViewFactory.setFrameWithMargins(gpsX-(0.8f*gap+stateWidth), 0, stateWidth, stateHeight, noHeadIcon);

		int noheadPadding = (int)(stateWidth*0.2f);
		disconnectedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, stateWidth*0.4f);
		disconnectedText.setPadding(noheadPadding,0, noheadPadding, 0);

		float menuWidth = btnh;
		float menuHeight =btnh*3f;
		float menuTop = stateHeight;
		float lineH=1f;

		// The menu hangs below the eye button as three square rows with a thin divider between
		// each pair.
		float menuLeft = widthF-stateWidth*1.5f-stateMiddle;
		float menuGap = .15f*menuWidth;

		ViewFactory.setFrameWithMargins(menuLeft,menuTop,menuWidth, menuHeight,menuPanel);

		ViewFactory.setFrameWithMargins(0,0,menuWidth, menuWidth, closeBtn);
		ViewFactory.setFrameWithMargins(menuGap,menuWidth,menuWidth-menuGap*2f, lineH, dividerTop);

		ViewFactory.setFrameWithMargins(0,menuWidth,menuWidth, menuWidth, vrBtn);
		ViewFactory.setFrameWithMargins(menuGap,2*menuWidth,menuWidth-menuGap*2f, lineH, dividerBottom);
		ViewFactory.setFrameWithMargins(0,2f*menuWidth,menuWidth, menuWidth, rotateBtn);

		float r = menuWidth/2f;
		// Only the last four radius entries are non-zero, rounding one side of the menu by half
		// its width.
		float[] ra = {0,0,0,0,r,r,r,r};
		LxUtil.setRoundedBackgroundRadii(0x80000000, 0, 0, ra, menuPanel);

		// Stored for later use by setStateTip, updateTimeText and setRecordPanelBg.
		unitSize = gap;
		btnHeight = btnh;
		btnWidth = btnh;
		timeTextSize = 0.45f*btnh;
		gapSize = gap*2f+btnh;

		//左
		float leftTop = (heightF-5f*btnh-gap*4f)/2f-btnh;
		float leftX = (btnh*2f-btnh)/2f;
		float leftStep = btnh+gap;
		ViewFactory.setFrameWithMargins(leftX, leftTop, btnh, btnh, captureBtn);
		ViewFactory.setFrameWithMargins(leftX, leftTop, btnh, btnh, lampBtn);
		ViewFactory.setFrameWithMargins(leftX, leftTop+leftStep, btnh, btnh, targetBtn);
		ViewFactory.setFrameWithMargins(leftX, leftTop+leftStep*2f, btnh, btnh, homeBtn);
		ViewFactory.setFrameWithMargins(leftX, leftTop+leftStep*3f, btnh, btnh, takeoffBtn);
		ViewFactory.setFrameWithMargins(leftX, leftTop+leftStep*4f, btnh, btnh, lockBtn);

		//右
		float gtWid = (btnh*1.5f-btnh)/2f;
		float rgtSiz = menuHeight+4f*gtWid;
		float rgtStep = btnh+gtWid;
		float rgtTop = (heightF-rgtSiz)/2f-rgtStep-btnh;
		float rgtLeft = widthF-rgtStep;
		ViewFactory.setFrameWithMargins((btnh-timeTextSize)/2f+rgtLeft, gap/2f+btnh, timeTextSize, timeTextSize, timeText);
		ViewFactory.setFrameWithMargins(rgtLeft, rgtTop, btnh, btnh, albumBtn);
		ViewFactory.setFrameWithMargins(widthF-btnh*1.5f, rgtTop+rgtStep, btnh*1.5f, rgtSiz, recordPanel);

		ViewFactory.setFrameWithMargins(gtWid,gtWid,btnh, btnh, picBtn);
		ViewFactory.setFrameWithMargins(gtWid,gtWid+rgtStep,btnh, btnh, videoBtn);
		ViewFactory.setFrameWithMargins(gtWid,gtWid+rgtStep*2f,btnh, btnh, paramBtn);

		// The radius is set here but used only on the next setRecordPanelBg call.
		cornerRadius = rgtSiz*0.08f;

		timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTextSize*0.4f);
		// Draws the badge in its cleared state with the new text size.
		updateTimeText(false, null);

		ViewFactory.setFrameWithMargins(0,btnh, widthF, btnh, lowTipText);
		ViewFactory.setFrameWithMargins(0, 0f, widthF, panelHeight, topTipText);

		float szfont = btnh*0.35f;
		lowTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, szfont);
		topTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, szfont);
		int padd = (int)(btnh *0.5f);
		topTipText.setPadding(padd, padd, padd, padd);
	}

	//------ event start
	@Override
	public void onClick(View v) {
		if (v==exitBtn) {
			exitPage();
			return;
		}

		// The host receives the opposite of the lock button's selection and decides the new lock
		// state.
		if (v==lockBtn) {
			if (listener!=null) {
				listener.onLockChanged(!lockBtn.getSel());
			}
			return;
		}

		if (v==closeBtn) {
			setCloseSelected(true);
			return;
		}

		if (v==rotateBtn) {
			toggleRotate(!rotateBtn.pressed, true);
			return;
		}

		if (v==vrBtn) {
			setMenuVisible(false);
			setVrSelected(!vrBtn.getSel());
			return;
		}

		if (v==eyeBtn) {
			setMenuVisible(!eyeBtn.getSel());
			return;
		}

		if (v==homeBtn) {
			notifyGoHome(!homeBtn.getSel());
			return;
		}

		if (v==takeoffBtn) {
			notifyTakeoff(!takeoffBtn.getSel());
			return;
		}

		// Taps within 1000 ms of the last accepted one are ignored.
		if (v==picBtn) {
			long t = System.currentTimeMillis();
			if ((t-lastPicTime)> 1000) {
				lastPicTime = t;
				updatePicState();
			}
			return;
		}

		if (v==videoBtn) {
			setRecordMode(!videoBtn.getSel(), 1);
			return;
		}

		if (v==albumBtn) {
			openAlbum();
			return;
		}

		if (v==targetBtn) {
			if (listener!=null) {
				listener.onMenuClicked();
			}
			return;
		}

		if (v==paramBtn) {
			notifyParam(!paramBtn.getSel());
			return;
		}

		if (v==captureBtn) {
			if (listener != null) {
				listener.onCaptureModeChanged(captureBtn.tag);
			}
			return;
		}

		// Only the lamp tag changes here; the selection is set through setLampSelected.
		if (v==lampBtn) {
			setLampFlag(!lampBtn.getSel());
			return;
		}

		if (v==settingsBtn) {
			if (listener!=null) {
				listener.onSettingsClicked();
			}
			return;
		}
	}

	private void openAlbum() {
		LxUtil.startActivityWithBundle(activity, ActAlbum.class, null);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startStatusThread();
		resetTimers();
	}

	@Override
	public void onResume() {
		// Lets the first state tip after resuming redraw even if the state is unchanged.
		resetStateTip();
		super.onResume();
	}

	@Override
	public void onPause() {
		// Asks the host to stop recording and zeroes the stick before the fragment pauses.
		setRecordMode(false,0);
		setPauseState(false);
		resetStick();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Stops the polling thread before the base class tears down.
		stopStatusThread();
		super.onDestroy();
	}

	@Override
	public boolean isFullscreenMode() {
		return super.isFullscreenMode();
	}


	public float getStickX() {
		return stickPos.x;
	}

	public float getStickY() {
		return stickPos.y;
	}

	public int droneStatus = 0;

	public static final int DEFAULT_VALUE = 0;

	/**
	 * Sets both trims to 32 and saves that value to preferences.
	 */
	private void resetTrim() {
		aileTrimSlider.setValue(32f);
		elevTrimSlider.setValue(32f);

		Prefs.put(activity,TRIM_AILE_KEY,32f);
		Prefs.put(activity,TRIM_ELEV_KEY,32f);
	}

	private void setCtrlTrimByMode(boolean show){
	}

	/**
	 * Hides or shows both trim sliders together.
	 */
	private void setTrimVisible(boolean show) {
		aileTrimSlider.setVisibility(show?View.VISIBLE : View.GONE);
		elevTrimSlider.setVisibility(show?View.VISIBLE : View.GONE);
	}

	/**
	 * Any value other than 1 becomes mode 2; the returned mode is what saveCtrlMode stores. Both
	 * sliders first get an EnMg built from four true flags.
	 */
	public int applyUdrlMode(int mode) {
		leftSlider.setEnMg(new lxHraeSlider.EnMg(true, true, true, true));
		rightSlider.setEnMg(new lxHraeSlider.EnMg(true, true, true, true));

		if (mode!=1) {
			controlMode = 2;
			leftSlider.setBgImg(R.mipmap.udrl_hr);
			rightSlider.setBgImg(R.mipmap.udrl_ea);
		} else {
			controlMode = 1;
			leftSlider.setBgImg(R.mipmap.udrl_er);
			rightSlider.setBgImg(R.mipmap.udrl_ha);
		}

		return controlMode;
	}

	/**
	 * Exactly 2 selects mode 2; any other value selects mode 1.
	 */
	public void setUdrlModeFromInt(int mode) {
		boolean iselev = mode==2;
		saveCtrlMode(iselev );
	}

	/**
	 * Applies and saves only when the mode actually changes, so repeated calls write nothing.
	 */
	private void saveCtrlMode(boolean ismd2) {
		int mdl = ismd2? 2 : 1;
		if (controlMode!=mdl) {
			int sied = applyUdrlMode(mdl);
			Prefs.put(activity,CTRL_MODE_KEY, sied);
		}
	}


	private void clearPending() {

	}

	/**
	 * Saves the moved slider's current value under its own key; other sliders are ignored.
	 */
	@Override
	public void onValueChanged(lxTrimSlider v, float proess) {
		if (v ==aileTrimSlider) {
			Prefs.put(activity, TRIM_AILE_KEY,  v.getValue());
		} else if (v==elevTrimSlider) {
			Prefs.put(activity, TRIM_ELEV_KEY, v.getValue());
		}
	}

	@Override
	public void onSliderChanged(lxHraeSlider slider, lxHraeSlider.Position position) {
	}

	/**
	 * Divides by 20, clamps to -1..1, then scales by 0.26: pf.x 10 gives 0.13 and pf.x 40 clamps
	 * to 0.26.
	 */
	@Override
	public void onPointMoved(lxPathView pathView, PointF pf) {
		float STICKED_SIZE = 20;
		float SCALE_RATIO = 0.26f;

		stickPos.set(clampUnit(pf.x/STICKED_SIZE*1) * SCALE_RATIO, clampUnit(pf.y/STICKED_SIZE*1) * SCALE_RATIO);
	}

	/**
	 * Mode 1 takes elevator from the left Y and throttle from the right Y; every other mode swaps
	 * them. Aileron is always right X and rudder left X.
	 */
	public byte[] buildControlPacket(DroneCommandCodec codec) {

		int mode = controlMode;
		if (mode==1) {
			codec.rcControl.elevator = leftSlider.getValueY();
			codec.rcControl.throttle = rightSlider.getValueY();
		} else {
			codec.rcControl.elevator = rightSlider.getValueY();
			codec.rcControl.throttle = leftSlider.getValueY();
		}
		codec.rcControl.aileron  = rightSlider.getValueX();
		codec.rcControl.rudder = leftSlider.getValueX();

		boolean isLocked =  lockBtn.tag==1;
		codec.rcControl.locked = isLocked;
		codec.rcControl.highSpeed = false;
		codec.rcControl.stop = false;

		// GPS mode is requested once the codec reports 7 or more satellites.
		int fmode = codec.flightStatus.getNumSV();
		codec.rcControl.gpsMode = (fmode >= 7);

		codec.rcControl.lightOn = lampBtn.tag==1;

		// Exactly 0.5 sets neither gimbal flag; above moves up, below moves down.
		codec.rcControl.ptzUp = ptzSlider.getPercent() > 0.5f;
		codec.rcControl.ptzDown = ptzSlider.getPercent() < 0.5f;

		return codec.buildRcControl(codec.rcControl);
	}

	public void setLampSelected(boolean selected) {
		lampBtn.setSel(selected);
	}

	/**
	 * Progress is read back as a 0..1 fraction of 100.
	 */
	public PointF getSeekPoint(){
		return new PointF(seekBarX.getProgress()/100.0f, seekBarY.getProgress()/100.0f);
	}

	/**
	 * The cast truncates: 0.999 becomes progress 99.
	 */
	public void setSeekPoint(float x, float y){
		seekBarX.setProgress((int)(x*100));
		seekBarY.setProgress((int)(y*100));
	}

}

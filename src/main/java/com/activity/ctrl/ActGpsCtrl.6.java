package com.activity.ctrl;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.activity.basic.ActBasic;
import com.activity.ctrl.fragment.FrgmGpsCtrl;
import com.github.pengrad.mapscaleview.MapScaleView;
import com.ixviVan.lxGesture;
import com.briviLio.lxEglView;
import com.almeDor.lxBtn;
import com.almeDor.lxDelayTimsView;
import com.almeDor.lxImg;
import com.almeDor.lxPathView;
import com.velneRia.lxFlySetView;
import com.velneRia.lxPtzHTimView;
import com.velneRia.lxSettingView;
import com.velneRia.lxSettingViewOld;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import unnamed.AnimHelper;
import unnamed.AppConfig;
import unnamed.Backends;
import unnamed.CameraHelper;
import unnamed.Callbacks;
import unnamed.DeviceManager;
import unnamed.DroneCommandCodec;
import unnamed.LxUtil;
import unnamed.OsmMapManager;
import unnamed.Prefs;
import unnamed.ViewFactory;

public class ActGpsCtrl extends ActBasic implements com.velneRia.lxPtzHTimView.ActionListener, com.velneRia.Callback, View.OnClickListener,
		com.velneRia.Callback, com.velneRia.lxSettingViewOld.SettingListener, FrgmGpsCtrl.Listener, lxEglView.GestureCbk, lxEglView.SnapshotCbk,
		Callbacks.StateListener, Backends.ErrorListener, Backends.DeviceListener, Backends.BackendListener, Backends.StateListener,
		Backends.FrameListener, CameraHelper.DataListener {

	private FrameLayout leftContainer;
	private FrameLayout mModePanel; // 地图模式: 关闭/点追/线追
	private lxBtn mTrackBtn; // 线追按钮
	private lxBtn backBtn2; // 点追按钮
	private lxBtn downBtn;  // 地图下载按钮
	private Backends appConfig = Backends.getInstance();
	private final DroneCommandCodec cmdHelper = new DroneCommandCodec(); // 命令工具
	private ViewGroup bottomContainer = null;
	private ViewGroup containerD = null;
	private OsmMapManager appState = OsmMapManager.getInstance();
	private lxPathView pathView = null;
	private MapScaleView scaleView = null;
	private lxImg imageView = null;
	private ImageView compassIcon = null;
	private TextView compassText = null;
	// 左下角: 云台测试按钮
	private FrameLayout hintFrame = null;
	private TextView hintText1 = null;
	private TextView statusText2 = null;
	private TextView hintText3 = null;
	private TextView hintText4 = null;
	private TextView hintText5 = null;
	private TextView hintText6 = null;
	private TextView hintText7 = null;
	private TextView hintText8 = null;
	private TrackMode ctrlMode = TrackMode.Close; // 默认关闭
	private boolean fullScreen = false;
	private lxSettingView settingView = null;
	private lxSettingViewOld settingViewOld = null;
	private lxPtzHTimView ptzView = null;
	private final List<FrgmGpsCtrl> fragments = new ArrayList<>();
	private float mAnimY = 0.0F;
	private FrgmGpsCtrl gpsFragment = null;
	private boolean isConnectedMode = false;
	private int lastState = -1;
	private String infoText = "N/A";
	private Bitmap snapshotBitmap = null;
	private final boolean featureFlag;
	private DeviceManager.Listener deviceListener;
	private boolean playing;
	private int detectMode;
	private Handler uiHandler;
	private lxGesture gestureDetector;
	private boolean gpsReady;
	private int mFrameIndex;
	private int checkedItem;
	private Runnable pendingTask;
	private int[] boxIds;
	private boolean ctrlEnabled;
	private boolean cruising;
	private boolean paused;
	private long lastUpdateTime;
	private boolean firstLaunch;
	private PopupWindow confirmPopup;
	private boolean ctrlSetShown;
	private boolean followMode;
	private boolean snapPending;
	private DroneCommandCodec.ResultCallback cmdResultListener;

	/**
	 * This is the callback type taken by relaySendCmdWithCallback.
	 */
	public interface ResultCallback {
		void onCommand(GpsPacket packet);
	}

	// 追踪模式: 关/点追/线追
	public enum TrackMode {
		Close,
		Point,
		Track
	}

	public enum ViewMode {
		Play,
		Map
	}

	/**
	 * A block holds either int pixels with a mirror code or raw bytes, never both. Byte blocks
	 * keep code -1. Only code 1 asks Detect to mirror.
	 */
	public static class DataBlock {
		private int code = -1; // 镜像
		private int[] intArray = null;
		private byte[] bytes = null;

		public DataBlock() {}

		public byte[] getBytes() {
			return bytes;
		}

		public int[] getInts() {
			return intArray;
		}

		public int getCode() {
			return code;
		}

		public DataBlock(int[] pixel, int mirror) {
			intArray = pixel;
			code = mirror;
		}

		public DataBlock(byte[] bytes) {
			this.bytes = bytes;
		}
	}

	/**
	 * The subclass type, not the filled field, picks which Detect overload runs. A plain DataBlock
	 * yields no result.
	 */
	public static class IntFrame extends DataBlock {
		public IntFrame(int[] ybuffer, int mirror) {
			super(ybuffer, mirror);
		}
	}

	public static class ByteFrame extends DataBlock {
		public ByteFrame(byte[] gpsPacket) {
			super(gpsPacket);
		}
	}

	/**
	 * Detection runs on a new thread for each call, and UI work is posted back with runOnUiThread.
	 * Null source, non-positive size or a missing detector skips the call entirely, and then
	 * nothing reschedules pendingTask.
	 */
	private void detectGesture(final DataBlock src, final int mw, final int mh, int frameIndex) {
		if (src != null && mw > 0 && mh > 0 && gestureDetector != null) {
			// delta is the number of frames since the previous detection. It is taken before
			// mFrameIndex is overwritten.
			final int delta = frameIndex - mFrameIndex;
			mFrameIndex = frameIndex;
			new Thread(new Runnable() {
				@Override
				public void run() {
					long start = System.currentTimeMillis();
					// Thresholds are written to the shared gesture handler before each Detect
					// call. The device type switches between the looser and the stricter pair.
					if (getAppConfig(ActGpsCtrl.this).isMjxType()) {
						getGestureHandler(ActGpsCtrl.this).mThresholdV1 = 0.9F;
						getGestureHandler(ActGpsCtrl.this).mThresholdV2 = 0.89F;
					} else {
						getGestureHandler(ActGpsCtrl.this).mThresholdV1 = 0.99F;
						getGestureHandler(ActGpsCtrl.this).mThresholdV2 = 0.9F;
					}
					List<lxGesture.lxBox> rets = null;
					if (src instanceof IntFrame) {
						rets = getGestureHandler(ActGpsCtrl.this).Detect(src.getInts(), mw, mh, src.getCode() == 1);
					} else if (src instanceof ByteFrame) {
						rets = getGestureHandler(ActGpsCtrl.this).Detect(src.getBytes(), mw, mh);
					}
					long end = System.currentTimeMillis();
					// The index advances before the write, so it stays in 0..length-1 and wraps
					// around the box ring. An empty boxIds array makes the modulo throw
					// ArithmeticException.
					setCheckedItem(ActGpsCtrl.this, (getCheckedItem(ActGpsCtrl.this) + 1) % getBoxIds(ActGpsCtrl.this).length);
					if (rets != null && rets.size() > 0) {
						String.format(Locale.ENGLISH, "手势检测结果:%2d个  手势:%-5s  分:%8.5f  时间:%4dms  跳帧:%-3d   ",
								rets.size(), rets.get(0).getClasName(), rets.get(0).score, end - start, delta);
						getBoxIds(ActGpsCtrl.this)[getCheckedItem(ActGpsCtrl.this)] = rets.get(0).classname;
					} else {
						getBoxIds(ActGpsCtrl.this)[getCheckedItem(ActGpsCtrl.this)] = 0;
					}
					long tmStep;
					// Actions fire only when the write lands in the last slot. With 5 slots, every
					// fifth detection, at index 4, checks the record and photo keys.
					if (getCheckedItem(ActGpsCtrl.this) >= getBoxIds(ActGpsCtrl.this).length - 1) {
						boolean recordReady = relayM2(ActGpsCtrl.this, 2);
						tmStep = 3000L;
						if (recordReady) {
							ActGpsCtrl.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (getFragment(ActGpsCtrl.this) != null && getFragment(ActGpsCtrl.this).isRecordSelected()) {
										getFragment(ActGpsCtrl.this).switchRecord(false, 4);
									} else {
										getCountdownView(ActGpsCtrl.this).show(2999, 0xFFBBBB00, new com.almeDor.lxDelayTimsView.OnTimeoutListener() {
											@Override
											public void onTimeout(lxDelayTimsView view) {
												if (getFragment(ActGpsCtrl.this) != null) {
													getFragment(ActGpsCtrl.this).toggleRecordType(4);
												}
											}

											@Override
											public String formatRemaining(lxDelayTimsView view, long remaining) {
												// Remaining time rounds up to whole seconds: 2999 ms
												// shows 3, 1000 shows 2 and 999 shows 1. The display
												// therefore never reaches 0.
												return String.format(Locale.ENGLISH, "%d", (int) (remaining / 1000L) + 1);
											}
										});
									}
								}
							});
						} else if (isKeyReady(ActGpsCtrl.this, 3)) {
							ActGpsCtrl.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									getCountdownView(ActGpsCtrl.this).show(2999, 0xFF00BB00, new com.almeDor.lxDelayTimsView.OnTimeoutListener() {
										@Override
										public void onTimeout(lxDelayTimsView view) {
											relayTakePhoto(ActGpsCtrl.this, true);
										}

										@Override
										public String formatRemaining(lxDelayTimsView view, long remaining) {
											return String.format(Locale.ENGLISH, "%d", (int) (remaining / 1000L) + 1);
										}
									});
								}
							});
						} else {
							tmStep = 0L;
						}
						relayN2(ActGpsCtrl.this);
					} else {
						tmStep = 0L;
					}
					if (tmStep > 0L) {
						relayN2(ActGpsCtrl.this);
						// Every path reposts pendingTask, so detection keeps looping until the
						// task or handler is dropped. The 3000 ms pause outlasts the 2999 ms
						// countdown shown above.
						getUiHandler(ActGpsCtrl.this).postDelayed(getPendingTask(ActGpsCtrl.this), tmStep);
					} else {
						getUiHandler(ActGpsCtrl.this).postDelayed(getPendingTask(ActGpsCtrl.this), 300L);
					}
				}
			}).start();
		}
	}

	/**
	 * The static setters return the value they stored, so a call can be used inside an expression.
	 */
	public static boolean setConnectedMode(ActGpsCtrl ctrl, boolean connected) {
		ctrl.isConnectedMode = connected;
		return connected;
	}

	public static void relayQueueCmd(ActGpsCtrl ctrl, String name, long time, int port, Object cmdType, byte[] data) {
		ctrl.queueCmd(name, time, port, cmdType, data);
	}

	/**
	 * This variant acts on any detection, not only on the last ring slot. A record key waits 2000
	 * ms, a photo key 1000 ms, and anything else retries after 300 ms.
	 */
	private void detectGestureLite(final DataBlock src, final int mw, final int mh, int frameIndex) {
		if (src != null && mw > 0 && mh > 0 && gestureDetector != null) {
			mFrameIndex = frameIndex;
			new Thread(new Runnable() {
				@Override
				public void run() {
					final List<lxGesture.lxBox> rets;
					if (src instanceof IntFrame) {
						rets = getGestureHandler(ActGpsCtrl.this).Detect(src.getInts(), mw, mh, src.getCode() == 1);
					} else if (src instanceof ByteFrame) {
						rets = getGestureHandler(ActGpsCtrl.this).Detect(src.getBytes(), mw, mh);
					} else {
						rets = null;
					}
					setCheckedItem(ActGpsCtrl.this, (getCheckedItem(ActGpsCtrl.this) + 1) % getBoxIds(ActGpsCtrl.this).length);
					long delay;
					if (rets != null && rets.size() > 0) {
						// The index is already reduced modulo length above, so this second modulo
						// leaves it unchanged.
						getBoxIds(ActGpsCtrl.this)[getCheckedItem(ActGpsCtrl.this)
								% getBoxIds(ActGpsCtrl.this).length] = rets.get(0).classname;
						if (isKeyReady(ActGpsCtrl.this, 2)) {
							delay = 2000L;
							ActGpsCtrl.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (getFragment(ActGpsCtrl.this) != null) {
										getFragment(ActGpsCtrl.this).toggleRecordType(4);
									}
								}
							});
						} else if (isKeyReady(ActGpsCtrl.this, 3)) {
							delay = 1000L;
							ActGpsCtrl.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									relayTakePhoto(ActGpsCtrl.this, true);
								}
							});
						} else {
							delay = 0L;
						}
					} else {
						getBoxIds(ActGpsCtrl.this)[getCheckedItem(ActGpsCtrl.this)
								% getBoxIds(ActGpsCtrl.this).length] = 0;
						delay = 0L;
					}
					if (delay > 0L) {
						relayN2(ActGpsCtrl.this);
						getUiHandler(ActGpsCtrl.this).postDelayed(getPendingTask(ActGpsCtrl.this), delay);
					} else {
						getUiHandler(ActGpsCtrl.this).postDelayed(getPendingTask(ActGpsCtrl.this), 300L);
					}
				}
			}).start();
		}
	}

	public static boolean isFollowMode(ActGpsCtrl ctrl) {
		return ctrl.followMode;
	}

	public static void relaySendCmdWithCallback(ActGpsCtrl ctrl, String name, int port, Object cmdType, byte[] data, ResultCallback callback) {
		ctrl.sendCmdWithCallback(name, port, cmdType, data, callback);
	}

	private void initPtzButtons() {
		compassText = ViewFactory.createAlignedTextView(this, bottomContainer, "云台测试", -1, 0, this);

		hintFrame = ViewFactory.createFrameLayout(this, containerD, 0);
		// The calibration and direction texts start hidden inside hintFrame.
		hintFrame.setVisibility(View.GONE);
		hintText1 = ViewFactory.createAlignedTextView(this, hintFrame, "地磁校准", -1, 0, this);
		statusText2 = ViewFactory.createAlignedTextView(this, hintFrame, "航向校准", -1, 0, this);

		hintText5 = ViewFactory.createAlignedTextView(this, hintFrame, "下", -1, 0, this);
		hintText6 = ViewFactory.createAlignedTextView(this, hintFrame, "上", -1, 0, this);
		hintText4 = ViewFactory.createAlignedTextView(this, hintFrame, "右", -1, 0, this);
		hintText3 = ViewFactory.createAlignedTextView(this, hintFrame, "左", -1, 0, this);

		hintText7 = ViewFactory.createAlignedTextView(this, hintFrame, "陀螺校准", -1, 0, this);
		hintText8 = ViewFactory.createAlignedTextView(this, hintFrame, "退出", -1, 0, this);

		// The test button is shown only when the feature flag is on.
		compassText.setVisibility(AppConfig.isFeatureEnabled() ? View.VISIBLE : View.GONE);
	}

	public static boolean setFollowMode(ActGpsCtrl ctrl, boolean followMode) {
		ctrl.followMode = followMode;
		return followMode;
	}

	public static long getLastUpdateTime(ActGpsCtrl ctrl) {
		return ctrl.lastUpdateTime;
	}

	private void updateMirrorState() {
		// Before the fragment exists, the mirror pref is not applied at all.
		if (gpsFragment == null) {
			return;
		}
		// A stored value that is missing or not a Boolean counts as not mirrored.
		Object value = Prefs.get(this, "eMirrorStateKey", Boolean.FALSE);
		boolean mirror = value instanceof Boolean && (Boolean) value;
		gpsFragment.setMirror(mirror, false);
	}

	public static void relayCameraMode(ActGpsCtrl ctrl, boolean enable) {
		ctrl.requestCameraMode(enable);
	}

	public static long setLastUpdateTime(ActGpsCtrl ctrl, long time) {
		ctrl.lastUpdateTime = time;
		return time;
	}

	private void stopMapController() {
		appState.clearOverlays();
		updateMapView(false);
	}

	public static boolean isCtrlEnabled(ActGpsCtrl ctrl) {
		return ctrl.ctrlEnabled;
	}

	public static boolean isFirstLaunch(ActGpsCtrl ctrl) {
		return ctrl.firstLaunch;
	}

	private void updateCompassVisibility(boolean enable) {
		// Both views need the caller's flag and the feature flag, and they are hidden together
		// otherwise.
		compassIcon.setVisibility(enable && AppConfig.isFeatureEnabled() ? View.VISIBLE : View.GONE);
		imageView.setVisibility(enable && AppConfig.isFeatureEnabled() ? View.VISIBLE : View.GONE);
	}

	public static boolean setCtrlEnabled(ActGpsCtrl ctrl, boolean enabled) {
		ctrl.ctrlEnabled = enabled;
		return enabled;
	}

	public static boolean setFirstLaunch(ActGpsCtrl ctrl, boolean first) {
		ctrl.firstLaunch = first;
		return first;
	}

	/**
	 * Overlays are cleared and the mode collapses to Close with zero duration, so the buttons jump
	 * without animating. Exit-cruise is sent only while the flight mode is 6.
	 */
	private void exitCurrentMode() {
		String msg = "退出 " + ctrlMode + " 模式, 清除标注";
		stopMapController();
		switchMode(TrackMode.Close, false, 0L);
		if (cmdHelper.flightStatus.getMode() == 6) { // 巡航模式
			enqueueFrameNoCallback("退出巡航模式", DroneCommandCodec.CmdType.ExitCruise, cmdHelper.buildExitCruise(cmdResultListener));
		}
	}

	public static int getLastState(ActGpsCtrl ctrl) {
		return ctrl.lastState;
	}

	public static boolean isCtrlSetShown(ActGpsCtrl ctrl) {
		return ctrl.ctrlSetShown;
	}

	private void updateMapBackground(boolean isMap) {
		// The background image and building display switch together from the same flag.
		leftContainer.setBackgroundResource(isMap ? com.xdrone.app.R.mipmap.map_wx_type : com.xdrone.app.R.mipmap.map_nom_type);
		appState.setBuildingsEnabled(isMap);
	}

	public static int setLastState(ActGpsCtrl ctrl, int state) {
		ctrl.lastState = state;
		return state;
	}

	public static boolean setCtrlSetShown(ActGpsCtrl ctrl, boolean isShow) {
		ctrl.ctrlSetShown = isShow;
		return isShow;
	}

	public static PopupWindow getPopup(ActGpsCtrl ctrl) {
		return ctrl.confirmPopup;
	}

	public static void refreshState(ActGpsCtrl ctrl) {
		ctrl.showModeSelWindow();
	}

	private void updateModePanel() {
		boolean isGpsControl = (cmdHelper.flightStatus.getMode() == 6);
		// The mode panel needs a non-Play view, a mode other than Close, and no cruise. In every
		// other case it is hidden.
		boolean showPanel = !isViewMode(ViewMode.Play) && (ctrlMode != TrackMode.Close) && !isGpsControl;
		mModePanel.setVisibility(showPanel ? View.VISIBLE : View.GONE);
		updateMapView(appState.getLevel() > 0);
	}

	public static DroneCommandCodec.ResultCallback getCmdResultListener(ActGpsCtrl ctrl) {
		return ctrl.cmdResultListener;
	}

	public static void relayRefreshViews(ActGpsCtrl ctrl) {
		ctrl.refreshViews();
	}

	// 收缩和展开状态
	private void switchMode(TrackMode mode, final boolean enabled, long duration) {
		fullScreen = enabled;
		ctrlMode = mode;
		backBtn2.setSel(mode == TrackMode.Point);
		mTrackBtn.setSel(ctrlMode == TrackMode.Track);

		updateModePanel();
		// The path view is shown only for Track in map view at map level 0.
		pathView.setVisibility(isViewMode(ViewMode.Map) && ctrlMode == TrackMode.Track && appState.getLevel() == 0 ? View.VISIBLE : View.GONE);

		float w = getScreenWidth();
		getScreenHeight2();
		// Button size is 8.5% of the shorter screen side. offsetX works out to 1.25 units. On
		// 1920x1080 the unit is 91.8 px and the slots sit at w-114.75, w-229.5 and w-344.25.
		final float unit = Math.min(getScreenWidth(), getScreenHeight2()) * 0.085f;
		float offsetY = mAnimY;
		float offsetX = (1.5f * unit - unit) / 2 + unit;

		final View downButton = downBtn;
		final View backButton = backBtn2;
		final View trackButton = mTrackBtn;

		AnimHelper.Offset downStart = new AnimHelper.Offset(downButton.getLeft(), offsetY);
		AnimHelper.Offset backStart = new AnimHelper.Offset(backButton.getLeft(), offsetY);
		AnimHelper.Offset trackStart = new AnimHelper.Offset(trackButton.getLeft(), offsetY);
		AnimHelper.Offset offset1 = new AnimHelper.Offset(w - offsetX, offsetY);
		AnimHelper.Offset offset2 = new AnimHelper.Offset(w - 2 * offsetX, offsetY);
		AnimHelper.Offset offset3 = new AnimHelper.Offset(w - 3 * offsetX, offsetY);

		AnimHelper.animate(duration, new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				AnimHelper.Offset frameOffset = (AnimHelper.Offset) animation.getAnimatedValue();
				LxUtil.setFrameLayoutMargins(frameOffset.x, frameOffset.y, unit, unit, downButton);
			}
		}, new Animator.AnimatorListener() {
			@Override
			public void onAnimationEnd(Animator anim) {
				boolean isMapMode = checkPlayMode(ActGpsCtrl.this, ViewMode.Map);
				// After the slide, the download button stays visible only in map view, and only
				// when the mode is Close or the buttons are expanded.
				getDownBtn(ActGpsCtrl.this).setVisibility(isMapMode && (getCtrlMode(ActGpsCtrl.this) == TrackMode.Close || enabled) ? View.VISIBLE : View.INVISIBLE);
			}

			@Override
			public void onAnimationStart(Animator anim) {
				// The button is forced visible before moving so the slide can be seen. Its final
				// visibility is only settled in onAnimationEnd.
				getDownBtn(ActGpsCtrl.this).setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator anim) {}

			@Override
			public void onAnimationRepeat(Animator anim) {}
		}, downStart, offset1);

		AnimHelper.animate(duration, new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				AnimHelper.Offset offset = (AnimHelper.Offset) animation.getAnimatedValue();
				LxUtil.setFrameLayoutMargins(offset.x, offset.y, unit, unit, backButton);
			}
		}, new Animator.AnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animator) {
				boolean isPlayMode = relayIsPlayMode(ActGpsCtrl.this);
				boolean isMapMode = checkPlayMode(ActGpsCtrl.this, ViewMode.Map);
				// && binds tighter than ||. The button hides when neither play nor map mode holds,
				// or when collapsed and Point is not the current mode.
				getBackBtn2(ActGpsCtrl.this).setVisibility(!isPlayMode && !isMapMode || getCtrlMode(ActGpsCtrl.this) != TrackMode.Point && !enabled ? View.INVISIBLE : View.VISIBLE);
			}

			@Override
			public void onAnimationStart(Animator animator) {
				getBackBtn2(ActGpsCtrl.this).setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {}

			@Override
			public void onAnimationRepeat(Animator animation) {}
		}, backStart, !enabled ? offset1 : offset2);

		AnimHelper.animate(duration, new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				AnimHelper.Offset trackOffset = (AnimHelper.Offset) animation.getAnimatedValue();
				LxUtil.setFrameLayoutMargins(trackOffset.x, trackOffset.y, unit, unit, trackButton);
			}
		}, new Animator.AnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				boolean isPlayMode = relayIsPlayMode(ActGpsCtrl.this);
				boolean isMapMode = checkPlayMode(ActGpsCtrl.this, ViewMode.Map);
				getTrackBtn(ActGpsCtrl.this).setVisibility(!isPlayMode && !isMapMode || getCtrlMode(ActGpsCtrl.this) != TrackMode.Track && !enabled ? View.INVISIBLE : View.VISIBLE);
			}

			@Override
			public void onAnimationStart(Animator animation) {
				getTrackBtn(ActGpsCtrl.this).setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {}

			@Override
			public void onAnimationRepeat(Animator animation) {}
		}, trackStart, enabled ? offset3 : offset1);
	}

	public static void relaySendCmd(ActGpsCtrl ctrl, String name, int port, Object cmdType, byte[] data) {
		ctrl.sendCmd(name, port, cmdType, data);
	}

	public static MapScaleView getScaleView(ActGpsCtrl ctrl) {
		return ctrl.scaleView;
	}

	private void updateSettingView(boolean show) {
		// Exactly one settings view can be visible; the other is always forced to GONE.
		if (appConfig.isNewSetting()) {
			settingView.setVisibility(show ? View.VISIBLE : View.GONE);
			settingViewOld.setVisibility(View.GONE);
		} else {
			settingViewOld.setVisibility(show ? View.VISIBLE : View.GONE);
			settingView.setVisibility(View.GONE);
		}
	}

	public static FrgmGpsCtrl getFragment(ActGpsCtrl ctrl) {
		return ctrl.gpsFragment;
	}

	public static boolean isCruising(ActGpsCtrl ctrl) {
		return ctrl.cruising;
	}
}

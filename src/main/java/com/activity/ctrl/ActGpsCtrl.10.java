package com.activity.ctrl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import com.activity.basic.ActBasic;
import com.activity.ctrl.fragment.FrgmGpsCtrl;
import com.google.android.gms.maps.MapView;
import com.ixviVan.lxGesture;
import com.briviLio.lxAVPlayer;
import com.briviLio.lxEglView;
import com.almeDor.lx2ImgSlider;
import com.almeDor.lxBtn;
import com.almeDor.lxHTextBtn;
import com.almeDor.lxImg;
import com.almeDor.lxPromitView;
import com.almeDor.lxSclBtn;
import com.almeDor.lxSclSlider;
import com.velneRia.lxFlySetView;
import com.velneRia.lxPtzHTimView;
import com.velneRia.lxSettingView;
import com.velneRia.lxSettingViewOld;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import unnamed.Backend;
import unnamed.Backends;
import unnamed.Callbacks;
import unnamed.CameraEvent;
import unnamed.CameraHelper;
import unnamed.ConfigStore;
import unnamed.DroneCommandCodec;
import unnamed.DroneSdPlayer;
import unnamed.LogStore;
import unnamed.OsmMapManager;
import unnamed.LxUtil;

public class ActGpsCtrl extends ActBasic implements com.velneRia.lxPtzHTimView.ActionListener, lxFlySetView.Callback, View.OnClickListener,
		lxSettingView.Callback, com.velneRia.lxSettingViewOld.SettingListener, FrgmGpsCtrl.Listener, lxEglView.GestureCbk, lxEglView.SnapshotCbk, Callbacks.StateListener, Backends.StateListener, Backends.BackendListener, Backends.FrameListener, Backends.DeviceListener, Backends.ErrorListener, CameraHelper.DataListener
{
	public static final String MIRROR_STATE_KEY = "eMirrorStateKey";
	private CameraHelper gpsListener = null;
	public static final int GPS_PRECON_MIN_SATELLITES = 7;
	private boolean autoRefresh = true;
	private Backends appConfig = Backends.getInstance();
	private final DroneCommandCodec cmdHelper = new DroneCommandCodec();
	private final LogStore.LogEntry deviceState = new LogStore.LogEntry();
	private FrameLayout mainContainer;
	private ViewGroup bottomContainer = null;
	private MapView mapView;
	private FrameLayout mapTapFrame;
	private OsmMapManager appState = OsmMapManager.getInstance();
	private TextView speedText = null;
	private lxSclSlider zoomSlider = null;
	private lxSclBtn zoomButton = null;
	private TextView altitudeText = null;
	private TextView statusText = null;
	private lxImg imageView = null;
	private ImageView compassIcon = null;
	private TextView compassText = null;
	private FrameLayout hintFrame = null;
	private TextView hintText1 = null;
	private TextView statusText2 = null;
	private TextView hintText3 = null;
	private TextView hintText4 = null;
	private TextView hintText5 = null;
	private TextView hintText6 = null;
	private TextView hintText7 = null;
	private TextView hintText8 = null;
	private boolean fullScreen = false;
	private lxHTextBtn deleteButton;
	private lxHTextBtn landBtn;
	private lxBtn backBtn;
	private lxBtn mTrackBtn;
	private lxBtn backBtn2;
	private lxBtn downBtn;
	private Bitmap backgroundBitmap = null;
	private lxEglView eglView = null;
	private lxSettingView settingView = null;
	private lxSettingViewOld settingViewOld = null;
	private final List<FrgmGpsCtrl> fragments = new ArrayList<>();
	private lxAVPlayer avPlayer = null;
	private FrgmGpsCtrl gpsFragment = null;
	private String noValue = "N/A";
	private final PointF viewSize = new PointF(640, 480);
	private lxAVPlayer.Ste playerState;
	private Bitmap snapBitmap = null;
	private int mFrameIndex;
	private boolean followMode;
	private boolean firstLaunch;
	private lxGesture gestureDetector;
	private long lastSendTime;
	private boolean modeLocked;
	private boolean mapCentered;
	private DroneCommandCodec.ResultListener cmdResultListener;

	public enum TrackMode
	{
		Close,
		Point,
		Track
	}

	public enum ViewMode
	{
		Play,
		Map
	}

	public static class StatusItem
	{
		public static final String KEY_1 = "1";
		public static final String KEY_2 = "2";
		public static final String KEY_3 = "3";
		public static final String KEY_4 = "4";
		public static final String KEY_5 = "5";
		public static final String KEY_9 = "9";
		public static final String KEY_10 = "10";
		public static final String KEY_11 = "11";
		public static final String KEY_12 = "12";
		public static final String KEY_13 = "13";
		public static final String KEY_14 = "14";
		public static final String KEY_15 = "15";
		public static final String KEY_16 = "16";
		public static final String KEY_17 = "17";
		public static final String KEY_18 = "18";
		public static final String KEY_19 = "19";
		public static final String KEY_20 = "20";
		public static final String KEY_21 = "21";
		public static final String KEY_22 = "22";
		public static final String KEY_23 = "23";
		public static final String KEY_24 = "24";
		public int first;
		public int second;

		public StatusItem(int first, int second)
		{
			this.first = first;
			this.second = second;
		}
	}

	@Override
	public boolean hasSdCard()
	{
		Backend.Event state = appConfig.getStateInfo();
		return state != null && state.connected && state.ready && !state.busy && state.count > 0;
	}

	@Override
	public void onFrameInfo(Backend sdk, Backends.FrameInfo info)
	{
		// Frames with no source or no info are dropped before anything changes, so viewSize keeps
		// its last value.
		if (sdk == null || info == null) {
			return;
		}
		int w = info.width;
		int h = info.height;
		// For the Lgc backend the fragment's record status is refreshed on every frame, tagged
		// "Lgc"; onPacketInfo does the same tagged "Mjx".
		boolean hasSd = appConfig.isLgcType();
		if (hasSd)
		{
			FrgmGpsCtrl o = gpsFragment;
			if (o != null) {
				o.onRecordStatus(appConfig.getStateInfo(), "Lgc");
			}
		}
		switch (info.type)
		{
			case 1:
			{
				// Type 1 carries encoded image bytes. If they fail to decode, the frame is dropped
				// and viewSize is not touched.
				Bitmap bitmap = BitmapFactory.decodeByteArray(info.data, 0, info.data.length);
				if (bitmap == null) {
					return;
				}
				if (eglView != null)
				{
					snapBitmap = bitmap;
					w = bitmap.getWidth();
					h = snapBitmap.getHeight();

					// small images from a rotated source are drawn turned by 90 degrees
					boolean isSmall = Math.min(h, w) < 320;
					// The -90 turn applies only when both hold: the shorter side is under 320 and
					// the source reports rotation. Width and height are swapped so viewSize holds
					// the size as drawn; a 240x320 frame is stored as 320x240.
					boolean rotate = sdk.isRotated();
					if (isSmall && rotate)
					{
						eglView.setRotate(-90);
						int tmp = h;
						h = w;
						w = tmp;
					}
					else {
						eglView.setRotate(0);
					}
					eglView.set(bitmap);
					eglView.requestRender();
				}
				break;
			}
			case 2:
			{
				if (eglView != null)
				{
					// Types 2 and 3 pass raw data with the size from info; type 3 adds a format
					// argument of 2.
					eglView.set(info.data, info.width, info.height);
					eglView.requestRender();
				}
				break;
			}
			case 3:
			{
				if (eglView != null)
				{
					eglView.set(info.data, info.width, info.height, 2);
					eglView.requestRender();
				}
				break;
			}
			default:
				break;
		}
		// A zero or negative size never overwrites viewSize, so it stays at the last good size, or
		// at 640x480 before any frame arrives.
		if (w > 0 && h > 0) {
			viewSize.set(w, h);
		}
	}

	@Override
	public void onPacketInfo(Backend sdk, DroneSdPlayer.RecordInfo rec)
	{
		FrgmGpsCtrl o = gpsFragment;
		if (o != null) {
			o.onRecordStatus(appConfig.getStateInfo(), "Mjx");
		}
	}

	@Override
	public void lxEglViewScaleChangeCbk(lxEglView eglView, int index)
	{
		// The view scale runs from 1.0 to 5.9 and maps onto the 0..1 slider range; scale 3.45
		// gives 0.5. The slider and the button always share the same percent.
		zoomSlider.setValue((eglView.getScale() - 1.0f) / 4.9f);
		zoomButton.setValue((eglView.getScale() - 1.0f) / 4.9f);
		// Both labels show the slider's value, not the button's.
		statusText.setText(String.format(Locale.ENGLISH, "%.0f", zoomSlider.percentToValue(zoomSlider.getValue())));
		altitudeText.setText(String.format(Locale.ENGLISH, "%.0f", zoomSlider.percentToValue(zoomSlider.getValue())));
		// Index 1 shows the scale views and 0 hides them; any other index leaves them as they are.
		if (index == 1) {
			setSclViewVisibility(true);
		}
		else if (index == 0) {
			setSclViewVisibility(false);
		}
	}

	@Override
	public void lxEglViewTouchEvenCbk(lxEglView eglView, int index)
	{
		if (index == 1)
		{
			FrgmGpsCtrl o = gpsFragment;
			if (o == null) {
				return;
			}
			if (o.isCloseSelected()) {
				gpsFragment.setCloseSelected(false);
			}
		}
	}

	@Override
	public void onStateUpdate(Callbacks sdk)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
			}
		});
	}

	@Override
	public void onPlayerStatus(Backend sdk, lxAVPlayer.Ste state) {
		// updateStatusText runs before playerState is stored, so it still sees the previous state.
		updateStatusText();
		playerState = state;
	}

	@Override
	public void onCaptureModeChanged(int info)
	{
		String val = "警告消息: " + info;
		updateGeoCheck(info);
	}

	public void setButtonsTouchable(boolean touchable) {
		deleteButton.setEnableTouch(touchable);
		landBtn.setEnableTouch(touchable);
	}

	@Override
	public void onGpsToggle(lxFlySetView view, boolean value)
	{
		String prefix = "onlxConfirmViewGpsOnOff: " + cmdHelper.flightStatus.getStateValue();
		String suffix = value ? "开GPS" : "关GPS";
		// Checks run in this order: connection, then at least GPS_PRECON_MIN_SATELLITES
		// satellites, then standby unlocked. The command is queued only when all three pass.
		if (!checkConnected()) {
			return;
		}
		int stars = cmdHelper.flightStatus.getSatelliteCount();
		if (stars < GPS_PRECON_MIN_SATELLITES)
		{
			LxUtil.showToast(this, getString(com.xdrone.app.R.string.bar_state_gpsLowSignal));
			return;
		}
		boolean enable = cmdHelper.flightStatus.isStandbyUnlocked();
		if (!enable)
		{
			LxUtil.showToast(this, getString(com.xdrone.app.R.string.set_tip_KeepStandbyUnlocked));
			return;
		}
		byte[] cmd = cmdHelper.buildGpsSwitchCommand(value, cmdResultListener);
		enqueueFrame(suffix, 3, DroneCommandCodec.CommandType.GpsOnOffCmd, cmd);
	}

	@Override
	public void onSettingsClicked(lxSettingView view, lx2ImgSlider sender, com.almeDor.lx2ImgSlider.SliderAction action)
	{
		// The cast to int drops the fraction of topValue.
		int opt = (int)sender.topValue;
		appConfig.setOption(opt);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 100 is the request code used in onCreate for the location-settings screen. Permission is
		// checked again whatever resultCode is returned.
		if (requestCode == 100) {
			checkLocationPermission(true);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed ()
	{
		FrgmGpsCtrl o = gpsFragment;
		// Back is swallowed while the fragment is in fullscreen mode.
		if (o == null || !o.isFullscreenMode()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v == mapTapFrame)
		{
			FrgmGpsCtrl o = gpsFragment;
			// When close is selected, a tap on the map frame only clears it and does not switch
			// the view.
			if (o != null && o.isCloseSelected()) {
				gpsFragment.setCloseSelected(false);
			}
			else
			{
				// The view is toggled only when the frame's tag holds a ViewMode.
				if (!(mapTapFrame.getTag() instanceof ViewMode)) {
					return;
				}

				ViewMode tag = (ViewMode) mapTapFrame.getTag();
				String logs = "onClick mSwView: " + tag;
				switchViewMode(tag == ViewMode.Map ? ViewMode.Play : ViewMode.Map, true);
			}
		}
		else if (v == mTrackBtn)
		{
			// When fullScreen is set, mTrackBtn switches to Track and backBtn2 to Point; otherwise
			// both leave the current mode.
			if (fullScreen) {
				switchMode(TrackMode.Track, false, 150);
			} else {
				exitCurrentMode();
			}
		}
		else if (v == backBtn2)
		{
			if (fullScreen) {
				switchMode(TrackMode.Point, false, 150);
			} else {
				exitCurrentMode();
			}
		}
		else if (v == downBtn)
		{
			boolean zoom = !fullScreen;
			TrackMode mode = TrackMode.Close;
			String logs = "onClick: 模式 " + mode + " " + zoom;
			// Entering needs a non-returning state and the GPS precondition; leaving needs only a
			// connection. The mode passed is always Close.
			if (zoom)
			{
				if (!checkReturning()) {
					return;
				}
				if (!checkGpsPrecondition()) {
					return;
				}
			}
			else if (!checkConnected()) {
				return;
			}
			switchMode(mode, zoom, 150);
		}
		else if (v == backBtn)
		{
			appState.isAnimating();
		}
		else if (v == imageView)
		{
			imageView.toggleSel();
			// The compass icon is hidden while imageView is selected.
			compassIcon.setVisibility(imageView.getSel() ? View.GONE : View.VISIBLE);
		}
		else if (v == compassText)
		{
			FrgmGpsCtrl o = gpsFragment;
			if (o != null) {
				o.setCloseSelected(true);
			}
			// This shows the hint frame and marks close as selected; hintText8 undoes both.
			hintFrame.setVisibility(View.VISIBLE);
			switchViewMode(ViewMode.Play, true);
		}
		else if (v == hintText1)
		{
			cmdHelper.ptzState.setPtzCommand(6);
		}
		else if (v == statusText2)
		{
			cmdHelper.ptzState.setPtzCommand(5);
		}
		else if (v == hintText4)
		{
			cmdHelper.ptzState.setPtzCommand(3);
		}
		else if (v == hintText3)
		{
			cmdHelper.ptzState.setPtzCommand(4);
		}
		else if (v == hintText5)
		{
			cmdHelper.ptzState.setPtzCommand(2);
		}
		else if (v == hintText6)
		{
			cmdHelper.ptzState.setPtzCommand(1);
		}
		else if (v == hintText7)
		{
			cmdHelper.ptzState.setPtzCommand(0);
		}
		else if (v == hintText8)
		{
			FrgmGpsCtrl o = gpsFragment;
			if (o != null) {
				o.setCloseSelected(false);
			}
			hintFrame.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// tag is set before super.onCreate so the base class already has it.
		tag = "ActGpsCtrl";
		super.onCreate(savedInstanceState);
		deviceState.reset();
		deviceState.setStartTime(System.currentTimeMillis());
		gpsListener = new CameraHelper(this);

		appState.onCreate(this, savedInstanceState, mainContainer, mapView, getScreenHeight2());
		appState.setOnMapListener(new OsmMapManager.OnMapListener()
		{
			@Override
			public void onSwitch(int position)
			{
				// The delete and land buttons accept touches only for a position above 0.
				setButtonsTouchable(position > 0);
			}

			@Override
			public void onMapTypeChanged(OsmMapManager.MapType type)
			{
				boolean playMode = checkPlayMode(ActGpsCtrl.this, ViewMode.Map);
				getScaleView(ActGpsCtrl.this).setVisibility(playMode && getMapManager(ActGpsCtrl.this).isMapType(OsmMapManager.MapType.Google) ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onLocationChanged(double lon, double lat)
			{
				// A pending close selection eats one map tap and is cleared by it.
				if (getFragment(ActGpsCtrl.this) != null && getFragment(ActGpsCtrl.this).isCloseSelected())
				{
					getFragment(ActGpsCtrl.this).setCloseSelected(false);
					return;
				}
				int mode = getCmdSender(ActGpsCtrl.this).flightStatus.getFlightMode();
				// Map taps are ignored in flight mode 6.
				if (mode == 6) {
					return;
				}

				TrackMode flyType = getCtrlMode(ActGpsCtrl.this);
				switch (flyType)
				{
					// Only Point mode acts on a tapped coordinate.
					case Point:
					{
						getMapManager(ActGpsCtrl.this).containsPoint(lon, lat);
						break;
					}
					default:
						break;
				}
				String msg = "onMapClick: " + flyType + "  地图坐标 " + lon + ", " + lat + "  " + getMapManager(ActGpsCtrl.this).getLevel();
			}

			@Override
			public void onLocationInfo(double lon, double lat, boolean valid, String time)
			{
				// The panel is hidden and the map type chosen only for a valid fix with both
				// longitude and latitude above zero.
				if (isReady3(ActGpsCtrl.this) && lon > 0 && lat > 0 && valid)
				{
					setPanelVisible(ActGpsCtrl.this, false);
					getMapManager(ActGpsCtrl.this).selectMapTypeByLocation(lon, lat);
				}
				setTaskRunning(ActGpsCtrl.this, valid);
				updateStatusText();
				// The phone sample is queued only while getDeadline returns true.
				if (getDeadline(ActGpsCtrl.this)) {
					getPendingQueue(ActGpsCtrl.this).setPhoneSample(lon, lat, time);
				}
			}

			@Override
			public void onCameraChanged(double lon, double lat, float scale, float zoom)
			{
				getScaleView(ActGpsCtrl.this).updateScale(scale, lon);
			}
		});

		startPollThread();
		startSendThread();
		updateMapBackground(false);
		switchViewMode(ViewMode.Play, true);
		exitCurrentMode();

		// Without location access, a prompt offers the system location settings. The result comes
		// back through onActivityResult with code 100.
		if (ConfigStore.isLocationGranted(this)) {
			checkLocationPermission(true);
		}
		else
		{
			getPromitView().showDefault(getString(com.xdrone.app.R.string.promitview_title), getString(com.xdrone.app.R.string.lcPermissionGpsRqTip),
										getString(com.xdrone.app.R.string.promitview_cancel), getString(com.xdrone.app.R.string.gotoSystemSetting), -1L, new lxPromitView.Callback()
					{
						@Override
						public void onShow(lxPromitView sender, TextView contentView) { }

						@Override
						public void onChoice(lxPromitView sender, com.almeDor.lxPromitView.Choice opcode)
						{
							if (opcode == com.almeDor.lxPromitView.Choice.Ok)
							{
								sender.hide();
								Intent ai = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivityForResult(ai, 100);
							}
						}
					});
		}
	}

	@Override
	public void onDestroy()
	{
		// The map manager is torn down first, then the threads stop and the player is released,
		// and only then does the base class finish.
		appState.onDestroy();
		stopRecordThread();
		stopSendThread();
		releasePlayer();
		super.onDestroy();
	}

	@Override
	public void onLowMemory()
	{
		appState.onLowMemory();
		super.onLowMemory();
	}

	@Override
	public void onPause()
	{
		// All listeners are cleared before pausing so no backend, GPS or command callback reaches
		// a paused activity. onResume sets them again after super.onResume.
		appConfig.sdkListener = null;
		appConfig.deviceListener = null;
		appConfig.frameListener = null;
		appConfig.errorListener = null;
		appConfig.eventListener = null;
		gpsListener.dataListener = null;
		cmdHelper.listener = null;

		appState.onPause();
		appConfig.pause();
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 100 && grantResults.length > 0)
		{
			int result = grantResults[0];
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		cmdHelper.listener = turnBackCallback;
		appConfig.sdkListener = this;
		appConfig.deviceListener = this;
		appConfig.frameListener = this;
		appConfig.errorListener = this;
		appConfig.eventListener = this;
		gpsListener.dataListener = this;
		appState.onResume();

		String log = "xxh onResume: " + appConfig.getSdkTypeNow() + "   " + appConfig.isReady();
		// When not ready, the background bitmap is drawn unrotated in place of video. viewSize
		// changes only if that bitmap exists.
		if (appConfig.isReady())
		{
			appConfig.play();
			updateFragmentState(false);
		}
		if (!appConfig.isReady() && eglView != null)
		{
			eglView.set(backgroundBitmap);
			eglView.setRotate(0);
			eglView.requestRender();
			if (backgroundBitmap != null) {
				viewSize.set(backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
			}
		}
		updateStatusText();
		refreshCruiseUi();
		if (gpsFragment != null) {
			gpsFragment.setTakeoffVisible(appConfig.isStatusOk());
		}

		// 更新开关状态
		settingView.setCacheSlider(appConfig.supportsRecord(), appConfig.getDecodeType());
		settingViewOld.setDelayCache(appConfig.supportsRecord(), appConfig.getDecodeType());

		settingView.setSdInfo(appConfig.getStateInfo());
		settingViewOld.updateSdUsage(appConfig.getStateInfo());
		settingView.setStreamInfo(appConfig.getNetInfo());
		settingViewOld.applyStreamInfo(appConfig.getNetInfo());
		if (gpsFragment != null)
		{
			gpsFragment.onRecordStatus(appConfig.getStateInfo(), "Mjx");
			gpsFragment.setParamVisible(appConfig.isLgcType() || appConfig.isSupported());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The map manager saves its state after the base class has saved its own.
		appState.onSaveInstanceState(outState);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		appState.onStart();
	}

	@Override
	public void onStop()
	{
		// The map manager stops before the base class, mirroring onStart, where it starts after
		// the base class.
		appState.onStop();
		super.onStop();
	}

	@Override
	public void onBackendState(Backend sdk, Backend.Event info)
	{
		settingView.setSdInfo(info);
		settingViewOld.updateSdUsage(info);
	}

	@Override
	public void onBackendStarted(Backend sdk)
	{
		takePhoto(false);
	}

	@Override
	public void onActionRequested(lxSettingViewOld sender, com.velneRia.lxSettingViewOld.ActionType type)
	{
		// eNil means no parameter is sent. Format, photo and record are handled directly and leave
		// key unchanged.
		Backend.ParamKey key = Backend.ParamKey.eNil;
		switch (type)
		{
			case eFormat:
			{
				getPromitView().showDefault(this.getString(com.xdrone.app.R.string.promitview_title), this.getString(com.xdrone.app.R.string.set_SdFormatTip), 
						this.getString(com.xdrone.app.R.string.promitview_cancel), this.getString(com.xdrone.app.R.string.promitview_determine), -1L, new lxPromitView.Callback()
				{
					@Override
					public void onChoice(lxPromitView sender, com.almeDor.lxPromitView.Choice opcode)
					{
						if (opcode == com.almeDor.lxPromitView.Choice.Ok)
						{
							sender.hide();

							int ret = getGpsManager(ActGpsCtrl.this).getBufferedSize();
							// The settings view is hidden only when the buffered size is above
							// zero.
							if (ret > 0) {
								getSettingView(ActGpsCtrl.this).setVisibility(View.GONE);
							}
							String msg = String.format(Locale.ENGLISH, "SD卡格式化: ret = 0x%08x", ret);
						}
					}

					@Override
					public void onShow(lxPromitView sender, TextView contentView)
					{

					}
				});
				break;
			}
			case ePhoto:
			{
				takePhoto(true);
				break;
			}
			case eRecode:
			{
				FrgmGpsCtrl o = gpsFragment;
				if (o != null) {
					o.toggleRecordType(1);
				}
				break;
			}
			case eSd4K:
			{
				key = Backend.ParamKey.eVideo4K;
				break;
			}
			case eSd2_5K:
			{
				key = Backend.ParamKey.eVideo2p5K;
				break;
			}
			case eEffBlackWhite:
			{
				key = Backend.ParamKey.eEffBlackWhite;
				break;
			}
			case eEffOvercast:
			{
				key = Backend.ParamKey.eEffOvercast;
				break;
			}
			case eEffSunny:
			{
				key = Backend.ParamKey.eEffSunny;
				break;
			}
			case eEffHighcontrast:
			{
				key = Backend.ParamKey.eEffHighcontrast;
				break;
			}
			case eEffNostalgia:
			{	
				key = Backend.ParamKey.eEffNostalgia;
				break;
			}
			case eEffNomal:
			{
				key = Backend.ParamKey.eEffNomal;
				break;
			}

			default:
				break;
		}
		if (key != Backend.ParamKey.eNil)
		{
			String msg = "设置图像: " + appConfig.setParam(key, null) + "  " + key;
		}
	}

	@Override
	public void onCloseChanged(boolean option)
	{
		// Hiding or showing a fragment with no fragment is a no-op.
		if (gpsFragment == null) {
			return;
		}
		// Any exception, such as committing after the state was saved, is dropped, and updateViews
		// is skipped with it.
		try
		{
			FragmentTransaction fragments = getSupportFragmentManager().beginTransaction();
			if (option) {
				fragments.hide(gpsFragment);
			} else {
				fragments.show(gpsFragment);
			}
			fragments.commit();
			updateViews(option);
		}
		catch (Exception e) {}
	}

	public void updateZoomViews(boolean mode)
	{
		// Zoom controls show only when mode is false and close is not selected. The button is
		// shown when appConfig.isSupported(), the slider otherwise.
		int flags = !mode ? 1 : 0;
		boolean sdcard = appConfig.isSupported();
		boolean close = gpsFragment != null && gpsFragment.isCloseSelected();
		zoomButton.setVisibility(flags != 0 && sdcard && !close ? View.VISIBLE : View.GONE);
		zoomSlider.setVisibility(flags != 0 && !sdcard && !close ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onEffectValueChanged(lxSettingView sender, Backend.ParamKey key, float valuez)
	{
		int ret = appConfig.setParam(key, valuez);
		String msg = String.format(Locale.ENGLISH, "滤镜设置EIS:0x%08x  %s  %.1f", ret, key, valuez);
	}

	private void ignoreStateChange(boolean local) {
	}

	@Override
	public void onSendData(Backend sdk, byte[] data) {
		
	}

	@Override
	public boolean canRecord(boolean start) {
		// Recording is always allowed from this activity.
		return true;
	}

	@Override
	public boolean isStateReady() {
		// This activity always reports its state as not ready.
		return false;
	}

	@Override
	public void onErrorInfo(Backend sdk, int code, String message) {
		
	}

	@Override
	public void onBufferData(Backend sdk, byte[] data) {
	}

	@Override
	public void onSnapshotCbk(int frameIndex, int snapResult, int effectId, int captureMode, int fullWidth, int fullHeight, int[] pixels, String filePath) {
	}

	@Override
	public void onQualityChanged(lxSettingViewOld sender, int value)
	{
		
	}

	@Override
	public void onBitrateChanged(lxSettingViewOld sender, int value)
	{

	}

	@Override
	public void onMediaInfo(int code, CameraEvent.Payload data) {
	}
}

/*
 * Base activity that ActStart and other screens extend. onCreate keeps the screen on, registers
 * the activity with lxApplication, inflates act_basic, looks up four container views by index 0 to
 * 3, and stacks a prompt view and a loading view on the background view. Screen metrics are
 * recomputed on create and on each configuration change, then passed to the empty hooks
 * onScreenReady, onScreenSizeChanged and onRotationChanged, which subclasses override. Location
 * and storage permission states use 0, -1 and 1, and are set by requestPermission and by the
 * permission result callback. onResume also handles push extras from the current intent, and the
 * back key may need a second press to finish.
 */
package com.activity.basic;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

import com.almeDor.lxLoadView;
import com.almeDor.lxPromitView;
import com.xdrone.app.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.LocaleUtil;
import unnamed.Logger;
import unnamed.LxUtil;
import unnamed.Prefs;
import unnamed.ViewFactory;

public class ActBasic extends AppCompatActivity {
	
	private static final String TAG = "ActBasic";
	public String tag = "";
	
	/**
	 * Set by checkStoragePermission, and set to 1 by onRequestPermissionsResult when the storage
	 * request is granted.
	 */
	private int storagePermState = 0; // 0：未检测  -1：被拒绝  1：已允许
	private ViewGroup bgView = null; // 整个活动的背景
	/**
	 * Filled with keys 0 to 3 in onCreate; getMainView returns null for any other key.
	 */
	private final Map<Integer, ViewGroup> mainViews = new HashMap<Integer, ViewGroup>();
	
	private lxLoadView loadView = null; // 加载视图
	private lxPromitView promitView = null; // 提示视图
	
	public static final int REQUEST_LOCATION = 100, REQUEST_STORAGE = 101;
	public static final int DELAY_MS = 1000;
	
	/**
	 * Read only by exitApp; subclasses set it to make back presses follow the two-second rule.
	 */
	public boolean exitPending = false; // 是否需要双击返回才退出
	private long lastBackTime = 0; // 最后一次退出时间
	/**
	 * Shared static formatters fixed to English so their output does not follow the locale set by
	 * applyLocale; stampFormat, for example, gives a 16-character stamp.
	 */
	public static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
	public static SimpleDateFormat millisFormat = new SimpleDateFormat("HHmmssSSS", Locale.ENGLISH);
	public static SimpleDateFormat stampFormat = new SimpleDateFormat("yyyyMMddHHmmssSS", Locale.ENGLISH);
	public static SimpleDateFormat logTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 保持屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 加入到链表中
		lxApplication.getInstance().addActivity(this);
		// 设置布局文件
		this.setContentView(R.layout.act_basic);
		applyLocale();
		// 初始化数据
		mainViews.clear();
		// Subclasses reach these containers through getMainView(0..3) instead of looking up the
		// ids themselves.
		mainViews.put(0, (ViewGroup) this.findViewById(R.id.act_main0_view));
		mainViews.put(1, (ViewGroup) this.findViewById(R.id.act_main1_view));
		mainViews.put(2, (ViewGroup) this.findViewById(R.id.act_main2_view));
		mainViews.put(3, (ViewGroup) this.findViewById(R.id.act_main3_view));
		
		bgView = (ViewGroup) this.findViewById(R.id.act_bg_view);
		bgView.setVisibility(View.VISIBLE);
		// 获得视图
		if (bgView != null) {
			// The prompt view is added before the loading view, so in default child order the
			// loading view draws above it. updateScreenMetrics sizes both to the full screen.
			promitView = new lxPromitView(this);
			bgView.addView(promitView);
			loadView = new lxLoadView(this);
			bgView.addView(loadView);
		}
		// 创建感应器
		orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
			@Override
			public void onOrientationChanged(int arg0) {
				// Raw sensor angles arrive often. Only a change of the display rotation gets past
				// the check below, and only 90 or 270 reach onRotationChanged, with true meaning
				// 270.
				WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				int newRot = m.getDefaultDisplay().getRotation();
				// lastRotation starts at 0, which equals ROTATION_0, so the first landscape
				// rotation reported always counts as a change.
				if (lastRotation == newRot) return;
				lastRotation = newRot;
				// 0（手机竖屏）、1（正横屏，声音在左）、2（反向竖屏） 和 3（反向横屏，声音在右）
				if (newRot == Surface.ROTATION_90 || newRot == Surface.ROTATION_270) {
					onRotationChanged(newRot == Surface.ROTATION_270);
				}
			}
		};
		// The listener must exist before updateScreenMetrics runs, because that method enables or
		// disables it. It starts off and is enabled only in landscape.
		orientationListener.disable();
		// 检测权限
		checkLocationPermission(false);
		checkStoragePermission(false);
		// 刷新尺寸
		updateScreenMetrics();
		// 处理尺寸
		onScreenReady();
		onScreenSizeChanged(screenWidth, screenHeight);
		
		Logger.a(TAG, "onCreate");
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Locale, metrics and the size hook are refreshed before super runs, so subclasses see the
		// new width and height in onScreenSizeChanged.
		applyLocale();
		updateScreenMetrics();
		// 竖屏或者横屏
		onScreenSizeChanged(screenWidth, screenHeight);
		super.onConfigurationChanged(newConfig);
	}
	
	//========================================================================================
	//==================================== 接口方法 =======================================
	
	/** 把屏幕尺寸刷新到对象 */
	private void updateScreenMetrics() {
		isTablet = LxUtil.isLargeScreen(this);
		// density holds the status bar height in pixels from LxUtil, and getDensity returns this
		// same value.
		density = LxUtil.getStatusBarHeight(this);
		// 基础数据
		DisplayMetrics dm = this.getResources().getDisplayMetrics();  
		// 2% of the shorter side, so it stays the same on rotation; for example, 1080x2340 gives
		// 21.6 px.
		unitSize = Math.min(dm.widthPixels, dm.heightPixels) * 0.02f;
		// 屏幕尺寸
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// 提示视图一直跟随屏幕
		ViewFactory.setFrameWithMargins(0, 0, screenWidth, screenHeight, promitView);
		ViewFactory.setFrameWithMargins(0, 0, screenWidth, screenHeight, loadView);
		// 判断横竖屏
		boolean ortt = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		if (ortt) {
			this.logPortrait(dm.widthPixels, dm.heightPixels);
		} else {
			this.logLandscape(dm.widthPixels, dm.heightPixels);
		}
		// 处理可旋转
		if (ortt) {
			orientationListener.disable();
		} else {
			if (orientationListener.canDetectOrientation()) {
				orientationListener.enable();
			}
		}
	}
	
	private void logPortrait(float w, float h) {
		Logger.a(TAG, "竖屏 WxH:%.0fx%.0f", w, h);
	}
	
	private void logLandscape(float w, float h) {
		Logger.a(TAG, "横屏 WxH:%.0fx%.0f", w, h);
	}
	
	/** 检查是否已获得指定权限 */
	private boolean hasPermission(@NonNull Context context, @NonNull String permission) {
		// Runtime permissions start at Android 6.0 (API 23), so on older systems any permission
		// counts as held.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
		try {
			// need is true only when the app targets API 23 or higher and the device is not
			// exactly API 23. The framework check is used then, and PermissionChecker otherwise.
			// For example, an API 23 device always goes through PermissionChecker.
			boolean need = false;
			PackageInfo pif = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if(pif.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.M) {
				if(Build.VERSION.SDK_INT != Build.VERSION_CODES.M) {
					need = true;
				}
			}
			int perm = need ? 
				context.checkSelfPermission(permission):
				PermissionChecker.checkSelfPermission(context, permission);
			return perm == PackageManager.PERMISSION_GRANTED;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	//================================ 临时变量 =======================================
	private int lastRotation = 0;
	private OrientationEventListener orientationListener = null;
	
	//================================ 屏幕相关 =======================================
	private boolean isTablet = false;	// 平板或者手机
	private float density = 0;			// 系统状态条的高度
	private float screenWidth = 0;		// 屏幕宽度
	private float screenHeight = 0;		// 屏幕高度
	private float unitSize = 0;			// 基本单位(放大字体的基准)
	
	//================================ 权限请求 =======================================
	private int locationPermState = 0; // 0：未检测  -1：被拒绝  1：已允许
	
	//========================================================================================
	//===================================== 函数主体 ========================================
	
	public lxPromitView getPromitView() {
		return this.promitView;
	}
	
	public ViewGroup getMainView(Integer viewid) {
		return mainViews.get(viewid);
	}
	
	public float getScreenWidth() {
		return screenWidth;
	}
	
	public float getScreenHeight2() {
		return screenHeight;
	}
	
	public int getStoragePermState() {
		return storagePermState;
	}
	
	public void applyLocale() {
		// The Locale returned by LocaleUtil.a (given Locale.ENGLISH) is written into the resource
		// configuration, so it affects strings loaded after this call. It runs in onCreate,
		// onStart and onConfigurationChanged.
		Locale newLocale = LocaleUtil.a(this, Locale.ENGLISH);
		Configuration config = this.getResources().getConfiguration();
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		config.locale = newLocale;
		this.getResources().updateConfiguration(config, dm);
	}
	
	/**
	 * A null locale is ignored. Views already inflated keep their text; use setAppLanguage with
	 * recreate to reload them.
	 */
	public void setAppLocale(Locale locale) {
		if (locale == null) {
			return;
		}
		LocaleUtil.c(this, locale);
		applyLocale();
	}
	
	/**
	 * 设置APP语言
	 * @param locale 新的语言
	 * @param recreate 是否要求重生当前活动
	 */
	public void setAppLanguage(Locale locale, boolean recreate) {
		if (locale == null) {
			return;
		}
		LocaleUtil.c(this, locale);
		applyLocale();
		// 是否要重生
		if (recreate) {
			// recreate rebuilds the activity, so layouts are inflated again and onCreate calls
			// applyLocale with the new setting.
			recreate();
		}
	}
	
	@Override
	public void onStart() {
		// The locale is reapplied on every start, before super.onStart runs.
		applyLocale();
		super.onStart();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to every fragment attached to the support fragment manager. FrgmBasic
		// forwards them the same way to its child fragments, so nested pages receive them too.
		super.onActivityResult(requestCode, resultCode, data);
		if (getSupportFragmentManager().getFragments() != null){
			if (getSupportFragmentManager().getFragments().size() > 0) {
				for (Fragment fragment : getSupportFragmentManager().getFragments()) {
					fragment.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		// A null intent keeps the old one. Otherwise setIntent makes onResume read the new
		// intent's extras.
		super.onNewIntent(intent);
		if (intent != null) {
			setIntent(intent);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)  
	{  
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);  
		// The request counts as granted if any entry in grantResults is granted, and an empty
		// array counts as not granted. A denial leaves the stored state as it was, and unknown
		// request codes are ignored.
		int lens = permissions.length;  
		boolean state = false;
		for(int i = 0; i < lens; i++) {  
			int granted = grantResults[i];
			if (granted == PackageManager.PERMISSION_GRANTED) {
				state = true;
				break;
			}
		}
		if (state) 
		{
			switch (requestCode) {
				case REQUEST_LOCATION:
					this.locationPermState = 1;
					break;
				case REQUEST_STORAGE:
					this.storagePermState = 1;
					break;
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// 扩展事件
		this.onResumeExtra();
		//====================== 处理通知消息 =========================
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			Set<String> kvs = bundle.keySet();
			for (String key : kvs) {
				String value = bundle.get(key) + "";
			} // 提取内容
			@SuppressWarnings("unused")
			String name = bundle.getString("collapse_key"); // push包名
			String msid = bundle.getString("google.message_id"); // 消息ID(通知才会有)
			String push = bundle.getString("msg"); // 消息内容(透传才会有)
			// 处理消息ID(第一次进入)
			String cacheMsid = (String)Prefs.c(this, "message_id", "");
			if (!TextUtils.isEmpty(msid) && !msid.equals(cacheMsid)) {
				Prefs.e(this, "message_id", msid);
				// A non-empty "msg" payload is wrapped as {display_type: notification, extra:
				// {transmission: msg}, msg_id: id}, saved, and flagged for the block below; JSON
				// errors are dropped.
				if (!TextUtils.isEmpty(push)) {
					// 透传
					try {
						JSONObject jsonTransmission = new JSONObject();
						jsonTransmission.put("transmission", push);
						JSONObject jsonNotification = new JSONObject();
						jsonNotification.put("display_type", "notification");
						jsonNotification.put("extra", jsonTransmission);
						jsonNotification.put("msg_id", msid);
						Prefs.e(this, "eNotificationMsgInFoKey", jsonNotification.toString());
						Prefs.e(this, "eIsDcMsgInFoKey", true);
					} catch (Exception ex) {
						
					}

					// If the payload contains a URL, the flag is cleared so ApiClient below does
					// not get the saved JSON, and the first URL is opened instead.
					List<String> urls = LxUtil.extractUrls(push);
					if (urls != null && urls.size() > 0) {
						// 标记已处理
						Prefs.e(ActBasic.this, "eIsDcMsgInFoKey", false);
						LxUtil.openWebUrl(ActBasic.this, urls.get(0));
					}
				}
			}
		}
		//===========================================================
		// 回到前台处理消息
		Object fromDcMessage = Prefs.c(ActBasic.this, "eIsDcMsgInFoKey", false);
		if (fromDcMessage instanceof Boolean) {
			if ((boolean)fromDcMessage) {
				Prefs.e(ActBasic.this, "eIsDcMsgInFoKey", false);
				String pushJson = (String)Prefs.c(ActBasic.this, "eNotificationMsgInFoKey", "");
				ApiClient.handlePushMessage(ActBasic.this, pushJson);
			}
		}
	}
	
	/** 检测定位权限 */
	public int checkLocationPermission(boolean ckps) {
		// Stores and returns requestPermission's result. Only -1, which needs ckps true and an
		// earlier "don't ask again", shows the prompt, and its Ok choice opens the app settings;
		// other choices are not handled here.
		this.locationPermState = requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_LOCATION, ckps);
		// 分别处理不同状态
		if (locationPermState == -1) {
			promitView.showDefault(this.getString(R.string.promitview_title), 
				this.getString(R.string.lcPermissionMapRqTip),
				this.getString(R.string.promitview_cancel), 
				this.getString(R.string.gotoSystemSetting), -1,
				new com.almeDor.lxPromitView.Callback() {
					@Override
					public void onShow(lxPromitView view, TextView label) {
						
					}
					
					@Override
					public void onChoice(lxPromitView view, com.almeDor.lxPromitView.Choice choice) {
						if (choice == com.almeDor.lxPromitView.Choice.Ok) {
							view.hide();
							LxUtil.openAppSettings(ActBasic.this);
						}
					}
				});
		}
		return this.locationPermState;
	}
	
	/** 检测读写权限 */
	public int checkStoragePermission(boolean ckps) {
		// Same flow as checkLocationPermission for WRITE_EXTERNAL_STORAGE, with its own tip text
		// and request code.
		this.storagePermState = requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_STORAGE, ckps);
		// 分别处理不同状态
		if (storagePermState == -1) {
			promitView.showDefault(this.getString(R.string.promitview_title), 
				this.getString(R.string.rwPermissionRqTip),
				this.getString(R.string.promitview_cancel), 
				this.getString(R.string.gotoSystemSetting), -1,
				new com.almeDor.lxPromitView.Callback() {
					@Override
					public void onShow(lxPromitView view, TextView label) {
						
					}
					
					@Override
					public void onChoice(lxPromitView view, com.almeDor.lxPromitView.Choice choice) {
						if (choice == com.almeDor.lxPromitView.Choice.Ok) {
							view.hide();
							LxUtil.openAppSettings(ActBasic.this);
						}
					}
				});
		}
		return this.storagePermState;
	}
	
	public int getLocationPermState() {
		return this.locationPermState;
	}
	
	public float getDensity() {
		return density;
	}
	
	public float getUnitSize() {
		return unitSize;
	}
	
	public lxLoadView getLoadView() {
		return loadView;
	}
	
	/**
	 * 申请合法权限
	 * @param permission
	 * @param requestCode
	 * @return 返回0：无权限（未申请或已发起申请），返回-1：无权限并且用户拒绝，返回1：有权限
	 */
	public int requestPermission(String permission, int requestCode, boolean tips) {
		// 小于6.0认为有权限
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return 1;
		// Android6.0以上申请
		int requestState = 0; //无权限并且未向用户申请权限
		// 判断是否已有权限
		if (hasPermission(this, permission)) {
			// func is only a short label for the log line.
			String func = Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) ? "WR" : (
				Manifest.permission.ACCESS_FINE_LOCATION.equals(permission) ? "FL" : "OT");
			Logger.c("ActBasic", "RequestPower[%s]: 有权限", func);
			requestState = 1;
		} else if (tips) {
			// 权限对应键
			boolean firstTime = false;
			// The key is the permission name itself, read with default true. A non-Boolean result
			// leaves firstTime false.
			Object permBool = Prefs.c(this, permission, true);
			if (permBool instanceof Boolean) {
				firstTime = (boolean)permBool;
			}
			// 是否用户从没拒绝过，true 表示用户第一次拒绝时返回，用户第二次及以后，返回false
			boolean rexp = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
			// 提示并说明跳转设置页面的方法
			String func = Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) ? "WR" : (
				Manifest.permission.ACCESS_FINE_LOCATION.equals(permission) ? "FL" : "OT");
			Logger.e("ActBasic", "RequestPower[%s]: 没有权限，向用户申请权限  解释:%d  首次:%d", func, rexp ? 1 : 0, firstTime ? 1 : 0);

			// 这里要特别处理一下，第一次会进入提示对话框，第二次拒绝才是不再提示
			if (!rexp && !firstTime) return -1;
			else {
				if (firstTime) {
					Prefs.e(this, permission, false);
				}
				requestState = 0;
				// 调用request权限对话框
				ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
			}
		}
		return requestState;
	}
	
	public void onResumeExtra() {}
	
	/**
	 * Called once from onCreate after the metrics are filled in, before the first
	 * onScreenSizeChanged.
	 */
	public void onScreenReady() {}
	
	/** 屏幕大小改变了事件 */
	public void onScreenSizeChanged(float w, float h) {}
	
	/** 旋转事件 */
	public void onRotationChanged(boolean landscred) {}
	
	@Override
	public void onBackPressed() {
		this.exitApp();
	}
	
	/**
	 * With exitPending true, a press more than 2 s after the last one only records the time and
	 * shows a toast; a press within 2 s finishes. lastBackTime starts at 0, so the first press
	 * only shows the toast. With exitPending false, every press finishes.
	 */
	private void exitApp() {
		// 需要双击退出且距上次返回超过2秒时只做提示
		if (this.exitPending && System.currentTimeMillis() - lastBackTime > 2 * 1000) {
			lastBackTime = System.currentTimeMillis();
			LxUtil.showToast(this, this.getString(R.string.ShowMsg_DClickExit));
		} else {
			LxUtil.cancelToast();
			finish();
		}
	}
	
	@Override
	public void onDestroy() {
		// 关闭加载框
		LxUtil.cancelToast();
		// 在链表中删除
		lxApplication.getInstance().removeActivity(this);
		// The listener is turned off before super.onDestroy, so sensor callbacks stop reaching
		// this activity.
		if (orientationListener != null) {
			orientationListener.disable();
		}
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
}

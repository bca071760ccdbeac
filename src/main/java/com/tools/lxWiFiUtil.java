/*
 * Keeps the device's Wi-Fi on, scans for networks and joins a chosen open network automatically,
 * through one shared instance. register() takes the application context, gets the WifiManager,
 * registers a receiver for Wi-Fi on/off, connection state and scan-result broadcasts, and starts a
 * thread that requests a scan at most once a second while fine location is granted. Each
 * scan-result broadcast runs updateScanResults, which keeps only networks whose SSID starts with a
 * configured prefix and then calls connectWifi for targetSsid when needed. The scan thread's
 * paused flag and the autoConnect flag are shared by the receiver, the scan thread and the connect
 * thread. unregister() undoes register() and is only valid after it.
 */
package com.tools;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import unnamed.LxUtil;

/**
 *      WiFi 工具
 *          - 开启设备wifi，自动连接
 */
public class lxWiFiUtil {

	//===========================================================
	private static final String TAG = "lxWiFiUtil";

	//  单例
	private final static lxWiFiUtil INSTANCE = new lxWiFiUtil();

	/**
	 * Holds the application context set in setup; the permission check, SSID lookups and receiver
	 * registration all read it.
	 */
	private Context context = null;									//	上下文
	private WifiManager wifiManager = null;							//	wifi信息
	private WifiBroadcastReceiver receiver = null;					//	wifi广播接收

	/**
	 * SSID prefixes to keep. A scan result survives only if its SSID starts with one of them, so
	 * an empty list removes every result. Access is guarded by this list's own monitor.
	 */
	private final List<String> ssidFilters = new ArrayList<>();     //	目标ssid 过滤

	private ScanThread scanThread = null;							//	扫描线程

	/**
	 * Cleared when connectWifi returns 0, so later scans do not start a second attempt. Set back
	 * to true when Wi-Fi turns on, on disconnect, or when the connect thread throws.
	 */
	private boolean autoConnect = true;								//	自动连接
	/**
	 * Last EXTRA_WIFI_STATE handled; starting at -1 lets the first broadcast through, and repeats
	 * of the same state are ignored.
	 */
	private int wifiState = -1;										//	当前的wifi状态
	private NetworkInfo.State networkState = NetworkInfo.State.UNKNOWN;//  当前连接

	/**
	 * Formed as "(kept/received)", e.g. 3 of 10 results kept gives "(3/10)"; received is -1 when
	 * getScanResults returned null.
	 */
	private String scanSummary = null;								//	扫描概要
	private final List<ScanResult> scanResults = new ArrayList<>();	//	扫描结果

	/**
	 * Set by callers to the network that updateScanResults should join; resetFilters clears it.
	 */
	public String targetSsid = null;                 				//	目标ssid
	//===========================================================
	//  构造
	private lxWiFiUtil(){}

	//===========================================================
	//	扫描线程
	public class ScanThread extends Thread{

		public boolean running = true;										//	线程运行标记
		/**
		 * While true the loop issues no scans and the receiver skips updateScanResults, so no auto
		 * connect is started. Set by the receiver during CONNECTING, by connectWifi and by
		 * pauseScan.
		 */
		public boolean paused = false;										//	是否暂停数据

		/**
		 * Starting at 0 makes the first permitted pass scan at once.
		 */
		private long lastScanMillis = 0;									//	上次开始扫描的时间

		private long lastAttemptMillis = 0;									//  上次尝试连接时间
		private int lastStatus = -1;										//	上次的连接状态
		private long retryCount = 0;										//	重试次数

		private long lastCheckTime = 0;										//  上次检查时间
		private long timeoutMillis = 0;										//  超时时间

		private final String[] connectStatusLabels = new String[]{			//	连接状态
				"断开", "连接中", "已经连接", "校验中", "校验错误", "校验成功", "未定义"
		};

		private final String[] videoFormatNames = new String[] {			// 视频格式

				"h264", "jpeg", "yuv420", "未知"

		};

		private final String[] transferStatusLabels = new String[]{			//	图传状态

				"未图传", "停止中", "图传中"

		};

		@Override
		public void run() {

			// Polls every 10 ms. An interrupt during sleep leaves through the catch, which is how
			// stopScanThread ends the thread without waiting up to a second.
			while (this.running){

				// 等待
				try {Thread.sleep(10);}
				catch (Exception e){return;}

				long now = System.currentTimeMillis();

				// Checked after the sleep, so a paused thread still wakes every 10 ms and can see
				// running turn false.
				if(this.paused)continue;

				//	检查权限
				if(lxWiFiUtil.this.isLocationPermitted()){

					// 检查间隔
					if(now - this.lastScanMillis > 1000){

						// Scans only when strictly more than 1000 ms have passed: last scan at
						// 5000 and now 6001 scans, now 6000 waits.
						this.lastScanMillis = now;

						//	开始扫描wifi
						lxWiFiUtil.this.startScanNow();

					}

				}

			}

		}

	}

	/**
	 *   wifi 广播接收器
	 */
	public class WifiBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())){

				// A missing extra reads as 0.
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);

				if(lxWiFiUtil.this.wifiState == wifiState)return;
				else{lxWiFiUtil.this.wifiState = wifiState;}

				switch (wifiState){

					// Turning Wi-Fi back on when anything disables it keeps scanning possible
					// while registered.
					case WifiManager.WIFI_STATE_DISABLED:{
						lxWiFiUtil.this.wifiManager.setWifiEnabled(true);
						break;
					}
					// Re-arms auto connect and scans at once instead of waiting for the thread's
					// next second.
					case WifiManager.WIFI_STATE_ENABLED:{

						lxWiFiUtil.this.autoConnect = true;
						lxWiFiUtil.this.startScanNow();
						break;

					}

				}

			}
			else if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())){

				NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				String stateName = lxWiFiUtil.this.toStateText(networkInfo.getDetailedState());

				NetworkInfo.State state = networkInfo.getState();

				// Only the coarse State is compared, so detailed steps inside one state
				// (authenticating, getting an IP) are dropped.
				if(lxWiFiUtil.this.networkState == state)return;
				else{lxWiFiUtil.this.networkState = state;}

				String info = "NetworkInfo : " + stateName + " " + state + "  " + networkInfo.toString();

				switch (state){

					// Pauses scanning so scan results during the attempt cannot trigger another
					// connect.
					case CONNECTING :{

						lxWiFiUtil.this.setThreadPaused(true);

						break;

					}
					case CONNECTED :{

						LxUtil.getWifiSsid(lxWiFiUtil.this.context);

						lxWiFiUtil.this.setThreadPaused(false);

						break;

					}
					case DISCONNECTED :{

						// Re-arms auto connect and resumes a paused scan thread.
						lxWiFiUtil.this.autoConnect = true;
						lxWiFiUtil.this.setThreadPaused(false);

						break;
					}

				}

			} else if(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())){

				String info = "网络列表变化了: " + LxUtil.formatTime(null, System.currentTimeMillis());

				// Results are refreshed only when the thread exists and is not paused, so nothing
				// updates between register and a paused period's end.
				if(lxWiFiUtil.this.scanThread != null && !lxWiFiUtil.this.scanThread.paused) {
					lxWiFiUtil.this.updateScanResults();
				}

			}

		}

	}
	//===========================================================
	//  内部方法
	private void startScanThread(){

		//	先停止之前的
		this.stopScanThread();

		// stopScanThread has just set the field to null, so a new thread is always created and at
		// most one is referenced.
		if(this.scanThread == null){

			this.scanThread = new ScanThread();
			this.scanThread.start();

		}

	}
	/**
	 * Sets the flag, interrupts the sleep and drops the reference without joining, so the old
	 * thread may finish its current pass.
	 */
	private void stopScanThread(){

		if(this.scanThread != null){

			this.scanThread.running = false;
			this.scanThread.interrupt();
			this.scanThread = null;

		}

	}
	private void startScanNow(){

		if(this.wifiManager != null) {
			// The outcome arrives later as a SCAN_RESULTS_AVAILABLE broadcast, handled by the
			// receiver.
			this.wifiManager.startScan();
		}

	}
	private boolean isLocationPermitted(){

		return ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

	}
	private void setThreadPaused(boolean paused){

		if(this.scanThread != null)this.scanThread.paused = paused;

	}
	/**
	 * Returns null for any DetailedState not listed.
	 */
	@Nullable
	private String toStateText(NetworkInfo.DetailedState state) {

		switch (state) {

			case IDLE: {
				return "空闲";
			}
			case SCANNING: {
				return "正在扫描";
			}
			case CONNECTING: {
				return "连接中";
			}
			case AUTHENTICATING: {
				return "正在身份验证";
			}
			case OBTAINING_IPADDR: {
				return "获取Ip地址";
			}
			case CONNECTED: {
				return "已连接";
			}
			case SUSPENDED: {
				return "已暂停";
			}
			case DISCONNECTING: {
				return "正在断开连接";
			}
			case DISCONNECTED: {
				return "已断开";
			}
			case FAILED: {
				return "失败";
			}
			case BLOCKED: {
				return "已阻止";
			}
			case VERIFYING_POOR_LINK: {
				return "暂时关闭";
			}

		}

		return null;

	}
	/**
	 * With init true, gets the WifiManager, registers the receiver for the three actions and
	 * starts the scan thread. With init false, stops the thread, clears filters and targetSsid,
	 * unregisters and drops the manager; this needs the receiver from an earlier init pass.
	 */
	private void setup(@NonNull Context context, boolean init){

		// Storing the application context keeps the singleton from holding an Activity.
		this.context = context.getApplicationContext();

		if(init){

			//	获取wifi管理
			this.wifiManager = (WifiManager)this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

			//	注册广播
			this.receiver = new WifiBroadcastReceiver();

			//	添加监听
			IntentFilter filter = new IntentFilter();
			filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION); // 此广播的意图动作是wifi开关状态发生变化。
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION); // 此广播的意图动作是网络连接状态发生变化。
			filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION); // 此广播的意图动作是网络列表变化了。

			this.context.registerReceiver(this.receiver, filter);

			this.startScanThread();

		}
		else {

			this.stopScanThread();
			this.resetFilters();
			this.context.unregisterReceiver(this.receiver);

			this.wifiManager = null;

		}

	}
	/**
	 * Returns -1 without acting when ssid is empty or already the current network. Otherwise
	 * pauses the scan thread, starts a background connect and returns 0 at once, before the
	 * outcome is known.
	 */
	@SuppressLint("WifiManagerLeak")
	private int connectWifi(final String ssid, final String pwd, final String security){

		String currentSsid = LxUtil.getWifiSsid(this.context);

		//	已经连接或异常
		if(TextUtils.isEmpty(ssid) || ssid.equals(currentSsid))return -1;

		//	暂停扫描网络
		this.setThreadPaused(true);

		//	连接网络
		new Thread(new Runnable() {
			@Override
			public void run() {

				long startTime = System.currentTimeMillis();

				// WifiConfiguration expects the SSID in quotes: "Cam1" becomes "\"Cam1\"", and the
				// same quoted form is matched in the lookup below.
				String quotedSsid = "\"" + ssid + "\"";
				String quotedPwd = "\"" + pwd + "\"";

				//	启动wifi连接
				String info = "开始连接wifi: " + quotedSsid;

				WifiConfiguration config = new WifiConfiguration();
				config.SSID = quotedSsid;

				//	处理安全性
				switch (security){
					// WEP: key in slot 0, no key management, WEP40 group cipher. Any security
					// string not in these cases leaves the configuration at its defaults.
					case "WEP":{

						config.wepKeys[0] = quotedPwd;
						config.wepTxKeyIndex = 0;
						config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
						config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
						break;

					}
					case "WPA":{
						config.preSharedKey = quotedPwd;
						break;
					}
					case "OPEN":{
						config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
						break;
					}
				}

				WifiManager manager = (WifiManager)lxWiFiUtil.this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

				// The returned id is not used; the network is found again by SSID below.
				manager.addNetwork(config);

				try {

					// Finds the network by its quoted SSID and uses the first match. Exceptions
					// from the lookup or the connect calls re-arm auto connect and resume scanning.
					List<WifiConfiguration> wifiConfigs = manager.getConfiguredNetworks();

					if(wifiConfigs != null){

						for(WifiConfiguration cfg : wifiConfigs){

							if(cfg.SSID != null && cfg.SSID.equals(quotedSsid)){

								//	wifi 连接
								manager.disconnect();
								// Disconnect first, then enable this network with disableOthers
								// true, then reconnect, so the device moves to it.
								manager.enableNetwork(cfg.networkId, true);
								manager.reconnect();

								break;

							}

						}

					}

				}
				catch (Exception e){

					// Takes the same monitor as updateScanResults so the reset cannot interleave
					// with an update pass.
					synchronized (lxWiFiUtil.this.scanResults){
						lxWiFiUtil.this.autoConnect = true;
						lxWiFiUtil.this.setThreadPaused(false);
					}

				}

				info = "connectWifi: " + (System.currentTimeMillis() - startTime);

			}
		}).start();

		// 0 means an attempt was started; updateScanResults stores it as autoConnect = false.
		return 0;

	}

	//===========================================================
	//	静态
	public static lxWiFiUtil getInstance(){
		return INSTANCE;
	}

	//===========================================================
	//	外部方法
	/**
	 * 注册监听
	 */
	public void register(@NonNull Context context){
		this.setup(context, true);
	}

	/**
	 * 注销
	 */
	public void unregister(){
		this.setup(this.context, false);
	}

	/**
	 * Does nothing before register, as no thread exists then.
	 */
	public  void pauseScan(){

		if(this.scanThread != null){

			this.scanThread.paused = true;

		}

	}

	public void resumeScan(){

		if(this.scanThread != null){

			this.scanThread.paused = false;

		}

	}

	/**
	 *	添加过滤ssid
	 */
	public void setSsidFilters(String ...ssids) {

		synchronized (ssidFilters) {

			this.ssidFilters.clear();
			// A null varargs array leaves the list empty, which removes all results on the next
			// update.
			if (ssids != null)this.ssidFilters.addAll(Arrays.asList(ssids));

		}

	}

	/**
	 *	重置过滤
	 */
	public void resetFilters(){

		// Refers to the same object as this, since INSTANCE is the only instance.
		INSTANCE.targetSsid = null;

		synchronized (this.ssidFilters){

			this.ssidFilters.clear();

		}

	}

	/**
	 *    更新扫描结果
	 */
	private void updateScanResults(){

		// The whole pass, including the auto connect call, runs under this monitor.
		synchronized (this.scanResults){

			List<ScanResult> filteringResults = this.wifiManager.getScanResults();
			int beforeCount = filteringResults == null ? -1 : filteringResults.size();

			//	清除以前的
			this.scanResults.clear();
			if(filteringResults != null)this.scanResults.addAll(filteringResults);

			//	过滤中
			if(this.scanResults.size() > 0){

				//	过滤wifi
				synchronized (this.ssidFilters){

					Iterator<ScanResult> iterator = this.scanResults.iterator();
					ScanResult scanResult = null;

					//	过滤掉不需要的网络
					while(iterator.hasNext()){

						scanResult = iterator.next();

						boolean filtered = true;

						// Results with an empty SSID are always removed.
						if(!TextUtils.isEmpty(scanResult.SSID)){

							for(String filterSsid : this.ssidFilters){

								// Prefix match: filter "Cam" keeps "Cam_01" but removes "MyCam".
								if(scanResult.SSID.startsWith(filterSsid)){

									filtered = false;
									break;

								}

							}

						}

						if(filtered)iterator.remove();

					}

				}

			}

			this.scanSummary = "(" + this.scanResults.size() + "/" + beforeCount + ")";

			//	获取当前连接的网络
			String currentSsid = LxUtil.getWifiSsid(this.context);

			//	自动连接，已开始连接后不再重复
			if(!TextUtils.isEmpty(this.targetSsid) && !this.targetSsid.equals(currentSsid) &&this.autoConnect){

				// Always connects as an open network. A 0 return clears autoConnect; -1 (empty or
				// already current) keeps it true for the next scan.
				this.autoConnect = this.connectWifi(this.targetSsid, null, "OPEN") != 0;

			}

		}

	}
}

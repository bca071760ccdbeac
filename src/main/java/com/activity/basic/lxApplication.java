/*
 * Application subclass that, on creation, stores a static instance, attaches the Backends
 * singleton, loads five sound samples into a SoundPool and initializes Fresco with a FrescoConfig.
 * Activities register themselves through addActivity and removeActivity so that restartApp can
 * finish them all and then kill the process from a background thread. playSound is static and only
 * finds samples after initSoundPool has filled soundIds, which onCreate does. The class also holds
 * shared date formats and path fields, plus a nested PushInfo value type that carries a
 * language-code helper.
 */
package com.activity.basic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.xdrone.app.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import unnamed.Backends;
import unnamed.FrescoConfig;
import unnamed.LocaleUtil;

public class lxApplication extends Application {
    private static final String TAG = "lxApplication";

    private static lxApplication instance;

    private ArrayList<Activity> activityStack = new ArrayList<>();

    /**
     * Finishes each non-null registered activity, then empties the list so a later call does not
     * finish the same activities again.
     */
    private void finishAllActivities() {
        for (Activity a : activityStack) {
            if (a != null) a.finish();
        }
        activityStack.clear();
    }

    /**
     * Holds the value set at the start of onCreate, so it is null until the application has been
     * created.
     */
    public static lxApplication getInstance() {
        return instance;
    }

    /**
     * Duplicates are allowed, and ArrayList.remove drops only the first matching entry, so an
     * activity added twice needs two removals.
     */
    public void addActivity(Activity act){
        activityStack.add(act);
    }
    public void removeActivity(Activity act){
        if(act!=null) {
            activityStack.remove(act);
        }
    }

    /**
     * The activities are finished on the calling thread, and the kill runs on a new thread after a
     * 200 ms sleep, so this method returns at once. killProcess ends the app's own process id, and
     * System.exit(1) follows it on that same thread.
     */
    public void restartApp() {
        finishAllActivities();
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        }.start();
    }

    // 声音管理
    public static final int SOUND_TAKE_PHOTO = 0;    //拍照声音播放
    public static final int SOUND_BUTTON = 1;    //按键点击提示音
    public static final int SOUND_BTN_MIDDLE = 2;   //按键点击提示音
    public static final int SOUND_RECORD_START = 3;  //录像开始提示
    public static final int SOUND_RECORD_STOP = 4;   //录像结束提示
    /**
     * Both fields are static so the static playSound can reach them; soundIds maps each SOUND_*
     * key to the sample ID returned by SoundPool.load.
     */
    private static SoundPool soundPool;
    private static HashMap<Integer,Integer> soundIds = new HashMap<>();
    /**
     * On API 21 and above the builder allows up to 4 streams with music-stream attributes; older
     * versions use the legacy constructor on the system stream. The map is cleared first so every
     * key points at a sample in the newly built pool.
     */
    public void initSoundPool() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(4);
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();

        } else {
            soundPool = new SoundPool(4, AudioManager.STREAM_SYSTEM, 5);
        }
        soundIds.clear();
        soundIds.put(SOUND_TAKE_PHOTO, soundPool.load(this, R.raw.takephoto, 1));
        soundIds.put(SOUND_BUTTON, soundPool.load(this, R.raw.button, 1));
        soundIds.put(SOUND_BTN_MIDDLE, soundPool.load(this, R.raw.btn_middle, 1));
        soundIds.put(SOUND_RECORD_START, soundPool.load(this, R.raw.recode_start, 1));
        soundIds.put(SOUND_RECORD_STOP, soundPool.load(this, R.raw.recode_stop, 1));
    }
    /**
     * An unknown id returns -1 without touching soundPool, so a call before initSoundPool is
     * harmless because the map starts empty. loop follows SoundPool: 0 plays once and -1 repeats
     * forever. For example, playSound(SOUND_BUTTON, 0) plays the button sample once at full volume
     * and normal rate, and returns the stream ID.
     */
    public static int playSound(int id, int loop) {
        int r = -1;
        if(soundIds.containsKey(id)) {
            r = soundPool.play(soundIds.get(id), 1.0f, 1.0f, 0, loop, 1.0f);
        }
        return r;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is set before the other initializers run, so code they reach can already
        // call getInstance.
        instance = this;

        // 后台管理及监听初始化
        Backends mgm = Backends.getInstance();
        mgm.attach(this);

        // 初始化声音播放
        initSoundPool();

        // 初始化IMG库
        Fresco.initialize(this, FrescoConfig.create(this));
    }

    /************************************************************************************************
     ** 全局变量
     ************************************************************************************************/
    // 全局文本时间格式
    private static SimpleDateFormat compactTimeFormat = new SimpleDateFormat("yyyyMMdd-HHmmss.SSS", Locale.ENGLISH);
    /**
     * Both formats are fixed to Locale.ENGLISH, so the digits and separators do not change with
     * the device locale; the compact pattern has no spaces or colons.
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

    // 缓存路径（分区卡）
    public static String cachedPath = null;
    /**
     * Both fields start as null; ActHome passes logPath to FileHelper.deleteFile when it handles
     * REQUEST_DELETE_LOG.
     */
    public static String logPath = null;

    /************************************************************************************************
     ** 推送信息类
     ************************************************************************************************/
    public static class PushInfo {
        private String typeName = null;    // 保存类型名
        private String devToken = null;      // 设备Token
        private int appType = 0;             // 类型：1 UM, 2 IOS, 3 FCM
        private String appKey = null;
        private String secretKey = null;

        public boolean pushEnabled = false;   // 推送是否可用

        /**
         * typeName is derived from type through getTypeLabel, so a type outside 1 to 3 leaves it
         * null.
         */
        public PushInfo(String token, int type, String appKey, String secret) {
            this.typeName = getTypeLabel(type);
            this.devToken = token;
            this.appType = type;
            this.appKey = appKey;
            this.secretKey = secret;
        }

        private String getTypeLabel(int type) {
            if (type == 1) {
                return "1. UM-Push";
            } else if (type == 2) {
                return "2.IOS-Push";
            } else if (type == 3) {
                return "3.FCM-Push";
            }
            return null;
        }

        public int getAppType() {
            return appType;
        }

        public String getAppKey() {
            return appKey;
        }

        public String getDevToken() {
            return devToken;
        }

        /**
         * Requires a non-empty token, a positive type and a non-empty appKey; secretKey is not
         * checked, so an entry without a secret still counts as valid.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(devToken) && appType > 0 && !TextUtils.isEmpty(appKey);
        }

        public String getSecretKey() {
            return secretKey;
        }

        @Override
        public String toString() {
            // The label is recomputed from appType rather than read from typeName, so it shows
            // "null" for an unknown type.
            return "PushInFo{" +
                    "saveKey='" + getTypeLabel(appType) + '\'' +
                    ", devToken='" + devToken + '\'' +
                    ", appType=" + appType +
                    ", appkey='" + appKey + '\'' +
                    ", secretkey='" + secretKey + '\'' +
                    '}';
        }

        // get first language type
        public static String getDefaultLanguageCode(@NonNull Context ctx) {
            // LocaleUtil receives Locale.ENGLISH as the fallback, and the result goes through the
            // same prefix mapping as getLanguageCode.
            return getLanguageCode(ctx, LocaleUtil.getLocale(ctx, Locale.ENGLISH));
        }

        /**
         * Only the language prefix is tested, so a zh-TW locale gives "CN". A null locale, an
         * empty language or any unlisted language such as "fr" falls through to "US".
         */
        public static String getLanguageCode(@NonNull Context ctx, Locale currentLocale) {
            if (currentLocale != null && !TextUtils.isEmpty(currentLocale.getLanguage())) {
                if (currentLocale.getLanguage().startsWith("zh")) {
                    return "CN";
                } else if (currentLocale.getLanguage().startsWith("ja")) {
                    return "JP";
                } else if (currentLocale.getLanguage().startsWith("de")) {
                    return "DE";
                } else if (currentLocale.getLanguage().startsWith("ko")) {
                    return "KO";
                }
            }
            return "US";
        }
    }
}

package com.activity.ctrl;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.basic.ActBasic;
import com.activity.ctrl.fragment.FrgmGpsCtrl;
import com.github.pengrad.mapscaleview.MapScaleView;
import com.google.android.gms.maps.MapView;
import com.ixviVan.lxGesture;
import com.briviLio.lxAVPlayer;
import com.briviLio.lxEglView;
import com.almeDor.lxBtn;
import com.almeDor.lxDelayTimsView;
import com.almeDor.lxHTextBtn;
import com.almeDor.lxImg;
import com.almeDor.lxPathView;
import com.almeDor.lxSclBtn;
import com.almeDor.lxSclSlider;
import com.velneRia.lxConfirmView;
import com.velneRia.lxFlySetView;
import com.velneRia.lxPtzHTimView;
import com.velneRia.lxSettingView;
import com.velneRia.lxSettingViewOld;
import com.xdrone.app.R;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import unnamed.Backend;
import unnamed.Backends;
import unnamed.CameraHelper;
import unnamed.Callbacks;
import unnamed.DroneCommandCodec;
import unnamed.Logger;
import unnamed.MapListeners;
import unnamed.ViewFactory;
import unnamed.LxUtil;

public class ActGpsCtrl extends ActBasic implements Callbacks.StateListener, Backends.StateListener, Backends.BackendListener,
        Backends.FrameListener, Backends.DeviceListener, Backends.ErrorListener, CameraHelper.DataListener,
        com.velneRia.Callback, com.velneRia.lxSettingViewOld.SettingListener,
        lxEglView.GestureCbk, lxEglView.SnapshotCbk, com.velneRia.Callback, FrgmGpsCtrl.Listener, com.velneRia.lxPtzHTimView.ActionListener,
        View.OnClickListener {

    static public interface ResultCallback {
        void onCommand(GpsPacket pkt);
    }

    /**
     * Holds a pair of ints, plus the string codes. No codes 6 to 8 are defined.
     */
    static public class CodeConstants {
        public CodeConstants(int i1, int i2) {
            this.first = i1;
            this.second = i2;
        }

        public int first;
        public int second;

        public final static String CODE_1 = "1";
        public final static String CODE_2 = "2";
        public final static String CODE_3 = "3";
        public final static String CODE_4 = "4";
        public final static String CODE_5 = "5";
        public final static String CODE_9 = "9";
        public final static String CODE_10 = "10";
        public final static String CODE_11 = "11";
        public final static String CODE_12 = "12";
        public final static String CODE_13 = "13";
        public final static String CODE_14 = "14";
        public final static String CODE_15 = "15";
        public final static String CODE_16 = "16";
        public final static String CODE_17 = "17";
        public final static String CODE_18 = "18";
        public final static String CODE_19 = "19";
        public final static String CODE_20 = "20";
        public final static String CODE_21 = "21";
        public final static String CODE_22 = "22";
        public final static String CODE_23 = "23";
        public final static String CODE_24 = "24";
    }

    static public class IntFrame extends DataBlock {
        public IntFrame(int data[], int size) {
            super(data, size);
        }
    }

    static public class ByteFrame extends DataBlock {
        public ByteFrame(byte data[]) {
            super(data);
        }
    }

    private Backends appConfig = Backends.getInstance();
    private final DroneCommandCodec cmdHelper = new DroneCommandCodec();

    private ViewGroup confirmAnchor = null;
    private ViewGroup containerB = null;
    private ViewGroup bottomContainer = null;
    private ViewGroup containerD = null;
    private ViewGroup containerE = null;

    private MapView mapView;
    private MapListeners appState = MapListeners.getInstance();

    static public enum TrackMode {
        Close, Point, Track
    }

    static final public String MIRROR_STATE_KEY = "eMirrorStateKey";

    static public enum ViewMode {
        Play, Map
    }

    /******* 界面布局 ********/
    private FrameLayout mainContainer;
    private FrameLayout mapTapFrame;
    private lxPathView pathView = null;
    private lxHTextBtn deleteButton;
    private lxHTextBtn landBtn;
    private lxBtn backBtn;
    private MapScaleView scaleView = null;
    private TextView scaleText = null;
    private lxBtn backBtn2;
    private lxBtn downBtn;
    private lxBtn mTrackBtn;
    private lxSclSlider zoomSlider = null;
    private lxSclBtn zoomButton = null;
    private TextView altitudeText = null;
    private FrameLayout floatLayout = null;
    private ImageView iconImage = null;
    private TextView statusText = null;
    private lxImg imageView = null;
    private ImageView compassIcon = null;
    private TextView statusText2 = null;
    private FrameLayout leftContainer;
    private FrameLayout bottomLayout;
    private FrameLayout bottomContainer2;

    private FrameLayout mModePanel;

    private Bitmap backgroundBitmap = null;

    private lxEglView eglView = null;
    private lxDelayTimsView delayTimerView = null;
    private lxSettingView settingView = null;
    private lxSettingViewOld settingViewOld = null;
    private lxFlySetView flySetView = null;        /** 参数设置 **/
    private lxPtzHTimView ptzView = null;

    private final List<FrgmGpsCtrl> fragments = new ArrayList<>();

    private float mAnimY = 0f;
    private float touchY = 0f;
    private FrgmGpsCtrl gpsFragment = null;

    private boolean isConnectedMode = false;

    private int lastState = -1;
    private String heightText = "N/A";

    public long lastPhotoTime = 0;

    private final boolean isLandscape;

    private String lastKey;
    private String pendingMessage;
    private PointF lastPoint;
    private Backend.ConnectState lastSdkState;
    private lxAVPlayer.Ste playerState;
    private boolean isPlaying;
    private int gestureMode;

    private lxGesture gestureDetector;

    private boolean ctrlEnabled;

    private boolean gpsOk;

    private long lastUpdateTime;

    @Override
    public void onScreenReady() {
        confirmAnchor = getMainView(0);
        containerB = getMainView(1);
        bottomContainer = getMainView(2);
        containerD = getMainView(3);

        // If any of these views is missing, nothing is built and all fields stay null.
        if (confirmAnchor == null || bottomContainer == null || containerB == null)
            return;

        confirmAnchor.setVisibility(View.VISIBLE);
        confirmAnchor.setBackgroundColor(0xFF000000);

        bottomContainer.setVisibility(View.VISIBLE);
        containerB.setVisibility(View.VISIBLE);
        containerD.setVisibility(View.VISIBLE);

        /**
         * 地图显示控件
         */
        containerE = ViewFactory.createFrameLayout(this, confirmAnchor, 0);
        mainContainer = ViewFactory.createFrameLayout(this, containerE, 0);
        mapView = new MapView(this);
        mainContainer.addView(mapView);
        mapView.setBackgroundColor(0xFF999999);

        mapTapFrame = ViewFactory.createFrameLayout(this, bottomContainer, 0);
        mapTapFrame.setOnClickListener(this);
        mapTapFrame.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MapListeners appState1 = getMapController(ActGpsCtrl.this);

                // A long press switches to the next map type and shows its name. Returning true
                // consumes the event, so no click follows.
                int mapType = appState1.switchMapType();
                relayRecordState(ActGpsCtrl.this, true);

                final String s = mapType == 0 ? "Automatic"
                        : (mapType == 1 ? "Gaode"
                        : (mapType == 2 ? "Google"
                        : "null"));

                LxUtil.showToast(ActGpsCtrl.this, s);

                return true;
            }
        });

        /*** 图像映射 ***/
        backgroundBitmap = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ctrlbgimg);
        eglView = new lxEglView(this);
        containerE.addView(eglView);
        // Rendering is manual here, so every scale change below is followed by requestRender.
        eglView.bAutoRander = false;
        eglView.mGestureCbk = this;
        // The view scale is limited to 1..5.9. The slider code below depends on this range.
        eglView.setLimtScale(1, 5.9f);
        eglView.set(backgroundBitmap);
        eglView.setRotate(0);

        pathView = new lxPathView(this);
        confirmAnchor.addView(pathView);
        pathView.setVisibility(View.GONE);
        pathView.setStroke(6, 0xFFFF0000);
        pathView.touchActionListener = new com.almeDor.lxPathView.OnTouchActionListener() {
            @Override
            public void onTouchAction(lxPathView v, int action) {
                // 仅在动作 1 或 3 时提交绘制的路径
                if (action != 3 && action != 1)
                    return;
                final List<PointF> pl = v.getPointList();
                if (pl == null)
                    return;
                MapListeners appState1 = getMapController(ActGpsCtrl.this);
                appState1.setPolygonPoints(pl);
                v.reset();
                v.setVisibility(View.GONE);
            }
        };

        altitudeText = ViewFactory.createAlignedTextView(this, bottomContainer, null, 0xFFFFFFFF, 0,
                null);
        altitudeText.setVisibility(View.GONE);
        zoomSlider = new lxSclSlider(this);
        bottomContainer.addView(zoomSlider);
        zoomButton = new lxSclBtn(this);
        bottomContainer.addView(zoomButton);
        zoomSlider.listener = new com.almeDor.lxSclSlider.OnSclSliderActionListener() {
            @Override
            public void onAction(lxSclSlider v, com.almeDor.lxSclSlider.SclSliderAction action) {
                if (action == com.almeDor.lxSclSlider.SclSliderAction.Click) {
                    // A click resets the slider to 0 before the scale is applied.
                    v.setValue(0);
                    relayUpdateMirror(ActGpsCtrl.this, false);
                    getEglView(ActGpsCtrl.this).setScale(v.getValue());
                    getEglView(ActGpsCtrl.this).requestRender();
                } else {
                    // Down and Up bracket a drag. relayUpdateMirror is set true on Down and false
                    // on Up or Click.
                    if (action == com.almeDor.lxSclSlider.SclSliderAction.Down) {
                        float s1 = getEglView(ActGpsCtrl.this).getScale();
                        // The current view scale is mapped from 1..5.9 onto the slider's 0..1. For
                        // example, 3.45 becomes 0.5 and 5.9 becomes 1.
                        s1 = (s1 - 1.0f) / 4.9f;
                        v.setValue(s1);
                        relayUpdateMirror(ActGpsCtrl.this, true);
                    } else {
                        if (action == com.almeDor.lxSclSlider.SclSliderAction.Up) {
                            relayUpdateMirror(ActGpsCtrl.this, false);
                        }
                    }
                    // Both zoom labels show the slider's mapped value, rounded to a whole number.
                    getTopZoomText(ActGpsCtrl.this).setText(String.format(Locale.ENGLISH, "%.0f",
                            v.percentToValue(v.getValue())));
                    getBottomZoomText(ActGpsCtrl.this).setText(String.format(Locale.ENGLISH, "%.0f",
                            v.percentToValue(v.getValue())));
                    getEglView(ActGpsCtrl.this).setScale(v.getValue());
                    getEglView(ActGpsCtrl.this).requestRender();
                }
            }
        };
        zoomButton.listener = new com.almeDor.lxSclBtn.OnSclBtnActionListener() {
            @Override
            public void onAction(lxSclBtn v, com.almeDor.lxSclBtn.SclBtnAction action) {
                if (action == com.almeDor.lxSclBtn.SclBtnAction.Click) {
                    getEglView(ActGpsCtrl.this).setScale(v.getValue());
                    getEglView(ActGpsCtrl.this).requestRender();
                }
            }
        };

        floatLayout = ViewFactory.createFrameLayout(this, bottomContainer, 0);
        iconImage = ViewFactory.createScaledImageView(this, floatLayout, R.mipmap.scl_icon,
                true);
        statusText = ViewFactory.createAlignedTextView(this, floatLayout, null, 0xffffffff, 0,
                null);
        floatLayout.setVisibility(View.GONE);
        scaleView = new MapScaleView(this);
        confirmAnchor.addView(scaleView);

        backBtn = ViewFactory.createLxBtn(this, bottomContainer, false, R.mipmap.map_center_nor,
                R.mipmap.map_center_sel, this);
        // A long press on the centre button clears the drawn path, and returning true consumes the
        // event.
        backBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                getMapController(ActGpsCtrl.this).clearPath();
                return true;
            }
        });

        scaleText = ViewFactory.createAlignedTextView(this, bottomContainer, null, 0xffffffff, -1,
                null);

        mTrackBtn = ViewFactory.createLxBtn(this, bottomContainer, false, R.mipmap.track_nor,
                R.mipmap.track_sel, this);
        backBtn2 = ViewFactory.createLxBtn(this, bottomContainer, false, R.mipmap.point_nor,
                R.mipmap.point_sel, this);
        downBtn = ViewFactory.createLxBtn(this, bottomContainer, false, R.mipmap.path_nor,
                R.mipmap.path_sel, this);
        mModePanel = ViewFactory.createFrameLayout(this, bottomContainer, Integer.MIN_VALUE);
        deleteButton = ViewFactory.createLxHTextBtn(this, mModePanel, R.mipmap.deletep_nor, R.mipmap.deletep_sel,
                getString(R.string.act_stplay_gpsinfo_del), -1, 0xFF5F97ED, new com.almeDor.lxHTextBtn.ClickCallback() {
                    @Override
                    public void onItemClick(lxHTextBtn btn) {
                        final int flightStatus = getCmdSender(ActGpsCtrl.this).flightStatus.getValue();
                        // While flightStatus is 6, the points are kept and only a toast is shown.
                        if (flightStatus == 6) {
                            LxUtil.showToast(ActGpsCtrl.this,
                                    getString(R.string.set_tip_DontDelPoint));
                            return;
                        }
                        relayDeletePoints(ActGpsCtrl.this);
                        // In Track mode, the path view is cleared and shown again so a new path
                        // can be drawn. The track state then returns to Close in every mode.
                        if (getCtrlMode(ActGpsCtrl.this) == TrackMode.Track) {
                            getPathView(ActGpsCtrl.this).reset();
                            getPathView(ActGpsCtrl.this).setVisibility(View.VISIBLE);
                        }
                        relayTrackState(ActGpsCtrl.this, TrackMode.Close, false, 0);
                    }
                });
        landBtn = ViewFactory.createLxHTextBtn(this, mModePanel, R.mipmap.submit_nor, R.mipmap.submit_sel,
                getString(R.string.act_stplay_gpsinfo_sub), -1, 0xFF5F97ED, new com.almeDor.lxHTextBtn.ClickCallback() {
                    @Override
                    public void onItemClick(lxHTextBtn btn) {
                        relaySubmitPoints(ActGpsCtrl.this);
                    }
                });


        leftContainer = ViewFactory.createFrameLayout(this, bottomContainer, 0);
        bottomLayout = ViewFactory.createFrameLayout(this, leftContainer, 0);
        bottomContainer2 = ViewFactory.createFrameLayout(this, leftContainer, 0);
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relaySelectMode(ActGpsCtrl.this, false);
            }
        });
        bottomContainer2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relaySelectMode(ActGpsCtrl.this, true);
            }
        });


        compassIcon = ViewFactory.createScaledImageView(this, confirmAnchor,
                R.mipmap.eislineimg, false);

        imageView = ViewFactory.createLxImg(this, containerD, false, R.mipmap.parameter_l,
                R.mipmap.parameter_h, ActGpsCtrl.this);

        updateCompassVisibility(isViewMode(ViewMode.Play));

        delayTimerView = new lxDelayTimsView(this);
        confirmAnchor.addView(delayTimerView);

        // Listeners are attached before the first fragment is shown, so it can call back right
        // away.
        fragments.clear();
        fragments.add(new FrgmGpsCtrl());
        for (final FrgmGpsCtrl frgmGpsCtrl : fragments) {
            frgmGpsCtrl.listener = this;
        }

        settingView = new lxSettingView(this);
        containerD.addView(settingView);
        settingView.callback = this;
        settingView.setVisibility(View.GONE);
        settingViewOld = new lxSettingViewOld(this);
        containerD.addView(settingViewOld);
        settingViewOld.listener = this;
        settingViewOld.setVisibility(View.GONE);
        flySetView = new lxFlySetView(this);
        containerD.addView(flySetView);
        flySetView.listener = this;
        flySetView.setVisibility(View.GONE);
        ptzView = new lxPtzHTimView(this);
        containerD.addView(ptzView);
        ptzView.actionListener = this;
        ptzView.setVisibility(View.GONE);

        initPtzButtons();

        showFragment(fragments.get(0), 0);

        updateDisplayTexts(null, null, null, null);
    }

    @Override
    public void onScreenSizeChanged(float screenWidth, float screenHeight) {
        // 按钮尺寸取最小边 * 0.09，最大 110
        float size = Math.min(Math.min(screenWidth, screenHeight) * 0.09f, 110.0f);
        float stdHeight = size * 2;

        float oneHalfHeight = size * 1.5f;
        float split = 0.15f * size;

        final float btnHeight = 0.72f * stdHeight;

        // 全屏覆盖的视图
        ViewFactory.setFrameWithMargins(0.0f, 0.0f, screenWidth, screenHeight, containerE);
        ViewFactory.setFrameWithMargins(0.0f, 0.0f, screenWidth, screenHeight, delayTimerView);
        ViewFactory.setFrameWithMargins(0.0f, 0.0f, screenWidth, screenHeight, settingView);
        ViewFactory.setFrameWithMargins(0.0f, 0.0f, screenWidth, screenHeight, settingViewOld);
        ViewFactory.setFrameWithMargins(0.0f, 0.0f, screenWidth, screenHeight, flySetView);
        ViewFactory.setFrameWithMargins(0.0f, 0.0f, screenWidth, screenHeight, containerD);
        ViewFactory.setFrameWithMargins(0.0f, 0.0f, screenWidth, screenHeight, ptzView);
        ViewFactory.setFrameWithMargins(0.0f, 0.0f, screenWidth, screenHeight, eglView);
        ViewFactory.setFrameWithMargins(0.0f, 0.0f, screenWidth, screenHeight, pathView);

        final float btnMargin = split * 2;
        final float btnSize = stdHeight - btnMargin;

        // The tap frame gets the same bounds as the mini map container below, so it sits over the
        // map and catches its clicks and long clicks.
        ViewFactory
                .setFrameWithMargins(split, screenHeight - btnHeight - split, btnSize, btnHeight, mapTapFrame);

        //地图显示控件
        ViewFactory.setFrameWithMargins(split, screenHeight - btnHeight
                - split, btnSize, btnHeight, mainContainer);

        float leftBtnY = screenHeight - size - split;
        ViewFactory.setFrameWithMargins(stdHeight, leftBtnY, size, size, backBtn);
        ViewFactory.setFrameWithMargins(stdHeight * 2, leftBtnY, screenWidth / 2, size, scaleText);
        scaleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.48f * size);

        {
            // The slider keeps a 350:80 width-to-height ratio. With size 97.2, aHei is 77.76 and
            // aWid is 340.2.
            float aHei = 0.8f * size, aWid = 350.0f * aHei / 80.0f;
            float aLef = screenWidth / 2 + screenWidth / 8 + aHei / 2;
            // The slider and the zoom button share one frame and overlap exactly.
            ViewFactory.setFrameWithMargins(aLef, leftBtnY, aWid, aHei, zoomSlider);
            ViewFactory.setFrameWithMargins(aLef, leftBtnY, aWid, aHei, zoomButton);

            // 居中显示
            float altWid = aWid / 2, altHeight = aHei;
            float altLeft = (screenWidth - altWid) / 2;
            float altTop = (screenHeight - altHeight) / 2;
            ViewFactory.setFrameWithMargins(altLeft, altTop, altWid, altHeight, altitudeText);
            LxUtil.setRoundedBackground(0xBB333333, 1, 0xFFB5B5B6,
                    altHeight / 4.0f, altitudeText);
            altitudeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    aHei * 0.45f);
        }

        {
            // The overlay is 70% of the screen height and keeps a 1.568082 width-to-height ratio,
            // centred on the screen.
            float altitudeIHeight = 0.7f * screenHeight, altitudeIWidth = 1.568082f * altitudeIHeight;
            float hh = 0.07320644f * altitudeIHeight;
            ViewFactory.setFrameWithMargins((screenWidth - altitudeIWidth) / 2, (screenHeight - altitudeIHeight) / 2,
                    altitudeIWidth, altitudeIHeight, floatLayout);
            ViewFactory.setFrameWithMargins(0, 0, altitudeIWidth, altitudeIHeight, iconImage);
            // The status text is placed at fixed fractions of the overlay image, so it follows the
            // image at any size.
            ViewFactory.setFrameWithMargins(0.41549954f * altitudeIWidth - hh, 0.59736454f * altitudeIHeight,
                    hh * 2.0f, hh, statusText);
            statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, hh * 0.6f);
        }

        {
            // h1 scales 90 px against a 1063 px reference height. On a 1063 px screen with split
            // 14.58, h1 is 90 - 7.29 = 82.71.
            float h1 = 90.0f * screenHeight / 1063 - split / 2, w1 = 1.1f * oneHalfHeight;

            float radius = 0.1f * h1;

            float panelLeft = screenWidth - w1;

            ViewFactory.setFrameWithMargins(panelLeft - 1.3f * size, screenHeight - size, size, size, scaleView);

            // The mode panel holds two rows of height h1: delete on top and submit below.
            ViewFactory.setFrameWithMargins(panelLeft + 2.0f, screenHeight - h1 * 2, w1, h1 * 2, mModePanel);
            ViewFactory.setFrameWithMargins(0, 0, w1, h1, deleteButton);
            ViewFactory.setFrameWithMargins(0, h1, w1, h1, landBtn);

            // Only the first and last corner pairs of the radii array get the radius. The other
            // corners stay square.
            LxUtil.setRoundedBackgroundRadii(0xBB333333, 0, 0, new float[]{radius, radius, 0, 0, 0, 0, radius, radius}, mModePanel);

            // The three mode buttons share one frame just above the mode panel. touchY is used as
            // their x position.
            mAnimY = screenHeight - h1 * 2 - size - split / 3;
            touchY = screenWidth - (oneHalfHeight - size) / 2 - size;


            ViewFactory.setFrameWithMargins(touchY, mAnimY, size, size, mTrackBtn);
            ViewFactory.setFrameWithMargins(touchY, mAnimY, size, size, backBtn2);
            ViewFactory.setFrameWithMargins(touchY, mAnimY, size, size, downBtn);

            // The remote-control pair keeps a 109:75 ratio per half, and leftContainer holds both
            // halves side by side.
            float rc_h = 0.6f * size, rc_w = 109.0f * rc_h / 75;
            float rc_x = screenWidth - oneHalfHeight - size - rc_w * 2 - 1.5f * split * 3, rc_y = split * 2 + size;

            ViewFactory.setFrameWithMargins(rc_x, rc_y, rc_w * 2, rc_h,
                    leftContainer);

            ViewFactory.setFrameWithMargins(0, 0, rc_w, rc_h, bottomLayout);
            ViewFactory.setFrameWithMargins(rc_w, 0, rc_w, rc_h, bottomContainer2);

            float x = stdHeight, y = 0;

            ViewFactory.setFrameWithMargins(x, y, screenWidth - x - oneHalfHeight, screenHeight, compassIcon);

            ViewFactory.setFrameWithMargins((screenWidth - size) / 2, split + size,
                    size, size, imageView);

        }

        layoutInfoBar(screenWidth, screenHeight);
        String debugTxt0 = "onSetLayout0: " + mAnimY;
    }

    @Override
    public void onTilt(float pitch, float roll) {
        // Tilt is ignored unless a fragment is shown and it supports point mode.
        if (gpsFragment == null || !gpsFragment.isPointSupported())
            return;
        final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        final int rotation = display.getRotation();
        // At ROTATION_270 the device is held the other way round, so both axes are flipped to keep
        // the slider direction the same.
        if (rotation == Surface.ROTATION_270) {
            pitch = -pitch;
            roll = -roll;
        }
        String debugTxt0 = String.format(Locale.ENGLISH,
                "onAccelerateCallback 0: %3d %4.1f %4.1f", rotation, pitch,
                roll);
        // Tilts between -1 and 1 count as zero, and larger ones are scaled by 10. Sliders centre
        // on 50, so pitch 2.5 gives 50 - 25 = 25, and roll 3 gives 50 + 30 = 80.
        final float dy = -(((roll < 1.0f && roll > -1.0f) ? 0 : roll) * 10); // 防抖动
        final float dx = ((pitch < 1.0f && pitch > -1.0f) ? 0 : pitch) * 10; // 防抖动
        debugTxt0 = String.format(Locale.ENGLISH,
                "onAccelerateCallback 1: %4.1f %4.1f %4.1f", 50.0f, dy,
                dx);
        gpsFragment.setSliderValues(50.0f - dy, 50.0f - dx);
    }

    @Override
    public void onMessageText(final Backend conn, final String message) {
        Logger.debug("ActGpsCtrl", "回复命令: %s", message);

        if (conn == null || TextUtils.isEmpty(message))
            return;

        try {
            final JSONObject jo = new JSONObject(message);
            String type = null;
            if (jo.has("type")) {
                type = jo.getString("type");
            }

            // Messages with no "type" field return here, before the takeoff check below.
            if (type == null)
                return;

            if (type.equals("getsdspace_res")) {
                settingView.setSdInfo(appConfig.getStateInfo());
                settingViewOld.updateSdUsage(appConfig.getStateInfo());
            } else if (type.equals("getmediaattr_res")) {
                settingView.setStreamInfo(appConfig.getNetInfo());
                settingViewOld.applyStreamInfo(appConfig.getNetInfo());
                // The setting views stay visible if either one of them was visible before the
                // stream info arrived.
                updateSettingViewVisibility(settingView.getVisibility() == View.VISIBLE
                        || settingViewOld.getVisibility() == View.VISIBLE);
            } else if (type.equals("setmediaattr_res")) {
                // no action
            } else if (type.equals("getversioninfo")) {
                updateMirrorState();
                setPtzViewVisibility(isViewMode(ViewMode.Play));
            }

            // gestureMode caches the last status, so the fragment is told only when it changes. It
            // starts at 0, so the first call comes once status is ok. With no fragment the cache
            // is left alone and the change is pushed on a later message.
            final int statusAvailable = appConfig.isStatusOk() ? 1 : 0;
            if (gestureMode != statusAvailable && gpsFragment != null) {
                gestureMode = statusAvailable;
                gpsFragment.setTakeoffVisible(statusAvailable != 0);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onVideoData(final Backend conn, final byte[] data) {
        // Frames shorter than 5 bytes are dropped before decoding.
        if (data == null || data.length < 5)
            return;
        cmdHelper.handleFrame(data);
    }

    @Override
    public void onLockChanged(final boolean isLocked) {
        // The unlock prompt is shown whatever isLocked is. The popup is dismissed in both
        // outcomes, and the lock flag is only set on confirm with a fragment present.
        showConfirmPopup(R.mipmap.tipunlock_b_icon, getString(R.string.confirm_view_unlock_tip1),
                getString(R.string.confirm_view_unlock_tip2),
                getString(R.string.confirm_view_unlock_slider),
                null, null, 0, new com.velneRia.lxConfirmView.ConfirmCallback() {
                    @Override
                    public void onConfirm(lxConfirmView view, int confirmed) {
                        getPopup(ActGpsCtrl.this).dismiss();
                        if (confirmed != 0 && getFragment(ActGpsCtrl.this) != null) {
                            getFragment(ActGpsCtrl.this).setLockFlag(true);
                        }
                    }
                });
    }

    /**
     * Returns null for names not in paramDescMap.
     */
    public CodeConstants getParameter(final String name) {

        if (paramDescMap.containsKey(name)) {
            return paramDescMap.get(name);
        }

        return null;
    }

    /**
     * ISO 设定
     ****/
    @Override
    public void onItemChanged(final lxSettingView view, final int value) {
        // The result code is only formatted into a debug string and is not acted on.
        final int code = appConfig.setParam(Backend.ParamKey.eStExpISO, value);
        String debugTxt0 = String.format(Locale.ENGLISH, "ISO设置:0x%08x  %d",
                code, value);
    }

    @Override
    public void onMenuClicked() {
        showModeSelWindow();
    }

}

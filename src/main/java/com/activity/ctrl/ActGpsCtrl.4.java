package com.activity.ctrl;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.activity.basic.ActBasic;
import com.activity.ctrl.fragment.FrgmGpsCtrl;
import com.ixviVan.lxGesture;
import com.ixviVan.lxRect;
import com.briviLio.lxEglView;
import com.almeDor.lxBtn;
import com.almeDor.lxVTextBtn1;
import com.velneRia.lxCalibrationView;
import com.velneRia.lxConfirmView;
import com.velneRia.lxCtrlSetView;
import com.velneRia.lxFlySetView;
import com.velneRia.lxPtzHTimView;
import com.velneRia.lxSettingView;
import com.velneRia.lxSettingViewOld;
import com.velneRia.lxSubmitView;
import com.xdrone.app.R;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import unnamed.BitmapSpan;
import unnamed.Backend;
import unnamed.Backends;
import unnamed.Callbacks;
import unnamed.CameraHelper;
import unnamed.DroneCommandCodec;
import unnamed.LogStore;
import unnamed.LxUtil;

public class ActGpsCtrl extends ActBasic implements
        com.velneRia.lxPtzHTimView.ActionListener,
        com.velneRia.Callback,
        View.OnClickListener,
        com.velneRia.Callback,
        com.velneRia.lxSettingViewOld.SettingListener,
        FrgmGpsCtrl.Listener,
        lxEglView.GestureCbk,
        lxEglView.SnapshotCbk,
        Callbacks.StateListener,
        Backends.StateListener,
        Backends.BackendListener,
        Backends.FrameListener,
        Backends.DeviceListener,
        Backends.ErrorListener,
        CameraHelper.DataListener {

    private lxBtn mainBtn;
    private Backends appConfig = Backends.getInstance();
    private final LogStore.LogEntry deviceState = new LogStore.LogEntry();
    private ViewGroup confirmAnchor = null;
    private ViewGroup containerB = null;
    private TextView infoText = null;
    private TextView hintText = null;
    private TextView statusText = null;
    private TrackMode ctrlMode = TrackMode.Close;
    private lxSettingView settingView = null;
    private FrgmGpsCtrl gpsFragment = null;
    private int geoCheckState = -1;
    private String heightText = "N/A";
    private String lastLng = "N/A";
    private final PointF screenSize = new PointF(640, 480);
    private Bitmap snapshotBitmap = null;
    private PollThread fingerSession;
    private Backend.ConnectState lastSdkState;
    private int gestureMode;
    private lxGesture gestureDetector;
    private int boxesType;
    private int[] boxIds;
    private boolean ctrlEnabled;
    private boolean followMode;
    private PopupWindow calibPopup;
    private PopupWindow mPopWindow;
    private PopupWindow mPopWindow2;
    private boolean isCtrlSetShown;
    private com.almeDor.lxVTextBtn1.OnItemClickListener1 btnListener;
    private DataThread sendThread;
    private DroneCommandCodec.ResultCallback cmdResultListener;

    public interface ResultCallback {
        void onCommand(GpsPacket packet);
    }

    public enum ViewMode {
        Play,
        Map
    }

    public static class IntFrame extends DataBlock {
        public IntFrame(int[] data, int type) {
            super(data, type);
        }
    }

    public enum TrackMode {
        Close,
        Point,
        Track
    }

    private void showConfirmWindow2(com.velneRia.lxConfirmView.ConfirmCallback callback) {
        FrameLayout mContent = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        lxConfirmView mainView = new lxConfirmView(this);
        mContent.addView(mainView);

        String tips1 = getString(R.string.confirm_view_ctrl_point_tip2);
        SpannableString spStrHV1 = new SpannableString(tips1);
        // The tip string must contain a line break: indexOf returns -1 without one, and setSpan
        // then throws IndexOutOfBoundsException instead of colouring anything.
        int mIconLin1 = tips1.indexOf("\n");
        // text after the first line break is drawn in red
        spStrHV1.setSpan(new ForegroundColorSpan(Color.RED), mIconLin1, spStrHV1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        int[] mIconTab2 = {R.mipmap.ctrl_s_icon, R.mipmap.tipsappctl_s_icon};
        String tips2 = getString(R.string.confirm_view_ctrl_botm);
        SpannableString spStrHV2 = new SpannableString(tips2);
        int mIconCnt = mIconTab2.length;

        // replace the "*1", "*2" markers with icons
        for (int i = 0; i < mIconCnt; i++) {
            String mText2 = String.format(Locale.ENGLISH, "*%d", i + 1);
            int mIcIdx2 = tips2.indexOf(mText2);
            spStrHV2.setSpan(new BitmapSpan(this, mIconTab2[i]), mIcIdx2, mIcIdx2 + mText2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        mainView.setContent(R.mipmap.tipsappctl_rl_top, getString(R.string.confirm_view_ctrl_point_tip1),
                spStrHV1, getString(R.string.confirm_view_ctrl_point_slider), spStrHV2, callback);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float ac_w = dm.widthPixels;
        float ac_h = dm.heightPixels;
        // The height is 60% of the screen, capped at 600 px, and the width keeps a 980:620 ratio.
        // With a 1080 px high screen, 648 is capped to 600 and the width is about 948.
        float mPopH = Math.min(ac_h * 0.6f, 600.0f);
        float mPopW = mPopH * 980 / 620.0f;
        LxUtil.setFrameLayoutMargins(0, 0, mPopW, mPopH, mainView);

        mPopWindow = new PopupWindow(mContent, (int) mPopW, (int) mPopH);
        // A background drawable is set so that touches outside can dismiss the popup. Making it
        // transparent leaves the content view's own look.
        mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        mPopWindow.setFocusable(true);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.update();
        // On dismissal the ready2 flag is cleared, and the state is refreshed only while a
        // snapshot is in progress.
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (ActGpsCtrl.isReady2(ActGpsCtrl.this)) {
                    ActGpsCtrl.setReady2(ActGpsCtrl.this, false);
                }
                if (ActGpsCtrl.isSnapping(ActGpsCtrl.this)) {
                    ActGpsCtrl.refreshState(ActGpsCtrl.this);
                }
            }
        });
        // The x offset centres the popup horizontally. The y offset moves up one screen height and
        // then down by half the free space, so the popup is centred vertically when the anchor's
        // bottom edge is at the screen's bottom.
        mPopWindow.showAsDropDown(confirmAnchor, (int) (ac_w - mPopW) / 2, (int) ((-ac_h) + (ac_h - mPopH) / 2.0f));
    }

    public static void queueFrameOf(ActGpsCtrl ctrl, String name, long value, Object result, byte[] payload) {
        ctrl.queueFrame(name, value, result, payload);
    }

    private void startSendThread() {
        // Any running sender is stopped first, which leaves the field null. A fresh DataThread is
        // therefore always started and at most one exists.
        stopSendThread();
        if (sendThread == null) {
            sendThread = new DataThread();
            sendThread.start();
        }
    }

    private void showCtrlSetWindow(com.velneRia.lxCtrlSetView.ModeListener listener) {
        FrameLayout mContent = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        lxCtrlSetView mainView = new lxCtrlSetView(this);
        mContent.addView(mainView);
        mainView.listener = listener;

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float ac_w = dm.widthPixels;
        float ac_h = dm.heightPixels;
        // The height is 80% of the screen, capped at 800 px, with a 1560:915 ratio. On a 1000x800
        // screen the height is 640 and the width 1091, which is too wide. The width then drops to
        // 800 and the height to about 469.
        float mPopH = Math.min(ac_h * 0.8f, 800.0f);
        float mPopW = mPopH * 1560 / 915.0f;
        if (mPopW >= ac_w) {//高度适配有可能宽度溢出
            mPopW = ac_w * 0.8f;
            mPopH = 915 * mPopW / 1560.0f;
        }
        LxUtil.setFrameLayoutMargins(0, 0, mPopW, mPopH, mainView);

        // All popups except the mode selector reuse mPopWindow, so it always refers to the one
        // shown most recently.
        mPopWindow = new PopupWindow(mContent, (int) mPopW, (int) mPopH);
        mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        mPopWindow.setFocusable(true);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.update();
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (ActGpsCtrl.isReady2(ActGpsCtrl.this)) {
                    ActGpsCtrl.setReady2(ActGpsCtrl.this, false);
                }
                if (ActGpsCtrl.isSnapping(ActGpsCtrl.this)) {
                    ActGpsCtrl.refreshState(ActGpsCtrl.this);
                }
            }
        });
        mPopWindow.showAsDropDown(confirmAnchor, (int) (ac_w - mPopW) / 2, (int) ((-ac_h) + (ac_h - mPopH) / 2.0f));
    }

    public static lxGesture getGestureDetector(ActGpsCtrl ctrl) {
        return ctrl.gestureDetector;
    }

    private void stopSendThread() {
        if (sendThread != null) {
            // The flag ends the loop. The interrupt wakes the thread if it is sleeping or waiting,
            // so it can see the flag.
            sendThread.running = false;
            sendThread.interrupt();
            sendThread = null;
        }
    }

    private void updateGeoCheck(int type) {
        // Repeating a state does nothing, so the calibration popup is not reshown for the same
        // value. The field starts at -1, so the first call with any other value always runs.
        if (geoCheckState == type) {
            return;
        }
        geoCheckState = type;
        // When the low two bits are clear, the calibration popup is only dismissed. Otherwise 2
        // selects the vertical hint and every other value selects the horizontal hint.
        if (((type & 0x3) == 0)) {
            if (calibPopup != null && calibPopup.isShowing()) {
                calibPopup.dismiss();
            }
        } else {
            boolean isVertical = (type == 2);
            // Any open calibration popup is closed before a new one is shown, so only one is
            // visible.
            if (calibPopup != null && calibPopup.isShowing()) {
                calibPopup.dismiss();
            }
            showCalibrationPopup(isVertical ? R.mipmap.tipcalib_v_icon : R.mipmap.tipcalib_h_icon, null, getString(isVertical ? R.string.calibration_v_tp2 : R.string.calibration_h_tp2), new com.velneRia.lxCalibrationView.CloseListener() {
                @Override
                public void onClose(lxCalibrationView view, int tag) {
                    ActGpsCtrl.getMainPopup(ActGpsCtrl.this).dismiss();
                }
            });
        }
    }

    /**
     * flag 0 switches without animation. A null fragment is ignored.
     */
    private void showFragment(FrgmGpsCtrl frag, int flag) {
        if (frag == null) {
            return;
        }
        FragmentManager mManager = getSupportFragmentManager();
        FragmentTransaction mTransaction = mManager.beginTransaction();
        if (flag > 0) {// 右进左出
            mTransaction.setCustomAnimations(R.anim.frgm_right_in, R.anim.frgm_left_out);
        } else if (flag < 0) {// 左进右出
            mTransaction.setCustomAnimations(R.anim.frgm_left_in, R.anim.frgm_right_out);
        }
        if (!frag.isAdded()) {//Fragment未加载
            if (gpsFragment != null) {
                mTransaction.hide(gpsFragment);
            }
            // A new fragment is added into containerB with its class name as the tag, and the
            // current one is hidden.
            mTransaction.add(containerB.getId(), frag, frag.getClass().getName());
        } else {
            // Showing the fragment that is already current changes nothing in the transaction.
            if (gpsFragment != frag) {
                mTransaction.hide(gpsFragment).show(frag);
            }
        }
        gpsFragment = frag;
        // commit() must run before the activity saves its instance state, or FragmentManager
        // throws IllegalStateException.
        mTransaction.commit();
    }

    public static TrackMode getCtrlMode(ActGpsCtrl ctrl) {
        return ctrl.ctrlMode;
    }

    private void showModeSelWindow() {
        FrameLayout mContent = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_modesel_window, null);
        FrameLayout mainView = mContent.findViewById(R.id.ActStPlayModeSelMainView);
        TextView titleText = mContent.findViewById(R.id.ModeSelViewTitleText);
        View lene0 = mContent.findViewById(R.id.ModeSelViewTopLene);
        View lene1 = mContent.findViewById(R.id.ModeSelViewMidLene1);
        View lene2 = mContent.findViewById(R.id.ModeSelViewMidLene2);
        View lene3 = mContent.findViewById(R.id.ModeSelViewMidLene3);

        lxVTextBtn1 playModeSelCtrlBtn = mContent.findViewById(R.id.ModeSelViewCtrlBtn);
        playModeSelCtrlBtn.listener = btnListener;
        lxVTextBtn1 playModeSelFolBtn = mContent.findViewById(R.id.ModeSelViewFollowBtn);
        playModeSelFolBtn.listener = btnListener;
        lxVTextBtn1 playModeSelPoiBtn = mContent.findViewById(R.id.ModeSelViewPointBtn);
        playModeSelPoiBtn.listener = btnListener;
        lxVTextBtn1 playModeSelFrlBtn = mContent.findViewById(R.id.ModeSelViewHeadlessBtn);
        playModeSelFrlBtn.listener = btnListener;
        String mText1 = getString(R.string.act_stplay_modesel_ctrl);
        SpannableString spStr = new SpannableString(mText1);

        // replace the "*1" marker with an icon
        String mText2 = String.format(Locale.ENGLISH, "*%d", 1);
        int mIcIdx2 = mText1.indexOf(mText2);
        spStr.setSpan(new BitmapSpan(this, R.mipmap.tipsappctl_s_icon, 2), mIcIdx2, mIcIdx2 + mText2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // Every mode button gets the same normal/selected image pair style and the same highlight
        // colour.
        playModeSelCtrlBtn.setItem(R.mipmap.tipsappctl_nor, R.mipmap.tipsappctl_sel, spStr, -1, 0xFF5F97ED);
        playModeSelFolBtn.setItem(R.mipmap.tipsfollow_nor, R.mipmap.tipsfollow_sel, getString(R.string.act_stplay_modesel_follow), -1, 0xFF5F97ED);
        playModeSelPoiBtn.setItem(R.mipmap.tipsround_nor, R.mipmap.tipsround_sel, getString(R.string.act_stplay_modesel_point), -1, 0xFF5F97ED);
        playModeSelFrlBtn.setItem(R.mipmap.tipnohead_nor, R.mipmap.tipnohead_sel, getString(R.string.act_stplay_modesel_headless), -1, 0xFF5F97ED);
        boolean isDebugEnb = appConfig.isDebugEnabled();
        FrgmGpsCtrl.TargetMode targetMode = (gpsFragment != null) ? gpsFragment.getTargetMode() : FrgmGpsCtrl.TargetMode.Nil;
        playModeSelCtrlBtn.setSelectTextstatus(false);
        // The control button reflects followMode. The headless button shows as checked only when
        // control is enabled and debug mode is on.
        playModeSelCtrlBtn.setChecked(followMode);
        playModeSelFolBtn.setChecked(targetMode == FrgmGpsCtrl.TargetMode.Follow);
        playModeSelPoiBtn.setChecked(targetMode == FrgmGpsCtrl.TargetMode.Point);
        playModeSelFrlBtn.setChecked((ctrlEnabled && isDebugEnb));

        playModeSelCtrlBtn.setTextClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the control button's text leaves snapshot mode, closes the submit popup
                // and resets tracking.
                ActGpsCtrl.setSnapping(ActGpsCtrl.this, false);
                ActGpsCtrl.getSubmitPopup(ActGpsCtrl.this).dismiss();
                ActGpsCtrl.resetTrackingState(ActGpsCtrl.this);
            }
        });

        DisplayMetrics dm = getResources().getDisplayMetrics();
        boolean gpsEn = appConfig.isGpsEnabled();
        float ac_w = dm.widthPixels;
        float ac_h = dm.heightPixels;
        // The height is three 122/1063 screen-height rows plus two 2% gaps, capped at 380 px. At
        // 1080 px this gives about 415, capped to 380.
        float mPopH = Math.min(122.0f * ac_h / 1063.0f * 3 + 0.02f * ac_h * 2, 380);
        // The title strip takes 22% of the height. Each button is a square of the remaining
        // height, e.g. 380 − 83.6 = 296.4.
        float mBtnH = mPopH * 0.22f;
        // The width is two squares (follow and point), plus one square when GPS is on and one when
        // debug is on. With both on at 1080 px it is about 1186.
        float mBtnW = (mPopH - mBtnH) * 2 + (gpsEn ? (mPopH - mBtnH) : 0) + (isDebugEnb ? (mPopH - mBtnH) : 0);
        playModeSelCtrlBtn.setImgSel(0.85f);
        playModeSelCtrlBtn.setTextLayout(-0.1f * (mPopH - mBtnH), 1.8f);
        playModeSelFolBtn.setImgSel(0.85f);
        playModeSelFolBtn.setOffsetTextY(-0.1f * (mPopH - mBtnH));
        playModeSelPoiBtn.setImgSel(0.85f);
        playModeSelPoiBtn.setOffsetTextY(-0.1f * (mPopH - mBtnH));
        playModeSelFrlBtn.setImgSel(0.85f);
        playModeSelFrlBtn.setOffsetTextY(-0.1f * (mPopH - mBtnH));
        LxUtil.setFrameLayoutMargins(0, 0, mBtnW, mPopH, mainView);
        LxUtil.setFrameLayoutMargins(0, 0, mBtnW, mBtnH, titleText);
        LxUtil.setFrameLayoutMargins(0, mBtnH, mBtnW, 1, lene0);

        // Visibility must match the width in mBtnW. The GPS control button and its divider are
        // hidden without GPS, and the headless button and its divider are hidden without debug.
        playModeSelCtrlBtn.setVisibility(gpsEn ? View.VISIBLE : View.GONE);
        lene1.setVisibility(gpsEn ? View.VISIBLE : View.GONE);
        lene3.setVisibility(isDebugEnb ? View.VISIBLE : View.GONE);
        playModeSelFrlBtn.setVisibility(isDebugEnb ? View.VISIBLE : View.GONE);

        // Buttons are laid out left to right. Each 1 px divider sits at mBtnX − 1, on the last
        // column of the button before it.
        float mBtnX = 0;
        if (gpsEn) {
            LxUtil.setFrameLayoutMargins(0, mBtnH, (mPopH - mBtnH), (mPopH - mBtnH), playModeSelCtrlBtn);
            mBtnX += (mPopH - mBtnH);
            LxUtil.setFrameLayoutMargins(mBtnX - 1, mBtnH, 1, (mPopH - mBtnH), lene1);
        }
        LxUtil.setFrameLayoutMargins(mBtnX, mBtnH, (mPopH - mBtnH), (mPopH - mBtnH), playModeSelFolBtn);
        mBtnX += (mPopH - mBtnH);
        LxUtil.setFrameLayoutMargins(mBtnX - 1, mBtnH, 1, (mPopH - mBtnH), lene2);
        LxUtil.setFrameLayoutMargins(mBtnX, mBtnH, (mPopH - mBtnH), (mPopH - mBtnH), playModeSelPoiBtn);
        mBtnX += mPopH - mBtnH;
        if (isDebugEnb) {
            LxUtil.setFrameLayoutMargins(mBtnX - 1, mBtnH, 1, (mPopH - mBtnH), lene3);
            LxUtil.setFrameLayoutMargins(mBtnX, mBtnH, (mPopH - mBtnH), (mPopH - mBtnH), playModeSelFrlBtn);
        }

        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBtnH * 0.4f);
        LxUtil.setRoundedBackground(0xDD000000, 1, 0xFF999999, 0.07f * mPopH, mainView);

        // The mode selector uses its own field, so opening it does not replace the reference held
        // in mPopWindow.
        mPopWindow2 = new PopupWindow(mContent, (int) mBtnW, (int) mPopH);
        mPopWindow2.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        mPopWindow2.setFocusable(true);
        mPopWindow2.setOutsideTouchable(true);
        mPopWindow2.update();
        mPopWindow2.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        mPopWindow2.showAsDropDown(confirmAnchor, (int) (ac_w - mBtnW) / 2, (int) ((-ac_h) + (ac_h - mPopH) / 2.0f));
        isCtrlSetShown = false;
    }

    public static Backends getAppConfig(ActGpsCtrl ctrl) {
        return ctrl.appConfig;
    }

    public static int getBoxesType(ActGpsCtrl ctrl) {
        return ctrl.boxesType;
    }

    /**
     * A null list returns null and an empty list returns an empty list. Each box's x, y, w and h
     * are copied into a new lxRect.
     */
    private List<lxRect> toRectList(List<lxGesture.lxBox> boxes) {
        if (boxes == null) {
            return null;
        }
        List<lxRect> result = new ArrayList<>();
        for (lxGesture.lxBox gestureBox : boxes) {
            result.add(new lxRect(
                    gestureBox.x,
                    gestureBox.y,
                    gestureBox.w,
                    gestureBox.h
            ));
        }
        return result;
    }

    private void showSubmitAgainWindow(com.velneRia.lxSubmitView.SubmitCallback callback) {
        FrameLayout mContent = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        lxSubmitView mainView = new lxSubmitView(this);
        mContent.addView(mainView);
        mainView.setConfirmText(getString(R.string.gps_upload_again), callback);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float ac_w = dm.widthPixels;
        float ac_h = dm.heightPixels;
        // The popup is half the screen height at a 2:1 ratio, with no cap. A 1080 px high screen
        // gives 1080x540.
        float mPopH = ac_h * 0.5f;
        float mPopW = 1000 * mPopH / 500.0f;
        LxUtil.setFrameLayoutMargins(0, 0, mPopW, mPopH, mainView);

        mPopWindow = new PopupWindow(mContent, (int) mPopW, (int) mPopH);
        mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        mPopWindow.setFocusable(true);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.update();
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        mPopWindow.showAsDropDown(confirmAnchor, (int) (ac_w - mPopW) / 2, (int) ((-ac_h) + (ac_h - mPopH) / 2.0f));
    }

    public static lxSettingView getSettingView(ActGpsCtrl ctrl) {
        return ctrl.settingView;
    }

    /**
     * The stored value is returned, so a call can set and use it in one expression.
     */
    public static int setBoxesType(ActGpsCtrl ctrl, int type) {
        ctrl.boxesType = type;
        return type;
    }

    private void enqueueFrame(String name, int count, Object result, byte[] payload) {
        // The packet is sent `count` times at the default interval, with no result callback.
        final GpsPacket cmd = new GpsPacket(GpsPacket.SendMode.Count, result);

        cmd.configure(count, GpsPacket.defaultInterval, name, payload, null);

        // Packets are added from the caller's thread while DataThread runs separately, so
        // additions are serialized on the queue object.
        synchronized (DataThread.getQueue(sendThread)) {
            DataThread.getQueue(sendThread).add(cmd);
        }
    }

    private void showUploadOkWindow() {
        FrameLayout mContent = (FrameLayout) getLayoutInflater().inflate(R.layout.lx_confirm_window, null);
        lxSubmitView mainView = new lxSubmitView(this);
        mContent.addView(mainView);
        mainView.setResultText(getString(R.string.gps_upload_ok_tip), R.mipmap.tippointsuccess_icon);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float ac_w = dm.widthPixels;
        float ac_h = dm.heightPixels;
        float mPopH = ac_h * 0.5f;
        float mPopW = 1000 * mPopH / 500.0f;
        LxUtil.setFrameLayoutMargins(0, 0, mPopW, mPopH, mainView);

        mPopWindow = new PopupWindow(mContent, (int) mPopW, (int) mPopH);
        mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        mPopWindow.setFocusable(true);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.update();
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        mPopWindow.showAsDropDown(confirmAnchor, (int) (ac_w - mPopW) / 2, (int) ((-ac_h) + (ac_h - mPopH) / 2.0f));
    }

    public static LogStore.LogEntry getDeviceState(ActGpsCtrl ctrl) {
        return ctrl.deviceState;
    }

    public static int[] getBoxIds(ActGpsCtrl ctrl) {
        return ctrl.boxIds;
    }

    /**
     * This is the same as enqueueFrame, but the callback receives the packet through onCommand.
     */
    private void enqueueFrameWithCallback(String name, int count, Object result, byte[] payload, ResultCallback callback) {
        final GpsPacket cmd = new GpsPacket(GpsPacket.SendMode.Count, result);

        cmd.configure(count, GpsPacket.defaultInterval, name, payload, callback);

        synchronized (DataThread.getQueue(sendThread)) {
            DataThread.getQueue(sendThread).add(cmd);
        }
    }

    private void startPollThread() {
        // At most one poll thread is started, and it is never replaced while the field is set.
        if (fingerSession == null) {
            fingerSession = new PollThread();
            fingerSession.start();
        }
    }

    public static boolean switchViewModeOf(ActGpsCtrl ctrl, ViewMode mode) {
        return ctrl.switchViewMode(mode);
    }

    public static boolean isKeyReadyOf(ActGpsCtrl ctrl, int keyCode) {
        return ctrl.isKeyReady(keyCode);
    }

    private void enqueueFrameNoCallback(String tag, Object payload, byte[] data) {
        // This uses both the default repeat count and the default interval, with no callback.
        int repeatCount = GpsPacket.defaultCount;
        int interval = GpsPacket.defaultInterval;
        GpsPacket packet = new GpsPacket(GpsPacket.SendMode.Count, payload);
        packet.configure(repeatCount, interval, tag, data, null);

        synchronized (DataThread.getQueue(sendThread)) {
            DataThread.getQueue(sendThread).add(packet);
        }
    }
}

/*
 * Lets a user change their password in one of two modes, chosen by a boolean Intent extra: reset
 * it with a verification code sent by email, or change it by entering the old password.
 * onScreenReady reads the extras and builds the views, onScreenSizeChanged places them as
 * fractions of the screen size, and onClick routes taps on the back, submit and code buttons. Both
 * submit paths check the inputs, show a loading overlay, send an async GET through ApiClient and
 * handle the reply on the UI thread. A background countdown thread keeps the code button disabled
 * for 60 seconds and shows the seconds left; it is started and stopped under the activity's
 * monitor.
 */
package com.activity.setting;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.activity.basic.ActBasic;
import com.almeDor.lxImg;
import com.almeDor.lxInputView;
import com.almeDor.lxLoadView;
import com.xdrone.app.R;

import unnamed.ApiClient;
import unnamed.LxUtil;
import unnamed.Logger;
import unnamed.ViewFactory;

public class ActSetPwd extends ActBasic implements View.OnClickListener {
    private static final String TAG = "ActSetPwd";

    /**
     * A boolean extra: true selects the code-reset mode, and a missing extra falls back to the
     * old-password mode.
     */
    public static final String EXTRA_SET_PWD_TYPE = "eSetPwdType";   // 设置密码类型
    /**
     * In code mode this fills in the account field, and after a successful code reset the result
     * Intent carries the account back under this key.
     */
    public static final String EXTRA_EMAIL = "eEmailKey";            // 传入/传出的账户
    /**
     * Written to the result Intent only after a successful code reset, and it holds the new
     * password.
     */
    public static final String EXTRA_PWD = "ePawdKey";               // 传出的密码
    /**
     * A long extra that reads as -1 when absent, and then submitResetByOldPwd refuses with the
     * not-logged-in message.
     */
    public static final String EXTRA_USER_ID = "eUserIdKey";         // 用户id

    /**
     * 60000 ms, used both for the end-of-countdown check and for the seconds-left label; the
     * disabled label "60s" in updateCheckCodeButton is written separately, so the two must change
     * together.
     */
    private static final long COUNTDOWN_MS = 60 * 1000L;       // 按钮倒计时多久

    // -------------------------------------------------
    private boolean isSetPwdType = false;   // true:验证码重置密码 false:旧密码修改密码
    private String userEmail = null;
    private long userId = -1;
    // -------------------------------------------------
    private ViewGroup rootLayout = null;
    private lxImg backButton = null;            // 返回键
    private TextView titleView = null;          // 标题
    private FrameLayout contentLayout = null;   // 内容区域
    private lxInputView accountInput = null;    // 账户输入框
    private lxInputView newPwdInput = null;     // 新密码框
    private lxInputView confirmPwdInput = null; // 确认密码框
    private lxInputView codeInput = null;       // 验证码输入框
    private TextView checkCodeButton = null;    // 验证获取按钮
    private Button submitButton = null;         // 提交按钮
    // -------------------------------------------------
    private CountdownThread countdownThread = null; // 倒计时线程

    // ActSetPwd控件接口
    public static lxInputView getNewPwdInput(ActSetPwd h) {
        // These static accessors take the activity instance, so the anonymous callbacks and the
        // countdown thread can reach the private views.
        return h.newPwdInput;
    }
    public static lxInputView getConfirmPwdInput(ActSetPwd h) {
        return h.confirmPwdInput;
    }
    public static TextView getCheckCodeButton(ActSetPwd h) {
        return h.checkCodeButton;
    }
    /**
     * Called from the countdown thread's UI runnable to restore the button once the 60 seconds
     * end.
     */
    public static void enableCheckCodeButton(ActSetPwd h,boolean enable) {
        h.updateCheckCodeButton(enable);
    }

    // 获取验证码
    private synchronized void requestCheckCode() {
        // The method is synchronized on the activity, the same monitor startCountdown and
        // stopCountdown lock. While a countdown exists, repeated taps return here and send no
        // second request.
        if(isRequesting()) return;      // 已经存在了
        String email = accountInput.getText(); // 目标邮箱
        // isValidEmail returns -1 for empty input and 0 for a bad format; any other value goes on
        // to the request here.
        int typ = LxUtil.isValidEmail(email);
        if(typ == -1) {
            LxUtil.showToast(this, getString(R.string.iptEmailEmpty));
            return;
        }
        if(typ == 0) {
            LxUtil.showToast(this, getString(R.string.EmailFormatError));
            return;
        }

        // 请求获取验证码
        updateCheckCodeButton(false);
        LxUtil.hideSoftKeyboard(this);
        // The button is locked and the countdown started before getLoadView is checked. If the
        // overlay is null the request is skipped, but the button stays locked until the countdown
        // ends.
        startCountdown();
        lxLoadView loadView = getLoadView();
        if(loadView==null) return;
        // The overlay stays up for at most 10 seconds, and its timeout listener only shows a
        // toast; the network call itself keeps going.
        loadView.show(getString(R.string.sendNetWorkRq), 10*1000, new com.almeDor.lxLoadView.LoadTimeoutListener() {
            @Override
            public void onTimeout(lxLoadView lxLoadView) {
                LxUtil.showToast(ActSetPwd.this,getString(R.string.rqTimeOut));
            }
        });
        // The request timeout is 10 seconds. The callback may run off the UI thread, which is why
        // the reply is handled inside runOnUiThread.
        ApiClient.getAsync(ApiClient.buildSendCodeUrl(email), 10 * 1000, null, new ApiClient.ResultCallback() {
            @Override
            public void onResult(Object receiver, final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lxLoadView loadView = getLoadView();
                        if(loadView!=null) loadView.hide();
                        final ApiClient.ApiResponse resp = new ApiClient.ApiResponse(result);
                        // A resultCode of 0 means success; any other value is turned into
                        // user-facing text by resolveMessage. The countdown goes on in both cases.
                        if(resp.resultCode==0){
                            LxUtil.showToast(ActSetPwd.this,getString(R.string.rqSuccess));
                        }else{
                            LxUtil.showToast(ActSetPwd.this,resp.resolveMessage(ActSetPwd.this));
                        }
                    }
                });
            }
        });
    }

    // 通过验证码重置密码
    private void submitResetByCode() {
        LxUtil.hideSoftKeyboard(this);
        // The inputs are read once into finals, so the async callback uses the values that were
        // submitted even if the fields change later.
        final String account = accountInput.getText();
        final String pwd_new = newPwdInput.getText();
        final String pwd_con = confirmPwdInput.getText();
        final String code = codeInput.getText();

        // Only the account is printed; the password and code are logged as "***".
        Logger.d(TAG, "通过验证码 重置密码 acc:%s  pwd:%s   code:%s", account, "***", "***");

        // The checks run in this order: empty account, email format, empty new password, mismatch,
        // empty code. The first failure shows its toast and returns; for example, new "abc" with
        // an empty confirm field stops at the mismatch check.
        if(TextUtils.isEmpty(account)) {
            LxUtil.showToast(this, getString(R.string.iptEmailEmpty));
            return;
        }
        // Here only a result of exactly 1 passes, while requestCheckCode lets anything other than
        // -1 and 0 through.
        if ( LxUtil.isValidEmail(account) != 1) {
            LxUtil.showToast(this, getString(R.string.EmailFormatError));
            return;
        }
        if(TextUtils.isEmpty(pwd_new)){
            LxUtil.showToast(this, getString(R.string.iptPwdIsEmpty));
            return;
        }
        if(!pwd_new.equals(pwd_con)) {
            LxUtil.showToast(this, getString(R.string.iptPwdUnEquTip));
            return;
        }
        if(TextUtils.isEmpty(code)) {
            LxUtil.showToast(this, getString(R.string.iptPCodeTip));
            return;
        }

        final lxLoadView loadView = getLoadView();
        if(loadView==null) return;
        loadView.show(getString(R.string.sendNetWorkRq), 10*1000, new com.almeDor.lxLoadView.LoadTimeoutListener() {
            @Override
            public void onTimeout(lxLoadView lxLoadView) {
                LxUtil.showToast(ActSetPwd.this, getString(R.string.rqTimeOut));
            }
        });
        // The request timeout is 5000 ms, shorter than the overlay's 10-second limit.
        ApiClient.getAsync(ApiClient.buildUpdatePwdByCodeUrl(account, pwd_new, code), 5000, null, new ApiClient.ResultCallback() {
            @Override
            public void onResult(Object receiver, String result) {
                // 返回重置的结果
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lxLoadView loadView = getLoadView();
                        if(loadView!=null) loadView.hide();
                        final ApiClient.ApiResponse resp = new ApiClient.ApiResponse(result);
                        if(resp.resultCode==0){
                            LxUtil.showToast(ActSetPwd.this,getString(R.string.rqSuccess));
                            // The password fields are cleared before the result is set and the
                            // screen finishes.
                            getNewPwdInput(ActSetPwd.this).setText(null);
                            getConfirmPwdInput(ActSetPwd.this).setText(null);
                            // 把账户和新密码传回调用方
                            Intent i = new Intent();
                            i.putExtra(EXTRA_EMAIL, account);
                            i.putExtra(EXTRA_PWD, pwd_new);
                            // RESULT_OK together with the account and new password lets the
                            // calling screen read both back from the result Intent.
                            setResult(RESULT_OK,i);
                            finish();
                        }else{
                            LxUtil.showToast(ActSetPwd.this,resp.resolveMessage(ActSetPwd.this));
                        }
                    }
                });
            }
        });
    }

    // 通过旧密码重置密码
    private void submitResetByOldPwd() {
        LxUtil.hideSoftKeyboard(this);
        // In old-password mode the first field was built as a password input with the old-password
        // hint, so it holds the old password and not an account.
        final String old_pwd = accountInput.getText();
        final String pwd_new = newPwdInput.getText();
        final String pwd_con = confirmPwdInput.getText();

        // Being logged in is checked before any input, using the userId extra.
        if(userId<0){
            LxUtil.showToast(this, getString(R.string.withoutLogin));
            return;
        }

        Logger.d(TAG, "通过旧密码 重置密码 old:%s  pwd:%s  ", "***", "***");
        if(TextUtils.isEmpty(old_pwd)) {
            LxUtil.showToast(this, getString(R.string.iptEmailEmpty));
            return;
        }
        if(TextUtils.isEmpty(pwd_new)){
            LxUtil.showToast(this, getString(R.string.iptPwdIsEmpty));
            return;
        }
        if(!pwd_new.equals(pwd_con)) {
            LxUtil.showToast(this, getString(R.string.iptPwdUnEquTip));
            return;
        }

        final lxLoadView loadView = getLoadView();
        if(loadView==null) return;
        loadView.show(getString(R.string.sendNetWorkRq), 10*1000, new com.almeDor.lxLoadView.LoadTimeoutListener() {
            @Override
            public void onTimeout(lxLoadView lxLoadView) {
                LxUtil.showToast(ActSetPwd.this, getString(R.string.rqTimeOut));
            }
        });
        // The URL gets the user id, the new password and the old password, in that order.
        ApiClient.getAsync(ApiClient.buildUpdatePwdByOldPwdUrl(userId, pwd_new, old_pwd), 5000, null, new ApiClient.ResultCallback() {
            @Override
            public void onResult(Object receiver, String result) {
                // 返回重置的结果
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lxLoadView loadView = getLoadView();
                        if(loadView!=null) loadView.hide();
                        final ApiClient.ApiResponse resp = new ApiClient.ApiResponse(result);
                        if(resp.resultCode==0){
                            LxUtil.showToast(ActSetPwd.this,getString(R.string.rqSuccess));
                            getNewPwdInput(ActSetPwd.this).setText(null);
                            getConfirmPwdInput(ActSetPwd.this).setText(null);
                            // No setResult is called on this path, so the caller receives the
                            // activity's default result with no data.
                            finish();
                        }else{
                            LxUtil.showToast(ActSetPwd.this,resp.resolveMessage(ActSetPwd.this));
                        }
                    }
                });
            }
        });
    }

    // 控制验证码按钮状态
    private void updateCheckCodeButton(boolean enable) {
        // Disabling works by removing the click listener, not by setEnabled; the button also dims
        // to alpha 0.3. The label jumps to "60s" at once, and the countdown thread's first update
        // comes about 100 ms later.
        checkCodeButton.setOnClickListener(enable?this:null);
        checkCodeButton.setAlpha(enable?1.0f:0.3f);
        checkCodeButton.setText(enable?getString(R.string.checkCodeTxt):"60s");
        if(enable)
            LxUtil.setTextColorStates(this, checkCodeButton, Color.WHITE, 0x80999999);  // 按钮显示逻辑
        else
            checkCodeButton.setTextColor(Color.WHITE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResumeExtra() {

    }

    @Override
    public void onDestroy() {
        // The countdown is stopped before super.onDestroy so the thread stops posting label
        // updates to a destroyed activity.
        stopCountdown();
        super.onDestroy();
    }

    @Override
    public void onScreenReady() {
        rootLayout = getMainView(0);
        rootLayout.setVisibility(View.VISIBLE);
        if(rootLayout==null)
            return;
        final Intent intent = getIntent();
        // Mode, email and user id are read here, before any view is built, because the view setup
        // below depends on isSetPwdType.
        isSetPwdType = intent.getBooleanExtra(EXTRA_SET_PWD_TYPE,false);
        userEmail = intent.getStringExtra(EXTRA_EMAIL);
        userId = intent.getLongExtra(EXTRA_USER_ID,-1);
        rootLayout.setBackgroundColor(0xffededed);
        // Tapping anywhere on the background hides the soft keyboard.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LxUtil.hideSoftKeyboard(ActSetPwd.this);
            }
        });
        // Views are created with size 0; onScreenSizeChanged later sets the real text sizes.
        int textSize = 0;

        // 第一栏 titleView
        titleView = ViewFactory.createAlignedTextView(this, rootLayout, getString((isSetPwdType)?R.string.actpwdcode_title:R.string.actpwdold_title), 0xFF666666, textSize, null);
        // 返回按钮
        backButton = ViewFactory.createLxImg(this,rootLayout,false, R.mipmap.returnbtn_nor, R.mipmap.returnbtn_sel,this);

        // 第二栏 contentLayout(包含4层) 或者 （3层）
        contentLayout = ViewFactory.createFrameLayout(this,rootLayout,-1);
        // 第3-6层 input账户 input密码 input重复密码 input或者textview验证码
        accountInput = ViewFactory.createLxInputView(this, contentLayout, isSetPwdType?com.almeDor.lxInputView.InputType.EMAIL:com.almeDor.lxInputView.InputType.PASW, isSetPwdType?userEmail:null, getString(isSetPwdType?R.string.actpwdcode_account:R.string.actpwdold_oldpwd));
        // 第4层 input密码 input重复密码 input或者textview验证码
        newPwdInput = ViewFactory.createLxInputView(this, contentLayout, com.almeDor.lxInputView.InputType.PASW, null, getString(R.string.actpwdold_newpwd));
        // 第5层 input密码 input或者textview验证码
        confirmPwdInput = ViewFactory.createLxInputView(this, contentLayout, com.almeDor.lxInputView.InputType.PASW, null, getString(R.string.actpwdold_coldpwd));
        // 第6层 验证码仅在验证码模式下显示
        codeInput = ViewFactory.createLxInputView(this, contentLayout, com.almeDor.lxInputView.InputType.PASWVIS, null, getString(R.string.checkCodeTxt));
        // Passing this as the listener makes the code button tappable from the start, before
        // updateCheckCodeButton ever runs.
        checkCodeButton = ViewFactory.createAlignedTextView(this, contentLayout, getString(R.string.checkCodeTxt), 0xFFffffff, textSize, this);

        // 第三栏 submitButton
        submitButton = ViewFactory.createButton(this, rootLayout, getString(R.string.actpwdold_submitbtn), 0xFFffffff, this);

        // 特殊设置调整
        titleView.setBackgroundColor(0xFFffffff);
        accountInput.setIptBackgroundColor(Color.TRANSPARENT);
        newPwdInput.setIptBackgroundColor(Color.TRANSPARENT);
        confirmPwdInput.setIptBackgroundColor(Color.TRANSPARENT);
        codeInput.setIptBackgroundColor(Color.TRANSPARENT);
        // The code row views are created in both modes but hidden with GONE in old-password mode,
        // and onScreenSizeChanged still lays them out.
        codeInput.setVisibility(isSetPwdType ? View.VISIBLE : View.GONE);
        checkCodeButton.setVisibility(isSetPwdType ? View.VISIBLE : View.GONE);

    }

    @Override
    public void onScreenSizeChanged(float scrWidth, float scrHeight) {
        // All sizes scale with the screen. On 1080x1920: titleHeight 124.8, controlHeight 115.2,
        // marginWidth 972, marginHeight 96, contentHeight 460.8 (four rows) or 345.6 (three rows),
        // submitWidth 583.2, buttonSize 14.4, textSize 46.08.
        float titleHeight = scrHeight * 0.065f;
        float controlHeight = scrHeight * 0.06f;
        float marginWidth = scrWidth * 0.9f;
        float marginHeight = scrHeight * 0.05f;
        float contentHeight = controlHeight * ((isSetPwdType) ? 4 : 3);
        float submitWidth = marginWidth * 0.6f;
        float buttonSize = marginHeight*0.15f;
        float textSize = controlHeight * 0.4f;

        titleView.setTextSize(COMPLEX_UNIT_PX, textSize);
        submitButton.setTextSize(COMPLEX_UNIT_PX, textSize);
        checkCodeButton.setTextSize(COMPLEX_UNIT_PX, controlHeight * 0.3f);

        // 逻辑:按钮若太短不适合则加长,但显示文字.长按钮如果长于控件区域则等于控件区域
        float checkWidth = LxUtil.measureTextWidth(checkCodeButton);
        checkWidth = Math.max(checkWidth, 0) + marginHeight * 0.5f;       // 加外加横向
        // checkWidth is clamped between 2*marginHeight and marginWidth-2*marginHeight. With the
        // numbers above: a measured 100 becomes 148, then is raised to 192; the upper limit is
        // 972-192=780.
        checkWidth = (checkWidth < marginHeight*2) ? marginHeight*2 : ( checkWidth>marginWidth-(marginHeight*2)?(marginWidth-(marginHeight*2)):checkWidth );

        // 第0栏 标题 titleView
        ViewFactory.setFrameWithMargins(0, 0, scrWidth, titleHeight, titleView);
        // 左边的backButton
        ViewFactory.setFrameWithMargins( 0,0, titleHeight, titleHeight, backButton);

        // 第一栏 content拖放区
        ViewFactory.setFrameWithMargins(0, 0 + textSize + titleHeight, scrWidth, contentHeight, contentLayout);
        // The submit button sits one control height below the bottom of the content area, which is
        // offset by the title height plus one text size.
        ViewFactory.setFrameWithMargins((scrWidth - submitWidth) / 2f, (contentHeight + controlHeight)+ textSize + titleHeight, submitWidth, marginHeight, submitButton);

        // content第0层 密码框：包含：邮箱 密码控件容器
        ViewFactory.setFrameWithMargins((scrWidth-marginWidth)/2f, 0, marginWidth, controlHeight, accountInput);
        ViewFactory.setFrameWithMargins((scrWidth-marginWidth)/2f, 0 + controlHeight, marginWidth, controlHeight, newPwdInput);
        ViewFactory.setFrameWithMargins((scrWidth-marginWidth)/2f, 0 + controlHeight * 2, marginWidth, controlHeight, confirmPwdInput);
        // The code button is centered vertically in the fourth row: y = 3*115.2 + (115.2-96)/2 =
        // 355.2. Its width is 0.9 of checkWidth, which leaves a gap before codeInput; codeInput
        // starts at checkWidth and takes the rest of marginWidth.
        ViewFactory.setFrameWithMargins((scrWidth - marginWidth) / 2f, 0 + controlHeight * 3 + (controlHeight - marginHeight) / 2, checkWidth * 0.9f, marginHeight, checkCodeButton);
        ViewFactory.setFrameWithMargins((scrWidth - marginWidth) / 2f + checkWidth, 0 + controlHeight * 3, marginWidth - checkWidth, controlHeight, codeInput);

        // 背景设置
        LxUtil.setRoundedBackground(0xff4c8ced, 0, 0, buttonSize, checkCodeButton);
        LxUtil.setRoundedBackground(0xff4c8ced, 0, 0, buttonSize,  submitButton);
        // The horizontal padding is 10% of marginHeight; with marginHeight 96 that is 9 px on each
        // side.
        int gap = (int)(marginHeight*0.1f);
        checkCodeButton.setPadding(gap, 0, gap, 0);
    }

    @Override
    public void onClick(View v) {
        // Clicks are routed by comparing the view reference to the stored views; any other view
        // does nothing.
        if(v == backButton) {
            finish();
        } else if (v == submitButton) {
            // 使用验证码 or 旧密码重置密码
            if(isSetPwdType)
                submitResetByCode();
            else
                submitResetByOldPwd();
        } else if (v == checkCodeButton) {
            // 获取验证码
            requestCheckCode();
        }
    }

    // ---------------------------------------------
    // 倒计时功能代码
    public boolean isRequesting() {
        return countdownThread != null;
    }

    public void startCountdown() {
        // Stopping first means a new call replaces any running thread, so the 60 seconds start
        // over.
        stopCountdown();
        synchronized (this) {
            if (countdownThread == null) {
                countdownThread = new CountdownThread();
                countdownThread.start();
            }
        }
    }
    public void stopCountdown() {
        synchronized (this) {
            if (countdownThread != null) {
                // The flag is checked at the top of each loop, and the interrupt breaks a sleep
                // that is in progress, which ends run through the catch.
                countdownThread.stopRequested = true;
                countdownThread.interrupt();
                // Clearing the field right away makes isRequesting false at once, even if the old
                // thread has not exited yet.
                countdownThread = null;
            }
        }
    }

    /**
     * An inner class, so it reaches the activity's views and runOnUiThread directly.
     */
    public class CountdownThread extends Thread {
        public boolean stopRequested = false;
        /**
         * A value of 0 means not set yet. The first tick records the time, so the countdown is
         * measured from about 100 ms after the thread starts.
         */
        private long startTime = 0;
        @Override
        public void run() {
            while (true) {
                if (stopRequested)
                    break;
                try {
                    // The loop ticks every 100 ms, so about ten label updates are posted each
                    // second.
                    Thread.sleep(100);
                } catch (Exception e) {
                    return;
                }

                final TextView txtView = getCheckCodeButton(ActSetPwd.this);
                if (txtView == null)
                    continue;

                final long now = System.currentTimeMillis();
                if (startTime == 0)
                    startTime = now;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The check runs on the UI thread. For example, at 15,400 ms elapsed the
                        // label reads (60000-15400)/1000 = 44, so "44s". Integer division shows
                        // "0s" during the last second, and from 60000 ms on the countdown stops
                        // and the button is enabled again.
                        if (now - startTime >= COUNTDOWN_MS) {
                            stopCountdown();
                            enableCheckCodeButton(ActSetPwd.this,true);
                            return;
                        } else {
                            txtView.setText(((COUNTDOWN_MS-(now - startTime)) / 1000) + "s");
                        }
                    }
                });
            }
        }
    }
}

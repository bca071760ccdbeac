/*
 * Runs the account screen: a landing panel with two bottom buttons covers an email/password form,
 * and choosing either button hides the panel and puts the form into login or register mode.
 * Submitting validates the input, sends an asynchronous request through ApiClient, and on success
 * saves the user info and opens ActHome. Two stored flags gate the screen: the privacy-dialog
 * acceptance, checked before every mode switch or submit, and the agreement checkbox state, which
 * enables the login and forget buttons. onScreenReady creates the views and onScreenSizeChanged
 * places them from the screen size, while the country picker and set-password screens report back
 * through onActivityResult.
 */
package com.activity.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.activity.basic.ActBasic;
import com.activity.basic.lxApplication;
import com.activity.home.ActHome;
import com.activity.other.ActHtml;
import com.activity.setting.ActSetPwd;
import com.almeDor.lxBtn;
import com.almeDor.lxBtnTextView;
import com.almeDor.lxCountryBtn;
import com.almeDor.lxInputView;
import com.almeDor.lxIptView;
import com.almeDor.lxLoadView;
import com.almeDor.lxPromitView;
import com.xdrone.app.R;

import java.util.Locale;

import unnamed.ApiClient;
import unnamed.LxUtil;
import unnamed.Logger;
import unnamed.Prefs;
import unnamed.ViewFactory;

public class ActLogin extends ActBasic implements View.OnClickListener, com.almeDor.lxBtnTextView.OnViewClickListener, com.almeDor.lxCountryBtn.OnCountryClickListener{
    private final static String TAG                 = "ActLogin";
    /**
     * Stores the agreement checkbox state, which is separate from PRIVACY_KEY, the flag set when
     * the privacy dialog is accepted.
     */
    private final static String PRIVACY_STATE_KEY   = "ePrivacyStateKey";

    private static final String PRIVACY_KEY     = "PrivacyKey";

    /**
     * Request codes that let onActivityResult tell the country picker's result from the
     * set-password screen's result.
     */
    private final static int REQUEST_COUNTRY    = 1000;
    private final static int REQUEST_SET_PWD    = 1001;

    private ViewGroup   rootView                = null;
    private ImageView   logoImage               = null;

    private lxCountryBtn    countryBtn          = null;
    private lxIptView   emailInput              = null;
    private lxIptView   pwdInput                = null;
    private TextView    forgetBtn               = null;
    private lxBtn       registerBtn             = null;
    private lxBtn       loginBtn                = null;
    private lxBtnTextView agreeBtn              = null;

    private ViewGroup   loginPanel              = null;
    private ImageView   loginLogo               = null;
    private lxBtn       bottomRegisterBtn       = null;
    private lxBtn       bottomLoginBtn          = null;

    public enum LoginMode{
        eNull ,
        eLogin ,
        eRegister
    }

    /**
     * Stays eNull until setMode succeeds, and submit ignores taps while it is eNull.
     */
    private LoginMode mode = LoginMode.eNull;
    /**
     * Set to the row height in onScreenSizeChanged and used there as the base for the corner
     * radius of the blue buttons.
     */
    private float textScale  = 0;
    /**
     * Filled by the country picker result and read only when registering, to supply the country
     * code.
     */
    private final ActCountry.Country countryInfo = new ActCountry.Country();


    // 创建phone选择按钮
    private lxCountryBtn createCountryBtn(@NonNull Context ctx, ViewGroup parent){
        lxCountryBtn btn = new lxCountryBtn(ctx);
        btn.listener = this;
        btn.setImageAndText(R.mipmap.country_icon, getString(R.string.register_selCountry));
        if(parent!=null){
            parent.addView(btn);
        }
        return btn;
    }

    private boolean checkPrivacyAgreed() {
        // A missing or non-Boolean stored value counts as not agreed.
        Object obj = Prefs.get(this, PRIVACY_KEY, Boolean.FALSE);
        boolean isAgreed = false;
        if(obj instanceof Boolean){
            isAgreed = (Boolean) obj;
        }
        if(isAgreed){
            return true;
        }

        // When not agreed, the dialog is shown and false is returned at once, so the caller's
        // action is dropped; after tapping agree the user has to repeat it.
        final lxPromitView promptView = getPromitView();
        if(promptView!=null){
            promptView.showDefault(getString(R.string.privacyTitle),
                    null,
                    getString(R.string.privacyDisagree),
                    getString(R.string.privacyAgree),
                    0L,
                    new com.almeDor.lxPromitView.Callback() {
                        @Override
                        public void onChoice(lxPromitView promitView, com.almeDor.lxPromitView.Choice choice) {
                            promitView.hide();
                            if(choice== com.almeDor.lxPromitView.Choice.Ok){
                                // Only the Ok choice stores consent; any other choice just closes
                                // the dialog, so it reappears on the next gated action.
                                Prefs.put(ActLogin.this, PRIVACY_KEY, Boolean.TRUE);
                            }
                        }

                        @Override
                        public void onShow(lxPromitView promitView, TextView textView) {
                            // Start alignment suits the multi-line policy text that
                            // setPrivacyTipView puts into the dialog's message view.
                            textView.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
                            setPrivacyTipView(textView);
                        }
                    });
        }

        return false;
    }



    @Override
    public void onScreenReady() {
        rootView = getMainView(0);
        loginPanel = getMainView(1);
        if(rootView==null || loginPanel==null){
            return ;
        }
        rootView.setVisibility(View.VISIBLE);
        loginPanel.setVisibility(View.VISIBLE);
        // A clickable view consumes the taps on its area instead of letting them pass to views
        // below it.
        loginPanel.setClickable(true);
        rootView.setBackgroundResource(R.mipmap.startimg);
        loginPanel.setBackgroundResource(R.mipmap.startimg);

        loginLogo = ViewFactory.createScaledImageView(this, loginPanel, R.mipmap.loginlogo, true);
        bottomRegisterBtn = ViewFactory.createLxTextBtn(this, loginPanel, false, getString(R.string.register_tn), Color.WHITE, 0xff666666, this);
        bottomLoginBtn = ViewFactory.createLxTextBtn(this, loginPanel, false, getString(R.string.login_btn), Color.WHITE, 0xff666666, this);

        // Tapping empty space on the form closes the soft keyboard.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LxUtil.hideSoftKeyboard(ActLogin.this);
            }
        });

        logoImage = ViewFactory.createScaledImageView(this, rootView, R.mipmap.loginlogo, true);
        countryBtn = createCountryBtn(this, rootView);
        emailInput = ViewFactory.createLxIptView(this, rootView, R.mipmap.iptemail_icon, com.almeDor.lxInputView.InputType.EMAIL,null, getString(R.string.ipthint_email));
        pwdInput   = ViewFactory.createLxIptView(this, rootView, R.mipmap.iptpwd_icon, com.almeDor.lxInputView.InputType.PASW,null, getString(R.string.ipthint_paswd));
        forgetBtn = ViewFactory.createAlignedTextView(this, rootView, getString(R.string.forget_text), Color.WHITE, 1, this);
        registerBtn = ViewFactory.createLxTextBtn(this, rootView, false, getString(R.string.register_tn), Color.WHITE, 0xff666666, this);
        loginBtn = ViewFactory.createLxTextBtn(this, rootView, false, getString(R.string.login_btn), Color.WHITE, 0xff666666, this);
        agreeBtn = ViewFactory.createLxBtnTextView(this, rootView, R.mipmap.agreeproject_nor, R.mipmap.agreeproject_sel, null, 0, this);
        agreeBtn.setTextColor(0xffffffff);

        // no background
        emailInput.setIptBackgroundColor(Color.TRANSPARENT);
        pwdInput.setIptBackgroundColor(Color.TRANSPARENT);

        initPrivacyText();

        emailInput.setHintTextColor(0x80ffffff);
        emailInput.setTextColor(0xffffffff);
        pwdInput.setHintTextColor(0x80ffffff);
        pwdInput.setTextColor(0xffffffff);

        // Restores the checkbox state from the last session; a missing value starts with login and
        // forget disabled.
        Object value = Prefs.get(this, PRIVACY_STATE_KEY, Boolean.FALSE);
        setLoginEnabled(value instanceof Boolean && (Boolean) value);
    }


    // 修改协议时触发的事件
    private void setLoginEnabled(boolean enabled) {
        loginBtn.setEnable(enabled);
        // Removing the listener as well as disabling means a disabled forget link can't open the
        // set-password screen; the 0.3 alpha shows it as dimmed.
        forgetBtn.setOnClickListener(enabled ? this: null);
        forgetBtn.setAlpha(enabled ? 1 :0.3f);
        forgetBtn.setEnabled(enabled);
        // Keeps the checkbox picture in step with the state when this is called from
        // onScreenReady.
        agreeBtn.setSel(enabled);
    }

    // 同意隐私协议
    private void initPrivacyText() {
        String ta = getString(R.string.privacy_terms);
        String pb = getString(R.string.privacy_policy);
        // Locale.ENGLISH fixes the formatting rules whatever the device locale is; the two phrases
        // are inserted into the template and then found again by indexOf, which gives the first
        // match, to colour them black.
        String taString = String.format(Locale.ENGLISH, getString(R.string.privacy_txt), ta, pb);
        int ftIdx = taString.indexOf(ta);
        int ftLen = ta.length();
        int sndIdx = taString.indexOf(pb);
        int sndLen = pb.length();
        ViewFactory.setTextWithColorSpans(agreeBtn.getTextView(),
                taString,
                new ViewFactory.ColorSpanRange(ftIdx, ftLen + ftIdx, 0xff000000),
                new ViewFactory.ColorSpanRange(sndIdx, sndLen + sndIdx, 0xff000000));

        float scl;
        // The checkbox text scale can be set per language as a string resource; an empty string
        // gives 0.26, and any other text must parse as a float or Float.parseFloat throws
        // NumberFormatException.
        String l = getString(R.string.privacy_txtscl);
        if(TextUtils.isEmpty(l)){
            scl = 0.26f;
        }else{
            scl = Float.parseFloat(l);
        }
        agreeBtn.setTextSizeScl(scl);
    }


    // 同意隐私协议
    private void setPrivacyTipView(TextView view){
        String ta = getString(R.string.privacyTermsServicesTxt);
        String pb = getString(R.string.privacyPolicyTxt);
        String content= getString(R.string.privacyContent);

        // Builds the dialog message from the template, then finds each phrase's start and end
        // (start plus length) so that each phrase can be made tappable.
        String taString = String.format(Locale.ENGLISH, content, ta, pb);
        int ftIdx = taString.indexOf(ta);
        int ftLen = ta.length() + ftIdx;

        int sndIdx = taString.indexOf(pb);
        int sndLen = pb.length() + sndIdx;
        SpannableStringBuilder spb = new SpannableStringBuilder();
        spb.append(taString);
        Logger.debug(TAG, "onSetPrivacyTipView: tmst:%d, tmen:%d, pyst:%d, pyen:%d", ftIdx,ftLen,sndIdx,sndLen);
        // The terms phrase opens the terms page; updateDrawState removes the default link
        // underline and leaves the colour to the ForegroundColorSpan below.
        spb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                openHtml(true);
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, ftIdx, ftLen , SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The policy phrase opens the policy page with the same underline-free style.
        spb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                openHtml(false);
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, sndIdx, sndLen, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        spb.setSpan(new ForegroundColorSpan(0xff63c8e6), ftIdx, ftLen, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spb.setSpan(new ForegroundColorSpan(0xff63c8e6), sndIdx, sndLen, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spb);
        // A transparent highlight stops the phrase from flashing a colour while it is pressed.
        view.setHighlightColor(Color.TRANSPARENT);
        // Without LinkMovementMethod the TextView does not route taps to the ClickableSpans, so
        // the phrases would not respond.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }


    private void openHtml(boolean isTerms){
        Bundle bl = new Bundle();
        // true asks ActHtml for the terms page and false for the privacy policy.
        bl.putBoolean("IsTemsKey", isTerms);
        LxUtil.startActivityWithBundle(this, ActHtml.class, bl);
    }

    // 设置按钮模式
    private void setMode(LoginMode m){
        if(!checkPrivacyAgreed()) {
            return;
        }
        mode = m;
        // Hides the landing panel so that the form behind it is shown.
        loginPanel.setVisibility(View.GONE);
        if(mode==LoginMode.eRegister){
            // In register mode the two buttons swap labels: the top-right button offers a switch
            // back to login and the main button submits the registration; the country picker is
            // shown only in this mode, and the forget link only in login mode.
            registerBtn.setText(getString(R.string.login_btn));
            loginBtn.setText(getString(R.string.register_tn));
            forgetBtn.setVisibility(View.GONE);
            countryBtn.setVisibility(View.VISIBLE);
        }else{
            registerBtn.setText(getString(R.string.register_tn));
            loginBtn.setText(getString(R.string.login_btn));
            forgetBtn.setVisibility(View.VISIBLE);
            countryBtn.setVisibility(View.GONE);
        }
    }

    // 切换到登录界面
    private void switchToLogin(){
        if(!checkPrivacyAgreed()) {
            return;
        }
        // Login mode fills in the last saved account and always clears the password.
        emailInput.setText(ApiClient.userInfo.getAccount());
        pwdInput.setText(null);
        setMode(LoginMode.eLogin);
    }

    // 切换到注册界面
    private void switchToRegister(){
        if(!checkPrivacyAgreed()) {
            return;
        }
        emailInput.setText(null);
        pwdInput.setText(null);
        setMode(LoginMode.eRegister);
    }

    // 注册
    private void requestRegister(final String email, final String pwd, final String cnCode){

        // The language tag is the language plus the country when there is one, for example "en"
        // and "US" give "en-US", and an empty country gives just "en".
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        String lnTy = locale.getCountry();
        String logName = "US";
        String langTag = lang + (TextUtils.isEmpty(lnTy) ? "" : ("-" + lnTy));
        Logger.debug(TAG, "onRegister:lang:%s, cnty:%s  lange:%s", lang, lnTy, langTag, logName);
        String url = ApiClient.buildRegistUrl(email, pwd, langTag, cnCode
                , lxApplication.PushInfo.getLanguageCode(this, locale));
        // The callback may arrive off the main thread, so all view work is posted with
        // runOnUiThread.
        ApiClient.getAsync(url, 5000, null, new ApiClient.ResultCallback() {
            @Override
            public void onResult(Object param, final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lxLoadView loadView = getLoadView();
                        if(loadView!=null){
                            loadView.hide();
                        }
                        ApiClient.ApiResponse response = new ApiClient.ApiResponse(result);
                        // Result code 0 means the account was created, and it is signed in at once
                        // with the same credentials; any other code shows the server's message as
                        // a toast.
                        if(response.resultCode==0){
                            requestLogin(email, pwd, false);
                        }else{
                            LxUtil.showToast(ActLogin.this, response.resolveMessage(ActLogin.this));
                        }
                    }
                });
            }
        });
    }

    // 登录
    private void requestLogin(final String email, final String pwd, boolean isSave){
        String url = ApiClient.buildLoginUrl(email, pwd, isSave);
        ApiClient.getAsync(url, 5000, null, new ApiClient.ResultCallback() {
            @Override
            public void onResult(Object param, final String result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lxLoadView loadView = getLoadView();
                        if(loadView!=null){
                            loadView.hide();
                        }
                        ApiClient.ApiResponse response = new ApiClient.ApiResponse(result);
                        if(response.resultCode==0){
                            LxUtil.showToast(ActLogin.this, getString(R.string.rqSuccess));
                            ApiClient.UserInfo info = ApiClient.userInfo;
                            // Loads the returned data into the shared ApiClient.userInfo, stamped
                            // with the current time, and saves it as JSON so that
                            // ApiClient.restoreLoginInfo in onCreate can read it on the next
                            // launch.
                            info.loadFromJson(response.data, System.currentTimeMillis());
                            ApiClient.saveLoginInfo(ActLogin.this, info.toJson());
                            // IsLoginKey, together with a saved id and account, lets onCreate skip
                            // this screen next time.
                            Prefs.put(ActLogin.this, "IsLoginKey", Boolean.TRUE);
                            pwdInput.setText(null);
                            LxUtil.startActivityWithBundle(ActLogin.this, ActHome.class, null);
                            // Finishing removes the login screen from the back stack once ActHome
                            // is open.
                            finish();
                        }else{
                            LxUtil.showToast(ActLogin.this, response.resolveMessage(ActLogin.this));
                        }
                    }
                });
            }
        });
    }

    // 提交按钮
    private void submit(){
        // Maps the mode to the submit code, 0 for login and 1 for register; eNull sends nothing.
        if(mode==LoginMode.eLogin){
            submitWithMode(0);
        }else if(mode==LoginMode.eRegister){
            submitWithMode(1);
        }
    }

    // 用mode提交
    private void submitWithMode(int submitMode){
        if(!checkPrivacyAgreed()) {
            return;
        }
        String email = emailInput.getText();
        String pwd = pwdInput.getText();
        // Checks run in order (empty email, email format, empty password) and only the first
        // failure is shown; isValidEmail has to return exactly 1 to pass.
        if(TextUtils.isEmpty(email)){
            LxUtil.showToast(this, getString(R.string.iptEmailEmpty));
            return ;
        }
        if(LxUtil.isValidEmail(email)!=1){
            LxUtil.showToast(this, getString(R.string.EmailFormatError));
            return ;
        }
        if(TextUtils.isEmpty(pwd)){
            LxUtil.showToast(this, getString(R.string.iptPwdIsEmpty));
            return ;
        }

        lxLoadView loadView = getLoadView();
        // Without a load view no request is sent.
        if(loadView==null){
            return ;
        }

        // The load view is given 10000L and the request 5000; if the load view times out first, a
        // timeout toast is shown.
        loadView.show(getString(R.string.sendNetWorkRq), 10000L, new com.almeDor.lxLoadView.LoadTimeoutListener() {
            @Override
            public void onTimeout(lxLoadView loadView) {
                LxUtil.showToast(ActLogin.this, getString(R.string.rqTimeOut));
            }
        });

        if(submitMode==0){
            requestLogin(email, pwd, false);
        }else if(submitMode==1){
            requestRegister(email, pwd, countryInfo.getCountryCode());
        }
    }

    // 切换按钮模式
    private void toggleMode(){
        if(!checkPrivacyAgreed()) {
            return;
        }
        // The mode is flipped first, so the email is chosen from the new mode: cleared for
        // register, the saved account for login.
        setMode(mode==LoginMode.eRegister ? LoginMode.eLogin : LoginMode.eRegister);
        String email = mode == LoginMode.eRegister ? null : ApiClient.userInfo.getAccount();
        emailInput.setText(email);
        pwdInput.setText(null);
    }



    @Override
    public void onResumeExtra() {

    }


    @Override
    public void onCountryClick(lxCountryBtn btn) {
        // The picker is started for a result, and its choice arrives in onActivityResult under
        // REQUEST_COUNTRY.
        if(btn==countryBtn){
            LxUtil.startActivityNewTaskForResult(this, ActCountry.class, null, REQUEST_COUNTRY);
        }
    }

    @Override
    public void onScreenSizeChanged(float sw, float sh) {
        // All sizes come from the screen, for example a 1080×1920 screen gives logoH 153.6, row
        // height textH 96, logoTp 268.8, gap textPermargin 9.6 and a form width of 0.8 × 1080 =
        // 864.
        float logoH = sh * 0.08f;
        float textH = sh * 0.05f;
        float logoTp= sh * 0.14f;
        float textPermargin = textH * 0.1f;
        float wPercent = 0.8f;
        // Each bottom button takes 80% of half the form width, 345.6 on 1080 wide, and btnGap =
        // (864 − 691.2) / 2 = 86.4, so the two buttons sit at x 108 and 626.4, meeting the form's
        // edges at 108 and 972.
        float textW = sw * wPercent / 2 * 0.8f;
        // gap between each bottom button and the screen center
        float btnGap = (sw * wPercent - textW * 2) / 2;
        // The forget link is at least a quarter of the form width (216 on 1080 wide) and grows to
        // fit its text plus three gaps.
        float defForgetW = sw * wPercent / 4;
        this.textScale = textH;
        // Button text is 40% of the row height, 38.4 px when the row is 96.
        forgetBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textH * 0.4f);
        registerBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textH * 0.4f);
        loginBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textH * 0.4f);
        bottomRegisterBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textH * 0.4f);
        bottomLoginBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textH * 0.4f);
        float ftW = textPermargin * 3 + LxUtil.measureTextWidth(forgetBtn);
        if(ftW < defForgetW){
            ftW = defForgetW;
        }

        float loLogWH = sh*0.07f;
        float loLogMg = textH * 0.5f;
        // The small login logo is square-cornered at 7% of the screen height, and its width is
        // 2.281 times its height.
        ViewFactory.setFrameWithMargins(loLogMg, loLogMg, loLogWH * 2.281f,loLogWH, loginLogo);

        // The email row starts two rows and one gap above the vertical centre, 960 − 192 − 9.6 =
        // 758.4 on 1920 high; the country picker goes one and a half rows above it, and password,
        // forget link and login button follow below.
        float emailTop = sh/2 - textH*2 - textPermargin;
        // The bottom landing buttons sit two rows above the bottom edge, at 1728 on 1920 high.
        float btn2Top = sh - textH*2;

        ViewFactory.setFrameWithMargins(sw/2-btnGap-textW, btn2Top, textW, textH, bottomRegisterBtn);
        ViewFactory.setFrameWithMargins(sw/2+btnGap, btn2Top, textW, textH, bottomLoginBtn);



        ViewFactory.setFrameWithMargins(sw-textW, textH, textW, textH, registerBtn);

        ViewFactory.setFrameWithMargins((sw - sw)/2, logoTp, sw, logoH, logoImage);
        ViewFactory.setFrameWithMargins(0,  emailTop-textH*1.5f - textPermargin , sw , textH * 0.8f, countryBtn);
        ViewFactory.setFrameWithMargins((sw - sw*wPercent)/2, emailTop, sw*wPercent, textH, emailInput);
        ViewFactory.setFrameWithMargins((sw - sw*wPercent)/2, emailTop + textH + textPermargin  , sw*wPercent, textH, pwdInput);
        float forgetTop = emailTop + (textH + textPermargin) * 2;
        // The forget link is right-aligned to the form: its x is the form's left edge plus the
        // form width minus the link width.
        ViewFactory.setFrameWithMargins((sw - sw*wPercent)/2 + (sw*wPercent - ftW), forgetTop  , ftW, textH, forgetBtn);
        float loginTop = forgetTop + textH * 2;
        ViewFactory.setFrameWithMargins((sw - sw*wPercent)/2,  loginTop, sw*wPercent, textH, loginBtn);


        float agreeTop = sh - textH*2.5f;
        // The agreement row sits 2.5 rows above the bottom and is one row narrower than the form.
        ViewFactory.setFrameWithMargins((sw - sw*wPercent)/2,  agreeTop, sw*wPercent - textH, textH, agreeBtn);

        float radius = textScale ; //圆角地角
        // The corner radius is one tenth of the row height, 9.6 px when the row is 96.
        LxUtil.setRoundedBackground(0xff4c8ced, 0, 0, radius * 0.1f, loginBtn);
        LxUtil.setRoundedBackground(0xff4c8ced, 0, 0, radius * 0.1f, bottomRegisterBtn);
        LxUtil.setRoundedBackground(0xff4c8ced, 0, 0, radius * 0.1f, bottomLoginBtn);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==REQUEST_COUNTRY && resultCode==RESULT_OK && data!=null){
            String country = data.getStringExtra("elxCountryItemKey");
            // parseJson returning 0 means the picker's JSON was read; an empty name puts back the
            // default "select country" label.
            int ret = countryInfo.parseJson(country);
            if(ret == 0){
                String name = countryInfo.getName();
                countryBtn.setText(TextUtils.isEmpty(name) ? getString(R.string.register_selCountry) : name);
            }
        }else if(requestCode==REQUEST_SET_PWD && resultCode==RESULT_OK && data!=null){
            String email = data.getStringExtra("eEmailKey");
            String pwd = data.getStringExtra("ePawdKey");
            // The set-password screen returns the email and the new password; the form shows the
            // email and logs in with both, and nothing happens if either is empty.
            if(!TextUtils.isEmpty(email) && !TextUtils.isEmpty(pwd)){
                emailInput.setText(email);
                requestLogin(email, pwd, false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if(view==registerBtn){
            toggleMode();
        }else if(view==loginBtn){
            submit();
        }else if(view==forgetBtn){
            openSetPwd();
        }else if(view==bottomRegisterBtn){
            switchToRegister();
        }else if(view==bottomLoginBtn){
            switchToLogin();
        }
    }


    /**
     * Opens ActSetPwd with eSetPwdType set to true and prefilled with the saved account; on
     * success it returns the email and new password under REQUEST_SET_PWD.
     */
    private void openSetPwd() {
        Bundle bl = new Bundle();
        bl.putBoolean("eSetPwdType", true);
        bl.putString("eEmailKey", ApiClient.userInfo.getAccount());
        LxUtil.startActivityNewTaskForResult(this, ActSetPwd.class, bl, REQUEST_SET_PWD);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        exitPending = true;
        // Loads the saved user info into ApiClient.userInfo before it is read below.
        ApiClient.restoreLoginInfo(this);
        ApiClient.UserInfo userInfo = ApiClient.userInfo;
        String email = userInfo.getAccount();
        emailInput.setText(email);
        // Goes straight to ActHome only when there is a saved positive id, a non-empty account,
        // stored consent and the IsLoginKey flag.
        if(userInfo.getLongId()>0 && !TextUtils.isEmpty(email)){
            Object isLogObj = Prefs.get(this, "IsLoginKey", Boolean.FALSE);
            boolean isLogin = false;
            if(isLogObj instanceof Boolean){
                isLogin = (Boolean) isLogObj;
            }
            if(checkPrivacyAgreed() && isLogin){
                LxUtil.startActivityWithBundle(this, ActHome.class, null);
                finish();
            }

        }
        // When consent is missing this shows the privacy dialog as the screen opens.
        checkPrivacyAgreed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick2(lxBtnTextView view, int index) {
        if(view==agreeBtn){
            // Index 0 toggles the agreement checkbox, which re-gates the login and forget buttons
            // and persists the state; any other index opens the privacy policy page.
            if(index == 0){
                setLoginEnabled(agreeBtn.getSel());
                Prefs.put(this, PRIVACY_STATE_KEY, agreeBtn.getSel());
            }else{
                openHtml(false);
            }
        }
    }
}

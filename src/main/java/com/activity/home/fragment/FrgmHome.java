/*
 * Runs the home screen: a full-size start image, the app name and version, a connection-state
 * label, a five-language menu, a connect button and a support button, all laid out in proportion
 * to the screen in onMetricsChanged. The fragment takes the single sdkListener slot of the shared
 * Backends instance only while resumed and not hidden, and each connection event or visibility
 * change redraws the state label. The connect button opens the control screen when the backend is
 * ready and the connection screen otherwise. Picking a language resets the app locale, and
 * bindMainView starts reachability probes whose first success sets checkState.
 */
package com.activity.home.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.basic.ActBasic;
import com.activity.basic.FrgmBasic;
import com.activity.ctrl.ActGpsCtrl;
import com.activity.other.ActDevCnt;
import com.briviLio.lxAVPlayer;
import com.almeDor.lxImg;
import com.almeDor.lxMenuView;
import com.almeDor.lxPromitView;
import com.almeDor.lxVTextBtn;
import com.xdrone.app.R;

import java.util.Locale;

import unnamed.Backend;
import unnamed.Backends;
import unnamed.BitmapSpan;
import unnamed.LocaleUtil;
import unnamed.LxUtil;
import unnamed.Prefs;
import unnamed.ViewFactory;

public class FrgmHome extends FrgmBasic implements View.OnClickListener, Backends.StateListener, com.almeDor.lxMenuView.OnLanguageSelectedListener {
    private final static String TAG5 = "FrgmHome";

    /**
     * One counter is shared by the English and Japanese warranty prompts, so together they show at
     * most three times.
     */
    private static final String PROMPT_COUNT_KEY = "ePromptCountKey";
    private static final String WARRANTY_PROMPT_EN = "EXTEND PRODUCT WARRANTY TO 90 DAYS!";
    private static final String SUPPORT_PROMPT_EN = "You are connecting with our customer support agent.(It will need to use your Mobile data. Note to Disconnect drone wifi.)";
    private static final String JAPANESE_PROMPT_TEXT = "保証期間を2年に変更";
    public static final String WEB_CHAT_URL = "https://webchat.7moor.com/wapchat.html?accessId=YOUR_ACCESS_ID&fromUrl=http://sampleapp.example&urlTitle=SampleApp&language=EN&otherParams=%7B%22agent%22:%22YOUR_AGENT_ID%22,%22peerId%22:%22YOUR_PEER_ID%22%7D";
    private ImageView startImage = null;
    private ImageView logoImage = null;
    private Button connectButton = null;
    private lxImg supportImage = null;
    private lxVTextBtn stateButton = null;
    private lxMenuView languageMenu = null;
    private TextView appNameView = null;
    private TextView versionView = null;

    /**
     * Holds 0 until a reachability probe reports code 0, then 1. This class never sets it back to
     * 0.
     */
    private int checkState = 0;

    private final Handler mainHandler = new Handler();
    private Backends droneManager = Backends.getInstance();
    /**
     * Text height handed to setIconText. It holds 50 until onMetricsChanged sets it to the button
     * height.
     */
    private float iconSize = 50;
    /**
     * The last language picked in the menu, compared by reference so that repeat picks are
     * skipped.
     */
    private com.almeDor.lxMenuView.LanguageItem selectedLanguage = null;

    /**
     * Shows the prompt only when the prompt view exists, the default language starts with the
     * English code and the stored count is below 3. For example, a count of 2 is saved as 3 and
     * the prompt shows, while a count of 3 shows nothing.
     */
    private void showEnglishWarrantyPrompt() {
        int count = (int) Prefs.getValue(activity, PROMPT_COUNT_KEY, 0);
        String lang = Locale.getDefault().getLanguage();
        ActBasic basicActivity = activity;
        final lxPromitView promitView = basicActivity != null ? basicActivity.getPromitView() : null;
        StringBuilder sb = new StringBuilder();
        sb.append("onCheckPromptProduct: ");
        sb.append(lang);
        sb.append("  ");
        sb.append(count);
        if (!(promitView == null || TextUtils.isEmpty(lang) || !lang.startsWith(Locale.ENGLISH.getLanguage())) && count < 3) {
            // The count rises before the dialog appears, so a cancelled prompt still uses up one
            // of the three showings.
            Prefs.putValue(activity, PROMPT_COUNT_KEY, count + 1);
            promitView.showDefault(null,
                    WARRANTY_PROMPT_EN,
                    "CANCEL", "OK", 0, new lxPromitView.Callback() {

                        @Override
                        public void onShow(lxPromitView promitView1, TextView textView) {
                        }

                        @Override
                        public void onChoice(lxPromitView promitView1, com.almeDor.lxPromitView.Choice choice) {
                            // Only OK opens the support chat page and hides the prompt; any other
                            // choice does nothing here.
                            if (choice == com.almeDor.lxPromitView.Choice.Ok) {
                                LxUtil.openUrl(FrgmHome.this.activity,
                                        "https://v1.live800.com/live800/chatClient/chatbox.jsp?companyID=YOUR_COMPANY_ID&configID=YOUR_CONFIG_ID&jid=YOUR_JID&skillId=YOUR_SKILL_ID&s=1/");
                                promitView1.hide();
                            }
                        }
                    });
        }
    }

    /**
     * Same flow as the English prompt, but gated on the Japanese language code, with Japanese text
     * and buttons. It reads and raises the same counter.
     */
    private void showJapaneseWarrantyPrompt() {
        int count = (int) Prefs.getValue(activity, PROMPT_COUNT_KEY, 0);
        String lang = Locale.getDefault().getLanguage();
        ActBasic basicActivity = activity;
        final lxPromitView promitView = basicActivity != null ? basicActivity.getPromitView() : null;
        StringBuilder sb = new StringBuilder();
        sb.append("onCheckPromptProduct: ");
        sb.append(lang);
        sb.append("  ");
        sb.append(count);
        if (!(promitView == null || TextUtils.isEmpty(lang) || !lang.startsWith(Locale.JAPANESE.getLanguage())) && count < 3) {
            Prefs.putValue(activity, PROMPT_COUNT_KEY, count + 1);
            promitView.showDefault(null,
                    JAPANESE_PROMPT_TEXT,
                    "いいえ", "はい", 0, new lxPromitView.Callback() {

                        @Override
                        public void onShow(lxPromitView promitView1, TextView textView) {
                        }

                        @Override
                        public void onChoice(lxPromitView promitView1, com.almeDor.lxPromitView.Choice choice) {
                            if (choice == com.almeDor.lxPromitView.Choice.Ok) {
                                LxUtil.openUrl(FrgmHome.this.activity,
                                        "https://v1.live800.com/live800/chatClient/chatbox.jsp?companyID=YOUR_COMPANY_ID&configID=YOUR_CONFIG_ID&jid=YOUR_JID&skillId=YOUR_SKILL_ID&s=1/");
                                promitView1.hide();
                            }
                        }
                    });
        }
    }

    /**
     * Worked example: the text "Next" with iconRight true and textHeight 54 gives "Next 1", with
     * an 18 px square icon (54 * 0.35 = 18.9, cut to 18) over index 5.
     */
    private void setIconText(TextView textView, int resId, String text, int textHeight, boolean iconRight) {
        // "1" is a placeholder character replaced by the icon span
        String target = iconRight ? text + " 1" : "1 " + text;
        SpannableString ss = new SpannableString(target);
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), resId);
        int border = (int) (((float) textHeight) * 0.35f);
        BitmapSpan span = new BitmapSpan(activity, BitmapSpan.scaleBitmap(bmp, border, border), 2);
        if (iconRight) {
            // The span covers only the last character, the placeholder.
            ss.setSpan(span, target.length() - 1, target.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        } else {
            // For a left icon, the placeholder is the first character.
            ss.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        // A null view skips only the final assignment; the bitmap is still decoded and scaled.
        if (textView != null) {
            textView.setText(ss);
        }
    }

    /**
     * Swaps only the label text between connected and disconnected, and the icon is the same in
     * both cases.
     */
    private void updateConnectState(boolean state) {
        stateButton.setTextWithIcon(getString(state ? R.string.actDev_connect : R.string.actDev_disconnect),
                R.mipmap.cntpoint_img,
                false);
    }

    @Override
    public void onLanguageSelected(lxMenuView menuView, com.almeDor.lxMenuView.LanguageItem item) {
        ActBasic basicActivity = activity;
        // Skips when the activity is gone, the item is null or the item is the same object as the
        // last pick, so reselecting a language does not reload.
        if (!(basicActivity == null || item == null || this.selectedLanguage == item)) {
            this.selectedLanguage = item;
            StringBuilder sb = new StringBuilder();
            sb.append("onlxMenuViewCbk: ");
            sb.append(item.locale);
            // The locale is applied before onResumeExtra runs, so whatever that call refreshes
            // sees the new language.
            basicActivity.setAppLanguage(item.locale, false);
            activity.onResumeExtra();
        }
    }

    @Override
    public void onBackendEvent(Backend backend, Backend.ConnectState state) {
        // Only ConnectState.Ed counts as connected; every other state shows the disconnected
        // label.
        boolean connected = state == Backend.ConnectState.Ed;
        updateConnectState(connected);
        StringBuilder sb = new StringBuilder();
        sb.append("onSdkCntStateCbk xxh: ");
        sb.append(state);
        sb.append("  ");
        sb.append(backend.getSdkTypeNow());
    }

    @Override
    public void onSdkTypeChanged(Backends.SdkType sdkType) {

    }

    @Override
    public void onClick(View v) {
        lxPromitView promitView;
        // isReady picks the target: when ready, the click goes to ActGpsCtrl, and otherwise to
        // ActDevCnt so the device can be connected first.
        if (v == connectButton) {
            if (droneManager.isReady()) {
                LxUtil.startActivityWithBundle(activity, ActGpsCtrl.class, null);
            }
            else {
                LxUtil.startActivityWithBundle(activity, ActDevCnt.class, null);
            }
        }
        else if (v == supportImage) {
            int tag = supportImage.tag;
            promitView = null;
            // The tag was fixed in bindMainView from the default language. Tag 0 matches neither
            // branch, so that click does nothing.
            if (tag == 1) {
                ActBasic basicActivity = activity;
                if (basicActivity != null) {
                    promitView = basicActivity.getPromitView();
                }
                final lxPromitView promitView2 = promitView;
                if (promitView2 != null) {
                    promitView2.showDefault(null,
                            SUPPORT_PROMPT_EN,
                            "CANCEL", "OK", 0,
                            new lxPromitView.Callback() {

                                @Override
                                public void onShow(lxPromitView promitView1, TextView textView) {
                                }

                                @Override
                                public void onChoice(lxPromitView promitView1, com.almeDor.lxPromitView.Choice choice) {
                                    // OK opens the chat page and hides the prompt, while CANCEL
                                    // leaves it to the prompt view.
                                    if (choice == com.almeDor.lxPromitView.Choice.Ok) {
                                        LxUtil.openUrl(FrgmHome.this.activity,
                                                "https://v1.live800.com/live800/chatClient/chatbox.jsp?companyID=YOUR_COMPANY_ID&configID=YOUR_CONFIG_ID&jid=YOUR_JID&skillId=YOUR_SKILL_ID&s=1/");
                                        promitView1.hide();
                                    }
                                }
                            });
                }
            } else if (tag == 2) {
                // Japanese users get the link opened at once, with no confirmation prompt.
                LxUtil.openUrl(activity, "https://lin.ee/YOUR_LINE_ID/");
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A hidden page gives up the listener slot so that it stops receiving backend events. The
        // label is redrawn right after, because events may have been missed while the page was
        // hidden.
        droneManager.sdkListener = hidden ? null : this;
        updateConnectState(droneManager.isReady());
        StringBuilder sb = new StringBuilder();
        sb.append("onHiddenChanged: ");
        sb.append(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping the listener while paused stops events from reaching a fragment that is not in
        // the foreground; onResume takes it back.
        droneManager.sdkListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // FrgmAlbum shares the one listener slot: only the page on show takes it.
        if (!isHidden()) droneManager.sdkListener = this;
        // Refreshes even when hidden, so the label is current by the time the page is shown.
        updateConnectState(droneManager.isReady());
    }

    @Override
    public void onPlayerState(Backend backend, lxAVPlayer.Ste state) {

    }

    @Override
    public void bindMainView( ViewGroup container) {
        container.setBackgroundColor(Color.WHITE);
        startImage = ViewFactory.createScaledImageView(activity, container, R.mipmap.startimg, false);
        logoImage = ViewFactory.createScaledImageView(activity, container, R.mipmap.homelogo, true);

        appNameView = ViewFactory.createAlignedTextView(activity, container,
                getString(R.string.app_name), Color.WHITE, 0, null);

        versionView = ViewFactory.createAlignedTextView(activity, container,
                "v2.1.0(46)  ", 0xFFF0F0F0, 0, null);

        // The state button starts with the disconnected text, which onActivityReady and the
        // backend callbacks later replace.
        stateButton = ViewFactory.createLxVTextBtn(this.activity,
                container, R.mipmap.cntstate_img,
                R.mipmap.cntstate_img,
                this.activity.getString(R.string.actDev_disconnect), -1, -1, null);
        // The menu reports each pick to this fragment through onLanguageSelected.
        container.addView(languageMenu = new lxMenuView(activity));
        languageMenu.listener = this;
        languageMenu.setTColor(0xFF7E7E7E);
        languageMenu.setBgColor(Color.WHITE);
        languageMenu.setBrColor(0xFF666666);
        // Offers Chinese, English, Japanese, German and Korean, each mapped to its
        // java.util.Locale constant.
        languageMenu.setLanguages(0, LocaleUtil.resolveLocale(activity, Locale.ENGLISH),
                new com.almeDor.lxMenuView.LanguageItem[]{
                        new com.almeDor.lxMenuView.LanguageItem("中文", Locale.CHINESE),
                        new com.almeDor.lxMenuView.LanguageItem("English", Locale.ENGLISH),
                        new com.almeDor.lxMenuView.LanguageItem("日本語", Locale.JAPANESE),
                        new com.almeDor.lxMenuView.LanguageItem("Deutsch", Locale.GERMAN),
                        new com.almeDor.lxMenuView.LanguageItem("한국어", Locale.KOREAN)});
        connectButton = ViewFactory.createButton(activity, container, null, Color.WHITE, this);
        LxUtil.setTextColorStates(activity, connectButton, Color.WHITE, Color.RED);

        // Both checks are prefix matches on the default locale's language code, so any regional
        // English locale counts as English.
        String lang = Locale.getDefault().getLanguage();
        boolean isEnglish = !TextUtils.isEmpty(lang) && lang.startsWith(Locale.ENGLISH.getLanguage());
        boolean isJapanese = !TextUtils.isEmpty(lang) && lang.startsWith(Locale.JAPANESE.getLanguage());

        // English gets distinct normal and pressed images, while every other language uses the
        // Japanese image for both states.
        supportImage = ViewFactory.createLxImg(activity, container, false,
                isEnglish ? R.mipmap.supportbtn_nor : R.mipmap.supportbtn_ja_nor,
                isEnglish ? R.mipmap.supportbtn_sel : R.mipmap.supportbtn_ja_nor, this);
        supportImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        supportImage.setVisibility(View.GONE);
        // 1: English support chat, 2: Japanese support link, 0: none
        supportImage.tag = isEnglish ? 1 : (isJapanese ? 2 : 0);

        final String[] urls = new String[]{
                "https://www.baidu.com",
                "https://www.google.com",
                "http://www.vendor-site.example/index.html"
        };
        // probe reachability; the first successful result sets checkState once
        for (String url : urls) {
            // Each URL gets its own probe with 1500 passed as the timeout, so up to three results
            // can come back.
            LxUtil.checkOnline(url, 1500, new LxUtil.ResultCallback() {

                @Override
                public void onResult(int code) {
                    // The lock makes the test-and-set on checkState atomic, so two successes
                    // arriving together cannot both pass the checkState == 0 test.
                    synchronized (FrgmHome.this) {
                        // Only code 0 counts as success. Failures leave checkState at 0 for the
                        // remaining probes.
                        if (FrgmHome.this.checkState == 0 && code == 0) {
                            FrgmHome.this.checkState = 1;
                            FrgmHome.this.mainHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                }
                            });
                        }
                    }
                }
            });
        }
        // The logo is still framed in onMetricsChanged but stays hidden.
        logoImage.setVisibility(View.GONE);
    }

    @Override
    public void onMetricsChanged(float width, float height) {
        StringBuilder sb = new StringBuilder();
        sb.append("onSetLayout frgm: ");
        sb.append(width);
        sb.append("  ");
        sb.append(height);
        sb.append("  ");
        sb.append(this.headerHeight);
        // The logo is 7% of the height tall and 2.281 times that wide. At a height of 1080 px this
        // gives 75.6 by about 172.4 px.
        final float logowidth = 2.281f * (height * 0.07f);
        final float logoHeight = height * 0.07f;
        final float btnHeight = height * 0.05f;
        final float languageMenuHeight = height * 0.04f;
        // basextop, half the button height, is the common margin. At a height of 1080 px,
        // btnHeight is 54 and basextop is 27.
        float basextop = btnHeight * 0.5f;

        ViewFactory.setFrameWithMargins(0, 0, width, height, startImage);
        // The menu is 3.5 times its height wide and centred vertically on the logo band. At 1080
        // px its top is 27 + (75.6 - 43.2)/2 = 43.2 px and its width is 151.2 px.
        ViewFactory.setFrameWithMargins(basextop, basextop + ((logoHeight - languageMenuHeight) / 2.0f),
                languageMenuHeight * 3.5f, languageMenuHeight, languageMenu);
        ViewFactory.setFrameWithMargins(width - logowidth - basextop, basextop,
                logowidth, logoHeight, logoImage);
        // The support button keeps a 217:150 width-to-height ratio, which is 78.12 by 54 px at a
        // height of 1080. It sits one margin in from the right edge and one margin plus the
        // inherited headerHeight above the bottom.
        ViewFactory.setFrameWithMargins(width - (217.0f * btnHeight) / 150.0f - basextop, height - this.headerHeight - btnHeight - basextop,
                (217.0f * btnHeight) / 150.0f, btnHeight, supportImage);
        languageMenu.setRadius(0.5f);

        float iconHeight = 0.07936508f * height;

        // The app name band is centred at about 45.5% of the height. At 1080 px, iconHeight is
        // about 85.7 px and the band spans 448.6 to 534.3 px, with the version band, half as tall,
        // directly below it.
        float gpsImgY = 0.45502645f * height;
        ViewFactory.setFrameWithMargins(0, gpsImgY - iconHeight / 2f,
                width, iconHeight, appNameView);
        float versionTextY = 0.5f * iconHeight;
        ViewFactory.setFrameWithMargins(0, (gpsImgY - iconHeight / 2f) + iconHeight,
                width, versionTextY, versionView);
        // Each text size is 70% of its band's height, set in pixels so it tracks the layout.
        appNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconHeight * 0.7f);
        versionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, versionTextY * 0.7f);
        // Stored for onActivityReady, which uses it as the icon text height. If that method runs
        // before this one, the default of 50 is used.
        this.iconSize = btnHeight;

        float connectHeight = 0.2010582f * height;

        // At a height of 1080 px: stateButtonHeight is min(68.6, 80) = 68.6, the padding is 45.3,
        // and the frame is 113.8 tall and about 261.8 wide. stateButtonY = (54 - 113.8)/2 = -29.9,
        // so the frame starts about 30 px above the connect button's top edge at 862.9 px.
        float stateButtonHeight = Math.min(height * 0.06349207f, 80.0f);
        float stateButtonHalfHeight = stateButtonHeight * 0.33f;
        float stateButtonY = (btnHeight - (stateButtonHeight + stateButtonHalfHeight * 2.0f)) / 2.0f;
        float stateButtonPadding = stateButtonHalfHeight * 2.0f;

        ViewFactory.setFrameWithMargins(basextop * 0.5f,
                height - connectHeight + stateButtonY,
                (stateButtonHeight + stateButtonPadding) * 2.3f, stateButtonHeight + stateButtonPadding, this.stateButton);
        // The connect button is four button heights wide and flush with the right edge: 216 by 54
        // px at x 1704 on a 1920 px wide screen.
        ViewFactory.setFrameWithMargins((width - (btnHeight * 4)), height - connectHeight,
                btnHeight * 4, btnHeight, this.connectButton);
        connectButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnHeight * 0.35f);
        // Only the first two and last two of the eight radius values are basextop; the rest are 0.
        LxUtil.setRoundedBackgroundRadii(0x4C4859F3, 0, 0,
                new float[]{basextop, basextop, 0.0f, 0.0f, 0.0f, 0.0f, basextop, basextop},
                this.connectButton);
    }

    @Override
    public void onActivityReady() {
        // Runs once the views exist: it sets the connection label and builds the connect button
        // text with a trailing icon sized from iconSize.
        updateConnectState(droneManager.isReady());
        setIconText(connectButton,
                R.mipmap.next1,
                getString(R.string.fragmhome_indevbtn),
                (int) iconSize, true);
    }
}

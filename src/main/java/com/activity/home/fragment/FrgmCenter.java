/*
 * Builds a personal-center screen with two pages that share one header band. One page is a menu of
 * settings rows; the other shows flight statistics read from the LogStore singleton. bindMainView
 * creates every view. onMetricsChanged and layoutMenu place the views by fractions of the screen
 * size, and onActivityReady fills in the texts and figures. Clicks from menu rows, the header
 * view, the help panel and plain buttons all come back into this fragment. Each click then starts
 * an activity, expands a row and re-lays out the menu, or switches pages through setPageState. A
 * TickThread runs while the fragment is created and not hidden.
 */
package com.activity.home.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.activity.basic.FrgmBasic;
import com.activity.login.ActLogin;
import com.activity.other.ActFlyRec;
import com.activity.other.ActHelp;
import com.activity.other.ActPdf;
import com.activity.setting.ActSetInFo;
import com.activity.setting.ActSetPwd;
import com.almeDor.lxCenterItemView;
import com.almeDor.lxHelpItView;
import com.almeDor.lxImg;
import com.almeDor.lxPhoneItView;
import com.almeDor.lxPromitView;
import com.almeDor.lxShowNbView;
import com.velneRia.lxCenterTopView;
import com.xdrone.app.R;

import java.util.Locale;

import unnamed.ApiClient;
import unnamed.BitmapSpan;
import unnamed.LogStore;
import unnamed.LxUtil;
import unnamed.Prefs;
import unnamed.ViewFactory;

/**
 * Listens to four sources: menu rows through onSelected, header actions through onActionClick,
 * plain views through onClick and the help panel through onHelpItemClick. The view fields exist so
 * these callbacks can tell their sender apart by identity.
 */
public class FrgmCenter extends FrgmBasic implements com.almeDor.lxCenterItemView.OnSelectListener, com.velneRia.lxCenterTopView.NextClickListener, View.OnClickListener, lxHelpItView.OnHelpClickListener {
    private static final String TAG = "FrgmCenter";

    private ImageView topImage = null;
    private TextView greetingText = null;
    private lxCenterTopView topView = null;

    private lxShowNbView flyTimeView = null;
    private lxShowNbView flyCountView = null;

    private Button nextButton = null;
    /**
     * The only data source for updateStats; it is read there and nowhere else.
     */
    private LogStore flightStats = LogStore.getInstance();

    private ScrollView mainScroll = null;
    private FrameLayout mainLayout = null;
    private lxCenterItemView pwdItem = null;
    private lxCenterItemView infoItem = null;
    private lxCenterItemView helpItem = null;
    private lxCenterItemView flyLogItem = null;
    private lxCenterItemView actionItem = null;
    private lxCenterItemView phoneItem = null;
    private lxCenterItemView exitItem = null;
    private lxCenterItemView iphoneItem = null;

    private ScrollView statsScroll = null;
    private FrameLayout statsLayout = null;
    private lxCenterItemView devCountItem = null;
    private lxCenterItemView footprintItem = null;
    private lxCenterItemView mileageItem = null;
    private lxCenterItemView altitudeItem = null;
    private lxCenterItemView maxSpeedItem = null;
    private Button flyRecordButton = null;
    private Button syncRecordButton = null;
    private TextView syncTipText = null;

    private lxHelpItView helpPanel = null;
    private lxPhoneItView phonePanel = null;

    private FrameLayout myPanel = null;
    private TextView myText = null;
    private lxImg toggleButton = null;

    /**
     * Cached by onMetricsChanged. layoutMenu places both scroll views below topHeight, and
     * updateNextText does nothing while either value is still zero.
     */
    private float topHeight = 0;
    private float viewWidth = 0;
    /**
     * Null means no thread is running; startRefresh and stopRefresh use this to avoid starting a
     * second thread.
     */
    private TickThread refreshThread = null;

    /**
     * With a null parent the view is returned unattached.
     */
    private lxShowNbView createShowView(Context ctx, ViewGroup parent){
        lxShowNbView view = new lxShowNbView(ctx);
        if(parent != null) parent.addView(view);
        return view;
    }

    /**
     * Setting listener to this routes taps on every menu row to onSelected.
     */
    private lxCenterItemView createMenuItem(Context ctx, ViewGroup parent, int rsId){
        lxCenterItemView item = new lxCenterItemView(ctx);
        item.setSingleText(rsId, null, 0xFF666666, 0xFF4B8AEA);
        item.listener = this;
        item.setTextScl(0.29f);
        if(parent != null) parent.addView(item);
        return item;
    }

    /**
     * Statistic rows get no listener, so taps on them are not routed here. The right-hand value is
     * filled later with setRText, and the bottom line starts visible.
     */
    private lxCenterItemView createStatItem(Context ctx, ViewGroup parent, int rsId){
        lxCenterItemView item = new lxCenterItemView(ctx);
        item.setDoubleText(rsId, null, null, 0xFF666666, 0xFF4B8AEA);
        item.setTextScl(0.29f);
        item.setBtmLineShow(true);
        if(parent != null) parent.addView(item);
        return item;
    }

    /**
     * Branches compare against the instances created in bindMainView. The help and phone rows flip
     * their selected state and call layoutMenu, which reads getSel to insert or drop the panel
     * below each of them.
     */
    @Override public void onSelected(lxCenterItemView item) {
        if(item == pwdItem){
            Bundle args = new Bundle();
            args.putBoolean("eSetPwdType", false);
            args.putLong("eUserIdKey", ApiClient.userInfo.getLongId());
            LxUtil.startActivityWithBundle(activity, ActSetPwd.class, args);
        }
        else if(item == infoItem){
            LxUtil.startActivityWithBundle(activity, ActSetInFo.class, null);
        }
        else if(item == helpItem) {
            item.toggle();
            layoutMenu();
        }
        else if(item == flyLogItem){
            openFlyRecord();
        }
        else if(item == phoneItem){
            item.toggle();
            layoutMenu();
        }
        else if(item == actionItem){
            // The stored message falls back to "" when absent. If it is empty, a prompt says there
            // is no activity, and its Ok choice only hides the prompt. Otherwise the message goes
            // to ApiClient.handlePushMessage.
            String notice = (String) Prefs.getValue(activity, "eNotificationMsgInFoKey", "");
            if(TextUtils.isEmpty(notice)) {
                lxPromitView promit = (activity != null) ? activity.getPromitView() : null;
                if (promit != null) {
                    promit.showDefault(getString(R.string.promitview_title), getString(R.string.center_NoActivity),
                            getString(R.string.promitview_cancel), getString(R.string.promitview_determine),
                            0L, new com.almeDor.lxPromitView.Callback() {
                                @Override
                                public void onShow(lxPromitView view, TextView msgView) {
                                }

                                @Override
                                public void onChoice(lxPromitView view, com.almeDor.lxPromitView.Choice choice) {
                                    if (choice == com.almeDor.lxPromitView.Choice.Ok) {
                                        view.hide();
                                    }
                                }
                            });
                }
            }
            else ApiClient.handlePushMessage(activity, notice);
        }
        else if(item == exitItem) {
            // Exit asks for confirmation first; choosing cancel leaves the session untouched.
            lxPromitView promit = (activity != null) ? activity.getPromitView() : null;
            if (promit != null) {
                promit.showDefault(getString(R.string.promitview_title), getString(R.string.promitview_exitLogin),
                        getString(R.string.promitview_cancel), getString(R.string.promitview_determine),
                        0L, new com.almeDor.lxPromitView.Callback() {
                            @Override
                            public void onShow(lxPromitView view, TextView msgView) {
                            }

                            @Override
                            public void onChoice(lxPromitView view1, com.almeDor.lxPromitView.Choice choice) {
                                if (choice == com.almeDor.lxPromitView.Choice.Ok) {
                                    // On Ok the prompt is hidden and the login screen started. The
                                    // login flag is then stored as false, and finally the host
                                    // activity is finished.
                                    view1.hide();
                                    LxUtil.startActivityWithBundle(activity, ActLogin.class, null);
                                    Prefs.putValue(activity, "IsLoginKey", false);
                                    activity.finish();
                                }
                            }
                        });
            }
        }
        else if(item == iphoneItem){
            // This row starts hidden; when selected it only notifies the callback, if one is set.
            if(callback != null) callback.onPageReady();
        }
    }

    @Override public void onActionClick(lxCenterTopView view, int id, int state){
        // Header id 0 opens the statistics page.
        if(id == 0){
            setPageState(true);
        }
        if(id == 1){
            // Id 1 triggers syncRecord only in state 2; other ids and states are ignored.
            if(state == 2){
                syncRecord();
            }
        }
    }

    @Override public void onClick(View view) {
        // The toggle button returns to the menu page, while nextButton opens the statistics page,
        // as header id 0 does.
        if(view == toggleButton){
            setPageState(false);
        }
        else if(view == flyRecordButton){
            openFlyRecord();
        }
        else if(view == syncRecordButton){
            syncRecord();
        }
        else if(view == nextButton){
            setPageState(true);
        }
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started before any view exists. The thread touches no views, so the order does not
        // matter.
        startRefresh();
    }

    @Override public void onDestroy() {
        // Stopped before super.onDestroy so the thread does not outlive the fragment.
        stopRefresh();
        super.onDestroy();
    }

    @Override public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment twice does not start two threads, because startRefresh checks for
        // null.
        if(hidden) stopRefresh();
        else startRefresh();
    }

    /**
     * Children added later draw over earlier ones in default child order. topView therefore covers
     * the top image, greeting and counters when it is visible, and myPanel, added last, lies over
     * topView on the statistics page.
     */
    @Override public void bindMainView(final ViewGroup parent){
        parent.setBackgroundColor(0xFFFFFFFF);
        topImage = ViewFactory.createScaledImageView(activity, parent, R.mipmap.center_topimg,false);
        greetingText = ViewFactory.createAlignedTextView(activity, parent, null,0xFF666666, 0xFFFFFFFF, null);
        flyTimeView = createShowView(activity, parent);
        flyCountView = createShowView(activity, parent);
        // Starts with no text; updateNextText fills it once sizes are known.
        nextButton = ViewFactory.createButton(activity, parent, null, 0xFFFFFFFF, this);
        LxUtil.setTextColorStates(activity, nextButton, 0xFFFFFFFF, 0xFF4B8AEA);
        nextButton.setBackgroundColor(0);

        parent.addView(topView = new lxCenterTopView(activity));
        topView.setBackgroundColor(0xFF3F414F);
        parent.addView(mainScroll = new ScrollView(activity));
        mainLayout = ViewFactory.createFrameLayout(activity, mainScroll, 0);
        mainLayout.addView(helpPanel = new lxHelpItView(activity));
        helpPanel.listener = this;
        mainLayout.addView(phonePanel = new lxPhoneItView(activity));
        pwdItem = createMenuItem(activity, mainLayout, R.mipmap.center_pwd);
        infoItem = createMenuItem(activity, mainLayout, R.mipmap.center_info);
        helpItem = createMenuItem(activity, mainLayout, R.mipmap.center_help);
        flyLogItem = createMenuItem(activity, mainLayout, R.mipmap.center_flylog);
        actionItem = createMenuItem(activity, mainLayout, R.mipmap.center_action);
        phoneItem = createMenuItem(activity, mainLayout, R.mipmap.center_phone);
        exitItem = createMenuItem(activity, mainLayout, R.mipmap.center_exit);
        iphoneItem = createMenuItem(activity, mainLayout, R.mipmap.ct_iphone);
        // The action row starts hidden, and layoutMenu reserves space for it only while it is
        // visible.
        iphoneItem.setVisibility(View.GONE);
        actionItem.setVisibility(View.GONE);

        parent.addView(statsScroll = new ScrollView(activity));
        // The statistics page starts hidden.
        statsScroll.setVisibility(View.GONE);
        statsLayout = ViewFactory.createFrameLayout(activity, statsScroll, 0);
        devCountItem = createStatItem(activity, statsLayout, R.mipmap.ct_devcount);
        footprintItem = createStatItem(activity, statsLayout, R.mipmap.ct_footprint);
        mileageItem = createStatItem(activity, statsLayout, R.mipmap.ct_maxmileage);
        altitudeItem = createStatItem(activity, statsLayout, R.mipmap.ct_maxaltitude);
        maxSpeedItem = createStatItem(activity, statsLayout, R.mipmap.ct_maxspeed);
        maxSpeedItem.setBtmLineShow(false);
        flyRecordButton = ViewFactory.createButton(activity, statsLayout, activity.getString(R.string.Center_flyRecordBtn), 0xFF666666, this);
        syncRecordButton = ViewFactory.createButton(activity, statsLayout, activity.getString(R.string.Center_syncRecordBtn), 0xFFFFFFFF, this);
        LxUtil.setTextColorStates(activity, flyRecordButton, 0xFF666666, 0xFF4B8AEA);
        LxUtil.setTextColorStates(activity, syncRecordButton, 0xFFFFFFFF, 0xFF666666);
        syncTipText = ViewFactory.createAlignedTextView(activity, statsLayout, null, 0xFF000000, 0, null);
        syncTipText.setSingleLine(false);
        // Hidden at start, though layoutMenu still gives both views frames.
        syncRecordButton.setVisibility(View.GONE);
        syncTipText.setVisibility(View.GONE);

        topView.setHiTextShow(false);
        topView.setVisibility(View.GONE);
        // The third item is registered with 3, not 2, and updateStats and onActivityReady address
        // the items by the same 0, 1 and 3. Keep these values in step.
        topView.addItem(R.mipmap.center_flytimes, activity.getString(R.string.CenterFlyTimes), null, false, 0);
        topView.addItem(R.mipmap.center_flycount, activity.getString(R.string.CenterFlyCount), null, false, 1);
        topView.addItem(R.mipmap.center_flymileage, activity.getString(R.string.CenterFlyMileage), null, false, 3);
        topView.listener = this;
        myPanel =ViewFactory.createFrameLayout(activity, parent, 0xFFFFFFFF);
        myPanel.setVisibility(View.GONE);
        myText = ViewFactory.createAlignedTextView(activity, myPanel, activity.getString(R.string.Center_mytext),  0xFF000000, 0, null);
        toggleButton = ViewFactory.createLxImg(activity, myPanel, false, R.mipmap.ct_topbreak_nor, R.mipmap.ct_topbreak_sel, this);
        // Ends on the menu page: the menu scroll and nextButton are visible, and the header,
        // myPanel and statistics scroll are hidden.
        setPageState(false);
    }

    @Override public void onHelpItemClick(lxHelpItView view, int index) {
        // Index 0 opens the help screen; any other index opens the PDF screen.
        LxUtil.startActivityWithBundle(activity, index == 0 ? ActHelp.class : ActPdf.class, null);
    }

    private void openFlyRecord() {
        LxUtil.startActivityWithBundle(activity, ActFlyRec.class, null);
    }

    /**
     * Example with width 1080 and height 2000: sze is 40, th 600, and tw = max(600*490/300 = 980,
     * 1080) = 1080. oth is 60, rw 228 and nw 540. The image therefore keeps at least the 490:300
     * proportion against the band height, and the two counters split the width and sit at y =
     * (600-228)/2 = 186.
     */
    @Override public void onMetricsChanged(float width, float height) {
        float sze = height * 0.02f;
        float th = height * 0.3f;
        float tw = Math.max(th * 490 / 300, width);
        float oth = height * 0.03f;

        float rw = th * 0.38f;
        float nw = width / 2;
        topHeight = th;
        viewWidth = width;
        ViewFactory.setFrameWithMargins(0, 0, width, th, topView);
        ViewFactory.setFrameWithMargins((width - tw) / 2, 0, tw, th, topImage);
        ViewFactory.setFrameWithMargins((width - width) / 2, sze, width, oth, greetingText);
        ViewFactory.setFrameWithMargins(0, (th - rw) / 2, nw, rw, flyTimeView);
        ViewFactory.setFrameWithMargins(nw, (th - rw) / 2, nw, rw, flyCountView);

        // Must follow the topHeight assignment, since layoutMenu positions both scroll views below
        // it.
        layoutMenu();
        greetingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, oth * 0.6f);
        greetingText.setPadding((int) sze, 0, (int)sze, 0);
        topView.setNextText(activity.getString(R.string.center_nextText));

        // my panel
        float h = (oth * 1.3f + sze);
        ViewFactory.setFrameWithMargins(0, 0, width, h, myPanel);
        ViewFactory.setFrameWithMargins(0, 0, width, h, greetingText);
        ViewFactory.setFrameWithMargins(h/2, 0, h, h, toggleButton);
        greetingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * 0.4f);
        // Called after viewWidth and topHeight are set so its zero guard passes.
        updateNextText(viewWidth, topHeight);
    }

    /**
     * Uses the screen size rather than onMetricsChanged's arguments. The scroll height is the
     * screen height minus headerHeight and topHeight. Rows are stacked by a running top; the
     * expanded help and phone panels push later rows down. With width 1080 and height 2000, oth is
     * 132, sze 60 and csz 1020, so rows start at left 30.
     */
    private void layoutMenu() {
        float w = getScreenWidth();
        float h = getScreenHeight();
        float sze = h * 0.03f;
        float th = h - headerHeight - topHeight;
        float oth = h * 0.066f;
        float csz = w - sze;
        ViewFactory.setFrameWithMargins(0, topHeight, w, th, mainScroll);
        ViewFactory.setFrameWithMargins(0, 0, w, ViewGroup.LayoutParams.WRAP_CONTENT, mainLayout);
        float left = (w - csz) / 2;
        float top = 0;
        ViewFactory.setFrameWithMargins(left, top, csz, oth, pwdItem);
        top += oth;
        ViewFactory.setFrameWithMargins(left, top, csz, oth, infoItem);
        top += oth;
        ViewFactory.setFrameWithMargins(left, top, csz, oth, helpItem);
        top += oth;
        // One indent, the help row's plus sze, is shared by both panels so their contents line up.
        float idn = helpItem.getIdn() + sze;
        // The help panel is 1.8 rows tall when it reports two items, otherwise 0.9 rows.
        float helpScale = helpPanel.getItemCount() == 2 ? 1.8f : 0.9f;
        if(helpItem.getSel()) {
            helpPanel.setIdn(idn);
            ViewFactory.setFrameWithMargins(0, top, w, helpScale * oth, helpPanel);
            top += helpScale * oth;
        }
        ViewFactory.setFrameWithMargins(left, top, csz, oth, flyLogItem);
        top += oth;
        if(actionItem.getVisibility() == View.VISIBLE) {
            ViewFactory.setFrameWithMargins(left, top, csz, oth, actionItem);
            top += oth;
        }
        ViewFactory.setFrameWithMargins(left, top, csz, oth, phoneItem);
        top += oth;
        if(phoneItem.getSel()) {
            phonePanel.setIdn(idn);
            // The expanded phone panel is a fixed six rows tall.
            ViewFactory.setFrameWithMargins(0, top, w, oth * 6, phonePanel);
            top += oth * 6;
        }
        ViewFactory.setFrameWithMargins(left, top, csz, oth, exitItem);

        helpPanel.setVisibility(helpItem.getSel() ? View.VISIBLE : View.GONE);
        phonePanel.setVisibility(phoneItem.getSel() ? View.VISIBLE : View.GONE);
        // Bottom padding of two row heights lets the last row scroll clear of the screen edge.
        mainLayout.setPadding(0, 0, 0, (int)(oth*2));
        float btnH = oth * 0.8f;

        ViewFactory.setFrameWithMargins(0, topHeight, w, th, statsScroll);
        ViewFactory.setFrameWithMargins(0, 0, w, ViewGroup.LayoutParams.WRAP_CONTENT, statsLayout);

        top = 0;
        // Statistic rows share the menu's left edge but are sze/2 narrower.
        float statW = csz - sze / 2;
        ViewFactory.setFrameWithMargins(left, top, statW, oth, devCountItem);
        top += oth;
        ViewFactory.setFrameWithMargins(left, top, statW, oth, footprintItem);
        top += oth;
        ViewFactory.setFrameWithMargins(left, top, statW, oth, mileageItem);
        top += oth;
        ViewFactory.setFrameWithMargins(left, top, statW, oth, altitudeItem);
        top += oth;
        ViewFactory.setFrameWithMargins(left, top, statW, oth, maxSpeedItem);
        // Adds a gap of sze after the last statistic row before the buttons.
        top += sze + oth;

        flyRecordButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnH * 0.33f);
        syncRecordButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnH * 0.33f);
        syncTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnH * 0.33f);
        // Both buttons take the width of the fly-record text plus one row height, capped at the
        // row width. They are centred and vertically centred in a row slot.
        float tpW = Math.min(LxUtil.measureTextWidth(flyRecordButton) + oth, csz);
        ViewFactory.setFrameWithMargins((w - tpW) / 2, top + (oth - btnH) / 2, tpW, btnH, flyRecordButton);
        top += oth;
        ViewFactory.setFrameWithMargins((w - tpW) / 2, top + (oth - btnH) / 2, tpW, btnH, syncRecordButton);
        // The tip sits just below the sync button, inset 10 pixels on each side.
        ViewFactory.setFrameWithMargins(10, top + btnH, w-20, oth, syncTipText);

        // The two buttons get different backgrounds. The corner value is half the button height
        // for the fly-record button and a fifth of it for the sync button.
        LxUtil.setRoundedBackground(0, 1, 0xFF000000, btnH*0.5f, flyRecordButton);
        LxUtil.setRoundedBackground(0xFF4B8AEA, 0, 0, btnH*0.2f, syncRecordButton);
    }

    private void showStatsPage(boolean show) {
        myPanel.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        topView.setVisibility(View.VISIBLE);
        topView.setShowNextBtn(false);
        mainScroll.setVisibility(View.GONE);
        statsScroll.setVisibility(View.VISIBLE);
    }

    /**
     * The argument alone decides every visibility here. With true, the statistics page shows under
     * topView, with myPanel on top and nextButton hidden; with false, the menu page shows with
     * nextButton and no header.
     */
    private void setPageState(boolean show){
        myPanel.setVisibility(show ? View.VISIBLE : View.GONE);
        nextButton.setVisibility(show ? View.GONE : View.VISIBLE);
        topView.setVisibility(show ? View.VISIBLE : View.GONE); // as showStatsPage: the menu page has its own header
        topView.setShowNextBtn(!show);
        mainScroll.setVisibility(show ? View.GONE : View.VISIBLE);
        statsScroll.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void syncRecord() {
    }

    /**
     * Reads every figure fresh from the log store. The same duration and count feed both the
     * counters on the top image and the header items.
     */
    private void updateStats() {
        int locCount = flightStats.getLocalityCount();
        int nameCount = flightStats.getNameCount();
        long duration = flightStats.getTotalDuration();
        double total = flightStats.getTotalDistance();
        double maxHeight = flightStats.getMaxHeight();
        double maxDist = flightStats.getMaxDistance();
        double maxSpeed = flightStats.getMaxSpeed();
        int entryCount = flightStats.getEntryCount();
        // duration is in milliseconds
        flyTimeView.setTexts(duration/60000L+"", getString(R.string.center_flytimeunit));
        flyCountView.setTexts(entryCount+"", null);

        // Integer division floors to whole minutes, for example 125000 ms gives "2 Min".
        topView.setItemBottomText(0, (duration/60000L)+" Min");
        topView.setItemBottomText(1, ""+entryCount);
        // Locale.ENGLISH fixes the decimal point. For example, a total of 12345 divided by 1000
        // gives "12.3 Km".
        topView.setItemBottomText(3, String.format(Locale.ENGLISH, "%.1f Km", total/1000));

        // The count is inserted into a localized format string, still formatted with English
        // digits.
        devCountItem.setRText(String.format(Locale.ENGLISH, activity.getString(R.string.Center_userCountVl), nameCount));
        footprintItem.setRText(String.format(Locale.ENGLISH, activity.getString(R.string.Center_footprintVl), locCount));
        mileageItem.setRText(String.format(Locale.ENGLISH, "%.1fm", maxDist));
        altitudeItem.setRText(String.format(Locale.ENGLISH, "%.1fm", maxHeight));
        maxSpeedItem.setRText(String.format(Locale.ENGLISH, "%.1fm/s", maxSpeed));
    }

    /**
     * An empty nickname falls back to the account name.
     */
    @Override public void onActivityReady() {
        String userName = ApiClient.userInfo.getNickName();
        String account = ApiClient.userInfo.getAccount();
        if(TextUtils.isEmpty(userName)) userName = account;

        // bindMainView has not run yet while this is null. Every view used below is created there,
        // so this single check guards all of them.
        if(greetingText == null) return;
        greetingText.setText("Hi~ " + userName);
        topView.setHiText(userName);
        topView.setItemTopText(0, activity.getString(R.string.CenterFlyTimes));
        topView.setItemTopText(1, activity.getString(R.string.CenterFlyCount));
        topView.setItemTopText(3, activity.getString(R.string.CenterFlyMileage));

        flyTimeView.setText(getString(R.string.center_flytimetxt));
        flyCountView.setText(getString(R.string.center_flycounttxt));
        pwdItem.setText(getString(R.string.center_pwdit));
        infoItem.setText(getString(R.string.center_infoit));
        helpItem.setText(getString(R.string.center_helpid));
        flyLogItem.setText(getString(R.string.Center_FlyLog));
        actionItem.setText(getString(R.string.center_actionid));
        phoneItem.setText(getString(R.string.center_phoneid));
        exitItem.setText(getString(R.string.center_exitid));
        iphoneItem.setText("导出并发送日志");

        helpPanel.setTexts(getString(R.string.center_help_txt0), getString(R.string.ActPtf_title));

        devCountItem.setText(activity.getString(R.string.Center_userCountTx));
        footprintItem.setText(activity.getString(R.string.Center_footprintTx));
        mileageItem.setText(activity.getString(R.string.Center_mileageTx));
        altitudeItem.setText(activity.getString(R.string.Center_altitudeTx));
        maxSpeedItem.setText(activity.getString(R.string.Center_maxSpeedTx));
        devCountItem.setRtextColor(0xFFBFC0C0);
        footprintItem.setRtextColor(0xFFBFC0C0);

        flyRecordButton.setText(activity.getString(R.string.Center_flyRecordBtn));
        syncRecordButton.setText(activity.getString(R.string.Center_syncRecordBtn));
        syncTipText.setText(activity.getString(R.string.Center_syncTipText));

        myText.setText(getString(R.string.Center_mytext));
        // Does nothing before the first metrics pass; onMetricsChanged calls it again once sizes
        // are known.
        updateNextText(viewWidth, topHeight);
        updateStats();
    }

    /**
     * Places nextButton at the bottom-right of the header band, with its size taken from the band
     * height. With height 600, tboh is 78 and the text size is 27.3 pixels. The button top is then
     * 600 - 78 - 19.5 = 502.5, and its width is the measured text plus 78 plus 10.
     */
    private void updateNextText(float width, float height) {
        if(width <=0 || height <= 0) return;
        float tboh = height * 0.13f;
        // the trailing placeholder character is replaced by the arrow image
        String txt = activity.getString(R.string.center_nextText)+ "1";
        SpannableString spanInfo=new SpannableString(txt);
        // Decoded and scaled to a tboh-sized square on every call, then placed as an image span
        // over the last character.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.next);
        bm = BitmapSpan.scaleBitmap(bm, (int)tboh, (int)tboh);
        spanInfo.setSpan(new BitmapSpan(activity, bm, 2), txt.length()-1, txt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        nextButton.setText(spanInfo);
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, tboh * 0.35f);
        float tjw = LxUtil.measureTextWidth(nextButton) + tboh + 10;
        ViewFactory.setFrameWithMargins(width - tjw, height - tboh - tboh*0.5f/2, tjw, tboh, nextButton);
    }

    /**
     * Loops in 2-millisecond sleeps until running is cleared or the thread is interrupted. An
     * interrupt during sleep ends the loop at once by clearing running.
     */
    public class TickThread extends Thread{
        public boolean running = true;

        @Override
        public void run() {
            while(running){
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    running = false;
                }
            }
        }
    }

    /**
     * Does nothing while a thread is already held.
     */
    private void startRefresh() {
        if(refreshThread == null){
            refreshThread = new TickThread();
            refreshThread.start();
        }
    }

    /**
     * Clears the flag and interrupts, so the loop ends whether it is sleeping or between checks.
     * It then drops the reference so the next startRefresh creates a new thread.
     */
    private void stopRefresh() {
        if(refreshThread != null){
            refreshThread.running = false;
            refreshThread.interrupt();
            refreshThread = null;
        }
    }
}

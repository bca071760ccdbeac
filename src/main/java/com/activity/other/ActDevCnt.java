/*
 * Guides the user through connecting a device using two full-screen page groups inside the main
 * view: a home page with a tip and two cards, and a step page with four instruction rows and a
 * button. onScreenReady builds every view and shows only the home page. onScreenSizeChanged then
 * positions everything from fractions of the screen width and height, so it depends on
 * onScreenReady having created the views first. Card taps arrive through onSelected and button
 * taps through onClick, and both lead into showPage, handleBack or gotoCtrl. The return button,
 * title and top background live in rootLayout outside either page, so they stay on screen in both
 * modes.
 */
package com.activity.other;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.basic.ActBasic;
import com.activity.ctrl.ActGpsCtrl;
import com.almeDor.lxCenterItemView;
import com.almeDor.lxImg;
import com.xdrone.app.R;

import unnamed.LxUtil;
import unnamed.RoundOutlineProvider;
import unnamed.ViewFactory;

/**
 * 디바이스 연결 안내 스크린.
 *
 * 레이아웃:
 *   - 홈 페이지(homePage): 안내(tipText) + 2 개 카드(helpItem=_cntdevhelp, ctrlItem=_gotoctrl).
 *   - 스텝 페이지(stepPage): 4 step row + [비행하러가기] 버튼. 초기 GONE.
 * 제스처:
 *   - 「디바이스 연결 방법」 카드 탭 → homePage GONE → stepPage VISIBLE.
 *   - 「곧바로 비행하러가기」 또는 stepPage 의 [비행하러가기] 버튼 탭 → ActGpsCtrl 로 이동 + finish.
 *   - stepPage 가 열린 상태에서 returnBtn 탭 또는 시스템 Back → stepPage GONE → homePage only.
 */
public class ActDevCnt extends ActBasic implements View.OnClickListener, com.almeDor.lxCenterItemView.OnSelectListener
{
    private static final String TAG = "ActDevCnt";

    /**
     * Main view 0, filled in onScreenReady. Both page groups and the shared chrome are added
     * directly to it.
     */
    private ViewGroup rootLayout = null;

    // ── 페이지 그룹 ──
    private ViewGroup homePage = null;
    /**
     * Both pages cover the same full frame, and showPage keeps exactly one of them visible.
     * stepPage's visibility is the only page state this screen keeps.
     */
    private ViewGroup stepPage = null;

    // ── 홈 페이지의 View ──
    private ImageView topBg      = null;
    /**
     * Shared by both pages. Its click reaches onClick and then handleBack(1).
     */
    private lxImg      returnBtn = null;
    private TextView   titleText = null;
    private TextView   tipText   = null;

    // ── 카드 2개 ──
    private lxCenterItemView helpItem = null;     // 「디바이스 연결 방법」
    private lxCenterItemView ctrlItem = null;     // 「곧바로 비행하러가기」

    // ── 스텝 페이지의 View ──
    private lxCenterItemView stepItem1 = null;
    private lxCenterItemView stepItem2 = null;
    private lxCenterItemView stepItem3 = null;
    private lxCenterItemView stepItem4 = null;
    /**
     * A text view used as a button. It is created with this activity as click listener, so taps
     * arrive in onClick.
     */
    private TextView         gotoCtrlBtn = null;

    // ── 공용 카드 팩토리 ──
    private lxCenterItemView createItem(Context ctx, ViewGroup parent,
                                         int leftIconRes, String leftText, boolean hasRightArrow) {
        // Every card sends its selection to this activity's onSelected through the listener field,
        // so onSelected tells cards apart by reference. The right-hand text and the bottom line
        // are turned off for all cards. Only cards with hasRightArrow get the arrow icons and the
        // item background, which is why home cards pass true and step rows pass false.
        lxCenterItemView item = new lxCenterItemView(ctx);
        item.setDoubleText(leftIconRes, leftText, null, 0xFF9E9E9E, 0xFF4B8AEA);
        item.listener = ActDevCnt.this;
        item.setTextScl(0.25f);
        item.setBtmLineShow(false);
        item.setRTextVisible(false);
        if (hasRightArrow) {
            item.setSelectedIcons(R.mipmap.next_gray, R.mipmap.next_gray_90);
            item.setIconImage(R.mipmap.itembg, false);
        }
        // With a null parent the item is returned unattached, and the caller must add it to a
        // layout itself.
        if (parent != null) parent.addView(item);
        return item;
    }

    /** 「곧바로 비행하러가기」/stepPage 의 버튼 공용 동작 — ActGpsCtrl 로 이동 + finish. */
    private void gotoCtrl() {
        // Opens the control screen with no extras, then finishes this one so it is removed from
        // the back stack.
        LxUtil.startActivityWithBundle(this, ActGpsCtrl.class, null);
        finish();
    }

    /** 뒤로 가기 로직 — stepPage 열려 있으면 홈 페이지만 복귀. source 1 = returnBtn, 0 = 시스템 Back. */
    private void handleBack(int source) {
        // When the step page is open, both the return button and system Back only switch to the
        // home page. Otherwise source picks the exit: 1 finishes directly, and 0 defers to the
        // base onBackPressed. Calling this class's own onBackPressed here would re-enter this
        // method.
        if (stepPage.getVisibility() == View.VISIBLE) {
            showPage(0);
        } else {
            if (source == 1) finish();
            else super.onBackPressed();
        }
    }

    /** 페이지 토글 — mode 0 = homePage only, 그 외 = stepPage only. */
    private void showPage(int mode) {
        // Any nonzero mode shows the step page, as showPage(1) does from the help card.
        homePage.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
        stepPage.setVisibility(mode == 0 ? View.GONE : View.VISIBLE);
    }

    // ── Listener 구현 ──
    @Override public void onClick(View v)
    {
        // Views are matched by reference. The two home cards do not come through here but through
        // onSelected.
        if (v == returnBtn)      { handleBack(1); }
        else if (v == gotoCtrlBtn) { gotoCtrl(); }
    }

    /**
     * Step rows also report here but match neither branch, so selecting them does nothing.
     */
    @Override public void onSelected(lxCenterItemView view)
    {
        if (view == helpItem)      { showPage(1); }
        else if (view == ctrlItem) { gotoCtrl(); }
    }

    @Override public void onBackPressed()
    {
        // Source 0 makes handleBack fall through to the base class's Back behaviour while the home
        // page is showing.
        handleBack(0);
    }

    @Override public void onCreate(Bundle savedInstanceState)
    {
        // Assigned before super.onCreate, so the inherited tag already holds this screen's name
        // while the base class runs its own onCreate.
        tag = TAG;
        super.onCreate(savedInstanceState);
    }

    @Override public void onDestroy()
    {
        super.onDestroy();
    }

    @Override public void onPause()
    {
        super.onPause();
    }

    @Override public void onPostResume()
    {
        super.onPostResume();
    }

    @Override public void onScreenReady()
    {
        rootLayout = getMainView(0);
        if (rootLayout != null) { rootLayout.setVisibility(View.VISIBLE); rootLayout.setBackgroundColor(0xFFFFFFFF); }

        // ── 2개 페이지 그룹 ──
        homePage = ViewFactory.createFrameLayout(this, rootLayout, Color.TRANSPARENT);
        // Children added later to a view group draw on top by default. Adding the pages first puts
        // the return button, top background and title above whichever page is visible.
        stepPage = ViewFactory.createFrameLayout(this, rootLayout, Color.TRANSPARENT);

        // ── 크롬: returnBtn, topBg, titleText (홈/스텝 공용) ──
        returnBtn = ViewFactory.createLxImg(this, rootLayout, false, R.mipmap.return_nor, R.mipmap.return_sel, this);
        topBg     = ViewFactory.createScaledImageView(this, rootLayout, R.mipmap.topbg_gray, false);
        titleText = ViewFactory.createAlignedTextView(this, rootLayout, getString(R.string.actCned_step_title), 0xFF000000, 0, null);

        // ── 홈 페이지 내용 ──
        tipText   = ViewFactory.createAlignedTextView(this, homePage, getString(R.string.actCned_stepTip), 0xFF9E9E9E, 0, null);
        // These two cards are the only selectable items whose selection leads anywhere.
        helpItem  = createItem(this, homePage, R.mipmap.devcntimg, getString(R.string.actCned_cntdevhelp), true);
        ctrlItem  = createItem(this, homePage, R.mipmap.devctrlimg, getString(R.string.actCned_gotoctrl), true);

        // ── 스텝 페이지 내용 ──
        stepItem1  = createItem(this, stepPage, R.mipmap.tipimg1, getString(R.string.actCned_step_1), false);
        stepItem2  = createItem(this, stepPage, R.mipmap.tipimg2, getString(R.string.actCned_step_2), false);
        stepItem3  = createItem(this, stepPage, R.mipmap.tipimg3, getString(R.string.actCned_step_3), false);
        stepItem4  = createItem(this, stepPage, R.mipmap.tipimg4, getString(R.string.actCned_step_4), false);
        gotoCtrlBtn = ViewFactory.createAlignedTextView(this, stepPage, getString(R.string.actCned_step_toCtrl), 0xFF000000, 0, this);
        // The button's text gets separate color states in place of the single color passed at
        // creation.
        LxUtil.setTextColorStates(this, gotoCtrlBtn, 0xFFFFFFFF, 0xFF4B8AEA);
        gotoCtrlBtn.setBackgroundResource(R.mipmap.country_bg);

        // 초기 페이지 — 홈만.
        showPage(0);
    }

    @Override public void onScreenSizeChanged(float w, float h)
    {
        // Every size is a fraction of the current w and h, so the layout can be redone on any size
        // change. With h = 1000, btnSz ≈ 63.5, topH ≈ 158.7, itemH ≈ 68.8, titleH ≈ 95.2, tipH ≈
        // 52.9 and cardTop ≈ 280.4.
        super.onScreenSizeChanged(w, h);

        // Page 루트 — 전체 프레임.
        ViewFactory.setFrameWithMargins(0, 0, w, h, homePage);
        ViewFactory.setFrameWithMargins(0, 0, w, h, stepPage);

        // 크롬 레이아웃.
        float btnSz = h * 0.06349207f;
        float topH  = h * 0.15873016f;
        float itemW = w * 0.8278457f;
        float itemH = h * 0.06878307f;
        float titleH = h * 0.0952381f;
        float tipH = h * 0.052910052f;
        float cardTop = h * 0.28042328f;

        // returnBtn.
        ViewFactory.setFrameWithMargins(0, 0, btnSz, btnSz, returnBtn);

        // topBg + titleText.
        ViewFactory.setFrameWithMargins(0, btnSz, w, topH, topBg);
        // The title overlaps the lower third of the header band. With h = 1000, titleTop ≈ 158.7 −
        // 31.7 = 127.0, so the title spans about 127 to 222, while topBg spans 63.5 to 222.2.
        float titleTop = topH - titleH / 3.0f;
        ViewFactory.setFrameWithMargins(0, titleTop, w, titleH, titleText);

        // ── 홈 페이지 배치 ──
        float cardX = (w - itemW) * 0.5f;
        ViewFactory.setFrameWithMargins(cardX, cardTop, itemW, itemH, helpItem);
        // The second card sits one card height plus a small gap below the first. With h = 1000 the
        // gap is ≈ 21.2, so cardY2 ≈ 280.4 + 89.9 = 370.4.
        float cardY2 = cardTop + (h * 0.02116402f + itemH);
        ViewFactory.setFrameWithMargins(cardX, cardY2, itemW, itemH, ctrlItem);
        ViewFactory.setFrameWithMargins(0, cardY2 + itemH, w, tipH, tipText);
        titleText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, titleH * 0.3f);
        tipText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, tipH * 0.3f);

        // ── 스텝 페이지 배치 — 4 cards + toCtrl ──
        float cardGap = (h * 0.47619048f - itemH * 4.0f) / 4.0f;
        float w3 = w * 0.8f;
        // Step rows start right below the title, in the space the hidden home cards use.
        float startY = titleTop + titleH;
        float itemX = (w - w3) * 0.5f;
        float itemStep = itemH + cardGap;
        ViewFactory.setFrameWithMargins(itemX, startY,                w3, itemH, stepItem1);
        ViewFactory.setFrameWithMargins(itemX, startY + itemStep,     w3, itemH, stepItem2);
        ViewFactory.setFrameWithMargins(itemX, startY + itemStep * 2, w3, itemH, stepItem3);
        ViewFactory.setFrameWithMargins(itemX, startY + itemStep * 3, w3, itemH, stepItem4);
        float btnW2 = h * 0.23280424f;
        // The button is centered and placed two gaps below the fourth row, and its width follows h
        // rather than w. With h = 1000, y ≈ 222.2 + 357.2 + 100.5 + 68.8 ≈ 748.7 and the width ≈
        // 232.8.
        ViewFactory.setFrameWithMargins((w - btnW2) * 0.5f, startY + itemStep * 3 + cardGap * 2 + itemH, btnW2, tipH, gotoCtrlBtn);
        gotoCtrlBtn.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, tipH * 0.4f);
        gotoCtrlBtn.setClipToOutline(true);
        // The outline is built from tipH * 0.5, half the button's height, and the button is
        // clipped to it.
        gotoCtrlBtn.setOutlineProvider(new RoundOutlineProvider(tipH * 0.5f));
    }
}

/*
 * Inflates every layout named in LOOKUPS under Robolectric, checks that its root is a FrameLayout,
 * and checks that each listed id is found in it and is an instance of the listed class. One test
 * is driven by the table: each string is split into a layout name and id=type pairs, and resource
 * ints come from the generated R.layout and R.id classes by reflection. A layout, id or class name
 * that doesn't exist fails the test with a reflection exception instead of an assertion message.
 * Adding a lookup to the app's code means adding its pair to the layout's string here.
 */
package com.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import com.xdrone.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every layout inflates, and holds each id that the code looks up, of the type that it is cast to. */
@RunWith(RobolectricTestRunner.class)
public class LayoutTest {

    /**
     * Each entry is "layout: id=Type id=Type ...", with one space between pairs and a colon after
     * the layout name. A Type without a dot is a class in android.widget, and one with a dot is a
     * fully qualified class name. For example, "help_item: helpImg=ImageView" checks that
     * R.layout.help_item contains R.id.helpImg and that it is an android.widget.ImageView. An
     * entry with nothing after the colon, such as lx_confirm_window, only checks that the layout
     * inflates with a FrameLayout root.
     */
    private static final String[] LOOKUPS = {
            "act_basic: act_main0_view=FrameLayout act_main1_view=FrameLayout act_main2_view=FrameLayout act_main3_view=FrameLayout",
            "act_photo: ActPhotoMainView=FrameLayout ActPhotoTopView=FrameLayout ActPhotoCountText=TextView ActPhotoTitleText=TextView ActPhotoDelBtn=com.almeDor.lxImg ActPhotoFileInFoBtn=com.almeDor.lxImg ActPhotoShareBtn=com.almeDor.lxImg ActPhotoReturnBtn=com.almeDor.lxImg ActPhotoViewPager=com.activity.home.lgphotoview.lgPicViewPager",
            "act_player: lxPlayerEglView=com.briviLio.lxEglView lgPlayerLoadProgress=ProgressBar lgPlayerTobBar=FrameLayout lgPlayerBreakBtn=Button lgPlayerTitle=TextView lgPlayerPhotoBtn=Button lgPlayerStateView=FrameLayout lgPlayerPlayBtn=Button lgPlayerTouchView=com.almeDor.lgTouchView lgPlayerTimeText=TextView lgPlayerTimeProgress=ProgressBar",
            "help_item: helpImg=ImageView",
            "item_rv_content: main_view=FrameLayout item_fresco=com.facebook.drawee.view.SimpleDraweeView item_tv_title=TextView item_sel_image=ImageView item_fun_image=ImageView item_tf_image=ImageView item_PercentMView=FrameLayout item_PercentView=FrameLayout item_PercentText=TextView",
            "item_rv_footer: item_footer_title=TextView",
            "item_rv_header: item_header_title=TextView",
            "lg_input_view: lgInputViewEdit=EditText lgInputViewPwdImg=ImageView lgInputViewCroImg=ImageView lgInputViewLine=FrameLayout",
            "lg_photo_adapter: PhotoViewImgView=uk.co.senab.photoview.PhotoView PhotoViewVideoBtn=com.almeDor.lxBtn",
            "lx_2img_slder: lx2imgSlderMainView=FrameLayout lx2imgSlderView=FrameLayout lx2imgSlderViewBg=FrameLayout lx2imgSlderViewQj=FrameLayout lx2imgSlderThView=FrameLayout lx2imgSlderViewThImg=ImageView lx2imgSlderViewThTText=TextView lx2imgSlderViewThBText=TextView lx2imgSlderViewTLText=TextView lx2imgSlderViewTRText=TextView lx2imgSlderViewBLText=TextView lx2imgSlderViewBRText=TextView lx2ImgSlderViewLView=FrameLayout lx2ImgSlderViewLViewImg=ImageView lx2ImgSlderViewLViewText=TextView",
            "lx_calibration_view: lxCalibrationViewTopImg=ImageView lxCalibrationViewCloesBtn=com.almeDor.lxBtn lxCalibrationViewTip1=TextView lxCalibrationViewTip2=TextView",
            "lx_car_slider: sliderth_layout=FrameLayout slidertext=TextView",
            "lx_confirm_slder: lxConfirmSliderBg=FrameLayout lxConfirmSliderQj=FrameLayout lxConfirmSliderTh=TextView lxConfirmSliderImg=ImageView lxConfirmSliderText=TextView",
            "lx_confirm_view: lxConfirmViewTopImg=ImageView lxConfirmViewCloesBtn=com.almeDor.lxBtn lxConfirmViewTip1=TextView lxConfirmViewTip2=TextView lxConfirmViewSliderView=com.velneRia.lxConfirmSlider lxConfirmViewSetBtn=TextView lxConfirmViewCancelBtn=TextView lxConfirmViewBtomView=FrameLayout lxConfirmViewBtomText=TextView lxConfirmViewBtomViewTextL=TextView lxConfirmViewBtomViewImg=ImageView lxConfirmViewBtomViewTextR=TextView",
            "lx_ctrlmode_view: lxCtrlModeViewMain=FrameLayout lxCtrlModeViewTitle=TextView lxCtrlModeViewLine=FrameLayout lxCtrlModeViewImg=ImageView",
            "lx_ctrlset_view: lxCtrlSetViewMain=FrameLayout lxCtrlSetViewCloseBtn=com.almeDor.lxBtn lxCtrlSetViewTitle=TextView lxCtrlSetViewTopTip=TextView lxCtrlSetViewModeText=TextView lxCtrlSetViewModeTip=TextView lxCtrlSetViewMode1=com.velneRia.lxCtrlModeView lxCtrlSetViewMode2=com.velneRia.lxCtrlModeView lxCtrlSetViewLine=FrameLayout lxCtrlSetViewExplainText=TextView lxCtrlSetViewExplainTip=TextView lxCtrlSetViewCancelBtn=TextView",
            "lx_h_text_btn: lxHTextBtn_mainView=FrameLayout lxHTextBtn_img=ImageView lxHTextBtn_text=TextView",
            "lx_lxflysetview: lxFlySetViewMainView=FrameLayout lxFlySetViewValueText=TextView lxFlySetViewCtrlView=FrameLayout lxFlySetViewDroneBtn=com.almeDor.lxLineBtn lxFlySetViewCheckBtn=com.almeDor.lxLineBtn lxFlySetViewDroneScrolV=ScrollView lxFlySetViewDroneView=FrameLayout lxFlySetViewCheckView=FrameLayout lxFlySetViewAppUnit=TextView lxFlySetViewMetricText=TextView lxFlySetViewBritishText=TextView lxFlySetViewLineView=FrameLayout lxFlySetViewNoviceText=TextView lxFlySetViewNoviceTip=TextView lxFlySetViewNoviceBtn=com.almeDor.lxImgBtn lxFlySetViewAltitudeSl=com.almeDor.lxTBSlider lxFlySetViewDistanceSl=com.almeDor.lxTBSlider lxFlySetViewRadiusSl=com.almeDor.lxTBSlider lxFlySetViewReturnHSl=com.almeDor.lxTBSlider lxFlySetViewTipText=TextView lxFlySetViewGpsView=FrameLayout lxFlySetViewGpsLine=FrameLayout lxFlySetViewGpsText=TextView lxFlySetViewGpsTip=TextView lxFlySetViewGpsBtn=com.almeDor.lxImgBtn lxFlySetViewCtrlModeView=FrameLayout lxFlySetViewCtrlModeLine=FrameLayout lxFlySetViewCtrlModeText=TextView lxFlySetViewCtrlMode2=com.velneRia.lxCtrlModeView lxFlySetViewCtrlMode1=com.velneRia.lxCtrlModeView lxFlySetViewGeoCheckView=com.velneRia.lxCheckSensor lxFlySetViewGyoCheckView=com.velneRia.lxCheckSensor",
            "lx_modesel_window: ActStPlayModeSelMainView=FrameLayout ModeSelViewTitleText=TextView ModeSelViewTopLene=FrameLayout ModeSelViewMidLene1=FrameLayout ModeSelViewMidLene2=FrameLayout ModeSelViewMidLene3=FrameLayout ModeSelViewCtrlBtn=com.almeDor.lxVTextBtn1 ModeSelViewFollowBtn=com.almeDor.lxVTextBtn1 ModeSelViewPointBtn=com.almeDor.lxVTextBtn1 ModeSelViewHeadlessBtn=com.almeDor.lxVTextBtn1",
            "lx_ptzslder: lxPtzSliderBgView=FrameLayout lxPtzSliderThView=FrameLayout",
            "lx_sclslder: lxSclSliderBgView=FrameLayout lxSclSliderThView=FrameLayout lxSclSliderBtn=com.almeDor.lxBtn lxSclSliderText=TextView",
            "lx_setting_view: lxSettingViewMainView=FrameLayout lxSettingViewVLine1=FrameLayout lxSettingViewVLine2=FrameLayout lxSettingViewCtrlView=FrameLayout lxSettingViewSclvFrame=FrameLayout lxSettingViewImgMode=com.almeDor.lxImg lxSettingViewStmMode=com.almeDor.lxImg lxSettingViewSclv=ScrollView lxSettingViewImgVTitle1=TextView lxSettingViewImgView1=FrameLayout lxSettingViewImgVTitle2=TextView lxSettingViewImgView2=FrameLayout lxSettingViewIosSlider=com.velneRia.lxIosSliderView lxSettingViewImgVTitle3=TextView lxSettingViewImgView3=FrameLayout lxSettingViewHelpTipText=TextView lxSettingViewStmViewTitle=TextView lxSettingViewSetVideoTitle=TextView lxSettingViewSetVideoTip=TextView lxSettingViewStmSetView=FrameLayout lxSettingViewSet4KBtn=TextView lxSettingViewSet1080PBtn=TextView lxSettingViewSet2p5KBtn=TextView lxSettingViewEisOnOffIt=com.almeDor.lxTSwitchView lxSettingViewBrightness=com.almeDor.lx2ImgSlider lxSettingViewContrast=com.almeDor.lx2ImgSlider lxSettingViewSaturation=com.almeDor.lx2ImgSlider lxSettingViewSharpness=com.almeDor.lx2ImgSlider lxSettingViewExposure=TextView lxSettingViewSunnyDay=TextView lxSettingViewCloudyDay=TextView lxSettingViewEffect=TextView lxSettingViewGrayscale=TextView lxSettingViewBright=TextView lxSettingViewNostalgic=TextView lxSettingViewRestore=TextView lxSettingViewAutomaticIt=com.almeDor.lxCenterItemView lxSettingViewDaylightIt=com.almeDor.lxCenterItemView lxSettingViewShadowIt=com.almeDor.lxCenterItemView lxSettingViewCloudyIt=com.almeDor.lxCenterItemView lxSettingViewTungstenIt=com.almeDor.lxCenterItemView lxSettingViewIncandescentIt=com.almeDor.lxCenterItemView lxSettingViewStSclv=ScrollView lxSettingViewStmView=FrameLayout lxSettingViewCache=com.almeDor.lx2ImgSlider lxSettingViewSdLine=FrameLayout lxSettingViewSdIfView=FrameLayout lxSettingViewSdInFo=TextView lxSettingViewSdCapacity=FrameLayout lxSettingViewSdFree=FrameLayout lxSettingViewFormat=TextView lxSettingViewValueText=TextView",
            "lx_setting_view_old: lxSettingViewMainView=FrameLayout lxSettingViewVLine=FrameLayout lxSettingViewHLine1=FrameLayout lxSettingViewHLine2=FrameLayout lxSettingViewCtrlView=FrameLayout lxSettingViewSetMode=com.almeDor.lxImg lxSettingViewImgMode=com.almeDor.lxImg lxSettingViewStmMode=com.almeDor.lxImg lxSettingViewSetView=FrameLayout lxSettingViewImgView=FrameLayout lxSettingViewStmView=FrameLayout lxSettingViewHelpTipText=TextView lxSettingViewSetTitle=TextView lxSettingViewSet4KBtn=TextView lxSettingViewSet2p5KBtn=TextView lxSettingViewBrightness=com.almeDor.lx2ImgSlider lxSettingViewContrast=com.almeDor.lx2ImgSlider lxSettingViewSaturation=com.almeDor.lx2ImgSlider lxSettingViewSharpness=com.almeDor.lx2ImgSlider lxSettingViewExposure=TextView lxSettingViewSunnyDay=TextView lxSettingViewCloudyDay=TextView lxSettingViewEffect=TextView lxSettingViewGrayscale=TextView lxSettingViewBright=TextView lxSettingViewNostalgic=TextView lxSettingViewRestore=TextView lxSettingViewBitrateTextL=TextView lxSettingViewBps1MBtn=TextView lxSettingViewBps2MBtn=TextView lxSettingViewBps05MBtn=TextView lxSettingViewQualityTextL=TextView lxSettingViewHD=TextView lxSettingViewFluent=TextView lxSettingViewCache=com.almeDor.lx2ImgSlider lxSettingViewSdInFo=TextView lxSettingViewSdCapacity=TextView lxSettingViewFormat=TextView lxSettingViewBtnView=FrameLayout lxSettingViewValueText=TextView lxSettingViewPhotoBtn=com.almeDor.lxBtn lxSettingViewRecodeBtn=com.almeDor.lxBtn lxSettingViewImgSetBtn=com.almeDor.lxBtn lxSettingViewRVLine=FrameLayout",
            "lx_submit_view: lxSubmitViewTipTitle=TextView lxSubmitViewTopLine=FrameLayout lxSubmitViewTipText=TextView lxSubmitViewTipImg=ImageView lxSubmitViewBtnNo=TextView lxSubmitViewBtnYes=TextView",
            "lx_tb_slder: lxTBSliderMainView=FrameLayout lxTBSliderView=FrameLayout lxTBSliderViewBg=FrameLayout lxTBSliderViewQj=FrameLayout lxTBSliderViewThImg=ImageView lxTBSliderViewThText=TextView lxTBSliderViewTitleText=TextView lxTBSliderViewLText=TextView lxTBSliderViewRimg=ImageView lxTBSliderViewRText=TextView lxTBSliderViewTLine=FrameLayout lxTBSliderViewBLine=FrameLayout lxTBSliderViewMaxLine=FrameLayout lxTBSliderViewMaxText=TextView",
            "lx_v_text_btn1: lxVTextBtn1_mainView=FrameLayout lxVTextBtn1_img=ImageView lxVTextBtn1_text=TextView",
            "view_touch: View_TouchLayout=FrameLayout",
            "frgm_basic: frgm_main_view=FrameLayout",
            "lx_confirm_window:",
    };

    /**
     * Declared to throw Exception because the reflective lookups throw checked exceptions; any of
     * them ends the test at the first bad entry, so later entries are not checked in that run.
     */
    @Test
    public void everyLayoutHoldsTheViewsTheCodeLooksUp() throws Exception {
        // The Robolectric application context, so the app's resources and generated R values are
        // used.
        Context context = RuntimeEnvironment.getApplication();
        // Inflation runs under the app's theme, so theme attribute references in the layouts
        // resolve as they do in the app rather than failing or falling back.
        context.setTheme(R.style.AppTheme);
        // Entries are checked in table order, and each layout is inflated fresh, so ids repeated
        // across layouts (as in lx_setting_view and lx_setting_view_old) are looked up only in
        // their own tree.
        for (String line : LOOKUPS) {
            // Everything before the first colon; an entry without a colon makes indexOf return -1
            // and substring throw.
            String layout = line.substring(0, line.indexOf(':'));
            // The layout's static int is read from R.layout by name, where getInt(null) is allowed
            // because the field is static. The throwaway FrameLayout parent supplies LayoutParams
            // for the root's layout_ attributes, and attachToRoot false returns the layout's own
            // root instead of that parent.
            View root = LayoutInflater.from(context)
                    .inflate(R.layout.class.getField(layout).getInt(null), new FrameLayout(context), false);
            // The message is the layout name; a subclass of FrameLayout also passes.
            assertTrue(layout, root instanceof FrameLayout);
            // Skips past "name:" using the name's length, then trims and splits on single spaces.
            // For "help_item: helpImg=ImageView" the rest is " helpImg=ImageView", trimmed to one
            // pair.
            for (String pair : line.substring(layout.length() + 1).trim().split(" ")) {
                // An empty remainder, as for lx_confirm_window, splits into one empty string, and
                // a double space gives an empty token; both are skipped here.
                if (pair.isEmpty()) continue;
                // The id is everything before the first '='; a pair without '=' makes substring
                // throw.
                String id = pair.substring(0, pair.indexOf('='));
                // The type is everything after the '='.
                String type = pair.substring(id.length() + 1);
                // findViewById searches the root and all its descendants, and returns null when
                // the id is not in this layout.
                View view = root.findViewById(R.id.class.getField(id).getInt(null));
                // The message names both the layout and the id, for example "help_item has
                // helpImg".
                assertNotNull(layout + " has " + id, view);
                // A short name like "FrameLayout" becomes android.widget.FrameLayout, while
                // "com.almeDor.lxImg" is loaded as written. A class that cannot be loaded throws
                // ClassNotFoundException.
                Class<?> cls = Class.forName(type.contains(".") ? type : "android.widget." + type);
                // isInstance accepts the class or any subclass, which is what a cast of the found
                // view to that type would also accept.
                assertTrue(layout + ": " + id + " is a " + type, cls.isInstance(view));
            }
        }
    }
}

/*
 * Home screen activity that stacks three page fragments above a bottom function bar and forwards
 * its lifecycle events to the Backends singleton. When ActBasic reports the screen ready, it
 * creates the fragments and the lxFuntionBtnView. Selecting index 0 then runs through
 * onFuncSelected into switchFragment, which adds or shows the chosen fragment with a slide
 * direction taken from the index change. onScreenSizeChanged places the bar using calcMenuHeight.
 * onCreate also starts LogStore and the Backends connection, and a UDP helper can listen on a
 * local port and send a few test packets.
 */
package com.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.activity.basic.ActBasic;
import com.activity.basic.FrgmBasic;
import com.activity.basic.lxApplication;
import com.activity.home.fragment.FrgmAlbum;
import com.activity.home.fragment.FrgmCenter;
import com.activity.home.fragment.FrgmHome;
import com.xdrone.app.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.Backends;
import unnamed.FileHelper;
import unnamed.LogStore;
import unnamed.LxUtil;
import unnamed.UdpClient;
import unnamed.ViewFactory;

public class ActHome extends ActBasic
        implements lxFuntionBtnView.OnFuncSelectListener, FrgmBasic.FrgmCallback {
    private static final String TAG = "ActHome";

    private Backends settings = Backends.getInstance();

    private final Handler handler = new Handler();

    private ViewGroup fragmentContainer = null;
    private ViewGroup funcBarContainer = null;
    private lxFuntionBtnView funcBtnView = null;

    private final List<FrgmBasic> fragments = new ArrayList<>();

    public static final float RATIO = 0.08f; // 菜单高度比例
    public static final float MAX_HEIGHT = 180.0f; // 菜单最大高度
    public static final float MIN_HEIGHT = 80.0f; // 菜单最小高度

    /**
     * 切屏处理
     * directByFormIndex >0:从右侧切入  <0:从左侧切入  0:无动画
     */
    private FrgmBasic currentFragment = null;
    /**
     * directByFormIndex is newIdx minus oldIdx. For example, going from 0 to 2 gives 2, so the
     * page slides in from the right; going from 2 to 1 gives -1, so it slides in from the left.
     * The first selection gives 0 and runs no animation.
     */
    private void switchFragment(FrgmBasic fragment, int directByFormIndex) {
        if (fragment == null) {
            return;
        }

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();

        // 动画
        if (directByFormIndex > 0) {
            trans.setCustomAnimations(R.anim.frgm_right_in, R.anim.frgm_left_out);
        } else if (directByFormIndex < 0) {
            trans.setCustomAnimations(R.anim.frgm_left_in, R.anim.frgm_right_out);
        }

        // Fragment切换
        if (!fragment.isAdded()) { // 未被加载和显示
            if (currentFragment != null) {
                trans.hide(currentFragment);
            }
            trans.add(fragmentContainer.getId(), fragment, fragment.getClass().getName());

        } else if (currentFragment != fragment) { // 仅呈现隐藏
            trans.hide(currentFragment).show(fragment);
        }

        currentFragment = fragment;
        trans.commit();
    }

    /***************************************************************************
     ** 测试udp
     ***************************************************************************/
    private long recvCounter = 0;
    private UdpClient udpClient = new UdpClient();
    /**
     * Each received packet is logged with a running counter. If a remote port and IP are given, a
     * thread polls every 5 ms and sends one packet whenever more than 3000 ms have passed, sending
     * 10 in total. The first packet goes out at once because lastTime starts at 0, and an
     * interrupted sleep ends the loop.
     */
    private void startHeartbeat(String strIp, int port_remote, int port_local) {
        // UDP
        udpClient.startListening(port_local, new UdpClient.UdpListener() {
            @Override
            public void onDataReceived(UdpClient client, byte[] data, int tid) {
                LxUtil.formatBytes("UDP接收 " + recvCounter++, true, data, tid);
            }
        });

        // 给飞机发udp
        if (port_remote >= 0 && !TextUtils.isEmpty(strIp)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long lastTime = 0, cnt = 0;
                    while (udpClient != null && cnt < 10) {

                        try {Thread.sleep(5);
                        } catch (Exception ex){break;}

                        long tT = System.currentTimeMillis();
                        if (tT - lastTime > 3000) {
                            udpClient.sendTo(strIp, port_remote, ("xxh send").getBytes());
                            cnt++;
                            lastTime = tT;
                        }
                    }
                }
            }).start();
        }
    }

    /***************************************************************************
     ** 布局事件处理
     ***************************************************************************/
    @Override
    public void onScreenReady() {
        // If either container is missing, the method returns before creating the fragments or the
        // bar, and methods that use funcBtnView rely on it having been created here.
        fragmentContainer = getMainView(1);
        funcBarContainer = getMainView(2);
        if (fragmentContainer == null || funcBarContainer == null) return;

        fragmentContainer.setVisibility(View.VISIBLE);
        funcBarContainer.setVisibility(View.VISIBLE);

        fragments.clear();
        fragments.add(new FrgmHome());
        fragments.add(new FrgmAlbum());
        fragments.add(new FrgmCenter());

        for (FrgmBasic f : fragments) {
            f.callback = this;
            f.mode = 0;
        }

        // 添加功能按钮组件
        funcBtnView = new lxFuntionBtnView(this);
        funcBarContainer.addView(funcBtnView);
        // The listener must be set before selectIndex(0), because selectIndex ignores calls while
        // listener is null; that call shows the first fragment.
        funcBtnView.listener = this;
        funcBtnView.setBackgroundColor(0xFFF2F2F2);
        funcBtnView.selectIndex(0);
    }

    // 计算窗体比例
    public static float calcMenuHeight(float exactActHeight) {
        float result = exactActHeight * RATIO;
        result = Math.max(result, MIN_HEIGHT);
        result = Math.min(result, MAX_HEIGHT);
        return result;
    }
    private float menuHeight = 0;
    /**
     * Both getters return the value last computed in onScreenSizeChanged, which is 0 before the
     * first size callback.
     */
    @Override public float getScreenHeight() {
        return menuHeight;
    }
    public float getMenuHeight(){
        return menuHeight;
    }

    @Override
    public void onScreenSizeChanged(float exactWidth, float exactHeight) {
        menuHeight = calcMenuHeight(exactHeight);

        // Activity推屏
        ViewFactory.setFrameWithMargins(0, 0, exactWidth, exactHeight, fragmentContainer);
        ViewFactory.setFrameWithMargins(0, exactHeight - menuHeight,
                exactWidth, menuHeight, funcBtnView);

    }

    @Override
    public void onVisibilityChanged(boolean bVisible) {
        // true hides the bar as GONE and false shows it.
        funcBtnView.setVisibility(bVisible ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPageReady() {
    }

    @Override
    public void onResumeExtra() {
        super.onResumeExtra();
        // Button labels are reloaded from their string resources, then onActivityReady goes only
        // to FrgmBasic pages already attached to the manager, so pages never selected are not
        // notified.
        funcBtnView.refreshTexts();

        // 通知所有Fragment
        List<Fragment> lstPages = getSupportFragmentManager().getFragments();
        if (lstPages != null && lstPages.size() > 0) {
            for (Fragment page : lstPages) {
                if (page instanceof FrgmBasic) {
                    ((FrgmBasic) page).onActivityReady();
                }
            }
        }
    }

    /***************************************************************************
     ** 按钮事件处理
     ***************************************************************************/
    public static final int REQUEST_DELETE_LOG = 201;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        String tips = "onActivityResult: " + requestCode + "   ret:" + resultCode;

        if (requestCode == REQUEST_DELETE_LOG) {
            // The log file at logPath is deleted whatever resultCode is returned.
            tips = "删除日志文件: " + resultCode + "  " + FileHelper.deleteFile(lxApplication.logPath);
        }
    }

    @Override
    public boolean onFuncSelected(lxFuntionBtnView fBtmBtns, int oldIdx, int newIdx) {
        // The returned true lets the bar mark the new button as checked, even when newIdx has no
        // matching fragment.
        if (newIdx>=0 && newIdx<fragments.size()) {
            switchFragment(fragments.get(newIdx), newIdx - oldIdx);
        }

        return true; // 允许切换
    }

    /***************************************************************************
     ** 生命周期事件
     ***************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        exitPending = true;

        // 日志
        LogStore.getInstance().init(this);

        // 开始连接
        settings.onActivityCreate(this, savedInstanceState);

        // The connect result is only placed into the local tips string.
        String tips = "onCreate  SDK开始连接: " + settings.connect();
    }

    @Override
    public void onDestroy() {
        // Backends resources are released before its onDestroy is forwarded, and both run before
        // the activity's own teardown.
        settings.releaseAll();
        settings.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        settings.onLowMemory(this);
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        settings.onPause(this);
        // The SDK listener is cleared after the pause is forwarded.
        settings.sdkListener = null;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        settings.onResume(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        settings.onStart(this);
    }

    @Override
    public void onStop() {
        settings.onStop(this);
        super.onStop();
    }
}

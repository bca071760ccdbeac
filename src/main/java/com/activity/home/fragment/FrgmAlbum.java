/*
 * Builds and runs an album screen that shows locally stored photos and videos, or the camera
 * card's files, in a sectioned grid. bindMainView creates the views and adapter, and
 * onMetricsChanged lays them out. onViewsReady scans three local folders on a worker thread,
 * groups the files into albums by the date in their names, and hands the result to the adapter on
 * the UI thread. Card data arrives through the Backends listener callbacks, which the fragment
 * registers while it is shown and clears when it is hidden or paused. The photo/video tabs, the SD
 * switch and edit mode all lead to adapter.applyFilter and updateBottomButtons. An offer button,
 * chosen by the device language, counts its uses in Prefs and hides itself once set limits are
 * reached.
 */
package com.activity.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activity.album.apt.lxHfvAdapter;
import com.activity.basic.ActBasic;
import com.activity.basic.FrgmBasic;
import com.activity.home.lgphotoview.ActPhoto;
import com.briviLio.lxAVPlayer;
import com.almeDor.lxImg;
import com.almeDor.lxLineBtn;
import com.almeDor.lxPromitView;
import com.truizlop.sectionedrecyclerview.SectionedSpanSizeLookup;
import com.xdrone.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.Backend;
import unnamed.Backends;
import unnamed.FileHelper;
import unnamed.FileItem;
import unnamed.LxUtil;
import unnamed.MediaTrack;
import unnamed.Logger;
import unnamed.Prefs;
import unnamed.ViewFactory;

/*
 *  相册页面
 */
public class FrgmAlbum extends FrgmBasic implements View.OnClickListener, lxHfvAdapter.CountListener, lxHfvAdapter.ActionListener, Backends.PacketListener, Backends.StateListener
{
    /**
     * Log tag passed to Logger.d when a share is started.
     */
    private static final String TAG3 = "FrgmAlbum";
    private static final boolean curDebugVersion = false;

    // 关于get free分享的代码 不考虑横竖屏
    private static final int MAX_FREE_COUNT = 10;
    /**
     * Both limits are compared with counters kept in Prefs under the two keys below. The offer
     * button hides once the click counter reaches MAX_FREE_COUNT or the sent counter reaches
     * MAX_SEND_COUNT.
     */
    private static final int MAX_SEND_COUNT = 2;
    private static final String KEY_FREE_COUNT = "eGetFreeCountKey";
    private static final String KEY_FREE_SEND = "eGetFreeSendKey";

    public static final int REQUEST_PHOTO = 3000;// 打开相片预览界面，关闭后返回结果码
    /**
     * Request code passed to the share helpers; its result makes onActivityResult leave edit mode.
     */
    public static final int REQUEST_SHARE = 3001;
//--------------------------------------------------------------------------------//

    private ViewGroup topBar = null;// 上方的拦

    private ViewGroup bottomBar = null;// 下方的拦
    private lxImg returnButton;// 横屏模式下显示的“返回”按钮
    private lxImg editButton;// 编辑状态在普通状态之间切换的按钮
    private lxImg sdButton;// 切换sd卡播放相册状态的按钮
    private lxLineBtn photoTab;// 显示全部照片
    private lxLineBtn videoTab;// 显示全部视频
    /**
     * Its tag field holds the language code 0 to 3 that bindMainView sets; onClick picks the
     * dialog texts by it and onResume hides the button when it is 0.
     */
    private lxImg nextButton = null;// 领取电池的按钮
    private boolean sdPromptPending = true;// 是否需要在切换到sd卡时先请求sd卡数据
//--------------------------------------------------------------------------------//

    private ImageView emptyView;// 相册为空时显示
    private RecyclerView recyclerView = null;
    /**
     * Created in bindMainView; most methods dereference it without a null check, so they rely on
     * bindMainView having run first.
     */
    private lxHfvAdapter adapter = null;
    /**
     * Built on the loader thread, then filled and handed to the adapter on the UI thread.
     */
    private final List<MediaTrack> albumList = new ArrayList<>();// 存放相册链表

    private lxImg shareButton;// 分享，编辑状态下
    private lxImg selectAllButton;// 全选，编辑状态下
    private lxImg deleteButton;// 删除，编辑状态下

    /**
     * Taken once from Backends.getInstance(). The fragment assigns and clears the listener fields
     * on it as it is shown, hidden, resumed and paused.
     */
    private Backends cardManager = Backends.getInstance();// SD卡管理器
    /**
     * Set from mode == 0 in bindMainView; it picks the grid's column count, text colour, icons and
     * the colour palette.
     */
    private boolean isPortrait = true;
    //--------------------------------------------------------------------------------//

    private ViewGroup contentView = null;// 管理相册
    /**
     * Set in onMetricsChanged. setEditMode uses it as the list's bottom padding so the last row
     * clears the bottom bar.
     */
    private float barHeight = 0f;// bottomBar高度
    /**
     * Stays -1 until bindMainView calls selectFileType(0), so that first call passes the equality
     * check. 0 shows photos and 1 shows videos, and the same value is sent to
     * cardManager.setScale.
     */
    private int fileType = -1;// 当前显示的文件类型

    /*
     *   菜单点击事件
     */
    @Override
    public void onClick(View btn)
    {
        // Buttons are matched by reference and each branch returns, so one click runs exactly one
        // action.
        if (btn == returnButton)// 返回上一个activity
        {
            if (activity != null)
            {
                // Sends scale -1, the same value the page uses while hidden, before the activity
                // closes.
                cardManager.setScale(-1);
                releaseResources();
                activity.finish();
            }
            return;
        }
        if (btn == sdButton)
        {
            // Asks for the opposite of the current state; toggleSdCard may refuse and leave the
            // switch off.
            toggleSdCard(!sdButton.getSel());
            return;
        }
        if (btn == editButton)
        {
            setEditMode(!editButton.getSel());// 切换编辑状态
            return;
        }
        if (btn == photoTab)// 图片
        {
            selectFileType(0);
            return;
        }
        if (btn == videoTab)// 视频
        {
            selectFileType(1);
            return;
        }
        if (btn == shareButton)
        {
            shareSelected();
            return;
        }
        if (btn == selectAllButton)
        {
            // Selects all when select-all is not yet on, otherwise clears. The new count then sets
            // the button states, so a full selection turns select-all on.
            adapter.selectAll(!selectAllButton.getSel());
            updateBottomButtons(adapter.countSelected());
            return;
        }
        if (btn == deleteButton)
        {
            // A null popup view skips the confirmation, and nothing is deleted.
            lxPromitView promitView = activity.getPromitView();// 得到弹窗控件
            if (promitView != null)
            {
                promitView.showDefault(getString(R.string.promitview_title), getString(R.string.promitview_MakeSureDelFile),
                        getString(R.string.promitview_cancel), getString(R.string.promitview_determine), 0L, new com.almeDor.lxPromitView.Callback()
                {
                    @Override
                    public void onShow(lxPromitView promitView, TextView cntLbl)
                    {
                    }

                    @Override
                    public void onChoice(lxPromitView promitView, com.almeDor.lxPromitView.Choice choice)
                    {
                        if (choice == com.almeDor.lxPromitView.Choice.Ok)// 确认 弹窗消失
                        {
                            // The callback runs after onClick has returned, so it reaches the
                            // adapter and activity through the static accessors. It refreshes the
                            // sections, shows a completion toast and drops back to normal mode.
                            getAdapter(FrgmAlbum.this).refreshSections(getActivityForDelete(FrgmAlbum.this));
                            promitView.hide();
                            LxUtil.showToast(getActivityForClip(FrgmAlbum.this), FrgmAlbum.this.getString(R.string.showMsg_delComplete));
                            applyEditMode(FrgmAlbum.this, false);// false为普通状态
                        }
                    }
                });
            }
            return;
        }
        // 领取免费电池
        if (btn == nextButton)
        {
            String sEmail = null;
            String sTitleTx = null;
            String sOkTx = null;
            String sCancelTx = null;
            String sMsgTx = null;
            String sMailTx = null;


            lxPromitView promitView = activity.getPromitView();// 弹窗控件
            if (promitView == null)
            {
                return;
            }

            // tag was set from the device language in bindMainView: 1 English, 2 Japanese, 3
            // German. 0 or any other value leaves every text null.
            switch (nextButton.tag)
            {
                case 1://英语
                    sEmail = "battery@shop.example";
                    sTitleTx = "Get $20 Refund";// 邮件标题
                    sOkTx = "OK";
                    sCancelTx = "CANCEL";
                    sMsgTx = "To CLAIM it,send \"Get $20 Refund\" to us";
                    sMailTx = "We are glad that you choose our product. To Claim your $20 Gift Card please send this email to us!";//邮件内容
                    break;
                case 2://日语
                    sEmail = "battery-jp@shop.example";
                    sTitleTx = "バッテリー無料";
                    sOkTx = "はい";
                    sCancelTx = "いいえ";
                    sMsgTx = "メールを送信して、無料でバッテリーをもらう";
                    sMailTx = "無料でバッテリーをもらう";
                    break;
                case 3://德语
                    sEmail = "battery@shop.example";
                    sTitleTx = "20€ erhalten";
                    sOkTx = "JA";
                    sCancelTx = "NEIN";
                    sMsgTx = "Um Rückerstattung zu erhalten, senden Sie uns bitte die Information 20€ Rückerstattung erhalten.";
                    sMailTx = "Wir freuen uns sehr, dass Sie sich für unsere Produkte entscheiden. Um die Geschenkkarte im Wert von 20€ zu erhalten, senden Sie uns bitte diese E-Mail!";
                    break;
                default:
                    break;
            }

            int iFreeCnt = 0;//免费发送数量
            // Every click counts, whether or not the email is later sent. For example, the tenth
            // click stores 10, meets MAX_FREE_COUNT and hides the button; onResume checks the
            // stored value again in later sessions.
            iFreeCnt = (Integer) Prefs.get(activity, KEY_FREE_COUNT, 0);

            iFreeCnt++;

            Prefs.put(activity, KEY_FREE_COUNT, iFreeCnt);
            if (iFreeCnt >= MAX_FREE_COUNT)
            {
                // false hides the button; the dialog below still opens for this click.
                hideNextButton(false);
            }

            // 为了使用final修饰符的变量，不得不重复申明
            final String sTo = sEmail;
            final String sTl = sTitleTx;
            final String sMsg = sMailTx;

            promitView.showDefault(null, sMsgTx, sCancelTx, sOkTx, -1L, new com.almeDor.lxPromitView.Callback()
            {
                @Override
                public void onShow(lxPromitView promitView, TextView cntLbl)
                {
                }

                @Override
                public void onChoice(lxPromitView promitView, com.almeDor.lxPromitView.Choice choice)
                {
                    if (choice == com.almeDor.lxPromitView.Choice.Ok)// 确认 弹窗消失
                    {
                        //发送邮件后，是否要影藏get free按钮
                        int iSend = 0;//邮件发送数量
                        // Confirmed sends are counted separately. The second confirmation reaches
                        // MAX_SEND_COUNT and hides the button before the mail chooser opens.
                        iSend = (Integer) Prefs.get(getActivityForSend(FrgmAlbum.this), KEY_FREE_SEND, 0);
                        iSend++;
                        Prefs.put(getActivityForConfig(FrgmAlbum.this), KEY_FREE_SEND, iSend);
                        if (iSend >= MAX_SEND_COUNT)
                        {
                            hideNextButtonOf(FrgmAlbum.this, false);
                        }

                        promitView.hide();
                        // sendEmail returns -1 without opening anything if any of the three texts
                        // is empty.
                        FrgmAlbum.this.sendEmail(sTo, sTl, sMsg);
                    }
                }
            });
            return;
        }
    }

    /**
     * These static accessors only return fields or forward to private methods. The anonymous
     * callbacks and the loader thread reach the fragment's state through them.
     */
    public static ActBasic getActivityForLoad(FrgmAlbum fm)
    {
        return (fm.activity);
    }

    public static lxHfvAdapter getAdapter(FrgmAlbum fm)
    {
        return fm.adapter;
    }

    public static int loadAlbumsInto(FrgmAlbum fm, List<MediaTrack> list)
    {
        // Passes on loadAllAlbums' code: -1 when the list or activity is null, otherwise 0.
        return fm.loadAllAlbums(list);
    }

    public static List<MediaTrack> getPathList(FrgmAlbum fm)
    {
        return fm.albumList;
    }

    public static ActBasic getActivityForUi(FrgmAlbum fm)
    {
        return fm.activity;
    }

    public static lxImg getSdSwitch(FrgmAlbum fm)
    {
        return fm.sdButton;
    }

    public static int getFileType(FrgmAlbum fm)
    {
        return fm.fileType;
    }

    public static void applyEditMode(FrgmAlbum fm, boolean editMode)
    {
        fm.setEditMode(editMode);
    }

    public static void updateEmptyStateOf(FrgmAlbum fm, int n)
    {
        fm.updateEmptyState(n);
    }

    public static ActBasic getActivityForClip(FrgmAlbum fm)
    {
        return fm.activity;
    }

    public static ActBasic getActivityForDelete(FrgmAlbum fm)
    {
        return fm.activity;
    }

    public static void hideNextButtonOf(FrgmAlbum fm, boolean bHide)
    {
        fm.hideNextButton(bHide);
    }

    public static ActBasic getActivityForSend(FrgmAlbum fm)
    {
        return fm.activity;
    }

    public static ActBasic getActivityForConfig(FrgmAlbum fm)
    {
        return fm.activity;
    }


    /*
     *  编辑模式
     */
    private void setEditMode(boolean editMode)
    {
        // Called with false from bindMainView, after a delete, after sharing and after every load,
        // so each of these also ends edit mode.
        editButton.setSel(editMode);// 设置编辑状态选中

        FrgmBasic.FrgmCallback cb = this.callback;
        float screenH = 0f;
        // Without a callback, screenH stays 0 and normal mode gets no bottom padding.
        if (cb != null)
        {
            cb.onVisibilityChanged(editMode);// 控制功能选项卡的影藏与显示
            screenH = this.callback.getScreenHeight();
        }

        adapter.setSelectionMode(editMode);
        photoTab.setIsEnable(!editMode);
        videoTab.setIsEnable(!editMode);

        // With the tabs, return and SD switch locked, the filter under a selection can't change
        // while items are picked.
        returnButton.setEnable(!editMode);// 禁用返回键
        sdButton.setEnable(!editMode);// 禁用sd卡切换键

        // -1 matches no real count, so delete and share turn off and select-all shows as
        // unselected. The bottom bar's visibility and the list padding below follow the same flag.
        // In edit mode the list is padded by barHeight, because its frame runs under the bar.
        updateBottomButtons(-1);// 初始化

        // 编辑模式，出现bottomBar 否则bottomBar不可视状态
        bottomBar.setVisibility(editMode ? View.VISIBLE : View.GONE);

        // bottomBar状态决定recyclerView的内边距
        recyclerView.setPadding(0, 0, 0, (int) (editMode ? barHeight : screenH));


    }

    /*
     *sd卡名按下事件
     */
    @Override
    public void onHeaderClick(lxHfvAdapter adapter, lxHfvAdapter.MyHeaderViewHolder headerHolder, MediaTrack album, int iActivePos)
    {
        String sLog = "onlxHfvAdapterHeaderEv: " + album.getName();
    }

    /*
     *每天日分组项按下事件
     */
    @Override
    public void onItemClick(lxHfvAdapter adapter, lxHfvAdapter.MyItemViewHolder itemHolder, MediaTrack album, int iActiveSection, FileItem item, int iActivePos)
    {
        String sLog = "onlxHfvAdapterItemEv: " + album.getName() + "  " + item.name;
        // The SD switch state decides which handler runs, not the item itself; both handlers only
        // toggle selection while in selection mode.
        if (sdButton.getSel())
        {
            handleSdItemClick(adapter, itemHolder, album, iActiveSection, item, iActivePos);
        }
        else
        {
            handleLocalItemClick(adapter, itemHolder, album, iActiveSection, item, iActivePos);
        }
    }

    /*
     *   sd卡连接状态变化
     */
    @Override
    public void onBackendEvent(Backend b, Backend.ConnectState s)
    {
        // On disconnect, an active SD view falls back to local files and the tab titles lose their
        // SD suffix.
        if (s == Backend.ConnectState.Dis)
        {
            if (sdButton.getSel())
            {
                sdButton.setSel(false);
                adapter.applyFilter(sdButton.getSel(), fileType);
                updateTitles();
            }
            updateSdCardVisibility(cardManager.isSdCardReady());
        }
        else if (s == Backend.ConnectState.Ed)
        {
            // A new connection re-arms the one-time card request that toggleSdCard makes on the
            // next switch to SD.
            sdPromptPending = true;
            updateSdCardVisibility(cardManager.isSdCardReady());
        }
    }

    /*
     * SD卡状态一些变化
     */
    @Override
    public void onSdkTypeChanged(Backends.SdkType type)
    {
        updateSdCardVisibility(cardManager.isSdCardReady());
    }

    /*
     *   sd卡数据加载完毕
     */
    @Override
    public void onPacketsReady(Backend b, List<MediaTrack> albums)
    {
        String sLog = "onSdCarListCbk: " + albums.size();
        // Card albums go into the adapter's SD sections. The filter is then applied again with the
        // current switch and file type.
        adapter.setModeSections(albums);
        adapter.applyFilter(sdButton.getSel(), fileType);
    }

    @Override
    public void onPlayerState(Backend b, lxAVPlayer.Ste ste)
    {
    }

    /*
     * 活动跳转接收了数据，且是从ActPhoto回来的
     */
    @Override
    public void onActivityResult(int iReqCode, int iResCode, @Nullable Intent data)
    {
        super.onActivityResult(iReqCode, iResCode, data);
        // 返回的结果，决定要刷新哪些item
        if (iReqCode == REQUEST_PHOTO)
        {
            // data may be null or lack DelPaths; updateSections then receives null.
            String[] delPaths = null;
            if (data != null)
            {
                delPaths = data.getStringArrayExtra("DelPaths");
            }

            if (adapter != null)
            {
                adapter.updateSections(activity, delPaths);
            }
        }
        else if (iReqCode == REQUEST_SHARE)// 分享要退出编辑状态
        {
            setEditMode(false);
        }
    }

    /*
     *  Fragment活动切换
     */
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        // Showing the page again rescans the local folders through onViewsReady.
        if (hidden)// 隐藏则释放
        {
            releaseResources();
        }
        else// 显示，则更新资源
        {
            onViewsReady();
        }

        // Listeners are held only while the page is shown. The scale is -1 when hidden, otherwise
        // 0 for the photo tab and 1 for video; updateSdCardVisibility uses the same mapping.
        cardManager.packetListener = hidden ? null : this;// 数据包管理回调
        cardManager.sdkListener = !hidden ? this : null;// SD卡回调
        cardManager.setScale(hidden ? -1 : (photoTab.getSelected() ? 0 : 1));

        super.onHiddenChanged(hidden);
    }

    /*使fragment勾子函数*/
    @Override
    public void onResume()
    {
        super.onResume();

        int iFreeCnt = 0;//免费发送数量
        int iSend = 0;//邮件发送数量
        // The stored counters are checked again on each resume. The button stays hidden when no
        // listed language matched (tag 0), after 10 clicks or after 2 confirmed sends. For
        // example, tag 1 with 3 clicks and 1 send shows it.
        iFreeCnt = (Integer) Prefs.get(activity, KEY_FREE_COUNT, 0);
        iSend = (Integer) Prefs.get(activity, KEY_FREE_SEND, 0);

        boolean bHideBtn = nextButton.tag == 0 ? true : (
                iFreeCnt >= MAX_FREE_COUNT ? true : (iSend >= MAX_SEND_COUNT ? true : false));

        // 判断是否不显示领电池
        hideNextButton(!bHideBtn);

        cardManager.packetListener = this;
        // FrgmHome shares the one listener slot: only the page on show takes it.
        if (!isHidden()) cardManager.sdkListener = this;
        // Refreshes the SD button and the filtered grid from the current state, because card
        // events were not delivered while the listeners were cleared in onPause.
        updateSdCardVisibility(cardManager.isSdCardReady());
        adapter.applyFilter(sdButton.getSel(), fileType);
    }

    /*使fragment勾子函数*/
    @Override
    public void onPause()
    {
        // Clearing both listeners stops card callbacks from reaching this fragment while it is
        // paused.
        cardManager.packetListener = null;
        cardManager.sdkListener = null;
        super.onPause();
    }

    /*注册界面*/
    @Override
    public void bindMainView(ViewGroup mainView)
    {
        // Builds every view once. Other methods dereference these fields without null checks, so
        // this has to run before layout, resume or any click.
        final int DEF_TXT_COLOR = 0xFF333333;// the default text color
//-----------------------------------------------------------------//

        isPortrait = this.mode == 0;
        // Each rebuild re-arms the card request.
        sdPromptPending = true;
        contentView = mainView;

        // 上方的拦
        topBar = ViewFactory.createFrameLayout(activity, mainView, 0);

        // 内容区，使用recyclerView相对于Listview更加高效
        recyclerView = new RecyclerView(activity);
        // Children are added in the order top bar, list, bottom bar, empty image, offer button, so
        // later ones draw over the list where their frames overlap.
        mainView.addView(recyclerView);

        // 初始化adapter
        adapter = new lxHfvAdapter(activity, recyclerView, isPortrait ? 4 : 6, 0.0f,
                isPortrait ? DEF_TXT_COLOR : 0xFFFFFFFF, this, this);

        // 预设已知数据，加速显示
        recyclerView.setHasFixedSize(true);

        // 配置LayoutManager
        final GridLayoutManager layoutManager = new GridLayoutManager(activity, adapter.getSpanCount());

        // 配置spanSizeLookup，定义了sections与items，每个section-header与section-footer占一整行，item占一单元格
        SectionedSpanSizeLookup lookup = new SectionedSpanSizeLookup(adapter, layoutManager);
        // The adapter is created before the grid because the span count is read from it: 4 columns
        // in portrait, 6 otherwise.
        layoutManager.setSpanSizeLookup(lookup);

        // 绑定recyclerView
        recyclerView.setLayoutManager(layoutManager);

        // 绑定adapter
        recyclerView.setAdapter(adapter);

        // 下方的拦
        bottomBar = ViewFactory.createFrameLayout(activity, mainView, 0);

        //------------------------------------------------------------------------------------------
        // 数据为空，显示
        emptyView = ViewFactory.createScaledImageView(activity, mainView, R.mipmap.album_empty, true);
        //------------------------------------------------------------------------------------------

        //定义所有组件
//--------------------------------------------------------------------------------//

        // 返回和sd卡切换
        returnButton = ViewFactory.createLxImg(activity, topBar, false, isPortrait ? R.mipmap.returnbtn_nor :
                R.mipmap.returnbtn_hig, R.mipmap.returnbtn_sel, this);
        // The SD button stays hidden until updateSdCardVisibility sees a ready card and a
        // connection.
        sdButton = ViewFactory.createLxImg(activity, topBar, false, R.mipmap.albumsdcar_nor,
                R.mipmap.albumsdcar_sel, this);

        // 编辑状态，窗体布局
        editButton = ViewFactory.createLxImg(activity, topBar, false, R.mipmap.albummoder_nor,
                R.mipmap.albummoder_sel, this);

        // 图片与视频切换
        photoTab = ViewFactory.createDefaultLxLineBtn(activity, topBar, getString(R.string.actalbum_photo), this);
        videoTab = ViewFactory.createDefaultLxLineBtn(activity, topBar, getString(R.string.actalbum_video), this);

        // 编辑bar上功能块
        shareButton = ViewFactory.createLxImg(activity, bottomBar, false, isPortrait ? R.mipmap.albumshare_nor :
                R.mipmap.albumshare_pre, R.mipmap.albumshare_sel, this);
        selectAllButton = ViewFactory.createLxImg(activity, bottomBar, false, isPortrait ? R.mipmap.albumallsel_nor :
                R.mipmap.albumallsel_pre, R.mipmap.albumallsel_sel, this);
        deleteButton = ViewFactory.createLxImg(activity, bottomBar, false, isPortrait ? R.mipmap.albumdel_nor :
                R.mipmap.albumdel_pre, R.mipmap.albumdel_sel, this);

        // bottomBar可以截取手势
        bottomBar.setClickable(true);

        // sd卡按钮默认不显示
        sdButton.setVisibility(View.GONE);

        // 判断国家语言：英语、日语、德语，其他为0

        String language = Locale.getDefault().getLanguage();
        // Language codes are matched by prefix. The nested choice below prefers English, then
        // Japanese, then German.
        boolean bEN = false;
        boolean bDE = false;
        boolean bJP = false;
        if (!TextUtils.isEmpty(language) && language.startsWith(Locale.ENGLISH.getLanguage()))
        {
            bEN = true;
        }
        if (!TextUtils.isEmpty(language) && language.startsWith(Locale.GERMAN.getLanguage()))
        {
            bDE = true;
        }
        if (!TextUtils.isEmpty(language) && language.startsWith(Locale.JAPANESE.getLanguage()))
        {
            bJP = true;
        }

        //------------------------------------------------------------------------------------------
        //获取一次免费电池：显示对话框 进入邮箱 完成发送
        //忽略一次免费电池：（显示对话框 返回原始界面）

        // 领取电池发送邮件
        nextButton = ViewFactory.createLxImg(activity, mainView, false, R.mipmap.next_black, R.mipmap.next_black, this);
        nextButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // For example, a German locale gives tag 3. Any other language gives 0, which keeps the
        // button hidden.
        int iLang = bEN ? 1 : (bJP ? 2 : (bDE ? 3 : 0));
        nextButton.tag = iLang;

        //------------------------------------------------------------------------------------------

        updateEmptyState(adapter.getItemCount());
        selectFileType(0);
        setEditMode(false);
        onViewsReady();
    }

    /*使用子线程加载相册文件*/
    @Override
    public void onViewsReady()
    {
        // Each call starts a new thread. Scanning runs off the UI thread, and the result is
        // published only inside runOnUiThread, so albumList and the adapter are changed there.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // 防闪退
                if (getActivityForLoad(FrgmAlbum.this) != null && getAdapter(FrgmAlbum.this) != null)
                {
                    // 加载文件
                    final List<MediaTrack> loaded = new ArrayList<>();
                    // Loads into a fresh local list, so the list currently shown is not cleared
                    // while the scan runs.
                    loadAlbumsInto(FrgmAlbum.this, loaded);

                    //完成后通知实际刷新数据界面
                    getActivityForUi(FrgmAlbum.this).runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // 设置相册组
                            getPathList(FrgmAlbum.this).clear();
                            // Replaces the contents rather than the list object, because the field
                            // is final and this same list is passed to setNormalSections.
                            getPathList(FrgmAlbum.this).addAll(loaded);
                            getAdapter(FrgmAlbum.this).setNormalSections(getPathList(FrgmAlbum.this));

                            // 显示相册组
                            getAdapter(FrgmAlbum.this).applyFilter(getSdSwitch(FrgmAlbum.this).getSel(), getFileType(FrgmAlbum.this));

                            // 退出编辑模式
                            applyEditMode(FrgmAlbum.this, false);

                            // The empty hint and the edit button follow the adapter's count after
                            // filtering.
                            updateEmptyStateOf(FrgmAlbum.this, getAdapter(FrgmAlbum.this).getItemCount());
                        }
                    });
                }
            }
        }).start();
    }

    /*
     *重构矩阵
     */
    @Override
    public void onMetricsChanged(float max, float min)
    {
        // The return button shows only when not in portrait, and the colours switch between the
        // light portrait palette and the dark one. Layout uses max as the horizontal extent and
        // min as the vertical one.
        returnButton.setVisibility(isPortrait ? View.GONE : View.VISIBLE);


        contentView.setBackgroundColor(isPortrait ? 0xFFEDEDED : 0xFF1E1F23);
        topBar.setBackgroundColor(isPortrait ? 0xFFFFFFFF : 0xFF0E0F11);
        bottomBar.setBackgroundColor(isPortrait ? 0xFFFFFFFF : 0xFF0E0F11);
        photoTab.setColors(0x80999999, isPortrait ? 0xFF333333 : 0xFFFFFFFF);
        videoTab.setColors(0x80999999, isPortrait ? 0xFF333333 : 0xFFFFFFFF);

        // 绘制消息框的尺寸
        float basicSize = Math.max(max, min);
        // Sizes come from the longer side. For max 1920 and min 1080: the bars are 115.2 high,
        // each tab is 216 wide (min(216, 288)), the empty image is 756 by about 722.7, and the tab
        // gap is 38.4.
        float barBaseHeight = basicSize * 0.060f;
        float topLabelWidth = Math.min(Math.min(max, min) * 0.20f, 2.5f * barBaseHeight);

        float basicSize2 = Math.min(max, min);
        float emptyViewWidth = basicSize2 * 0.700f;
        float emptyViewHeight = 0.956f * emptyViewWidth;
        float pad = barBaseHeight / 3.0f;

        barHeight = barBaseHeight;

        float greet_label_x = Math.min(max, min) * 0.21f;
        float barBaseHeight2 = barBaseHeight * 2;

        // 上下bar
        ViewFactory.setFrameWithMargins(0, 0, max, barBaseHeight, topBar);
        // bottomY is both the bottom bar's top and the list's height. The list starts at
        // barBaseHeight, so it reaches down to min, under the bottom bar.
        float bottomY = min - barBaseHeight;
        ViewFactory.setFrameWithMargins(0, bottomY, max, barBaseHeight, bottomBar);

        // 空白提示
        ViewFactory.setFrameWithMargins((max - emptyViewWidth) / 2.0f, (min - emptyViewHeight) / 2.0f,
                emptyViewWidth, emptyViewHeight, emptyView);

        // 顶部bar上的三个静态按钮
        ViewFactory.setFrameWithMargins(0, 0, barBaseHeight, barBaseHeight, returnButton);
        ViewFactory.setFrameWithMargins(max - barBaseHeight, 0, barBaseHeight, barBaseHeight, editButton);
        // The SD button sits one bar width left of the edit button at the right edge.
        ViewFactory.setFrameWithMargins(max - barBaseHeight2, 0, barBaseHeight, barBaseHeight, sdButton);

        // topBar的中间两个tab
        ViewFactory.setFrameWithMargins(max / 2.0f - pad / 2.0f - topLabelWidth, 0, topLabelWidth, barBaseHeight, photoTab);
        // The tabs are centred on max/2 with a gap of pad between them; for the example, the photo
        // tab is at 724.8 and the video tab at 979.2.
        ViewFactory.setFrameWithMargins(max / 2.0f + pad / 2.0f, 0, topLabelWidth, barBaseHeight, videoTab);

        // 领取免费电池按钮
        float posX = isPortrait ? 0 : barBaseHeight;
        float nextBtnMaxWidth = (max / 2.0f - pad / 2.0f - topLabelWidth) - posX;
        // The offer button fills the space left of the photo tab, capped at a 458:149
        // width-to-height ratio. Landscape example: 609.6 free from x 115.2, width about 354.1,
        // centred at x about 243.
        float moreBtnWidth = Math.min(nextBtnMaxWidth, 458.0f * barBaseHeight / 149.0f);
        ViewFactory.setFrameWithMargins(posX + (nextBtnMaxWidth - moreBtnWidth) / 2.0f, 0, moreBtnWidth, barBaseHeight,
                nextButton);

        // 底部bar
        pad = (max - 3.0f * barBaseHeight) / 4.0f;
        // pad is reused for the bottom bar, where three buttons each pad plus one bar wide start
        // at pad/2. For a width of 1920 this gives 508.8-wide buttons at 196.8, 705.6 and 1214.4,
        // leaving 196.8 on each side.
        float barBtnX = pad / 2.0f;
        float barBtnWidth = pad + barBaseHeight;
        ViewFactory.setFrameWithMargins(barBtnX, 0, barBtnWidth, barBaseHeight, shareButton);
        ViewFactory.setFrameWithMargins(barBtnX + barBtnWidth, 0, barBtnWidth, barBaseHeight, selectAllButton);
        ViewFactory.setFrameWithMargins(barBtnX + barBtnWidth + barBtnWidth, 0, barBtnWidth, barBaseHeight, deleteButton);

        // recyclerView 位于上下bar之间
        ViewFactory.setFrameWithMargins(0, barBaseHeight, max, bottomY, recyclerView);

    }

    /*重新设置文字*/
    @Override
    public void onActivityReady()
    {
        super.onActivityReady();
        // The tab titles are set again once the activity is ready, so getString resolves against
        // it.
        updateTitles();
    }

    // region 辅助方法

    /*切换显示的文件类型*/
    private void selectFileType(int type)// 0 是图片，1是视频
    {
        // Selecting the current type again is ignored, so tapping an active tab does nothing.
        if (fileType == type)
        {
            return;
        }
        fileType = type;

        photoTab.setSel(type == 0);
        videoTab.setSel(type == 1);
        // Tells the card manager the type now shown: 0 for photos, 1 for videos.
        cardManager.setScale(type);
        updateTitles();

        String log = "onLoadFileType: bSd:" + sdButton.getSel() + "  type:" + type;
        adapter.applyFilter(sdButton.getSel(), type);
    }

    /*SD卡数据和本地数据切换*/
    private void toggleSdCard(boolean useSdCard)
    {
        // Nothing changes unless checkStoragePermission(true) returns 1; the switch keeps its
        // state otherwise.
        if (activity.checkStoragePermission(true) != 1)
        {
            return;
        }

        Backend.Event stateInfo = cardManager.getStateInfo();

        if (useSdCard)
        {
            if (stateInfo.available)
            {
                // The card request setCacheTime(3) is made only once per connection or rebuild. A
                // non-negative result clears the flag. A negative one keeps the flag set and
                // leaves the switch off with a connect prompt.
                boolean promptWasPending = sdPromptPending;
                if (promptWasPending)
                {
                    int prompitNum = 3;

                    if (cardManager.setCacheTime(prompitNum) >= 0)
                    {
                        sdPromptPending = false;
                    }
                    else
                    {
                        useSdCard = false;
                        // 请先连接摄像机
                        LxUtil.showToast(activity, getString(R.string.plsConnect));
                    }
                }

            }
            else// 离线
            {
                // An unavailable card forces the switch off with an offline toast.
                useSdCard = false;
                LxUtil.showToast(activity, getString(R.string.SdOffLine));
            }
        }
        // Turning the switch off skips every check. The resulting state then drives the filter and
        // the titles.
        sdButton.setSel(useSdCard);
        adapter.applyFilter(sdButton.getSel(), fileType);
        updateTitles();
    }

    /*本地文件项Item按下事件*/
    private void handleLocalItemClick(lxHfvAdapter adapter,
                                      lxHfvAdapter.MyItemViewHolder itemHolder,
                                      MediaTrack album,
                                      int iActiveSection,
                                      FileItem item,
                                      int iActivePos)
    {
        // In selection mode a tap only flips the item's mark and recounts the selection for the
        // bottom buttons.
        if (adapter.isSelectionMode())
        {
            item.selected = !item.selected;
            adapter.notifyDataSetChanged();
            updateBottomButtons(adapter.countSelected());
            return;
        }
        // The viewer gets the tapped path and the adapter's selected-path list. If building the
        // bundle throws, the viewer still opens with the bundle as far as it got.
        Bundle bundle = null;
        try
        {
            bundle = new Bundle();
            bundle.putString("eCurSelItem", item.path);
            bundle.putSerializable("ePathListKey", this.adapter.getSelectedPaths());
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // REQUEST_PHOTO routes the viewer's result, including any DelPaths, back to
        // onActivityResult.
        LxUtil.startActivityNewTaskForResult(activity, ActPhoto.class, bundle, REQUEST_PHOTO);
    }

    /*sd卡项Item按下事件*/
    private void handleSdItemClick(lxHfvAdapter adapter,
                                   lxHfvAdapter.MyItemViewHolder itemHolder,
                                   MediaTrack album,
                                   int iActiveSection,
                                   FileItem item,
                                   int iActivePos)// sd卡文件
    {
        if (adapter.isSelectionMode())
        {
            item.selected = !item.selected;
            adapter.notifyDataSetChanged();
            updateBottomButtons(adapter.countSelected());
            return;
        }

        // localState steps: 2 opens the viewer like a local file. -1 becomes 0 once the camera is
        // ready and the storage check passes. 0 goes back to -1. 1 is passed to handleBusyItem.
        // Any other value only rebinds the cell.
        int s = item.localState;

        if (s == 2)// 本地已存在
        {
            Bundle bundle = null;
            try
            {
                bundle = new Bundle();
                bundle.putString("eCurSelItem", item.path);
                bundle.putSerializable("ePathListKey", this.adapter.getSelectedPaths());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            LxUtil.startActivityNewTaskForResult(activity, ActPhoto.class, bundle, REQUEST_PHOTO);
            return;
        }
        else if (s == -1)
        {
            if (!cardManager.isReady())
            {
                // 请先连接摄像机
                LxUtil.showToast(activity, getString(R.string.plsConnect));
                return;
            }

            // A storage result of 1 is treated as full phone memory and blocks the change.
            if (LxUtil.getStorageAvailability(activity, 0) == 1)
            {
                // 手机内存不足！请先清理手机不需要的文件！
                LxUtil.showToast(activity, getString(R.string.phoneMemoryIsFull));
                return;
            }
            else
            {
                item.localState = 0;// 继续下载图片到本地
            }
        }
        else if (s == 0)
        {
            item.localState = -1;// 取消下载
        }
        else if (s == 1)
        {
            cardManager.handleBusyItem();
            return;
        }

        // Rebinding redraws the cell with its new localState.
        itemHolder.rebind();
    }

    /*更新底部功能项*/
    private void updateBottomButtons(int selectedCount)
    {
        // 设置底部按钮状态
        int totalCount = adapter.countItems();
        // Share needs a selection: any number of photos, but exactly one video; for example, 2
        // selected videos leave share off. Select-all shows as on only when selectedCount equals
        // the adapter's matching count.
        int filteredCount = adapter.countMatching();
        deleteButton.setEnable(selectedCount > 0 ? true : false);// 删除

        boolean shareSel = false;
        if (selectedCount > 0)
        {
            shareSel = fileType == 0 ? true : (fileType == 1 && selectedCount == 1 ? true : false);
        }
        shareButton.setEnable(shareSel);// 分享

        selectAllButton.setEnable(totalCount > 0 ? true : false);// 全选
        selectAllButton.setSel(selectedCount == filteredCount ? true : false);

        String sLog = "onSetBtmViewEnable: " + selectedCount + "/" + adapter.countItems();
    }

    /*如果为空，显示提示*/
    private void updateEmptyState(int n)
    {
        // n < 1 covers zero. Edit mode is offered only when there is at least one item.
        emptyView.setVisibility(n < 1 ? View.VISIBLE : View.GONE);
        editButton.setEnable(n > 0);
    }

    /*数量变化时更新空白提示*/
    @Override
    public void onCountChanged(int count)
    {
        // Ignores the count passed in and reads the adapter's item count again.
        updateEmptyState(adapter.getItemCount());
    }

    /*隐藏领取电池按钮*/
    private void hideNextButton(boolean bHideBtn)
    {
        // Callers pass whether the button is still offered: false after the limit is reached.
        nextButton.setVisibility(bHideBtn ? View.VISIBLE : View.GONE);
    }

    /*根据连接状态显示SD卡按钮*/
    private void updateSdCardVisibility(boolean recording)
    {
        // Also resends the scale: -1 while the page is hidden, otherwise 0 or 1 by tab, matching
        // onHiddenChanged.
        boolean isConnect = cardManager.isReady();
        // The SD button is shown only while the drone's card is ready and the drone connected.
        sdButton.setVisibility((recording && isConnect) ? View.VISIBLE : View.GONE);
        int iScale = isPageHidden() ? -1 : (photoTab.getSelected() ? 0 : 1);
        cardManager.setScale(iScale);
    }

    /*分享新建Activity*/
    private void shareSelected()
    {
        List<String> selectedPaths = null;
        int count = 0;
        // Names come from getSelectedNames, and a null or empty list does nothing. Photos and
        // videos use separate share helpers; any other fileType shares nothing.
        selectedPaths = adapter.getSelectedNames();
        count = (selectedPaths == null ? 0 : selectedPaths.size());
        if (count > 0)
        {
            int iRes = -1;
            if (fileType == 0)
            {
                iRes = LxUtil.shareImages(activity, selectedPaths, getString(R.string.AlbumChooserTitle_ShareImg), REQUEST_SHARE);

                Logger.d(TAG3, "onShareFile image: %d,  %d", iRes, selectedPaths.size());
            }
            else if (fileType == 1)
            {
                iRes = LxUtil.shareVideos(activity, selectedPaths, getString(R.string.AlbumChooserTitle_ShareRec), REQUEST_SHARE);
                Logger.d(TAG3, "onShareFile image: %d,  %d", iRes, selectedPaths.size());
            }
        }
    }

    /*切换时更新标题*/
    private void updateTitles()
    {
        // Both tab titles get an SD suffix while the SD switch is on, so the source shown is
        // visible on the tabs.
        photoTab.setText(getString(R.string.actalbum_photo) + (sdButton.getSel() ? "(SD)" : ""));
        videoTab.setText(getString(R.string.actalbum_video) + (sdButton.getSel() ? "(" +
                "SD)" : ""));
    }

    // endregion

    // region 数据加载

    /*用相册名称在相册列表中寻找相册*/
    private MediaTrack findAlbumByName(String albumName, List<MediaTrack> list)
    {
        // 如果某个相册的名称与要查找的相册名称相同，那么返回该相册。
        if (albumName == null || albumName.equals("") || list == null)
        {
            // A null or empty name or a null list returns null. Otherwise the search is linear and
            // the first album with an equal name wins, so names work as keys within one list.
            return null;
        }
        for (MediaTrack album : list)
        {
            if (albumName.equals(album.getName()))
            {
                return album;
            }
        }

        return null;
    }

    /*从文件名解析日期*/
    private String parseDate(String name)
    {
        if (TextUtils.isEmpty(name))
        {
            return null;
        }

        final int extIndex = name.lastIndexOf(".");
        // Only names whose last dot sits at index 17, a 17-character stem, are parsed. For such a
        // name the first eight characters YYYYMMDD become YYYY-MM-DD without any digit check;
        // every other name returns null.
        final boolean b = name.length() > 8 && extIndex == 17;
        if (!b)
        {
            return null;
        }

        String dateText = null;

        final String year = name.substring(0, 4);
        final String month = name.substring(4, 6);
        final String day = name.substring(6, 8);

        dateText = String.format(Locale.ENGLISH, "%s-%s-%s", year, month, day);

        return dateText;
    }

    /*
     * 释放资源
     */
    private void releaseResources()
    {
        if (isPortrait)
        {
        }
    }

    /*加载所有相册*/
    private int loadAllAlbums(List<MediaTrack> albums)
    {
        // Returns -1 for a null list or activity, before the list is cleared.
        if (albums == null || activity == null)
        {
            return -1;
        }

        // 先清空相册
        albums.clear();
        final int RST_OK = 0;
        final String ALBUM_NAME = "Album";
        final String ASSETS_EXT[] = {"jpg", "jpeg", "png", "mp4", "mov", "avi"};

        // All three scans add to one list, so files with the same parsed date from different
        // folders join one album. Undated files fall back to the given album name. The scan
        // results are not checked, and 0 is returned.
        String zPathUrl = FileHelper.getDirPath(activity, "XDronePIC");
        scanDirectory(zPathUrl, ALBUM_NAME, albums, ASSETS_EXT);

        zPathUrl = FileHelper.getDirPath(activity, "XDroneREC");
        scanDirectory(zPathUrl, ALBUM_NAME, albums, ASSETS_EXT);

        zPathUrl = FileHelper.getDirPath(activity, "XDroneSD");
        scanDirectory(zPathUrl, "SD Card", albums, ASSETS_EXT);

        return RST_OK;
    }

    /*扫描目录*/
    private int scanDirectory(String zPathUrl, String albumName, List<MediaTrack> albums, String... sExtensions)
    {
        // Each directory scan holds the fragment's lock, so scans from overlapping loader threads
        // run one after another.
        synchronized (this)
        {
            // Return codes: -1 null argument, -2 path missing, -3 not a directory, -4 listing
            // failed, 0 done.
            final int RST_INVAL_PARAM = -1;
            final int RST_INVAL_PATH = -2;
            final int RST_NO_DIR = -3;
            final int RST_LOAD_FAIL = -4;
            final int RST_OK = 0;
//-------------------------------------------------------------------------------//

            if (zPathUrl == null || albums == null)
            {
                return RST_INVAL_PARAM;
            }
//-------------------------------------------------------------------------------//
            // 判断路径是否存在
            boolean bIsExist = FileHelper.exists(zPathUrl);
            if (!bIsExist)
            {
                return RST_INVAL_PATH;
            }
//-------------------------------------------------------------------------------//
            File dirFile = new File(zPathUrl);
            if (!dirFile.isDirectory())
            {
                return RST_NO_DIR;
            }
//-------------------------------------------------------------------------------//
            File[] files = dirFile.listFiles();// 获取目录下文件
            if (files == null)
            {
                return RST_LOAD_FAIL;
            }

//-------------------------------------------------------------------------------//

            //加载所有文件
            for (File file : files)
            {
                String filename = file.getName();
                // Files whose names don't end in one of the given extensions are skipped.
                if (!LxUtil.matchesFileSuffix(filename, sExtensions))
                {
                    continue;
                }

                String dateText = parseDate(filename);
                // albumName is used only when no date can be parsed and albumName is not empty; if
                // neither applies, the file is skipped.
                String albumDate = dateText == null && !TextUtils.isEmpty(albumName) ? albumName : dateText;
                if (albumDate != null)
                {
                    // 寻找相册
                    boolean bNew = false;
                    MediaTrack album = findAlbumByName(albumDate, albums);
                    // 若为空则新增相册
                    if (album == null)
                    {
                        // A new album gets the item first and is then appended to the list, so
                        // only albums holding at least one file are added.
                        album = new MediaTrack(albumDate, null);
                        bNew = true;
                    }
                    // 加入相册
                    FileItem item = new FileItem(filename, zPathUrl);
                    album.addItem(item);

                    if (album.getItems().size() <= 0)
                    {
                        continue;
                    }

                    if (bNew)
                    {
                        albums.add(album);
                    }
                }
            }

            return RST_OK;

        }
    }

    // endregion

    public int sendEmail(String sTo, String sTitle, String sText)
    {
        // Returns -1 if any argument is empty, -2 if starting the chooser throws, otherwise 0. The
        // chooser lets the user pick an app, with recipient, subject and body already filled in.
        final int RST_INVAL_PARAM = -1;
        final int RST_OPEN_FAIL = -2;
        final int RST_SUCCESS = 0;

        if (TextUtils.isEmpty(sTo) || TextUtils.isEmpty(sTitle) || TextUtils.isEmpty(sText))
        {
            return RST_INVAL_PARAM;
        }

        try
        {
            String[] tos = {sTo};
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("plain/text");
            intent.putExtra(Intent.EXTRA_EMAIL, tos);
            intent.putExtra(Intent.EXTRA_SUBJECT, sTitle);
            intent.putExtra(Intent.EXTRA_TEXT, sText);
            startActivity(Intent.createChooser(intent, "E-Mail"));
        } catch (Exception e)
        {
            e.printStackTrace();
            return RST_OPEN_FAIL;
        }

        return RST_SUCCESS;
    }
}

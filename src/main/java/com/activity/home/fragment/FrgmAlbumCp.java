/*
 * Scans two album folders for image and video files, groups them into date-titled MediaTrack
 * sections and shows them in a sectioned grid with photo/video tabs, an SD toggle and an edit mode
 * for sharing, selecting and deleting. bindMainView builds the views and adapters, applies
 * defaults and calls onViewsReady. onViewsReady fills albumList on a background thread under the
 * fragment's lock, then on the UI thread hands it to photoAdapter and reapplies the current
 * filter. onMetricsChanged places every view from the screen size. A language-dependent prompt
 * button is hidden once click or send counts kept in Prefs reach their limits.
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
import com.activity.basic.FrgmBasic;
import com.activity.home.lgphotoview.ActPhoto;
import com.almeDor.lxImg;
import com.almeDor.lxLineBtn;
import com.almeDor.lxLoadView;
import com.almeDor.lxPromitView;
import com.truizlop.sectionedrecyclerview.SectionedSpanSizeLookup;
import com.xdrone.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.FileHelper;
import unnamed.FileItem;
import unnamed.LxUtil;
import unnamed.Logger;
import unnamed.MediaTrack;
import unnamed.Prefs;
import unnamed.ViewFactory;

public class FrgmAlbumCp extends FrgmBasic implements View.OnClickListener, com.activity.album.apt.CountListener, com.activity.album.apt.ActionListener {
    /**
     * Used as the Logger tag when a share chooser is launched.
     */
    private static final String TAG = "FrgmAlbum";
//============================================================================================================  通用
    private static final int MAX_FREE_COUNT = 10 ;  // 最大点击次数、达到后不显示按钮
    /**
     * Checked in onResume and in the prompt's Ok handler: after 2 confirmed sends the button is
     * hidden.
     */
    private static final int MAX_SEND_COUNT = 2  ;  // 最大发出邮件次数、达到后不显示按钮
    /**
     * Prefs keys read in onResume and incremented in onClick, so the counts outlive a single visit
     * to this screen.
     */
    private static final String KEY_FREE_COUNT = "eGetFreeCountKey" ;  // 点击次数
    private static final String KEY_FREE_SEND  = "eGetFreeSendKey"  ;  // 发送邮件次数

//============================================================================================================  常量与变量
    public static final int   REQUEST_PHOTO     = 3000;        //进入图片查看进行删除
    /**
     * Passed to the share calls; when the chooser returns, onActivityResult leaves edit mode.
     */
    public static final int   REQUEST_SHARE     = 3001;        //进入分享

    //-------------------------------------- 控件相关 -------------------------
    private ViewGroup     topBar        = null;
    /**
     * Shown only in edit mode (setEditMode) and holds the share, select-all and delete buttons.
     */
    private ViewGroup     bottomBar     = null;
    private ImageView     emptyImage    ;
    private lxImg        returnBtn     ;
    private lxImg        sdCardBtn     ;
    private lxImg        editBtn       ;
    private lxLineBtn    photoTab      ;
    private lxLineBtn    videoTab      ;
    private lxImg        shareBtn      ;
    private lxImg        selectAllBtn  ;
    private lxImg        deleteBtn     ;
    /**
     * Its tag is set in bindMainView from the device language: 1, 2 or 3 picks the prompt texts,
     * and 0 keeps the button hidden.
     */
    private lxImg        getFreeBtn    = null;  // 领取赠品按钮

    //------------------------------------- 样式类控件 -------------------------
    private RecyclerView  recyclerView  = null;
    /**
     * photoAdapter receives the scanned sections, filtering and selection; recordAdapter is only
     * built and offered through switchAdapter.
     */
    private lxHfvAdapter photoAdapter  = null;
    private lxHfvAdapter recordAdapter = null;

    // 按日期分组的数据
    private final List<MediaTrack> albumList  = new ArrayList<>();

    //------------------------------------- 固定参数 -------------------------
    private boolean       isLightMode  = true;                           // 是否为浅色模式
	  private ViewGroup rootView     = null;                       //根目录视图
    /**
     * Set to the top bar height in onMetricsChanged and used as the list's bottom padding in edit
     * mode so the bottom bar does not cover the last row; it is 0 until the first layout.
     */
    private float bottomPadding = 0.0F;

    //------------------------------------- 活动参数 -------------------------
    private int fileType = -1;     // 当前加载类型

//============================================================================================================  基本回调
    @Override
    public void onHiddenChanged(boolean isHide) {
        super.onHiddenChanged(isHide);

        // Each time the fragment is shown again, the folders are rescanned and the list is
        // rebuilt.
        if (!isHide) {  // 重新加载数据
            onViewsReady();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // 获取统计值
        int freeCount = (int)Prefs.get(activity, KEY_FREE_COUNT, 0);
        // The button is hidden when the language tag is 0 or either count has reached its limit;
        // for example, a stored click count of 10 hides it.
        int freeSend  = (int)Prefs.get(activity, KEY_FREE_SEND , 0);

        // 不支持的语言或次数已满时不显示
        getFreeBtn.setVisibility(getFreeBtn.tag==0 ||
                                 freeCount>=MAX_FREE_COUNT ||
                                 freeSend>=MAX_SEND_COUNT  ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String log = "onActivityResult: " + resultCode + "   requestCode:" + requestCode;
        // A null data intent passes null paths to removePaths; neither branch checks resultCode.
        if (requestCode == REQUEST_PHOTO) {   // 移除已删除的文件
            String[] delPaths = data != null ? data.getStringArrayExtra("DelPaths") : null;
            if (photoAdapter != null) {
                photoAdapter.removePaths(activity, delPaths);
            }
        } else if (requestCode == REQUEST_SHARE) {
            // Returning from the share chooser turns off selection mode and restores the normal
            // bottom padding.
            setEditMode(false);
        }
    }


//============================================================================================================  业务实现
    /**
     * 格式 2019-07-07
     * @param dateString 输入文件名
     * @return 整理后的日期，yyyy-MM-dd 格式；不符合格式的文件名原样返回
     */
    private String formatDate(String dateString) {
        // Null or empty names give null, and scanFolder then skips that file.
        if (TextUtils.isEmpty(dateString)) {
            return null;
        }

        String date = null;
        int logIndex = dateString.lastIndexOf(".");

        // 过滤特殊文件名，如20180402001.jpg
        if (dateString.length()>8 && logIndex==17) {
            // Only names longer than 8 characters whose last dot is at index 17 are read as
            // yyyyMMdd from the first 8 characters: "20190707123456789.jpg" has its dot at 17 and
            // becomes "2019-07-07". "20180402001.jpg" has its dot at 11, so the whole name is
            // returned and the file forms its own section.
            String YYYY = dateString.substring(0, 4);
            String MM   = dateString.substring(4, 6);
            String dd   = dateString.substring(6, 8);
            // Locale.ENGLISH keeps the date in ASCII digits whatever the device locale.
            date = String.format(Locale.ENGLISH, "%s-%s-%s", YYYY, MM, dd);
        } else {
            date = dateString;
        }

        return date;
    }

    /**
     * 编辑模式相关
     * @param isMode 是否为编辑模式
     */
    private void setEditMode(boolean isMode) {
        // The edit button's selected state is the mode flag itself; onClick toggles it by reading
        // getSel().
        editBtn.setSel(isMode);
        // 通知回调，获取非编辑模式下的底部扩展高度
        float height = 0;
        // Without a callback the normal-mode bottom padding stays 0; with one, the host is told of
        // the change and supplies that padding through getScreenHeight().
        if (callback!=null) {
            callback.onVisibilityChanged(isMode);
            height = callback.getScreenHeight();
        }

        // 编辑按钮状态
        photoAdapter.setSelectionMode(isMode);     // 设置编辑模式
        // Tabs and the return button are disabled during selection so the file type cannot change
        // while items are selected.
        photoTab.setIsEnable(!isMode);
        videoTab.setIsEnable(!isMode);
	      returnBtn.setEnable(!isMode);

        // 更新按钮 普通模式下禁用
        updateBottomButtons(-1);
	      bottomBar.setVisibility(isMode? View.VISIBLE:View.GONE);
        // 设置底部扩展高度
        recyclerView.setPadding(0, 0, 0, (int)(isMode? bottomPadding : height));

        String log = "onEditBtn: " + isMode;
    }

    /**
     * 设置照片、视频加载模式
     * 设置后显示不同的section
     * @param type 图片、视频类型
     */
    private void setFileType(int type) {
        // Tapping the already active tab does nothing, so the filter is not reapplied.
        if (fileType==type) return;

        fileType = type;
        // Exactly one tab is marked selected, matching the new fileType.
        photoTab.setSel(type==0);
        videoTab.setSel(type==1);

        String log = "onLoadFileType: " + type;

        // This passes sdCardBtn.getSel() as the first filter argument, as a reload does.
        photoAdapter.applyFilter(sdCardBtn.getSel(), type);
    }

    /**
     * 切换显示SD路径、本地路径
     * @param isSdCar 加载本地路径或SD图片
     */
    private void setSdCardSelected(boolean isSdCar) {  // 切换SD卡路径
        // Only the SD flag changes; the current fileType is passed unchanged to the adapter's
        // filter.
        sdCardBtn.setSel(isSdCar);
        photoAdapter.applyFilter(isSdCar, fileType);
    }

    /**
     * 更新底部按钮
     * @param count 当前选中数
     */
    private void updateBottomButtons(int count) {
        // 更新底部按钮状态
        int sumCount = this.photoAdapter.countItems();
        int matCount = this.photoAdapter.countMatching();
	      deleteBtn.setEnable(count>0);
	      // Photos can be shared in any number above 0, but videos only one at a time: 2 selected
	      // videos leave share disabled.
	      shareBtn.setEnable(count>0 && (fileType==0 || (fileType==1 && count==1)) );    // 视频只能分享一个
	      selectAllBtn.setEnable(sumCount>0);
        selectAllBtn.setSel(count==matCount);
        String log = "onSetBtmViewEnable: " + count + "/" + photoAdapter.countItems();
    }

    /**
     * 更新空图片提醒按钮
     * @param count 总图片数
     */
    private void updateEmptyState(int count) {
        // An empty list shows the placeholder and disables edit, so selection mode cannot start on
        // an empty list.
        emptyImage.setVisibility(count<1?View.VISIBLE:View.GONE);
	      editBtn.setEnable(count>0);
    }

    /**
     * 分享文件
     */
    private void shareSelectedFiles() {
        // A null or empty selection shares nothing, as does a fileType other than 0 or 1; the
        // share call's return value and the count are only logged.
        List<String> temp = this.photoAdapter.getSelectedNames();
        if (temp!=null && temp.size()>0) {
            if (fileType == 0) {
                Logger.log(TAG, "onShareFile image: %d,  %d"
                        , LxUtil.shareImages(activity,temp,getString(R.string.AlbumChooserTitle_ShareImg), REQUEST_SHARE)
                        , temp.size());
            } else if (fileType == 1) {
                Logger.log(TAG, "onShareFile image: %d,  %d"
                        , LxUtil.shareVideos(activity,temp,getString(R.string.AlbumChooserTitle_ShareRec), REQUEST_SHARE)
                        , temp.size());
            }
        }
	  }




    @Override
    public void onCountChanged(int count) {
        // The count argument is ignored; the adapter's current getItemCount() decides the empty
        // state.
        updateEmptyState(photoAdapter.getItemCount());
    }

    /** 图片列表回调 */
	  @Override
	  public void onItemClick(lxHfvAdapter lxHfvAdapter, lxHfvAdapter.MyItemViewHolder view, MediaTrack lxHfvItem, int sectionPosition, FileItem item, int index) {
        // Routes the tap by which adapter raised it; the two checks are separate ifs, not else-if.
        if (lxHfvAdapter==photoAdapter) {
            onPhotoItemClick(lxHfvAdapter,view,lxHfvItem,sectionPosition,item,index);
        }
        if (lxHfvAdapter==recordAdapter) {
            onRecordItemClick(lxHfvAdapter,view,lxHfvItem,sectionPosition,item,index);
        }
	  }

    // 分组点击
    @Override
    public void onHeaderClick(lxHfvAdapter lxHfvAdapter, lxHfvAdapter.MyHeaderViewHolder callback, MediaTrack lxHfvItem, int sectionIndex) {
        String log = "onlxHfvAdapterHeaderEv: " + lxHfvItem.getTitle();
    }

//============================================================================================================  辅助函数
    /**
     * 照片Item点击
     * @param lxHfvAdapter 点击的控件
     * @param view         操作相关
     * @param lxHfvItem    一组item的值
     * @param sectionIndex 分组id
     * @param item         子数据
     * @param index        子数据id
     */
    private void onPhotoItemClick(lxHfvAdapter lxHfvAdapter, lxHfvAdapter.MyItemViewHolder view, MediaTrack lxHfvItem, int sectionIndex, FileItem item, int index) {
        String log = "onlxHfvAdapterItemEv Lc: " + lxHfvItem.getTitle() + "  " + item.name;

        // In selection mode a tap flips the item's flag, redraws the grid and recounts the bottom
        // buttons from the adapter's selected count.
        if (lxHfvAdapter.isSelectionMode()) {   // 编辑模式
            item.selected = !item.selected; // 选中-未选中
            lxHfvAdapter.notifyDataSetChanged();
            updateBottomButtons(lxHfvAdapter.getSelectedCount());
        } else {  // 查看图片模式
            Bundle bd = null;
            // If filling the Bundle throws, the stack trace is printed and the viewer is still
            // started with whatever bd holds.
            try {
                bd = new Bundle();
                bd.putString("eCurSelItem", item.path);                       // 当前所选文件
                bd.putSerializable("ePathListKey", photoAdapter.getSelectedPaths());  // 当前列表PATH
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // Started for a result under REQUEST_PHOTO so paths deleted in the viewer come back
            // through onActivityResult.
            LxUtil.startActivityForResultWithBundle(activity, ActPhoto.class,bd, REQUEST_PHOTO);
        }
    }
    /**
     * 视频Item点击
     * @param lxHfvAdapter 点击的控件
     * @param view         操作相关
     * @param lxHfvItem    一组item的值
     * @param sectionIndex 分组id
     * @param item         子数据
     * @param index        子数据id
     */
    private void onRecordItemClick(lxHfvAdapter lxHfvAdapter, lxHfvAdapter.MyItemViewHolder view, MediaTrack lxHfvItem, int sectionIndex, FileItem item, int index) {
        String log = "onlxHfvAdapterItemEv Sd: " + lxHfvItem.getTitle() + "  " + item.name;

        // Same toggle-or-open flow as onPhotoItemClick, for taps coming from recordAdapter.
        if (lxHfvAdapter.isSelectionMode()) {   // 编辑模式
            item.selected = !item.selected; // 选中-未选中
            lxHfvAdapter.notifyDataSetChanged();
            updateBottomButtons(lxHfvAdapter.getSelectedCount());
        } else {  // 查看视频模式
            Bundle bd = null;
            try {
                bd = new Bundle();
                bd.putString("eCurSelItem", item.path);                       // 当前所选文件
                bd.putSerializable("ePathListKey", photoAdapter.getSelectedPaths());  // 当前列表PATH
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            LxUtil.startActivityForResultWithBundle(activity, ActPhoto.class,bd, REQUEST_PHOTO);
        }
    }

    private MediaTrack findAlbumByName(String name, List<MediaTrack> list) {
        // A null or empty name or a null list gives null; otherwise the first section whose title
        // equals the name is returned.
        if (name==null || name.equals("") || list==null) return null;

        for (MediaTrack item : list) {
            if (name.equals(item.getTitle()))
                return item;
        }

        return null;
    }

    /**
     * 加载文件夹的所有分组
     * @param folder 文件夹路径
     * @param list   数据列表
     * @param filter 加载扩展名
     * @return 加载结果 负数表示错误
     */
    private int scanFolder(String folder, List<MediaTrack> list, String... filter) {
        // The per-folder scan runs under the fragment's lock. Every onViewsReady call starts
        // its own scan thread, so scans can overlap and would otherwise add to the same list at
        // once.
        synchronized (this) {
            // Result codes: -1 null argument, -2 path missing, -3 not a directory, -4 listing
            // failed, 0 scanned; scanAllFolders ignores them, so a bad folder simply adds nothing.
            if (folder==null || list==null) return -1;
            if (!FileHelper.exists(folder)) { String log = "件夹路径 异常/不存在：" + folder; return -2; }

            File fold = new File(folder);
            if (!fold.isDirectory()) { String log = "不是文件夹路径：" + folder; return -3; }

            File[] fileList = fold.listFiles();
            if (fileList==null) { return -4; }                             // 无法读取目录

            String log = "加载路径: " + folder;
            for (File item : fileList) {
                // The varargs extensions are handed straight to LxUtil.matchesFileSuffix; files
                // that fail the check are skipped.
                if (LxUtil.matchesFileSuffix(item.getName(), filter)) {    // 仅加载指定扩展名的文件
                    String date = formatDate(item.getName());
                    if (date==null) continue;

                    // Sections are matched by date title, so files with the same date from both
                    // folders end up in one section.
                    MediaTrack saveTemp = findAlbumByName(date,list);
                    boolean newItem = false;   // 是否新建

                    if (saveTemp==null) {   // 没找到，新建一个
                        saveTemp = new MediaTrack(date,null);
                        newItem = true;
                    }

                    // Each file keeps its own folder, so items in a merged section can come from
                    // either directory.
                    saveTemp.addItem( new FileItem(item.getName(),folder) );                       // 添加子数据
                    // Only a section created in this pass is appended; an existing one is already
                    // in the list and has just gained an item.
                    if (saveTemp.getItems().size()>0 && newItem)      // 新建的分组加入列表
                        list.add( saveTemp );
                }
            }//for

            return 0;
        }//synchronized
    }

    /**
     * 刷新照片列表
     * @param list    数据
     * @return 加载结果 负数表示错误
     */
    private int scanAllFolders(List<MediaTrack> list) {
        // A null list or missing activity returns -1 without clearing the list.
        if (list==null || activity==null) return -1;

        // Clearing and both folder scans run under one hold of the lock, so an overlapping scan
        // cannot add between the clear and the refill; Java monitors are reentrant, so the nested
        // lock in scanFolder does not block.
        synchronized (this) {
        list.clear();

        String path = FileHelper.getAlbumPath(activity, "XDronePIC");
            // Both folders use the same image and video extensions; photos and videos are told
            // apart later by the adapter's filter with fileType.
            scanFolder(path, list, "jpg", "jpeg", "png", "mp4", "mov", "avi");
        path = FileHelper.getAlbumPath(activity, "XDroneREC");
            scanFolder(path, list, "jpg", "jpeg", "png", "mp4", "mov", "avi");
        }//synchronized

        return 0;
    }

    /**
     * 切换列表使用的Adapter
     * @param isSdCar true使用photoAdapter，false使用recordAdapter
     */
    public void switchAdapter(boolean isSdCar) {
        // Does nothing until bindMainView has created the list and both adapters.
        if (recyclerView==null || photoAdapter==null || recordAdapter==null) return;

        recyclerView.setAdapter(isSdCar? photoAdapter:recordAdapter);
    }

    /*
     * 发送到邮箱
     */
    public int sendEmail(String addr,String title, String content) {
        // Returns -1 for any empty argument, 0 once the chooser is started, and -2 if building or
        // starting the intent throws.
        if (TextUtils.isEmpty(addr) || TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            return -1;
        }

        try {
            String[] tos = {addr};
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("plain/text");
            intent.putExtra(Intent.EXTRA_EMAIL, tos);
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, content);
            startActivity(Intent.createChooser(intent, "E-Mail"));//设置邮件选择页对话框标题

            return 0;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return -2;
    }


//============================================================================================================  生命周期回调
	  @Override
	  public void bindMainView(ViewGroup parent) {
		    //---------------------- 全局参数 -----------------------
		    this.isLightMode = mode==0;

        //---------------------- 样式类控件 -----------------------
        this.rootView = parent;                                       // 控件  根视图

        // The top bar frame is created before the list is added to the parent; the bottom bar,
        // placeholder image and prompt button are created afterwards.
        this.topBar = ViewFactory.createFrameLayout(activity, parent, 0);
        parent.addView(this.recyclerView=new RecyclerView(activity));

        // Both adapters get the same setup: 4 columns and dark text in light mode, 6 columns and
        // white text otherwise.
        this.photoAdapter  = new lxHfvAdapter(activity, this.recyclerView, this.isLightMode? 4:6, 0, this.isLightMode?0xff333333:0xffffffff, this, this);
        this.recordAdapter = new lxHfvAdapter(activity, this.recyclerView, this.isLightMode? 4:6, 0, this.isLightMode?0xff333333:0xffffffff, this, this);

        this.recyclerView.setHasFixedSize(true);
        // The grid's span count comes from the adapter, and SectionedSpanSizeLookup gives section
        // headers and items their own span sizes.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, this.photoAdapter.getSpanCount());
        layoutManager.setSpanSizeLookup(new SectionedSpanSizeLookup(this.photoAdapter, layoutManager));
        this.recyclerView.setLayoutManager(layoutManager);
	      // The list starts on photoAdapter, the adapter that later receives the scanned sections.
	      this.switchAdapter(true );

        // 底部视图
        this.bottomBar    = ViewFactory.createFrameLayout(activity, parent, 0);
        this.emptyImage   = ViewFactory.createScaledImageView(activity, parent, R.mipmap.album_empty, true);                 // 背景提示
        this.returnBtn    = ViewFactory.createLxImg(activity, this.topBar, false, this.isLightMode?R.mipmap.returnbtn_nor:R.mipmap.returnbtn_hig, R.mipmap.returnbtn_sel, this);    // 返回
        this.sdCardBtn    = ViewFactory.createLxImg(activity, this.topBar, false, R.mipmap.albumsdcar_nor, R.mipmap.albumsdcar_sel, this);        // NORMAL_高亮=SELECTED
        this.editBtn      = ViewFactory.createLxImg(activity, this.topBar, false, R.mipmap.albummoder_nor, R.mipmap.albummoder_sel, this);        // 选中-未选中  
	      this.photoTab     = ViewFactory.createDefaultLxLineBtn(activity, this.topBar, getString(R.string.actalbum_photo), this);
	      this.videoTab     = ViewFactory.createDefaultLxLineBtn(activity, this.topBar, getString(R.string.actalbum_video), this);
        this.shareBtn     = ViewFactory.createLxImg(activity, this.bottomBar, false, R.mipmap.albumshare_nor, R.mipmap.albumshare_sel, this);        // 分享
        this.selectAllBtn = ViewFactory.createLxImg(activity, this.bottomBar, false, R.mipmap.albumallsel_nor, R.mipmap.albumallsel_sel, this);        // 选中-未选中 
        this.deleteBtn    = ViewFactory.createLxImg(activity, this.bottomBar, false, R.mipmap.albumdel_nor, R.mipmap.albumdel_sel, this);          // 选中-未选中

        //设置菜单后续控件
        String defLang = Locale.getDefault().getLanguage();
        // Each flag is true when the default language code starts with that language's code; an
        // empty code leaves all three false.
        boolean  isEn    = !TextUtils.isEmpty(defLang) && defLang.startsWith(Locale.ENGLISH  .getLanguage());
        boolean  isDe    = !TextUtils.isEmpty(defLang) && defLang.startsWith(Locale.GERMAN   .getLanguage());
        boolean  isJa    = !TextUtils.isEmpty(defLang) && defLang.startsWith(Locale.JAPANESE .getLanguage());
        this.getFreeBtn   = ViewFactory.createLxImg(activity, parent, false, R.mipmap.next_black, R.mipmap.next_black, this);       // NORMAL_SELECTED
        this.getFreeBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // English is checked first, then Japanese, then German; any other language gives 0, which
        // keeps the button hidden in onResume.
        this.getFreeBtn.tag = isEn? 1:(isJa? 2 : (isDe? 3: 0));      // 语言标记，0为不显示



        //---------------------- 默认参数 -----------------------
        this.updateEmptyState(this.photoAdapter.getItemCount());
        // Runs after all views exist because setFileType and setEditMode touch the tabs, adapter,
        // bottom bar and list padding.
        this.setFileType( 0);                          // 默认显示图片
        this.setEditMode(false);                       // 初始化非编辑状态

        // Starts the first folder scan.
        onViewsReady();
	  }

    @Override
    public void onViewsReady() {
        // With no loading view, onViewsReady returns before starting any scan.
        lxLoadView loader = activity.getLoadView();
        if (loader == null) return;

        // The loader times out after 5000 ms and shows a toast; a finished scan hides it.
        loader.show(getString(R.string.actalbum_loading), 5000, new lxLoadView.TimeoutListener(){
            @Override
            public void onTimeout(lxLoadView view) {
                LxUtil.showToast(activity, getString(R.string.actalbum_loadtimeout));
            }
        });

        // 后台扫描相册目录，完成后在主线程刷新列表
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Returns early when the fragment's views or activity are not ready yet.
                if (activity==null || photoAdapter==null) return;

                // The scan fills albumList on this background thread; the UI thread reads it only
                // inside the posted runnable that follows.
                FrgmAlbumCp.this.scanAllFolders(albumList);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lxLoadView loader = activity.getLoadView();
                        // If the loading view is gone by then, the scanned list is not applied to
                        // the adapter.
                        if (loader == null) return;

                        loader.hide();
                        // Hands over the new sections and reapplies the current SD and file-type
                        // filter, then leaves edit mode and updates the empty state.
                        FrgmAlbumCp.this.photoAdapter.setNormalSections(albumList);
                        FrgmAlbumCp.this.photoAdapter.applyFilter(FrgmAlbumCp.this.sdCardBtn.getSel(),FrgmAlbumCp.this.fileType);

                        setEditMode(false);

                        FrgmAlbumCp.this.updateEmptyState(FrgmAlbumCp.this.photoAdapter.getItemCount());
                    }
                });
            }
        }).start();
    }

    @Override
    public void onMetricsChanged(float width, float height) {
        // The return button appears only in dark mode; in light mode the prompt button's area
        // starts at the left edge.
        returnBtn.setVisibility(isLightMode?View.GONE:View.VISIBLE);
	    //---------------------- 相册页面布局 -----------------------
	    this.rootView  .setBackgroundColor(this.isLightMode ? 0xffededed : 0xff1e1f23);//背景色
	    this.topBar    .setBackgroundColor(this.isLightMode ? 0xffffffff : 0xff0e0f11);//顶部栏
	    this.bottomBar .setBackgroundColor(this.isLightMode ? 0xffffffff : 0xff0e0f11);
      this.photoTab  .setColors(0x80999999, this.isLightMode ? 0xff333333 : 0xffffffff);
      this.videoTab  .setColors(0x80999999, this.isLightMode ? 0xff333333 : 0xffffffff);

      // Sizes scale with the screen: for 1080x1920, TopBarHgt = 115.2 and TabW = min(216, 288) =
      // 216. The empty image is 756 wide and about 722.7 high.
      float TopBarHgt = 0.06F * Math.max(width,height);
      float TabW      = Math.min(Math.min(width,height)*0.2F, 2.5F * TopBarHgt);
      float emptWid   = 0.7F * Math.min(width,height);                    // 空相册提示图尺寸
      float emptHei   = 0.956F* emptWid  ;
      this.bottomPadding = TopBarHgt;                 // 编辑模式下列表底部留出底部栏的高度
      String log = "onSetLayout: " + Math.min(width,height)*0.21F + "  " + (2*TopBarHgt) + "  " + TopBarHgt;

      ViewFactory.setFrameWithMargins(0,0,width,TopBarHgt, this.topBar);
      ViewFactory.setFrameWithMargins(0,height-TopBarHgt, width, TopBarHgt, this.bottomBar);
      ViewFactory.setFrameWithMargins((width-emptWid)/2.0f,(height-emptHei)/2.0f, emptWid,emptHei, this.emptyImage);
      ViewFactory.setFrameWithMargins(0  ,0,TopBarHgt  ,TopBarHgt, this.returnBtn );
      ViewFactory.setFrameWithMargins(width-TopBarHgt,0,TopBarHgt,TopBarHgt, this.editBtn  );
      ViewFactory.setFrameWithMargins(width-TopBarHgt*2.2f,0,TopBarHgt,TopBarHgt, this.sdCardBtn);
      // The tabs sit on either side of the centre with a gap of TopBarHgt/3: at width 1080 the
      // photo tab spans 304.8–520.8 and the video tab starts at 559.2.
      ViewFactory.setFrameWithMargins(width/2.0f-TopBarHgt/3.0f/2.0f-TabW , 0, TabW, TopBarHgt, this.photoTab);
      ViewFactory.setFrameWithMargins(width/2.0f+TopBarHgt/3.0f/2.0f      , 0, TabW, TopBarHgt, this.videoTab);
      // The prompt button gets the space between the left edge (or the return button in dark mode)
      // and the photo tab, capped at a 458:149 ratio. At 1080 wide in light mode that is
      // min(304.8, about 354.1) = 304.8.
      float fGetFreeWidth = width/2.0f-TopBarHgt/3.0f/2.0f-TabW - (this.isLightMode?0:TopBarHgt);  // 返回按钮与图片Tab之间的宽度
      fGetFreeWidth = Math.min(fGetFreeWidth, TopBarHgt*458.0f/149.0f);       // 宽高比为：458/149
      // Centres the button inside that space; when the space is the limiting width, the offset is
      // 0.
      ViewFactory.setFrameWithMargins((this.isLightMode?0:TopBarHgt) +(width/2.0f-TopBarHgt/3.0f/2.0f-TabW - (this.isLightMode?0:TopBarHgt)-fGetFreeWidth)/2.0f , 0, fGetFreeWidth, TopBarHgt, this.getFreeBtn);  // 领取赠品按钮
      // Splits the width into four equal gaps around three buttons that are each TopBarHgt wider
      // than a gap: at 1080 wide ButtonWid = 183.6, and the buttons start at 91.8, 390.6 and
      // 689.4, each 298.8 wide.
      float ButtonWid = (width - TopBarHgt*3) / 4.0f;
      ViewFactory.setFrameWithMargins(ButtonWid/2.0f              , 0, ButtonWid+TopBarHgt, TopBarHgt, this.shareBtn);
      ViewFactory.setFrameWithMargins(ButtonWid+ButtonWid/2.0f+TopBarHgt  , 0, ButtonWid+TopBarHgt, TopBarHgt, this.selectAllBtn);
      ViewFactory.setFrameWithMargins(2*ButtonWid+ButtonWid/2.0f+TopBarHgt*2, 0, ButtonWid+TopBarHgt, TopBarHgt, this.deleteBtn);
      // The list fills everything below the top bar, so the bottom bar overlaps its lower edge;
      // this is why setEditMode adds bottom padding.
      ViewFactory.setFrameWithMargins(0,TopBarHgt, width, height-TopBarHgt, this.recyclerView);
  }

  @Override
    public void onActivityReady() {
        super.onActivityReady();

        // Null checks cover calls that come before bindMainView has created the tabs.
        if (photoTab!=null)
            photoTab.setText(getString(R.string.actalbum_photo));
        if (videoTab!=null)
            videoTab.setText(getString(R.string.actalbum_video));
    }

  @Override
	  public void onClick(View v) {
	      // Each branch returns after handling its own view, so at most one action runs per click.
	      if (v==returnBtn) {
            if (activity!=null)
                activity.finish();
	          return;
	      }
        else if (v==sdCardBtn) {
            // Flips the SD state, and the adapter is refiltered with the current file type.
            setSdCardSelected(!sdCardBtn.getSel());
            return;
        }
	      else if (v==editBtn) {
            // The edit button's selected state is the current mode, so each tap switches to the
            // opposite mode.
            setEditMode(!editBtn.getSel());
            return;
        }
        else if (v==photoTab) {
            setFileType(0);
            return;
        }
        else if (v==videoTab) {
            setFileType(1);
            return;
        }
        else if (v==shareBtn) {
            shareSelectedFiles();
            return;
        }
        else if (v==selectAllBtn) {
            // Passing the inverse of the select-all state makes the button toggle, and the bottom
            // buttons are then recounted from the adapter's real selection.
            photoAdapter.selectAll(!selectAllBtn.getSel());                  // 存在筛选情况
            updateBottomButtons(photoAdapter.getSelectedCount());
            return;
        }
	      else if (v==deleteBtn) {    // 删除文件
		        // Deletion waits for the confirmation dialog; only Ok refreshes the adapter's
		        // sections, shows the toast and leaves edit mode, while cancel keeps the
		        // selection.
		        lxPromitView prompt = activity.getPromitView();
		        if (prompt==null) return;

		        prompt.showDefault(getString(R.string.promitview_title),
				                           getString(R.string.promitview_MakeSureDelFile),
				                           getString(R.string.promitview_cancel),
                                   getString(R.string.promitview_determine),
		                               0,
		                               new com.almeDor.lxPromitView.Callback(){
			                               @Override
			                               public void onChoice(lxPromitView view, com.almeDor.lxPromitView.Choice choice) {
				                               if (choice== com.almeDor.lxPromitView.Choice.Ok) {
                                           photoAdapter.refreshSections(activity);
					                               view.hide();
					                               LxUtil.showToast(activity, getString(R.string.showMsg_delComplete));
                                           setEditMode(false);
                                       }
			                               }

			                               @Override
			                               public void onBindText(lxPromitView view, TextView textView) {
			                               }
		                               });
            return;
        }
	      else if (v==getFreeBtn) {
            String log = "onClick: GetFreeBtn: (1.En 2.Jp 3.De)" + getFreeBtn.tag;

            lxPromitView prompt = activity.getPromitView();                           // 弹出本地邮件
            if (prompt==null) return;

            String showText = null;
            String title = null;
            String content = null;
            String oK  = null;
            String cancel = null;
            String mailAddr = null;

            // Tag 1 and 3 choose English and German texts, tag 2 Japanese; tag 0 leaves every text
            // null.
            switch (getFreeBtn.tag) {
                case 1:{
                    mailAddr = "battery@vendor.example";
                    showText = "To CLAIM it,send \"Get $20 Refund\" to us";
                    title    = "Get $20 Refund";
                    content  = "We are glad that you choose our product. To Claim your $20 Gift Card please send this email to us!";
                    oK       = "OK";
                    cancel   = "CANCEL";
                }break;
                case 2:{
                    mailAddr = "battery-jp@vendor.example";
                    showText = "メールを送信して、無料でバッテリーをもらう";
                    title    = "バッテリー無料";
                    content  = "無料でバッテリーをもらう";
                    oK       = "はい";
                    cancel    = "いいえ";
                }break;
                case 3:{
                    mailAddr = "battery@vendor.example";
                    showText = "Um Rückerstattung zu erhalten, senden Sie uns bitte die Information 20€ Rückerstattung erhalten.";
                    title    = "20€ erhalten";
                    content  = "Wir freuen uns sehr, dass Sie sich für unsere Produkte entscheiden. Um die Geschenkkarte im Wert von 20€ zu erhalten, senden Sie uns bitte diese E-Mail!";
                    oK       = "JA";
                    cancel   = "NEIN";
                }break;
                default:break;
            }

            // 显示次数增加
            int num = (int)Prefs.get(activity, KEY_FREE_COUNT, 0) + 1;
            // Every tap counts before the dialog is answered: a stored 9 becomes 10 and hides the
            // button at once.
            Prefs.put(activity, KEY_FREE_COUNT, num);
            if (num >= MAX_FREE_COUNT)
                getFreeBtn.setVisibility(View.GONE);

		        // Final copies so the anonymous callback can capture the chosen address, subject
		        // and body.
		        final String email   = mailAddr;
		        final String eTitle  = title;
		        final String eContent= content;
            // Cancel and Ok labels come from the chosen language; the title is null.
            prompt.showDefault(null,    showText,
                    cancel,
                    oK,
                    -1,
                    new com.almeDor.lxPromitView.Callback(){
                        @Override
                        public void onChoice(lxPromitView v, com.almeDor.lxPromitView.Choice c) {
                            if (c== com.almeDor.lxPromitView.Choice.Ok) {

                                // 发送邮件次数增加
                                int num = (int)Prefs.get(activity, KEY_FREE_SEND, 0) + 1;
                                // Only an Ok choice counts as a send; the second one hides the
                                // button before the mail chooser is opened.
                                Prefs.put(activity, KEY_FREE_SEND, num);
                                if (num >= MAX_SEND_COUNT)
                                    getFreeBtn.setVisibility(View.GONE);

                                v.hide();
                                sendEmail(email,eTitle,eContent);
                            }
                        }

                        @Override
                        public void onBindText(lxPromitView view, TextView textView) {
                        }
                    });
            return;
        }
    }
}

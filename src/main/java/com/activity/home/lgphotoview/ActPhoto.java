/*
 * Shows a full-screen, swipeable viewer for a list of image and video paths passed in through
 * intent extras. A top bar holds a position counter, a title built from the file name, and delete,
 * file-info, share and return buttons. onCreate reads the extras, preloads each file through
 * ImageEngine, builds and sizes the views, then hands the paths to lgPhotoAdapter and opens the
 * requested item. Page changes and removals keep the counter and title in step with the pager.
 * Removed paths collect in deletedPaths and are returned as the activity result when the user
 * leaves through the return button or the back key.
 */
package com.activity.home.lgphotoview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.almeDor.lxImg;
import com.almeDor.lxPromitView;
import com.xdrone.app.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import unnamed.ImageEngine;
import unnamed.LxUtil;

public class ActPhoto extends Activity {
    // -----------------------
    // 常量与工具
    // -----------------------
    public static final String EXTRA_HAS_BOTTOM_BUTTON = "eHasBtmBtnKey";
    /**
     * Extra keys read in onCreate: the path to open first, the string array of all paths, and a
     * flag that defaults to true when the extra is absent.
     */
    public static final String EXTRA_CUR_SEL_ITEM = "eCurSelItem";
    public static final String EXTRA_PATH_LIST = "ePathListKey";
    public static final String EXTRA_IS_LOCAL_FILE = "eIsLocadFile";

    private static final String[] EMPTY_PATHS = new String[]{};
    private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

    private TextView countText;
    private lxImg deleteButton, fileInfoButton, shareButton, returnButton;
    private boolean hasBottomButton = false;
    /**
     * Path of the page to open first; if the adapter cannot find it, onCreate opens the first page
     * instead.
     */
    private String selectedPath = null;
    /**
     * Paths from the intent in the order they are paged; null when the extra is missing, which
     * leaves the adapter empty.
     */
    private String[] pathList = null;
    private boolean isLocalFile = true;

    // UI 组件
    private FrameLayout mainView = null, topView = null;
    private TextView titleText = null;
    private lgPicViewPager viewPager = null;
    private lgPhotoAdapter adapter = null;
    private lxPromitView promptView = null;

    // 运行时数据
    private final List<String> deletedPaths = new ArrayList<>();

    // 权限请求
    private boolean permissionGranted = false;
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final String TAG = "ActPhoto";

    private DialogInterface.OnClickListener confirmClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            removeCurrentItem();
        }
    };

    /**
     * Most recent file-info popup; each showFileInfoWindow call builds a new window and overwrites
     * this reference.
     */
    private PopupWindow infoWindow = null;
    /**
     * Button edge length in pixels, stored by updateLayout; it stays 0 until that method has run.
     */
    private float buttonSize = 0;
    /**
     * Last path passed to shareFile, replayed by onRequestPermissionsResult once a request with
     * PERMISSION_REQUEST_CODE comes back fully granted.
     */
    private String sharePath = null;

    /**
     * Keeps the counter and title in step with swipes; removeCurrentItem and onCreate set the same
     * texts themselves after moving the pager in code.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int i) {
            // Skips page events that arrive before initViews has created the adapter.
            if (adapter == null) {
                return;
            }
            // The page index is zero-based, so selecting index 1 of five pages shows 2/5.
            final String countString = String.format(Locale.ENGLISH, "%d/%d", i + 1, adapter.getCount());
            final String path = adapter.getItems().get(i);
            countText.setText(countString);
            titleText.setText(formatTitleFromPath(path));
        }
    };

    // -----------------------
    // 辅助方法
    // -----------------------
    private boolean requestPermission(String permission, int requestCode, boolean requestRightNow) {
        int result = ContextCompat.checkSelfPermission(this, permission);
        if (result != PackageManager.PERMISSION_GRANTED) {
            if (requestRightNow) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            }
            return false;
        }
        return true;
    }

    private boolean requestPermissions(String[] permissionList, int requestCode, boolean requestRightNow) {
        if (permissionList == null || permissionList.length == 0) {
            return false;
        }

        List<String> list = new ArrayList<>();
        for (String permission : permissionList) {
            int result = ContextCompat.checkSelfPermission(this, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                list.add(permission);
            }
        }
        if (list.size() == 0) {
            return true;
        }
        if (requestRightNow) {
            ActivityCompat.requestPermissions(this, list.toArray(new String[0]), requestCode);
        }

        return false;
    }

    /**
     * Builds a readable timestamp from the first run of digits in the file name, or returns the
     * bare name when that run is too short. Given ab12345678901234xy.jpg, the collected digits are
     * 12345678901234 and the result is 1234-56-78 90:12:34. A null path returns null.
     */
    public static String formatTitleFromPath(String filePath) {
        if (filePath == null) {
            return null;
        }
        File file = new File(filePath);
        String fileName = file.getName();
        StringBuilder filtered = new StringBuilder();

        boolean hasDigits = false;
        // Only the first run of digits is kept: non-digits before it are skipped, and the first
        // non-digit after it ends the scan, so a1b2 yields just 1.
        for (int i = 0; i < fileName.length(); i++) {
            char c = fileName.charAt(i);
            if (c >= '0' && c <= '9') {
                filtered.append(c);
                hasDigits = true;
            } else {
                if (hasDigits) {
                    break;
                }
            }
        }

        // Fewer than 14 digits cannot fill the fixed year-to-second pattern, so the plain file
        // name is shown; any digits past the fourteenth are ignored.
        if (filtered.length() < 14) {
            return fileName;
        }

        String year = filtered.substring(0, 4);
        String month = filtered.substring(4, 6);
        String day = filtered.substring(6, 8);
        String hour = filtered.substring(8, 10);
        String minute = filtered.substring(10, 12);
        String second = filtered.substring(12, 14);
        return year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second;
    }

    // -----------------------
    // 初始化
    // -----------------------
    private void initViews() {
        this.mainView = (FrameLayout) findViewById(R.id.ActPhotoMainView);
        this.topView = (FrameLayout) findViewById(R.id.ActPhotoTopView);
        this.countText = (TextView) findViewById(R.id.ActPhotoCountText);
        this.titleText = (TextView) findViewById(R.id.ActPhotoTitleText);
        this.deleteButton = (lxImg) findViewById(R.id.ActPhotoDelBtn);
        this.deleteButton.updateState(false, R.mipmap.file_delete_nor, R.mipmap.file_delete_sel);

        this.fileInfoButton = (lxImg) findViewById(R.id.ActPhotoFileInFoBtn);
        this.fileInfoButton.updateState(false, R.mipmap.fileinfor_nor, R.mipmap.fileinfor_sel);

        this.shareButton = (lxImg) findViewById(R.id.ActPhotoShareBtn);
        this.shareButton.updateState(false, R.mipmap.setup_shear_nor, R.mipmap.setup_shear_sel);

        this.returnButton = (lxImg) findViewById(R.id.ActPhotoReturnBtn);
        this.returnButton.updateState(false, R.mipmap.returnbtn_hig, R.mipmap.returnbtn_sel);

        // ViewPager 初始化
        this.viewPager = (lgPicViewPager) findViewById(R.id.ActPhotoViewPager);
        // The adapter is created empty here; onCreate fills it only after layout, so page events
        // before then see a count of zero.
        this.adapter = new lgPhotoAdapter(this);
        this.viewPager.setAdapter(this.adapter);
        this.viewPager.addOnPageChangeListener(this.pageChangeListener);
        // Tapping a photo toggles the top bar between visible and gone, giving an unobstructed
        // view.
        this.adapter.itemClickListener = new lgPhotoAdapter.PhotoClickListener() {
            @Override
            public void onPhotoClick(String path) {
                topView.setVisibility((topView.getVisibility() != View.VISIBLE) ? View.VISIBLE : View.GONE);
            }
        };

        // 按钮事件
        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for confirmation through the overlay promptView; the item is removed only
                // when the user picks Ok.
                promptView.showDefault(
                        getString(R.string.promitview_title),
                        getString(R.string.promitview_MakeSureDelFile),
                        getString(R.string.promitview_cancel),
                        getString(R.string.promitview_determine),
                        0,
                        new com.almeDor.lxPromitView.Callback() {
                            @Override
                            public void onChoice(lxPromitView view, com.almeDor.lxPromitView.Choice choice) {
                                // Only Ok removes the item and hides the prompt; any other choice
                                // leaves both as they are.
                                if (choice == com.almeDor.lxPromitView.Choice.Ok) {
                                    removeCurrentItem();
                                    view.hide();
                                }
                            }

                            @Override
                            public void onShow(lxPromitView view, TextView promptText) {

                            }
                        });
            }
        });
        this.fileInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both file-info and share act on whichever page is showing at the moment of the
                // tap.
                int sel = viewPager.getCurrentItem();
                String path = adapter.getItem(sel);
                showFileInfoWindow(path);
            }
        });
        this.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int sel = viewPager.getCurrentItem();
                String path = adapter.getItem(sel);
                shareFile(path);
            }
        });
        this.returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving through this button still reports removed paths to the caller, the same
                // as the back key.
                finishWithResult();
            }
        });
        // Added last, so it is the topmost child of mainView and covers the pager and top bar when
        // shown.
        this.promptView = new lxPromitView(this);
        this.mainView.addView(promptView);
    }


    /**
     * 返回按钮点击事件处理
     * 功能：
     * 1. 将已删除文件路径存入Intent
     * 2. 设置Activity返回结果
     * 3. 关闭当前Activity
     */
    private void finishWithResult() {
        // Packs every path removed during this session under the DelPaths extra and always reports
        // RESULT_OK, even when nothing was removed (the array is then empty).
        final Intent intent = new Intent();
        String[] delpaths = deletedPaths.toArray(new String[0]);
        intent.putExtra("DelPaths", delpaths);
        setResult(Activity.RESULT_OK, intent);
        String LGTAG = "onReturnBtn: DelPaths " + deletedPaths.size();
        finish();
    }

    /**
     * Drops the current page from the adapter, records its path for the result, and reselects a
     * neighbouring page with matching counter and title.
     */
    private void removeCurrentItem() {
        if (viewPager == null) {
            return;
        }
        int selectedIndex = viewPager.getCurrentItem();
        String path = adapter.getItem(selectedIndex);
        // The contains check keeps each path at most once in the returned array.
        if (!deletedPaths.contains(path)) {
            deletedPaths.add(path);
        }
        adapter.deleteItem(selectedIndex);
        // Setting the same adapter again makes the pager rebuild its pages from the shortened
        // list.
        viewPager.setAdapter(adapter);
        int newCount = adapter.getCount();
        if (newCount > 0) {
            // Removing the last page moves the selection back one: with five items and index 4
            // removed, newCount is 4, the index becomes 3 and the counter reads 4/4.
            if (selectedIndex >= newCount) {
                selectedIndex = newCount - 1;
            }
            viewPager.setCurrentItem(selectedIndex);
            String newPath = adapter.getItems().get(selectedIndex);
            if (countText != null) {
                countText.setText((selectedIndex + 1) + "/" + newCount);
            }
            if (titleText != null) {
                titleText.setText(formatTitleFromPath(newPath));
            }
        } else {
            if (countText != null) {
                countText.setText("0/0");
            }
            if (titleText != null) {
                titleText.setText("");
            }
        }
        // Once the list is empty, delete, file-info and share are disabled so they are not used
        // with no current item.
        setButtonsEnabled(newCount > 0);
    }


    private void shareFile(String path) {
        // Returns quietly before views exist or when no path is given.
        if (adapter == null || viewPager == null || TextUtils.isEmpty(path)) {
            return;
        }
        this.sharePath = path;
        int sel = viewPager.getCurrentItem();

        int shareResult = -1;
        // Images are shared as a one-element list; video suffixes go to a separate chooser helper.
        if (LxUtil.matchesFileSuffix(path, "jpeg", "jpg", "png", "gif")) {
            ArrayList<String> pathList = new ArrayList<>();
            pathList.add(path);
            shareResult = LxUtil.shareImages(this, pathList, getString(R.string.AlbumChooserTitle_ShareImg), 50);
        } else if (LxUtil.matchesFileSuffix(path, "mov", "mp4", "avi", "3gp")) {
            shareResult = LxUtil.shareVideosToChooser(this, path, getString(R.string.AlbumChooserTitle_ShareRec));
        }

        // Zero from the helpers counts as success; a path matching neither suffix list leaves the
        // result at -1, so the failure toast is shown.
        if (shareResult != 0) {
            LxUtil.showToast(this, getString(R.string.ShowMsg_Fail));
        }
    }

    /**
     * Sizes every bar element from the display's short side and treats the long side as the width,
     * so the same figures result in either orientation. On a 1080x2340 display, margins is 27 and
     * buttonSize is 118.8.
     */
    private void updateLayout() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // shortSide equals screenHeight here, since both take the smaller display dimension.
        float screenWidth = Math.max(dm.widthPixels, dm.heightPixels);  // 屏幕长边
        float screenHeight = Math.min(dm.widthPixels, dm.heightPixels); // 屏幕短边
        float shortSide = Math.min(screenWidth, screenHeight); // 短边长度
        float margins = 0.025f * shortSide;  // 边距
        float buttonSize = shortSide * 0.11f;  // 按钮大小
        this.buttonSize = buttonSize;
        LxUtil.setFrameLayoutMargins(0, 0, screenWidth, screenHeight, this.promptView);
        LxUtil.setFrameLayoutMargins(0, 0, screenWidth, buttonSize, this.topView);
        LxUtil.setFrameLayoutMargins(margins, 0, buttonSize, buttonSize, this.returnButton);
        // The counter starts just right of the return button: one margin, the button, then another
        // margin, with room for three button widths.
        LxUtil.setFrameLayoutMargins(margins * 2 + buttonSize, 0, buttonSize * 3, buttonSize, this.countText);
        LxUtil.setFrameLayoutMargins(0, 0, screenWidth, buttonSize, this.titleText);
        // Delete, info and share step leftwards from the right edge by one button each; with the
        // numbers above, the first values are 2194.2, 2075.4 and 1956.6.
        LxUtil.setFrameLayoutMargins(screenWidth - buttonSize - margins, 0, buttonSize, buttonSize, this.deleteButton);
        LxUtil.setFrameLayoutMargins(screenWidth - buttonSize * 2 - margins, 0, buttonSize, buttonSize, this.fileInfoButton);
        LxUtil.setFrameLayoutMargins(screenWidth - buttonSize * 3 - margins, 0, buttonSize, buttonSize, this.shareButton);
        LxUtil.setFrameLayoutMargins(0, 0, screenWidth, screenHeight, this.viewPager);
        // Text is 40% of the button size, so both texts scale with the bar.
        this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize * 0.4f);
        this.countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize * 0.4f);
    }

    /**
     * Return is left out, so the user can always leave the viewer.
     */
    private void setButtonsEnabled(boolean enable) {
        this.deleteButton.setEnable(enable);
        this.fileInfoButton.setEnable(enable);
        this.shareButton.setEnable(enable);
    }

    /**
     * Shows a centred popup listing the file's name, dimensions, size, times, folder and, for
     * videos, duration, bitrate and MIME type.
     */
    private void showFileInfoWindow(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        // Returns without a popup for directories and missing files, and before initViews has set
        // mainView.
        if (mainView == null || file == null || file.isFile() == false || file.exists() == false) {
            return;
        }
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        float windowWidth = dm.widthPixels;
        float windowHeight = dm.heightPixels;
        // The popup is half the display height and twice that wide: a display 1080 tall gives a
        // 540x1080 window, and frameHeight of 54 drives padding and line spacing.
        float infoWindowHeight = windowHeight * 0.5f;
        float infoWindowWidth = infoWindowHeight * 1000 / 500;
        float frameHeight = infoWindowHeight * 0.1f;
        int frameShadowSize = (int) frameHeight;
        final LayoutInflater layoutInflater = getLayoutInflater();
        final FrameLayout rootLayout = (FrameLayout) layoutInflater.inflate(R.layout.lx_confirm_window, null);
        final TextView infoText = new TextView(this);
        rootLayout.addView(infoText);
        infoText.setVerticalScrollBarEnabled(true);
        infoText.setMovementMethod(ScrollingMovementMethod.getInstance());
        infoText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        infoText.setTextColor(Color.WHITE);
        infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, windowHeight * 0.1f * 0.4f);
        infoText.setPadding(frameShadowSize, (int) frameHeight / 2, frameShadowSize, (int) frameHeight / 2);
        infoText.setLineSpacing(frameHeight, 0.25f);
        LxUtil.setFrameLayoutMargins(0, 0, infoWindowWidth, infoWindowHeight, infoText);
        LxUtil.setRoundedBackground(Color.parseColor("#80000000"), 2, Color.WHITE, infoWindowHeight * 0.05f, infoText);
        try {
            // These suffix lists are shorter than the ones in shareFile, so gif and 3gp files fall
            // into neither branch and show 0x0.
            boolean isImage = LxUtil.matchesFileSuffix(path, "jpg", "png", "jpeg");
            boolean isVideo = LxUtil.matchesFileSuffix(path, "mov", "avi", "mp4");

            // 尺寸与媒体信息
            String imageWidth = "0", imageHeight = "0";
            String videoWidth = "0", videoHeight = "0";
            String videoDuration = null, videoBitrate = null, videoMime = null;
            String mediaInfo = null;
            if (isImage) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inJustDecodeBounds fills only outWidth and outHeight without decoding pixels, so
                // large images are measured cheaply.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                imageWidth = "" + options.outWidth;
                imageHeight = "" + options.outHeight;
            } else if (isVideo) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(file.getAbsolutePath());
                    videoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    videoHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    videoDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    videoBitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                    videoMime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // 格式化视频信息
                videoWidth = videoWidth != null ? videoWidth : "0";
                videoHeight = videoHeight != null ? videoHeight : "0";
                int durationSec = 0;
                if (videoDuration != null) {
                    // Duration arrives in milliseconds: 125000 becomes 125 seconds, shown as
                    // 02:05.
                    durationSec = Integer.parseInt(videoDuration) / 1000;
                }
                int dur_min = durationSec / 60;
                int dur_sec = durationSec % 60;
                int bitRate = 0;
                if (videoBitrate != null) {
                    bitRate = Integer.parseInt(videoBitrate);
                }
                mediaInfo = "";
                mediaInfo += (getString(R.string.album_file_info_videoDur) + String.format(Locale.ENGLISH, "%02d:%02d", dur_min, dur_sec)) + "\n";
                mediaInfo += (getString(R.string.album_file_info_bitrate) + LxUtil.formatSize(bitRate) + "/s") + "\n";
                mediaInfo += (getString(R.string.album_file_info_mimetype) + ((videoMime != null) ? videoMime : "*")) + "\n";
            }

            // File times
            String createdTime = null, modifiedTime = null;
            // Creation time is read through java.nio only on API 26 and later; on older devices
            // the creation line is left out and only the modification time is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                BasicFileAttributes attrs = Files.getFileAttributeView(file.toPath(), BasicFileAttributeView.class, LinkOption.NOFOLLOW_LINKS).readAttributes();
                createdTime = LxUtil.formatTime(null, attrs.creationTime().toMillis());
                modifiedTime = LxUtil.formatTime(null, attrs.lastModifiedTime().toMillis());
            } else {
                modifiedTime = LxUtil.formatTime(null, file.lastModified());
            }

            // Set info text
            String fileName = file.getName();
            // Lines whose value is null, the creation time and the video block, are left out
            // entirely rather than printed empty.
            infoText.setText(
                            getString(R.string.album_file_info_fname) + fileName + "\n" +
                            getString(R.string.album_file_info_fwh) + (isImage ? imageWidth : videoWidth) + "x" + (isImage ? imageHeight : videoHeight) + "\n" +
                            getString(R.string.album_file_info_fsize) + LxUtil.formatSizeUpper(file.length()) + "\n" +
                            (createdTime != null ? (getString(R.string.album_file_info_fctime) + createdTime + "\n") : "") +
                            getString(R.string.album_file_info_fmtime) + modifiedTime + "\n" +
                            ((mediaInfo != null) ? mediaInfo : "") +
                            getString(R.string.album_file_info_fpath) + file.getParent() + "\n"
            );

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The popup size is cast to whole pixels, so fractional sizes are truncated.
        this.infoWindow = new PopupWindow(rootLayout, (int) infoWindowWidth, (int) infoWindowHeight);
        this.infoWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        // Focus, outside touch and a transparent background together let a tap outside the popup
        // or the back key close it.
        this.infoWindow.setFocusable(true);
        this.infoWindow.setOutsideTouchable(true);
        this.infoWindow.update();
        this.infoWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        // The x offset centres the popup horizontally; the y offset first lifts it by the full
        // window height from its drop-down spot below mainView, then moves it down by half the
        // spare height to centre it vertically.
        float xOffset = (float) (windowWidth - infoWindowWidth) / 2;
        float yOffset = -windowHeight + (float) (windowHeight - infoWindowHeight) / 2;
        infoWindow.showAsDropDown(mainView, (int) xOffset, (int) yOffset);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same path as the return button, so the caller gets the removed
        // paths either way.
        finishWithResult();
    }

    // -----------------------
    // 生命周期
    // -----------------------
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Sizes are recomputed from the current display metrics, since width and height may have
        // swapped.
        updateLayout();
        String LGTAG = "onConfigurationChanged: " + (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while viewing and lets the viewer show over the lock screen, turning
        // the screen on.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.act_photo);
        Intent intent = getIntent();
        // Without an intent every extra falls back to a default; note the local-file flag then
        // becomes false, while an intent missing that extra gives true.
        this.hasBottomButton = (intent == null) ? false : intent.getBooleanExtra(EXTRA_HAS_BOTTOM_BUTTON, false);
        this.selectedPath = (intent == null) ? null : intent.getStringExtra(EXTRA_CUR_SEL_ITEM);
        this.pathList = (intent == null) ? null : intent.getStringArrayExtra(EXTRA_PATH_LIST);
        this.isLocalFile = (intent == null) ? false : intent.getBooleanExtra(EXTRA_IS_LOCAL_FILE, true);
        if (this.pathList != null) {
            // Each entry is a full path despite the loop variable's name; for mov, mp4 and avi
            // paths, lgPhotoAdapter.picSuffix is appended before the file is handed to ImageEngine
            // for preloading.
            for (String suffix : this.pathList) {
                if (LxUtil.matchesFileSuffix(suffix, "mov", "mp4", "avi")) {
                    suffix += lgPhotoAdapter.picSuffix;
                }
                ImageEngine.getInstance(this).preload(new File(suffix));
            }
        }
        // initViews must run first because updateLayout sizes the views it looks up; deletedPaths
        // starts each session empty.
        initViews();
        updateLayout();
        deletedPaths.clear();
        String LGTAG = "CurSelItem:" + selectedPath + "  " + (pathList == null ? 0 : pathList.length);
        if (pathList != null && pathList.length > 0) {
            // The selection is looked up through the adapter after it has its items, so
            // indexOfItem sees the same list the pager shows.
            adapter.setItems(Arrays.asList(pathList), null);
            int selectedIndex = adapter.indexOfItem(selectedPath);
            // A negative index means selectedPath was not found (or was null), so the first page
            // opens; the upper clamp keeps the index inside the list.
            if (selectedIndex < 0) {
                selectedIndex = 0;
            } else {
                if (selectedIndex >= pathList.length) {
                    selectedIndex = pathList.length - 1;
                }
            }
            // The counter and title are set directly so they are correct regardless of whether
            // setCurrentItem fires onPageSelected.
            countText.setText((selectedIndex + 1) + "/" + pathList.length);
            titleText.setText(formatTitleFromPath(adapter.getItem(selectedIndex)));
            viewPager.setCurrentItem(selectedIndex);
        }
        // With no paths, the action buttons start disabled.
        setButtonsEnabled(adapter.getCount() > 0);
    }

    @Override
    public void onDestroy() {
        // Cancels any pending toast from LxUtil so it does not outlive the activity.
        LxUtil.cancelToast();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls return the newest intent; a null intent keeps the previous one.
        if (intent != null)
            setIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // granted stays true only when every result is PERMISSION_GRANTED; an empty results array
        // also leaves it true.
        boolean granted = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        // Only requests made with PERMISSION_REQUEST_CODE update the flag; a full grant replays
        // the share of the remembered sharePath.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            this.permissionGranted = granted;
            if (granted) {
                shareFile(this.sharePath);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}

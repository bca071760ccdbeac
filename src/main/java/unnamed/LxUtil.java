/*
 * Static Android helpers covering window and system-bar setup, notch and keyboard detection,
 * media-store URI resolution and share intents, string, number, time and size formatting, vendor
 * permission-settings navigation, view styling, device info and connectivity probes. Methods are
 * mostly independent; the only shared mutable state is the static currentToast, used by showToast
 * and cancelToast. The share methods turn file paths into content URIs through getImageContentUri
 * or getMediaContentUri, or through FileProvider on older releases, before building ACTION_SEND or
 * ACTION_SEND_MULTIPLE intents. hasNotch chains several vendor probes and the platform cutout
 * check, and getStatusBarHeight falls back from a resource lookup to reflection to a 20 dp
 * estimate.
 */
package unnamed;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.os.Vibrator;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.xdrone.app.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All members are static except setupFullscreenActivity and cancelVibrate, which are instance
 * methods and need an LxUtil object to call.
 */
@SuppressWarnings("unused")
public class LxUtil {
    /**
     * FtFeature 中刘海屏的特性值
     */
    public static final int FEATURE_NOTCH_FT = 0x00000020;
    /**
     * 内部存储
     */
    public static final int TYPE_INTERNAL = 0;
    /**
     * 外部存储
     */
    public static final int TYPE_EXTERNAL = 1;
    /**
     * 缩略图固定后缀
     */
    public static final String THUMB_SUFFIX = ".pic";
    /**
     * 低于此值则判断为 低内存
     */
    public static final long LOW_MEMORY_THRESHOLD = 100 * 1024 * 1024;
    public static final int DEFAULT_CAPACITY = 8;
    private static final String TAG = "lxUtil";
    /**
     * Holds the toast last shown by showToast so that the next call, or cancelToast, can cancel
     * it. Only one toast from this class is live at a time, and this reference keeps that toast
     * and its context reachable until it is replaced or cleared.
     */
    private static Toast currentToast = null;
    private static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

    /**
     * 设置页面为真正的全屏
     */
    public static void setFullScreen(Activity activity, boolean fullScreen) {
        // With fullScreen true, FLAG_FULLSCREEN is cleared and content is laid out under a
        // transparent status bar (translucent before Lollipop), using the cutout on API 28+. With
        // false, FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS are set. Both paths end in
        // setFullscreenFlags.
        Window window = activity.getWindow();
        if (fullScreen) {
            WindowManager.LayoutParams attr = window.getAttributes();
            attr.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            // Short-edge cutout mode lets the layout extend into the notch area on API 28+;
            // earlier releases have no such attribute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                attr.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            // Changes to the object returned by getAttributes only take effect once it is written
            // back with setAttributes.
            window.setAttributes(attr);
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            // These layout flags draw content behind the status bar with stable insets. On API 19+
            // they are replaced by setFullscreenFlags at the end, because setSystemUiVisibility
            // overwrites the whole flag set rather than merging into it.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        } else {
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(attrs);
            // The true branch clears NO_LIMITS and this branch sets it, so switching modes does
            // not leave the other mode's flag behind.
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The navigation bar is forced black in both modes on Lollipop and later.
            window.setNavigationBarColor(Color.BLACK);
        }
        // Called last so that its immersive flags are the visibility left in effect.
        setFullscreenFlags(activity);
    }

    /**
     * 隐藏状态栏和导航栏
     */
    public static void setFullscreenFlags(Activity activity) {
        // API 12 through 18 get the raw visibility value 8. API 19 and above get immersive-sticky
        // with the status and navigation bars hidden, so a swipe shows the bars only briefly. API
        // 11 and below are left unchanged.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            activity.getWindow().getDecorView().setSystemUiVisibility(8);
        } else if (Build.VERSION.SDK_INT >= 19) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * 默认设置全屏
     */
    public void setupFullscreenActivity(Activity activity) {
        // requestWindowFeature must run before the content view is set, or the platform throws, so
        // call this early in onCreate.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        activity.getWindow().setAttributes(lp);
        // Unlike setFullscreenFlags, this reads the current visibility and ORs the new flags into
        // it, keeping any flags already set.
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * 判断华为是否有刘海
     */
    public static boolean hasHuaweiNotch(Context context) {
        // Loads a vendor utility class by name and calls its static hasNotchInScreen method. On
        // devices without that class, loadClass throws, and any Throwable, including a failed cast
        // of the result, yields false.
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The class object is passed as the receiver; it is ignored because the method is
            // static.
            return (boolean) get.invoke(hwNotchSizeUtil);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 判断oppo是否有刘海
     */
    public static boolean hasOppoNotch(Context context) {
        // This is only a feature-string lookup in PackageManager, with no reflection, so a missing
        // vendor class cannot make it throw.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * 判断是否支持 FtFeature 的刘海屏特性
     */
    public static boolean isFtFeatureSupported(Context context) {
        // Follows the same reflection pattern as hasHuaweiNotch but calls isFeatureSupport(int)
        // with FEATURE_NOTCH_FT. Any failure returns false.
        try {
            ClassLoader cl = context.getClassLoader();
            Class<?> ftFeature = cl.loadClass("android.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            return (boolean) get.invoke(ftFeature, FEATURE_NOTCH_FT);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 是否有刘海屏
     */
    public static boolean hasNotch(Activity activity) {
        // Probes run left to right and stop at the first true: a system property (read only on one
        // manufacturer, see getSystemPropertyInt), two vendor checks, the FtFeature probe, and
        // last the API 28 cutout. getDisplayCutout needs the decor view attached to a window, so a
        // call made before attachment can miss that last probe.
        return getSystemPropertyInt("ro.miui.notch", activity) == 1
                || hasHuaweiNotch(activity)
                || hasOppoNotch(activity)
                || isFtFeatureSupported(activity)
                || getDisplayCutout(activity) != null;
    }

    /**
     * 判断键盘是否弹出
     */
    public static boolean isKeyboardShown(Activity activity) {
        // Despite its name, this holds the decor view height. The method compares two thirds of it
        // with the bottom of the visible frame minus the navigation bar height.
        final int softKeyboardHeight = activity.getWindow().getDecorView().getHeight();
        Rect r = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        // Example with a decor height of 2400 px and a nav bar of 0: with the keyboard up and the
        // visible bottom at 1400, 1600 − 1400 = 200 > 0, so true. With the keyboard down and the
        // bottom at 2400, the result is −800, so false. The visible bottom must therefore sit
        // above two thirds of the height, less the bar.
        int heightDiff = softKeyboardHeight * 2 / 3 - (r.bottom) - getNavigationBarHeight(activity);
        return heightDiff > 0;
    }

    /**
     * 获取屏幕刘海区域
     */
    public static DisplayCutout getDisplayCutout(Activity activity) {
        // Returns null below API 28, and whenever root insets are not yet available, which is the
        // case before the decor view is attached.
        View decorView = activity.getWindow().getDecorView();
        if (decorView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowInsets windowInsets = decorView.getRootWindowInsets();
                if (windowInsets != null) {
                    return windowInsets.getDisplayCutout();
                }
            }
        }
        return null;
    }

    /**
     * 如果有虚拟按键，获取其高度，否则返回0
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static int getNavigationBarHeight(Activity activity) {
        // The usable height from getMetrics, which excludes system decorations, is subtracted from
        // the full physical height from getRealMetrics. For example, a real height of 2400 and a
        // usable height of 2280 give 120. Any difference between the two heights is reported as
        // the bar height.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(
                metrics);
        int usableHeight = metrics.heightPixels;
        // The same metrics object is refilled here, which is why the usable height was copied out
        // first.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight)
            return realHeight - usableHeight;
        else
            return 0;
    }

    /**
     * 设置是否隐藏状态栏
     */
    public static void setStatusBarHidden(Activity activity, boolean fullscreen) {
        // Only FLAG_FULLSCREEN is set or cleared. Layout and system-UI visibility flags are
        // untouched, so this can be combined with the other window helpers.
        Window window = activity.getWindow();
        if (fullscreen) {
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(attrs);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setAttributes(attrs);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * 生成带白色圆形边框的圆形Drawable
     */
    public static Drawable toCircleDrawable(Context context, Bitmap bitmap) {
        // The canvas side is the smaller bitmap dimension plus 20 px. For example, a 200×80 bitmap
        // gives a 100×100 canvas, and the bitmap is drawn at (−50, 10): it is cropped by 50 px on
        // each side horizontally and centred with a 10 px margin vertically.
        int width = Math.min(bitmap.getWidth() + 20, bitmap.getHeight() + 20);
        Bitmap output = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Bitmap finalBitmap = bitmap;
        canvas.drawBitmap(finalBitmap,
                (width - finalBitmap.getWidth()) / 2, (width - finalBitmap.getHeight()) / 2, null);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        // The 20 px stroke is centred on a circle of radius width/2 that touches the canvas edges,
        // so only its inner 10 px lands on the canvas. Together with the circular crop below, this
        // leaves a white ring 10 px wide.
        paint.setStrokeWidth(20);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(
                canvas.getWidth() / 2, canvas.getWidth() / 2,
                width / 2,
                paint);
        // Circular mode clips the output to the circle inscribed in its square, hiding the corners
        // outside the ring.
        RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(context.getResources(), output);
        dr.setGravity(Gravity.CENTER);
        dr.setCircular(true);
        return dr;
    }

    /**
     * 为视频生成缩略图，保存为 视频路径 + THUMB_SUFFIX
     */
    public static boolean createVideoThumbnail(String videoPath) {
        // MINI_KIND requests the smaller thumbnail size. A null result means no frame could be
        // extracted, so nothing is written.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            return false;
        }
        // The thumbnail sits beside the video with THUMB_SUFFIX appended, e.g. clip.mp4 becomes
        // clip.mp4.pic, even though its content is PNG.
        File file = new File(videoPath + THUMB_SUFFIX);
        try {
            // createNewFile returns false when the file already exists. That result is not
            // checked, and the stream opened below truncates any existing file.
            file.createNewFile();
        } catch (IOException e) {
            return false;
        }
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
            // The boolean returned by compress is ignored; only stream errors turn into a false
            // result.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (FileNotFoundException e) {
            return false;
        }
        try {
            out.flush();
            out.close();
            return true;
        } catch (IOException e) {
            // Close is retried after a failed flush so the descriptor is released; a failure of
            // that close is swallowed.
            try {
                out.close();
            } catch (IOException ignored) {
            }
            return false;
        }
    }

    /**
     * scanner
     */
    public static void scanFile(Context context, String filePath) {
        if (filePath == null) {
            return;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));
    }

    /**
     * 通知媒体库扫描指定文件
     */
    public static void scanFileByUri(Context context, String filePath) {
        // There is no null check, and new File(null) throws, so callers must pass a path.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(filePath)));
        context.sendBroadcast(intent);
    }

    /**
     * 系统文件夹路径
     */
    public static String getStoragePath(Context mContext, int index) {

        // Calls the hidden StorageManager.getVolumePaths method by reflection. index selects one
        // entry of the returned array; an out-of-range index or any reflective failure yields
        // null.
        StorageManager mStorageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
        String[] paths = null;
        try {
            Method getVolumePaths = mStorageManager.getClass()
                    .getMethod("getVolumePaths");
            paths = (String[]) getVolumePaths.invoke(mStorageManager);
            if (paths.length > index) {
                return paths[index];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取手机总内存
     */
    public static String getTotalMemory(@NonNull Context context) {
        // Only the first line of /proc/meminfo is read, e.g. MemTotal:  3809428 kB. Splitting on
        // whitespace gives [MemTotal:, 3809428, kB], and 3809428 × 1024 bytes is then passed to
        // Formatter.formatFileSize.
        String str1 = "/proc/meminfo";// 系统内存信息文件
        String str2;
        long initial_memory = 0;

        try {
            FileReader localFileReader = new FileReader(str1);
            BufferedReader localBufferedReader = new BufferedReader(
                    localFileReader, 8192);
            str2 = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小

            String[] arrayOfString = str2.split("\\s+");

            // Multiplying by 1024L promotes the value to long before the product, so totals above
            // 2 GiB do not overflow int.
            initial_memory = Integer.valueOf(arrayOfString[1])
                    .intValue() * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte
            localBufferedReader.close();

        } catch (IOException e) {
            // On a read failure the size stays 0, and a formatted zero is returned rather than an
            // error.
            e.printStackTrace();
        }
        return Formatter.formatFileSize(context.getApplicationContext(),
                initial_memory);// Byte转换为KB或者MB，内存大小规格化
    }

    /**
     * 获取内存信息
     *
     * @param context context
     * @return 内存信息
     */
    public static ActivityManager.MemoryInfo getMemoryInfo(@NonNull Context context) {
        // The system fills a fresh MemoryInfo on each call, so the numbers are a snapshot taken at
        // call time.
        ActivityManager manager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    /**
     * 可用内存是否低于 LOW_MEMORY_THRESHOLD
     */
    public static boolean isLowMemory(@NonNull Context context) {
        ActivityManager.MemoryInfo memoryInfo = getMemoryInfo(context);
        // Compares available RAM in bytes against 104,857,600 (100 MiB); the system's own
        // lowMemory flag is not consulted.
        return memoryInfo.availMem < LOW_MEMORY_THRESHOLD;
    }

    /**
     * Any existing file is deleted first, then the bitmap is written as JPEG at quality 100.
     * Try-with-resources closes the stream even on failure. Errors are only printed, so the caller
     * cannot tell whether the write succeeded.
     */
    public static void saveBitmapAsJpeg(Bitmap bitmap, String filePath) {
        if (bitmap == null || filePath == null) {
            return;
        }
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ping百度
     */
    public static boolean isPingSuccessful() {
        // Blocks until the external ping process exits and returns true only for exit status 0.
        // Because it waits for the whole run, call it off the main thread.
        boolean result = false;
        String line = "";
        Process process;
        try {
            // Pings a fixed public host: -c 3 sends three packets and -w 100 sets the deadline
            // option.
            process = Runtime.getRuntime().exec(
                    "ping -c 3 -w 100 " + "www.baidu.com");
            InputStream in = process.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    in));
            StringBuffer stringBuffer = new StringBuffer();
            String content;
            try {
                // The output is drained fully before waitFor; otherwise the child can block
                // writing to a full pipe, and waitFor never returns.
                while ((content = reader.readLine()) != null) {
                    stringBuffer.append(content);
                }
                int status = process.waitFor();
                if (status == 0) {
                    result = true;
                    line = "Success";
                } else {
                    result = false;
                    line = "Failed";
                }
            } catch (IOException ignored) {
                line = "IOException";

            } catch (InterruptedException ignored) {
                line = "InterruptedException";
            }
        } catch (IOException ignored) {

        }
        // An IOException while starting the process leaves result false.
        return result;
    }

    /**
     * 原生分享多张图片到其他APP
     */
    public static int shareImages(final Activity activity, final List<String> images, String title, int requestCode) {
        // Returns -1 for a null activity or list, -2 when no path resolved to a URI, and 0 once
        // the chooser is started. Paths that fail to resolve are skipped silently, so a partial
        // share is possible.
        if (activity == null || images == null) {
            return -1;
        }

        Intent shareIntent = new Intent();

        ArrayList<Uri> imageList = new ArrayList<>();
        for (String path : images) {
            // 7.0中file://路径已经不允许直接用于私有目录

            Uri uri = null;
            // From API 24, the media-store content URI is tried in the external collection first,
            // then the internal one. Older releases use FileProvider with the authority
            // packageName + ".fileprovider", which the manifest must declare.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = getImageContentUri(activity, path, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                if (uri == null) {
                    uri = getImageContentUri(activity, path, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                }
            } else {
                uri = FileProvider.getUriForFile(activity,
                        activity.getPackageName() + ".fileprovider", new File(path));
            }
            if (uri != null) {
                imageList.add(uri);
            } else {
                continue;
            }
        }

        if (imageList.size() == 0) {
            return -2;
        } else if (imageList.size() == 1) {
            // A single URI uses ACTION_SEND with one EXTRA_STREAM; two or more use
            // ACTION_SEND_MULTIPLE with an ArrayList of URIs.
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The read and write grants let the chosen app open these content URIs without its own
            // storage permission.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageList.get(0));
            activity.startActivity(Intent.createChooser(shareIntent, title));
        } else {
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("image/*");
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageList);
            activity.startActivity(Intent.createChooser(shareIntent, title));
        }

        return 0;
    }

    /**
     * 获取图片的标准路径
     */
    private static Uri getImageContentUri(Context context, String imageFile, Uri uri) {
        // Returns null for null or empty input and for files that do not exist. On API 29+,
        // resolution is delegated to FileHelper2.getContentUri. Below that, the store is queried
        // by absolute path in the DATA column, and a new row is inserted when no row matches.
        if (context == null || imageFile == null || imageFile.equals("")) {
            return null;
        }

        File file = new File(imageFile);

        Uri result = null;
        if (!file.exists()) {
            Logger.e(TAG, "getImageContentUri: 路径不存在:%s", imageFile);
            return null;
        }
        // res records which branch ran (1 delegated, 2 found by query, 3 inserted) and is used
        // only in the failure log below.
        int res = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            res = 1;
            result = FileHelper2.getContentUri(context, file, true);
        } else {
            String filePath = file.getAbsolutePath();
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DATA + "=?", new String[]{filePath}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    res = 2;
                    long id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    // The content URI is the collection URI with the row id appended, e.g.
                    // …/images/media/42.
                    result = Uri.withAppendedPath(uri, "" + id);
                }
                cursor.close();
            }
            if (result == null) {
                res = 3;
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, filePath);
                // Inserting a row whose DATA column holds the existing path registers the file;
                // insert returns null if the provider rejects the row.
                result = context.getContentResolver().insert(uri, values);
            }
        }

        if (result == null) {
            Logger.e(TAG, "getImageContentUri 加载异常[%d]:%s", res, imageFile);
        }
        return result;
    }

    /**
     * 获取Video的标准路径
     */
    public static Uri getVideoContentUri(Context context, String videoPath) {
        // Tries the internal video collection before the external one, the reverse of the image
        // order used in shareImages.
        if (context == null || videoPath == null || videoPath.equals("")) {
            return null;
        }

        Uri uri = getMediaContentUri(context, videoPath, MediaStore.Video.Media.INTERNAL_CONTENT_URI);
        if (uri == null) {
            uri = getMediaContentUri(context, videoPath, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        }
        return uri;
    }

    /**
     * 获取媒体文件的标准路径
     *
     * @param context        context
     * @param mediaFile      File
     * @param contentUriType MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
     * @return Uri
     */
    public static Uri getMediaContentUri(Context context, String mediaFile, Uri contentUriType) {
        // Works like getImageContentUri without the logging; a null contentUriType also returns
        // null.
        if (context == null || mediaFile == null || mediaFile.equals("") || contentUriType == null) {
            return null;
        }

        File file = new File(mediaFile);
        if (!file.exists()) {
            return null;
        }

        Uri result = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            result = FileHelper2.getContentUri(context, file, false);
        } else {
            String filePath = file.getAbsolutePath();
            Cursor cursor = context.getContentResolver().query(contentUriType, new String[]{MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DATA + "=?", new String[]{filePath}, null);
            // A row is inserted only when the query returns no cursor at all. A cursor with no
            // matching row leaves result null, so an unindexed file gets no URI from this branch.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    long id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    result = Uri.withAppendedPath(contentUriType, "" + id);
                }
                cursor.close();
            } else {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, filePath);
                result = context.getContentResolver().insert(contentUriType, values);
            }
        }
        return result;
    }

    /**
     * 原生分享多个视频到其他APP
     */
    public static int shareVideos(Activity activity, List<String> videoList, String title, int requestCode) {
        // Uses the same resolution steps and return codes as shareImages, but over the video
        // collections, internal first.
        if (activity == null || videoList == null) {
            return -1;
        }

        Intent shareIntent = new Intent();
        ArrayList<Uri> imageList = new ArrayList<>();
        for (String path : videoList) {
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = getMediaContentUri(activity, path, MediaStore.Video.Media.INTERNAL_CONTENT_URI);
                if (uri == null) {
                    uri = getMediaContentUri(activity, path, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                }
            } else {
                uri = FileProvider.getUriForFile(activity,
                        activity.getPackageName() + ".fileprovider", new File(path));
            }
            if (uri != null) {
                imageList.add(uri);
            } else {
                continue;
            }
        }

        if (imageList.size() == 0) {
            return -2;
        } else if (imageList.size() == 1) {
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageList.get(0));

            // A single video is started for result with requestCode, while the multi-video branch
            // below uses startActivity, so onActivityResult fires only for the single case.
            activity.startActivityForResult(Intent.createChooser(shareIntent, title), requestCode);
        } else {
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            shareIntent.setType("video/*");
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageList);
            activity.startActivity(Intent.createChooser(shareIntent, title));
        }

        return 0;
    }

    /**
     * 原生分享单个视频到其他APP
     */
    public static int shareVideo(Activity video, String path, String title, int requestCode) {
        // Single-path version of shareVideos: returns -2 when the path resolves to no URI, and
        // otherwise starts the chooser for result.
        if (video == null || path == null) {
            return -1;
        }

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = getMediaContentUri(video, path, MediaStore.Video.Media.INTERNAL_CONTENT_URI);
            if (uri == null) {
                uri = getMediaContentUri(video, path, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            }
        } else {
            // FileProvider.getUriForFile throws IllegalArgumentException when the path lies
            // outside the provider's configured roots.
            uri = FileProvider.getUriForFile(video,
                    video.getPackageName() + ".fileprovider", new File(path));
        }
        if (uri == null) {
            return -2;
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

        video.startActivityForResult(Intent.createChooser(shareIntent, title), requestCode);

        return 0;
    }

    /**
     * 原生分享视频到其他APP
     */
    public static int shareVideosToChooser(Context context, String filePath, String title) {
        // Same as shareVideo, but the chooser is started without a result, so it accepts any
        // Context rather than only an Activity.
        if (context == null || filePath == null) {
            return -1;
        }

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = getMediaContentUri(context, filePath, MediaStore.Video.Media.INTERNAL_CONTENT_URI);
            if (uri == null) {
                uri = getMediaContentUri(context, filePath, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            }
        } else {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(filePath));
        }
        if (uri == null) {
            return -2;
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(shareIntent, title));
        return 0;
    }

    /**
     * 原生分享到其他APP
     */
    public static int shareFile(Context context, String filePath, String title) {
        if (context == null || filePath == null) {
            return -1;
        }

        Uri uri = getMediaContentUri(context, filePath, MediaStore.Video.Media.INTERNAL_CONTENT_URI);
        if (uri == null) {
            uri = getMediaContentUri(context, filePath, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        }
        if (uri == null) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(filePath));
        }
        if (uri == null) {
            return -2;
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shareIntent.setType("*/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(shareIntent, title));
        return 0;
    }

    /**
     * 原生分享到其他APP
     */
    public static int shareFileForResult(Activity activity, String filePath, String title, int requestCode) {
        // Result-returning twin of shareFile; the return codes are the same, and onActivityResult
        // receives requestCode.
        if (activity == null || filePath == null) {
            return -1;
        }

        Uri uri = getMediaContentUri(activity, filePath, MediaStore.Video.Media.INTERNAL_CONTENT_URI);
        if (uri == null) {
            uri = getMediaContentUri(activity, filePath, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        }
        if (uri == null) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(filePath));
        }
        if (uri == null) {
            return -2;
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shareIntent.setType("*/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        activity.startActivityForResult(Intent.createChooser(shareIntent, title), requestCode);

        return 0;
    }

    /**
     * Returns the pixel width the text needs with this paint if nothing wraps; each newline starts
     * a paragraph, and the widest paragraph is returned.
     */
    public static float getDesiredWidth(CharSequence source, TextPaint paint) {
        return Layout.getDesiredWidth(source, paint);
    }

    /**
     * 判断File的后缀
     *
     * @param filePath talent_web.m3u8
     * @return m3u8
     */
    @SuppressWarnings("all")
    public static String getLastSegment(String filePath) {
        // Splits on literal dots and returns the last piece. For example, "talent_web.m3u8" gives
        // "m3u8" and a name with no dot gives the whole name. "a." gives "a" because split drops
        // trailing empty strings, and "." gives null because the array is empty. Null or empty
        // input also gives null.
        String[] strArray = null;
        if (filePath != null && !filePath.equals("")) {
            strArray = filePath.split("\\.");
        }
        if (strArray != null && strArray.length > 0) {
            return strArray[strArray.length - 1];
        }
        return null;
    }

    /**
     * 拼接路径，目录末尾没有"/"时自动补上
     */
    public static String joinPath(String dir, String name) {
        // Avoids a doubled separator: ("a/", "b") and ("a", "b") both give "a/b". A null or empty
        // dir returns name unchanged, and a leading slash on name is not stripped.
        if (TextUtils.isEmpty(dir)) {
            return name;
        }
        String last = dir.substring(dir.length() - 1, dir.length());
        String joined = dir + "/" + name;
        return last.equals("/") ? dir + name : joined;
    }

    /**
     * 去掉字符串开头的 BOM
     */
    public static String removeBom(String text) {
        // Strips only one leading U+FEFF character; null passes through unchanged.
        return text != null && text.startsWith("\ufeff") ? text.substring(1) : text;
    }

    /**
     * 文件是否以指定后缀结尾
     */
    public static boolean endsWithAnySuffix(String filePath, String... suffixes) {
        // A case-insensitive plain suffix test, so "mp4" matches "clip.MP4" and also "clipmp4";
        // include the dot to require an extension. Every suffix must be non-null. An empty path or
        // an empty suffix list gives false.
        boolean result = false;
        if (!TextUtils.isEmpty(filePath)) {
            if (suffixes != null && suffixes.length > 0) {
                filePath = filePath.toUpperCase();
                for (String suffix : suffixes) {
                    if (filePath.endsWith(suffix.toUpperCase())) {
                        return true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 文件是否以指定后缀结尾
     */
    public static boolean matchesFileSuffix(String filePath, String... suffixes) {
        // Compares the extension from getLastSegment exactly, ignoring case. For "a.tar.gz", the
        // suffix "gz" matches but "tar.gz" does not, which is unlike endsWithAnySuffix.
        boolean result = false;
        String jsonSuffix = getLastSegment(filePath);
        if (jsonSuffix != null && !jsonSuffix.equals("")) {
            if (suffixes != null && suffixes.length > 0) {
                for (String suffix : suffixes) {
                    if (jsonSuffix.equalsIgnoreCase(suffix)) {
                        return true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 检测存储设备可用空间
     *
     * @param context context
     * @param type    LxUtil.TYPE_INTERNAL 或 LxUtil.TYPE_EXTERNAL
     * @return 0:空间充足 1:空间不足 -1:外部存储不可用 -2:type无效 -3:指定的存储无效 -4:获取信息异常
     */
    public static int getStorageAvailability(@NonNull Context context, int type) {
        // Codes are decided in this order: -2 for an unknown type, -1 when external storage is not
        // mounted, -3 if no directory was obtained, and -4 if StatFs fails. Otherwise free bytes
        // are compared with LOW_MEMORY_THRESHOLD.
        File file = null;
        try {
            if (type == TYPE_INTERNAL) {
                file = Environment.getDataDirectory();
            } else if (type == TYPE_EXTERNAL) {
                if (!isExternalStorageMounted()) {
                    return -1;
                }
                file = Environment.getExternalStorageDirectory();
            } else {
                return -2;
            }
        } catch (Exception ignored) {
        }
        if (file == null) {
            return -3;
        }
        try {
            StatFs sf = new StatFs(file.getPath());
            sf.getBlockCountLong();
            long blockSize = sf.getBlockSizeLong();
            long availCount = sf.getAvailableBlocksLong();
            // Free space is available blocks × block size. For example, 30,000 blocks of 4096
            // bytes is 122,880,000 bytes, which is ≥ 104,857,600, so the result is 0 (enough
            // space).
            return (availCount * blockSize) >= LOW_MEMORY_THRESHOLD ? 0 : 1;
        } catch (Exception ignored) {
            return -4;
        }
    }

    /**
     * 前缀是“http://”或“https://”判定为URL
     *
     * @return -1:非法链接,0:不是URL,1:是URL
     */
    public static int checkHttpPrefix(String url) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        String[] prefixList = {"http://", "https://"};
        for (String prefix : prefixList) {
            if (prefix.length() < url.length()) {
                String subUrl = url.substring(0, Math.min(prefix.length(), url.length()));
                if (prefix.equals(subUrl)) {
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * 匹配的字符串
     *
     * @return 1:匹配， 0:不匹配， -1:无效数据或异常
     */
    public static int matchesRegex(String regex, String srcText) {
        // Pattern.matches must match the whole text, not a substring. An invalid pattern throws
        // PatternSyntaxException, which is caught and returned as -1, the same code used for empty
        // input.
        if (TextUtils.isEmpty(regex) || TextUtils.isEmpty(srcText)) {
            return -1;
        }
        boolean isOk = false;
        try {
            isOk = Pattern.matches(regex, srcText);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return isOk ? 1 : 0;
    }

    /**
     * 判断email格式是否正确
     *
     * @param email -
     * @return 1:合法， 0:不合法，-1:无效数据
     */
    public static int isValidEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return -1;
        }
        String check = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(email);
        return matcher.matches() ? 1 : 0;
    }

    /**
     * 检查字符串里有没有HTTP链接地址
     *
     * @param srcText -
     */
    public static List<String> extractUrls(String srcText) {
        // Returns null for empty text, but an empty list when the text has no links. It matches
        // http, https or ftp URLs, or www-prefixed hosts, with a 2–4 letter top-level domain, an
        // optional port and an optional path, and adds the matches in order of appearance.
        if (TextUtils.isEmpty(srcText)) {
            return null;
        }
        String REGEX = "((http[s]{0,1}|ftp)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)|(www.[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)";
        Pattern p = Pattern.compile(REGEX);
        Matcher m = p.matcher(srcText);
        List<String> mList = new ArrayList<>();
        while (m.find()) {
            String str = m.group();
            if (!TextUtils.isEmpty(str)) {
                mList.add(str);
            }
        }
        return mList;
    }

    /**
     * string 转 double
     */
    public static double parseDouble(String doubleStr) {
        // Delegates with a default of 0.0, so an unparsable string and "0" both give 0.0.
        return parseDoubleOrDefault(doubleStr, 0.0);
    }

    /**
     * string 转 double
     */
    public static double parseDoubleOrDefault(String doubleStr, double defValue) {
        // Empty input keeps defValue silently. Malformed text throws NumberFormatException, which
        // is printed and also yields defValue.
        double value = defValue;
        try {
            if (!TextUtils.isEmpty(doubleStr)) {
                value = Double.parseDouble(doubleStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * string 转 long
     */
    public static long parseLongSafe(String str) {
        // A lenient parser: it trims, accepts one + or - sign, reads digits up to the first
        // non-digit, and clamps the result to the int range. For example, "-12ab" gives -12, and
        // "abc" or "+" gives 0.
        if (str == null) {
            return 0;
        }
        str = str.trim();
        if (str.length() == 0) {
            return 0;
        }
        long result = 0, limit;
        int i = 0, sign = 1;
        if (str.charAt(0) == '+') {
            i++;
        } else if (str.charAt(0) == '-') {
            i++;
            sign = -1;
        }
        for (; i < str.length(); i++) {
            if (str.charAt(i) >= '0' && str.charAt(i) <= '9') {
                result *= 10;
                result += (str.charAt(i) - '0');
                // Stops once the magnitude reaches Integer.MAX_VALUE, before the long can
                // overflow. For "99999999999", it breaks after ten digits at 9,999,999,999, which
                // is then clamped to 2147483647, or to -2147483648 with a minus sign.
                if (result >= Integer.MAX_VALUE) {
                    break;
                }
            } else {
                break;
            }
        }
        limit = result * sign;
        if (limit <= Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        } else if (limit >= Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        } else {
            return limit;
        }
    }

    /**
     * string 转 long
     */
    public static long parseLongOrDefault(String longStr, long defValue) {
        // Strict counterpart of parseLongSafe: Long.parseLong rejects trailing text and spaces, so
        // "12ab" or " 12" returns defValue, while the full long range is accepted.
        long value = defValue;
        try {
            if (!TextUtils.isEmpty(longStr)) {
                value = Long.parseLong(longStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 时间戳 转 时间字符串,Timestamp to string
     *
     * @param format 参数如下
     *               <table border="1">
     *               <tr>
     *               <td>字母</td>
     *               <td>日期或时间元素</td>
     *               <td>表示</td>
     *               <td>实例</td>
     *               </tr>
     *               <tr>
     *               <td>G</td>
     *               <td>Era 标志符</td>
     *               <td>Text</td>
     *               <td>AD</td>
     *               </tr>
     *               <tr>
     *               <td>y</td>
     *               <td>年</td>
     *               <td>Year</td>
     *               <td>1996; 96</td>
     *               </tr>
     *               <tr>
     *               <td>M</td>
     *               <td>年中的月份</td>
     *               <td>Month</td>
     *               <td>July; Jul; 07</td>
     *               </tr>
     *               <tr>
     *               <td>w</td>
     *               <td>年中的周数</td>
     *               <td>Number</td>
     *               <td>27</td>
     *               </tr>
     *               <tr>
     *               <td>W</td>
     *               <td>月份中的周数</td>
     *               <td>Number</td>
     *               <td>2</td>
     *               </tr>
     *               <tr>
     *               <td>D</td>
     *               <td>年中的天数</td>
     *               <td>Number</td>
     *               <td>189</td>
     *               </tr>
     *               <tr>
     *               <td>d</td>
     *               <td>月份中的天数</td>
     *               <td>Number</td>
     *               <td>10</td>
     *               </tr>
     *               <tr>
     *               <td>F</td>
     *               <td>月份中的星期</td>
     *               <td>Number</td>
     *               <td>2</td>
     *               </tr>
     *               <tr>
     *               <td>E</td>
     *               <td>星期中的天数</td>
     *               <td>Text</td>
     *               <td>Tuesday; Tue</td>
     *               </tr>
     *               <tr>
     *               <td>a</td>
     *               <td>Am/pm 标记</td>
     *               <td>Text</td>
     *               <td>PM</td>
     *               </tr>
     *               <tr>
     *               <td>H</td>
     *               <td>一天中的小时数（0-23）</td>
     *               <td>Number</td>
     *               <td>0</td>
     *               </tr>
     *               <tr>
     *               <td>k</td>
     *               <td>一天中的小时数（1-24）</td>
     *               <td>Number</td>
     *               <td>24</td>
     *               </tr>
     *               <tr>
     *               <td>K</td>
     *               <td>am/pm 中的小时数（0-11）</td>
     *               <td>Number</td>
     *               <td>0</td>
     *               </tr>
     *               <tr>
     *               <td>h</td>
     *               <td>am/pm 中的小时数（1-12）</td>
     *               <td>Number</td>
     *               <td>12</td>
     *               </tr>
     *               <tr>
     *               <td>m</td>
     *               <td>小时中的分钟数</td>
     *               <td>Number</td>
     *               <td>30</td>
     *               </tr>
     *               <tr>
     *               <td>s</td>
     *               <td>分钟中的秒数</td>
     *               <td>Number</td>
     *               <td>55</td>
     *               </tr>
     *               <tr>
     *               <td>S</td>
     *               <td>毫秒数</td>
     *               <td>Number</td>
     *               <td>978</td>
     *               </tr>
     *               <tr>
     *               <td>z</td>
     *               <td>时区</td>
     *               <td>General time zone</td>
     *               <td>Pacific Standard Time; PST; GMT-08:00</td>
     *               </tr>
     *               <tr>
     *               <td>Z</td>
     *               <td>时区</td>
     *               <td>RFC 822 time zone</td>
     *               <td>-0800</td>
     *               </tr>
     *               </table>
     */
    public static String formatTime(String format, long timeLong) {
        // An empty format falls back to yyyy-MM-dd HH:mm:ss. An invalid pattern throws
        // IllegalArgumentException, which is caught and returned as null. A new formatter is built
        // per call, so no SimpleDateFormat instance is shared between threads. Output uses the
        // default time zone and English month and day names.
        String result = null;
        Date d = new Date(timeLong);
        try {
            if (TextUtils.isEmpty(format)) {
                format = "yyyy-MM-dd HH:mm:ss";
            }
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
            result = sdf.format(d);
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * 时间text转换成毫秒,string 转 时间戳
     *
     * @param dateFormat dateFormat:如/yyyyMMdd HH:mm:ss 等
     * @param timeStr    2017-08-01 14:22:50
     * @return ms
     */
    public static long parseTimeToMillis(String dateFormat, String timeStr) {
        // Returns 0 for empty arguments or unparsable text, so a 0 result cannot be told apart
        // from the epoch. Parsing uses the default time zone, matching formatTime.
        if (!TextUtils.isEmpty(dateFormat) && !TextUtils.isEmpty(timeStr)) {
            try {
                return new SimpleDateFormat(dateFormat, Locale.ENGLISH).parse(timeStr).getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0L;
    }

    /**
     * 毫秒 转 分:秒，00:00
     */
    public static String formatDuration(long millis) {
        // Minutes are not wrapped into hours: 65,000 ms gives "01:05" and 3,723,000 ms gives
        // "62:03". Negative input gives an empty string.
        if (millis < 0) {
            return "";
        }
        long ms = millis % 1000;
        long second = millis / 1000 % 60;
        long minute = millis / (1000 * 60);
        long hour = millis / (1000 * 60 * 60);

        String minuteStr = (minute < 10) ? "0" + minute : "" + minute;
        String secondStr = (second < 10) ? "0" + second : "" + second;

        String formatStr = null;
        if (minute < 10) {
            formatStr = "0" + minute + ":" + secondStr;
        } else {
            formatStr = minuteStr + ":" + secondStr;
        }
        return formatStr;
    }

    /**
     * byte[] 转 long（大端）
     */
    public static long bytesToLong(byte[] bb, int off, int len) {
        // Big-endian: each byte shifts the total left 8 bits and ORs in its unsigned value, so
        // {0x01, 0x02} gives 258. At most len bytes are read, stopping at the array end, and past
        // eight bytes the earlier ones are shifted out. A null array, an out-of-range off, or len
        // ≤ 0 gives 0.
        long res = 0;
        if (bb != null && off >= 0 && bb.length > off) {
            for (int i = off; i < Math.min(bb.length, off + len); i++) {
                res <<= 8;
                res |= bb[i] & 0xff;
            }
        }
        return res;
    }

    /**
     * Byte[]转String
     *
     * @param isHexType true：十六进制  false:十进制
     * @param dataLen   转换数据的长度
     */
    public static String formatBytes(String printPreParam, boolean isHexType, byte[] dataArr, int dataLen) {
        // Shows at most 100 bytes after a header giving the shown and total counts and the base.
        // For example, {1, -1} in hex gives "[2/2] HEX->{ 01 ff }", because %x on a Byte prints
        // its unsigned value. Decimal mode left-pads each signed value to width 3. dataLen is
        // clamped to the array length; a null array or dataLen ≤ 0 gives "".
        String printStr = "";
        String format = "%02x ";
        String resultStr;

        if (dataArr != null && dataLen > 0) {
            dataLen = Math.min(dataArr.length, dataLen);
            int maxLen = 100;
            int showLen = Math.min(maxLen, dataLen);
            resultStr = "[" + showLen + "/" + dataLen + "] " + (isHexType ? "HEX" : "DEC") + "->{ ";

            for (int i = 0; i < showLen; i++) {
                if (!isHexType) {
                    format = "%-3d ";
                }
                resultStr += String.format(Locale.ENGLISH, format, dataArr[i]);
            }
            // Bytes beyond the first 100 are counted in a trailing note rather than printed.
            if (showLen < dataLen) {
                int notShowLen = dataLen - showLen;
                resultStr += " ...(还有" + notShowLen + "个字节没显示) ";
            }
            resultStr += "}";
            if (printPreParam != null) {
                printStr = printPreParam + " " + resultStr;
            }
            return resultStr;
        }
        return "";
    }

    /**
     * 格式化文件大小
     *
     * @return 1b 0-1024 2K 95M 3.22G 4.33T
     */
    public static String formatSize(long size) {
        // digitGroups is floor(log base 1024 of size) and picks the unit. The size is divided by
        // 1024^digitGroups and shown with at most one decimal and thousands grouping: 1536 gives
        // "1.5 Kb", 1000 gives "1,000 b", and 3,500,000,000 gives "3.3 Gb". Sizes of 1024^5 and
        // above give "?", and zero or negative gives "0".
        if (size <= 0) {
            return "0";
        }
        String[] units = new String[]{"b", "Kb", "Mb", "Gb", "Tb"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        if (digitGroups >= 0 && digitGroups <= 4) {
            DecimalFormat dec = new DecimalFormat("#,##0.#");
            return dec.format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
        }
        return "?";
    }

    /**
     * 格式化文件大小
     *
     * @return 1B 0-1024 2K 95M 3.22G 4.33T
     */
    public static String formatSizeUpper(long size) {
        // Uses the same scaling as formatSize with upper-case units, e.g. 1536 gives "1.5 KB".
        if (size <= 0) {
            return "0";
        }
        String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        if (digitGroups >= 0 && digitGroups <= 4) {
            DecimalFormat dec = new DecimalFormat("#,##0.#");
            return dec.format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
        }
        return "?";
    }

    /**
     * 格式化文件大小，数量级后追加指定单位
     *
     * @return 1 2K 95M 3.22G 4.33T（后接单位）
     */
    public static String formatSizeWithUnit(long size, String unit) {
        // Uses the same scaling, with unit appended after the magnitude letter: (2048, "B") gives
        // "2 KB" and (500, "B") gives "500 B". A null or empty unit leaves just the letter.
        if (size <= 0) {
            return "0";
        }
        String[] units = new String[]{"", "K", "M", "G", "T"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        if (digitGroups >= 0 && digitGroups <= 4) {
            DecimalFormat dec = new DecimalFormat("#,##0.#");
            return dec.format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups]
                    + (TextUtils.isEmpty(unit) ? "" : unit);
        }
        return "?";
    }

    /**
     * 格式化文件大小
     *
     * @return 1 0-1024 2K 95M 3.22G 4.33T
     */
    public static String formatSizeNumber(long size, double alloc) {
        // Returns only the scaled number with no unit, e.g. 1536 gives "1.5". Unlike the other
        // size formatters, it has no upper bound on digitGroups, so 1024^5 bytes gives "1".
        if (size <= 0) {
            return "0";
        }
        try {
            int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
            DecimalFormat dec = new DecimalFormat("#,##0.#");
            return dec.format(size / Math.pow(1024, digitGroups));
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * 从字符串中查找网址
     */
    public static String[] findDomains(String url) {
        // Matches an optional http or https scheme, then a dotted host and suffix, then an
        // optional path of non-space characters that excludes commas, semicolons and CJK
        // ideographs, then an optional trailing extension or slash.
        String Regex = "(((https|http)?://)?([a-z0-9]+[.])|(www.))"// 协议与域名
                + "\\w+[.|\\/]([a-z0-9]{0,})?[[.]([a-z0-9]{0,})]+" // 域名后缀
                + "((/[\\S&&[^,;\u4E00-\u9FA5]]+)+)?" // 资源名称
                + "([.][a-z0-9]{0,}+|/?)";
        Pattern p = Pattern.compile(Regex);
        Matcher m = p.matcher(url);
        // The result array has url.length()/5 slots, filled with matches in order. Any remaining
        // slots stay null, so callers must stop at the first null. A null url throws.
        String[] str = new String[url.length() / 5];
        int i = 0;
        while (m.find()) {
            str[i] = m.group();
            i++;
        }
        return str;
    }

    /**
     * 取最后一个'.'之后的部分<p/>
     * "com.android.Person.Education" --> "Education"
     *
     * @param packageFullClassName com.android.Person.Education
     * @return Education
     */
    public static String getSimpleName(String packageFullClassName) {
        // Returns the text after the last dot: "com.android.Person.Education" gives "Education". A
        // string with no dot, or with a trailing dot such as "a.b.", is returned unchanged, and
        // null or empty input passes through.
        if (packageFullClassName == null) {
            return packageFullClassName;
        }
        if (packageFullClassName.length() > 0) {
            int lastPosition = packageFullClassName.lastIndexOf('.');
            if (lastPosition > -1 && lastPosition < packageFullClassName.length() - 1) {
                packageFullClassName = packageFullClassName.substring(lastPosition + 1);
            }
        }
        return packageFullClassName;
    }

    /**
     * 隐藏指定输入框的软键盘
     */
    public static void hideInputMethod(@NonNull Context context, EditText View) {
        // Hides the keyboard only when the input method is active and the view is attached
        // (non-null window token). HIDE_NOT_ALWAYS leaves a keyboard that was shown with
        // SHOW_FORCED.
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && View != null && View.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(View.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Opens this app's system details page. EXCLUDE_FROM_RECENTS keeps the settings screen out of
     * the recents list, and onActivityResult receives requestCode when the user returns.
     */
    public static void openAppSettingsForResult(@NonNull Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same intent as openAppSettingsForResult, started without a result.
     */
    public static void openAppSettings(@NonNull Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(intent);
    }

    /**
     * 按手机品牌打开对应的权限设置页
     */
    public static void openPermissionSettings(Context context) {
        // The brand is lower-cased and matched against three groups of brand strings, each opening
        // a vendor permission editor that falls back to the standard details page if its activity
        // cannot be started. Any other brand goes straight to the details page.
        if (context == null) {
            return;
        }
        String brand = Build.BRAND;
        if (TextUtils.equals(brand.toLowerCase(), "redmi") || TextUtils.equals(brand.toLowerCase(), "xiaomi")) {
            openXiaomiPermissionSettings(context);
        } else if (TextUtils.equals(brand.toLowerCase(), "meizu")) {
            openMeizuPermissionSettings(context);
        } else if (TextUtils.equals(brand.toLowerCase(), "huawei") || TextUtils.equals(brand.toLowerCase(), "honor")) {
            openHuaweiPermissionSettings(context);
        } else {
            context.startActivity(getAppDetailsSettingsIntent(context));
        }
    }

    /**
     * 应用详情设置页的Intent
     */
    private static Intent getAppDetailsSettingsIntent(Context context) {
        // NEW_TASK is added so that a non-Activity context can start the intent. API 9 and above
        // use the standard details action with a package: URI; API 8 and below target the legacy
        // settings component and pass the package in an extra. A null context returns an empty
        // intent.
        Intent intent = new Intent();
        if (context == null) {
            return intent;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        return intent;
    }

    /**
     * Targets a fixed vendor component. If that component is absent, startActivity throws, and the
     * catch opens the standard details page instead.
     */
    private static void openHuaweiPermissionSettings(Context context) {
        if (context == null) {
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.huawei.systemmanager",
                    "com.huawei.permissionmanager.ui.MainActivity"));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            context.startActivity(getAppDetailsSettingsIntent(context));
        }
    }

    /**
     * Uses a vendor action and puts a fixed package-name string in the extra, not
     * context.getPackageName(). A failure falls back to the details page.
     */
    private static void openMeizuPermissionSettings(Context context) {
        if (context == null) {
            return;
        }
        try {
            Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", "com.xdrone.app");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            context.startActivity(getAppDetailsSettingsIntent(context));
        }
    }

    /**
     * Tries two editor activity classes in turn, then the details page; each step runs only if the
     * previous startActivity threw.
     */
    private static void openXiaomiPermissionSettings(Context context) {
        if (context == null) {
            return;
        }
        try {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.miui.securitycenter",
                        "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                intent.putExtra("extra_pkgname", context.getPackageName());
                context.startActivity(intent);
            } catch (Exception e1) {
                context.startActivity(getAppDetailsSettingsIntent(context));
            }
        }
    }

    /**
     * Fills a new GradientDrawable rectangle with bColor, rounds all corners by cRadius px, and
     * strokes it sWidth px wide in sColor. Each call replaces the view's whole background.
     */
    public static void setRoundedBackground(int bColor, int sWidth, int sColor, float cRadius, View view) {
        if (view == null) {
            return;
        }
        GradientDrawable rectShape = new GradientDrawable();
        rectShape.setColor(bColor);
        rectShape.setCornerRadius(cRadius);
        rectShape.setStroke(sWidth, sColor);
        view.setBackground(rectShape);
    }

    /**
     * cRadius holds eight values, an x/y radius pair for each corner, in the order top-left,
     * top-right, bottom-right, bottom-left.
     */
    public static void setRoundedBackgroundRadii(int bColor, int sWidth, int sColor, float[] cRadius, View view) {
        if (view == null) {
            return;
        }
        GradientDrawable rectShape = new GradientDrawable();
        rectShape.setColor(bColor);
        rectShape.setCornerRadii(cRadius);
        rectShape.setStroke(sWidth, sColor);
        view.setBackground(rectShape);
    }

    /**
     * right and bottom are used as the width and height, and left and top as the leading margins.
     * The right and bottom margins are zero, and floats are truncated, e.g. 10.9 becomes 10.
     */
    public static void setFrameLayoutParams(float left, float top, float right, float bottom, View view) {
        if (view == null) {
            return;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) right, (int) bottom);
        lp.setMargins((int) left, (int) top, 0, 0);
        view.setLayoutParams(lp);
    }

    /**
     * Builds exactly the same parameters as setFrameLayoutParams.
     */
    public static void setFrameLayoutMargins(float left, float top, float right, float bottom, View view) {
        if (view == null) {
            return;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) right, (int) bottom);
        lp.setMargins((int) left, (int) top, 0, 0);
        view.setLayoutParams(lp);
    }

    /**
     * LinearLayout variant: right and bottom become the width and height, and left and top the
     * leading margins.
     */
    public static void setLinearLayoutParams(float left, float top, float right, float bottom, View view) {
        if (view == null) {
            return;
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) right, (int) bottom);
        lp.setMargins((int) left, (int) top, 0, 0);
        view.setLayoutParams(lp);
    }

    /**
     * Replaces any existing layout params with plain ViewGroup params of the given size, dropping
     * margins and weights.
     */
    public static void setViewLayoutSize(float width, float height, View view) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams((int) width, (int) height);
        view.setLayoutParams(lp);
    }

    /**
     * Builds AbsListView.LayoutParams, the type that list item views carry, from width and height.
     */
    public static void setViewSize(float left, float top, float width, float height, View view) {
        if (view == null) {
            return;
        }
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams((int) width, (int) height);
        view.setLayoutParams(lp);
    }

    /**
     * 适配颜色
     */
    public static int getColorCompat(Context context, @ColorRes int colorId) {
        // ContextCompat resolves the color with the context's theme on API 23+, and without a
        // theme before that.
        return ContextCompat.getColor(context, colorId);
    }

    /**
     * Resources come from the application context, but on API 23+ the passed context's theme
     * resolves any theme attributes in the list.
     */
    public static ColorStateList getColorStateList2(Context context, @ColorRes int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getAppResources(context).getColorStateList(colorId, context.getTheme());
        }
        return getAppResources(context).getColorStateList(colorId);
    }

    /**
     * 获取字符串资源
     */
    public static String getStringById(Context context, @StringRes int resId) {
        // Reads through application-context resources, so a configuration override applied only to
        // an Activity context is not seen.
        return getAppResources(context).getString(resId);
    }

    /**
     * 获取Drawable资源
     */
    public static Drawable getDrawableCompat(Context context, @DrawableRes int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    /**
     * 获取ApplicationContext的资源
     */
    public static Resources getAppResources(Context context) {
        return context.getApplicationContext().getResources();
    }

    /**
     * 文字状态颜色
     *
     * @param normalColor  常规颜色
     * @param pressedColor 按下时的颜色
     */
    public static void setTextColorStates(Context context, TextView view, int normalColor, int pressedColor) {
        if (context == null || view == null) {
            return;
        }
        // States are matched in order and the first match wins. Pressed and enabled gets
        // pressedColor, enabled gets normalColor, and the empty set catches everything else,
        // including the disabled state, with normalColor.
        int[] colors = new int[]{pressedColor, normalColor, normalColor};
        int[][] states = new int[3][];
        states[0] = new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled};
        states[1] = new int[]{android.R.attr.state_enabled};
        states[2] = new int[]{};
        ColorStateList colorStateList = new ColorStateList(states, colors);
        view.setTextColor(colorStateList);
    }

    /**
     * 选择器(建议传透明图片)
     */
    public static void setStateBackground(Context context, View view, int normalResBackgroundId, int pressedResImageId) {
        // Zero resource ids return early without touching the background, and a negative id leaves
        // that drawable null. The state order matches setTextColorStates, with the empty set as
        // the catch-all.
        if (context == null || view == null || normalResBackgroundId == 0 || pressedResImageId == 0) {
            return;
        }
        StateListDrawable statelist = new StateListDrawable();
        Drawable normal = null;
        Drawable pressed = null;
        if (normalResBackgroundId >= 0) {
            normal = context.getResources().getDrawable(normalResBackgroundId); // 常规背景
        }
        if (pressedResImageId >= 0) {
            pressed = context.getResources().getDrawable(pressedResImageId); // 按下时的图片
        }
        statelist.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);// 按下状态
        statelist.addState(new int[]{android.R.attr.state_enabled}, normal);// 可用状态，常规
        statelist.addState(new int[]{}, normal);// 默认状态
        view.setBackground(statelist);
    }


    /**
     * 设置透明的状态栏和导航栏
     */
    public static void setTransparentSystemBars(Activity activity) {
        // On Lollipop and later, the translucent flags are cleared because they override the bar
        // colors, and content is laid out behind both bars. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
        // needed for the color setters to apply. KitKat can only make the bars translucent, and
        // older releases are left untouched.
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * Measures the pixel width of input drawn with the EditText's paint, so its text size and
     * typeface apply; padding is not included.
     */
    public static float measureEditTextWidth(String input, EditText editText) {
        if (editText == null) {
            return 0f;
        }
        float width = editText.getPaint().measureText(input);
        return width;
    }

    /**
     * 测量文本长度
     */
    public static float measureTextWidth(TextView view) {
        // Measures the whole current text as a single line; line breaks and wrapping are ignored.
        if (view == null) {
            return 0f;
        }
        String letter = view.getText().toString();
        return view.getPaint().measureText(letter);
    }

    /**
     * 测量文本的宽高
     */
    public static PointF getTextBoundsSize(TextView view) {
        // Unlike measureTextWidth, this returns the tight glyph bounds, so the height reflects the
        // actual characters drawn. A null view or empty text gives (0, 0).
        String text = null;
        PointF point = new PointF(0, 0);
        if (view != null) {
            text = view.getText().toString();
        }
        if (TextUtils.isEmpty(text)) {
            return point;
        }
        Rect bounds = new Rect();
        view.getPaint().getTextBounds(text, 0, text.length(), bounds);
        point.set(bounds.width(), bounds.height());
        return point;
    }

    /**
     * 自定义Toast
     */
    public static void showToast(Context context, String text) {
        // Cancels the toast from a previous call before showing a new short one, so rapid calls
        // replace each other rather than queue. Null or empty text is ignored.
        if (context == null || text == null || text.equals("")) {
            return;
        }
        if (currentToast != null) {
            currentToast.cancel();
            currentToast = null;
        }
        currentToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        currentToast.show();
    }

    /**
     * 取消气泡提示
     */
    public static void cancelToast() {
        // Does nothing when no toast is held.
        if (currentToast != null) {
            currentToast.cancel();
            currentToast = null;
        }
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftKeyboard(@NonNull Activity activity) {
        // peekDecorView returns null when the window has no decor yet, and in that case there is
        // nothing to hide.
        View view = activity.getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                Logger.d(TAG, "隐藏键盘");
            }
        }
    }

    public static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts, so a read-only mount returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean isLargeScreen(Context context) {
        // Compares the screenLayout size bits with LARGE, so xlarge screens also count.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 振动手机
     *
     * @param milliseconds 振动的时长，单位是毫秒
     */
    public static void vibrate(Context context, long milliseconds) {
        // The duration is in milliseconds, and a missing vibrator service is ignored. The platform
        // requires the VIBRATE permission.
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vib != null) {
            vib.vibrate(milliseconds);
        }
    }

    /**
     * 停止振动
     */
    public void cancelVibrate(Context context) {
        // This is an instance method, unlike vibrate, so calling it needs an LxUtil object.
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vib != null) {
            vib.cancel();
        }
    }

    /**
     * colorId is a resource id; it is resolved and applied to both the status and navigation bars
     * on Lollipop and later. A missing resource throws Resources.NotFoundException, which is
     * printed and ignored.
     */
    public static void setStatusBarColor(Activity activity, int colorId) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(activity.getResources().getColor(colorId));
                window.setNavigationBarColor(activity.getResources().getColor(colorId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as setStatusBarColor, but for the dialog's own window. A null window throws inside the
     * try and is ignored.
     */
    public static void setDialogStatusBarColor(Dialog dialog, int colorId) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = dialog.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(dialog.getContext().getResources().getColor(colorId));
                window.setNavigationBarColor(dialog.getContext().getResources().getColor(colorId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These getters return Build fields unchanged. CPU_ABI and CPU_ABI2 are the legacy single-ABI
     * fields.
     */
    public static String getHost() {
        return Build.HOST;
    }

    public static String getDevice() {
        return Build.DEVICE;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getProduct() {
        return Build.PRODUCT;
    }

    public static String getDisplay() {
        return Build.DISPLAY;
    }

    public static String getBoard() {
        return Build.BOARD;
    }

    public static String getCpuAbi() {
        return Build.CPU_ABI;
    }

    public static String getCpuAbi2() {
        return Build.CPU_ABI2;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Returns the language code of the default locale, e.g. "en".
     */
    public static String getLanguage2() {
        return Locale.getDefault().getLanguage();
    }

    public static String getReleaseVersion() {
        return Build.VERSION.RELEASE; // 对应安卓系统版本号
    }

    @SuppressWarnings("all")
    public static String getSerial() {
        return Build.SERIAL;
    }

    /**
     * 获取状态栏高度
     */
    public static float getStatusBarHeight(Context context) {
        // Falls back in three steps: the framework dimen via getIdentifier, then the internal R
        // class by reflection, then a 20 dp estimate. Each earlier step reports failure as 0.
        float sbh = getStatusBarHeightRes(context);
        if (sbh <= 0) {
            sbh = getStatusBarHeightReflect(context);
        }
        return sbh > 0 ? sbh : getDefaultNotchHeight(context);
    }

    /**
     * insertImage decodes the file and adds it to the image collection as a new item, using the
     * path as both title and description, and returns the new content URI as a string. A missing
     * file or a failed insert gives null.
     */
    public static String insertImage(Context context, String cameraPath) {
        String url = null;
        try {
            url = MediaStore.Images.Media.insertImage(context.getContentResolver(), cameraPath, cameraPath, cameraPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * getDimension returns the raw float value in pixels, e.g. 10.5 dp at density 2 gives 21.0.
     */
    public static float getDimensionFloat(Activity activity, @DimenRes int resId) {
        return activity.getResources().getDimension(resId);
    }//获取指定dimen资源ID值,单位是px

    /**
     * getDimensionPixelSize rounds to whole pixels and returns at least 1 for any non-zero size;
     * the result is then widened to float.
     */
    public static float getDimensionPixelSize2(Activity activity, @DimenRes int resId) {
        return activity.getResources().getDimensionPixelSize(resId);
    }

    /**
     * Reads an integer system property through the hidden SystemProperties.getInt(key, 0) by
     * reflection, and only on one manufacturer. Any other device, or any reflective failure, gives
     * 0.
     */
    public static int getSystemPropertyInt(String key, Context context) {
        int ret = 0;
        if (isXiaomi()) {
            try {
                ClassLoader classLoader = context.getClassLoader();
                @SuppressWarnings("rawtypes")
                Class systemProperties = classLoader.loadClass("android.os.SystemProperties");
                //参数类型
                @SuppressWarnings("unchecked")
                Class[] paramTypes = {String.class, int.class};
                Method get = systemProperties.getMethod("getInt", paramTypes);
                //参数
                Object[] params = {new String(key), new Integer(0)};
                // The class object is passed as the receiver and is ignored because getInt is
                // static; the boxed result is unboxed to int.
                ret = (int) get.invoke(systemProperties, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * An exact, case-sensitive comparison of Build.MANUFACTURER with one manufacturer string.
     */
    public static boolean isXiaomi() {
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    /**
     * 通过系统资源获取状态栏高度
     */
    public static int getStatusBarHeightRes(Context context) {
        // getIdentifier returns 0 when the framework has no such resource, which leaves result at
        // 0 so that the caller falls back.
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 通过反射获取状态栏高度
     */
    public static int getStatusBarHeightReflect(Context context) {
        // Reads the integer id of status_bar_height from the internal R$dimen class and converts
        // it to pixels. If the class or field cannot be reached, the exception is printed and 0 is
        // returned.
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * 状态栏默认高度（20dp）
     */
    public static float getDefaultNotchHeight(Context context) {
        // Computes 20 dp × density, rounded up: density 2.75 gives 55 px, and 1.5 gives 30 px.
        float factor = context.getResources().getDisplayMetrics().density;
        float pxVal = 20 * factor;
        return (float) Math.ceil(pxVal);
    }

    /**
     * 是否在主线程
     *
     * @return true:主线程
     */
    public static boolean isMainThread() {
        // Compares looper identity; a thread without a looper has a null myLooper and returns
        // false.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static void openWebUrl(@NonNull Context context, @NonNull String url) {
        // If no app can handle the URI, startActivity throws ActivityNotFoundException to the
        // caller.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    public static void openUrl(@NonNull Activity activity, String url) {
        // Null or empty url is ignored; otherwise this behaves like openWebUrl.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }

    /**
     * 清空WebView的缓存与历史并加载网页
     */
    public static void setupWebView(WebView webView, String url, WebViewClient client) {
        if (webView == null) {
            return;
        }
        // Cache, history, form data and SSL decisions are wiped first, so the page starts from a
        // fresh state.
        webView.clearCache(true);  // 清空网页缓存
        webView.clearHistory();
        webView.clearFormData();
        webView.clearSslPreferences();

        webView.loadUrl(url);
        webView.setWebViewClient(client);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true); // 图片显示

        // LOAD_CACHE_ELSE_NETWORK serves cached resources even when they are expired, and goes to
        // the network only on a cache miss.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
    }

    public static String buildDeviceInfo(Context context) {
        // Builds a newline-separated report of memory info, language, brand, model, ABIs, OS
        // release, SDK level and the app name from resources; the package and version lines are
        // fixed literals.
        StringBuffer sb = new StringBuffer();
        sb.append("\n" + "ARM信息:" + LxUtil.getMemoryInfo(context));
        sb.append("\n" + "系统语言:" + LxUtil.getLanguage2());
        sb.append("\n" + "手机品牌:" + Build.BRAND);
        sb.append("\n" + "手机型号:" + Build.MODEL);
        sb.append("\n" + "Cpu架构2:" + Build.CPU_ABI2);
        sb.append("\n" + "Cpu架构:" + Build.CPU_ABI);
        sb.append("\n" + "系统版本:" + LxUtil.getReleaseVersion());
        sb.append("\n" + "SDK版本:" + LxUtil.getSdkVersion());
        sb.append("\n" + "APP名称:" + context.getString(R.string.app_name));
        sb.append("\n" + "APP包名:com.xdrone.app");
        sb.append("\n" + "APP版本:v2.1.0(46)");
        sb.append("\n" + "++++++++++++++++++++++++++++++" + "\n");
        return sb.toString();
    }

    /**
     * 启动Activity（无返回值）
     */
    public static void startActivityWithBundle(Context context, Class<?> actClass, Bundle bundle) {
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target in the task: the
        // activities above it finish, and it receives onNewIntent instead of being recreated.
        if (actClass == null || context == null) {
            return;
        }
        Intent it = new Intent();
        it.setClass(context, actClass);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (bundle != null) {
            it.putExtras(bundle);
        }
        context.startActivity(it);
    }

    /**
     * 启动有返回值的Activity（CLEAR_TOP | SINGLE_TOP）
     */
    public static void startActivityNewTaskForResult(Activity activity, Class<?> actClass, Bundle bundle, int requestcode) {
        // The flags are CLEAR_TOP and SINGLE_TOP only; the activity is then started for result
        // with requestcode.
        if (actClass == null || activity == null) {
            return;
        }
        Intent it = new Intent();
        it.setClass(activity, actClass);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (bundle != null) {
            it.putExtras(bundle);
        }
        activity.startActivityForResult(it, requestcode);
    }

    /**
     * 启动有返回值的Activity（不设置启动标志）
     */
    public static void startActivityForResultWithBundle(Activity activity, Class<?> actClass, Bundle bundle, int requestcode) {
        // A plain explicit intent with no launch flags, started for result with requestcode.
        if (actClass == null || activity == null) {
            return;
        }
        Intent it = new Intent();
        it.setClass(activity, actClass);
        if (bundle != null) {
            it.putExtras(bundle);
        }
        activity.startActivityForResult(it, requestcode);
    }

    /**
     * 获取当前连接的WiFi名称
     */
    public static String getWifiSsid(Context context) {
        // First asks ConnectivityManager for the active Wi-Fi network's extra info, then falls
        // back to WifiManager. Quote marks are stripped in both cases, so an SSID reported as
        // "Home" with its quotes becomes Home.
        if (context == null) {
            return null;
        }
        String ssid = null;

        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            try {
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    ssid = networkInfo.getExtraInfo();
                    if (ssid != null) {
                        ssid = ssid.replaceAll("\"", "");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(ssid)) {
            // When the name is unavailable, WifiManager reports the placeholder <unknown ssid>,
            // which is mapped to null below.
            WifiManager mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String wifiSsid = mWifiManager.getConnectionInfo().getSSID();
            if (wifiSsid != null) {
                ssid = wifiSsid.replaceAll("\"", "");
            }
        }
        if ("<unknown ssid>".equals(ssid)) {
            return null;
        }
        return ssid;
    }

    public static boolean isLocationEnabled(@NonNull Context context) {
        // Returns true only when location is on and at least one of the coarse or fine permissions
        // is granted. API 19+ reads LOCATION_MODE, where a missing setting leaves 0, the off
        // value. Older releases treat any non-empty list of allowed providers as on.
        boolean gpsEnabled = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            gpsEnabled = locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            String locationMode = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            gpsEnabled = !TextUtils.isEmpty(locationMode);
        }

        boolean coarsePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean finePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (gpsEnabled && (coarsePermission || finePermission)) {
            return true;
        }
        return false;
    }

    /**
     * Receives 0 when a connection could be opened and -1 on any failure.
     */
    public interface ResultCallback {
        void onResult(int state); // 0:在线； -1异常
    }

    /**
     * 在子线程中尝试连接指定地址，结果通过回调返回
     */
    public static void checkOnline(String urlPath, int timeout, ResultCallback callback) {
        // Each call starts a new thread, and the callback runs on that background thread, so UI
        // work must be posted to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(urlPath);
                    URLConnection urlConnection = url.openConnection();
                    // The timeout is in milliseconds and applies to both connect and read; zero or
                    // negative keeps the connection's defaults.
                    if (timeout > 0) {
                        urlConnection.setConnectTimeout(timeout);
                        urlConnection.setReadTimeout(timeout);
                    }
                    long beforeTime = System.currentTimeMillis();
                    // Only the connection is opened; no response is read, so the HTTP status code
                    // is not checked.
                    urlConnection.connect();
                    long afterTime = System.currentTimeMillis();
                    if (urlConnection instanceof HttpURLConnection) {
                        ((HttpURLConnection) urlConnection).disconnect();
                    }
                    long during = afterTime - beforeTime;
                    String msg = String.format(Locale.ENGLISH, "isOnline:%-5d  url:%s", during, urlPath);
                    if (callback != null) {
                        callback.onResult(0);
                    }
                } catch (Exception e) {
                    // A malformed URL, a timeout and an unreachable host all land here as -1.
                    if (callback != null) {
                        callback.onResult(-1);
                    }
                }
            }
        }).start();
    }
}

/*
 * Models one remote or local photo/video file and tracks whether its original and its ".pic"
 * preview exist locally, how far a download has got, and whether the UI needs a refresh. The first
 * constructor seeds state from a directory listing or from the filesystem, and the second marks an
 * already-local file as complete. onStats then writes download callbacks into localState,
 * picState, progress and size, and sets refCount to 1. release() counts refCount back down and
 * evicts the Fresco caches once a finished download has marked cacheDirty. reset() and
 * applyStatus() put a remote item back to its starting or interrupted state; local items ignore
 * both.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * 媒体文件状态项：表示照片/视频的本地文件、下载进度、状态与媒体类型，提供比较与辅助方法。
 * <p>
 * <p>类用途概览：既是界面展示所需的状态持有者，也是下载进度回调 {@link Downloader.ProgressListener}
 * 的实现，把下载结果写回自身状态。</p>
 * <p>
 * <p>核心字段与用途：
 * <li>{@code payload}：关联的原始对象，便于业务层取回更多信息。</li>
 * <li>{@code mediaType}：媒体类型（图片 0 / 视频 1 / 未知 -1）。</li>
 * <li>{@code localState}：本地原文件的状态。</li>
 * <li>{@code picState}：预览图（.pic）的状态。</li>
 * <li>{@code progress}：0~1 的下载进度，供百分比文本显示。</li>
 * <li>{@code isLocal}：为 {@code true} 表示本地已有的文件。</li>
 * </p>
 * <p>
 * <p>{@code refCount} 为待刷新标记：状态变化时置 1，由 {@link #release()} 递减，
 * 可通过 {@link #isRetained()} 查询。</p>
 */
public class FileItem implements Comparable<FileItem>, Downloader.ProgressListener {
    private static final String TAG = "lxFileItem";
    private static final int CACHE_TYPE_IMG = 1;
    /**
     * State codes shared by localState and picState: -1 pending, 0 loading, 2 ready; the code also
     * tests a literal 1, which has no constant.
     */
    private static final int STATE_PENDING = -1;
    private static final int STATE_LOADING = 0;
    private static final int STATE_READY = 2;
    private static final int IMAGE = 0;
    private static final int VIDEO = 1;
    public Object payload = null;
    public long size = 0;
    public String name = null;
    public String path = null;
    private String playPath = null;
    private int mediaType = -1;
    public String sizeText = "";
    public boolean selected = false;//是否选中
    public boolean isLocal = false;//是否本地文件
    public int tint = -1;
    private int refCount = 0;//待刷新次数
    public float progress = 0;//下载进度
    public boolean frozen = false;//为 true 时忽略下载回调
    public int localState = -1;//本地原文件状态
    public int picState = 0;//预览图(.pic)状态
    public int flags = 0;
    public long lastUpdate = 0;//更新时间
    public boolean cacheDirty = false;//需要清除图片缓存

    /**
     * When cacheNames is non-null, its names replace filesystem checks, so an item built from a
     * listing reports ready only if its own name (or name + ".pic") is listed.
     */
    public FileItem(String fileName, long fileSize, String filePath, Object payloadObj, List<String> cacheNames) {
        payload = payloadObj;
        name = fileName;
        size = fileSize;
        sizeText = LxUtil.formatSizeUpper(fileSize);

        mediaType = detectMediaType();
        // Appends the separator so that "dir" and "dir/" both give "dir/name".
        if (!filePath.endsWith(File.separator)) {
            filePath += File.separator;
        }
        FileHelper.ensureDir(filePath);
        path = filePath + name;
        playPath = path;
        // Videos are previewed through a ".pic" sidecar file, so playPath points there; every
        // other type plays from path itself.
        if (mediaType == VIDEO) {
            playPath = path + ".pic";
        }

        // Images start with no preview to fetch (picState -1) and the original waiting (localState
        // 0); videos and unknown types keep the field defaults, localState -1 and picState 0.
        if (mediaType == IMAGE) {
            picState = STATE_PENDING;
            localState = STATE_LOADING;
        }

        if (cacheNames != null) {
            if (cacheNames.contains(name + ".pic")) {
                picState = STATE_READY;
            }
            // Having the original implies the preview too, so this check runs second and can
            // override the ".pic" result.
            if (cacheNames.contains(name)) {
                picState = STATE_READY;
                localState = STATE_READY;
                progress = 1.f;
            }
        } else {
            if (FileHelper.exists(playPath)) {
                picState = STATE_READY;
            }
            if (FileHelper.exists(path)) {
                picState = STATE_READY;
                localState = STATE_READY;
                progress = 1.f;
            }
        }

        isLocal = false;
    }

    /**
     * For files already on the device: states are set to ready and progress to 1, and the size is
     * read from disk rather than passed in.
     */
    public FileItem(String fileName, String filePath) {
        name = fileName;
        mediaType = detectMediaType();
        path = LxUtil.joinPath(filePath, name);
        playPath = path;
        if (mediaType == VIDEO) {
            playPath = path + ".pic";
        }

        picState = -1;
        localState = 2;
        progress = 1.f;
        isLocal = true;

        size = FileHelper.getFileSize(path);
        sizeText = LxUtil.formatSizeUpper(size);
    }

    /**
     * Prefers the original and falls back to the ".pic" preview; returns null when a remote item
     * has neither on disk.
     */
    public String getPlayablePath() {
        if (isLocal) {
            return path;
        }

        if (FileHelper.exists(path)) {
            return path;
        }

        if (FileHelper.exists(playPath)) {
            return playPath;
        }
        return null;
    }

    /**
     * Suffix test on name only; a name like "a.mp3" gives -1.
     */
    public int detectMediaType() {
        if (LxUtil.endsWithAnySuffix(name, ".jpg", ".jpeg", ".png")) {
            return IMAGE;
        }
        if (LxUtil.endsWithAnySuffix(name, ".mov", ".avi", ".mp4")) {
            return VIDEO;
        }
        return -1;
    }

    public int getTypeCode() {
        return mediaType == -1 ? -1 : (mediaType == 1 ? 1 : 0);
    }

    /**
     * True only when the original reached state 2; a file present on disk with another state still
     * reads false.
     */
    public boolean isCached() {
        return localState == STATE_READY;
    }

    public boolean isPartial() {
        return (localState == 0 ||
                localState == 1);
    }

    /**
     * Same test as isPartial but false for local items, whose states never need another fetch.
     */
    public boolean needsRefetch() {
        return !isLocal && (localState == 0 ||
                localState == 1);
    }

    /**
     * A file counts as missing only if it is absent on disk and its state is not ready; a ready
     * state hides a deleted file.
     */
    public boolean isMissing() {
        return !FileHelper.exists(path)
                && localState != 2;
    }

    /**
     * Local items qualify only as videos (isVideo also accepts "3gp", unlike detectMediaType);
     * remote items also qualify while their original is in state 0 or 1.
     */
    public boolean isSupported() {
        boolean isEmbed = isVideo();

        return isLocal ? isEmbed : (isEmbed || localState == 0 || localState == 1);
    }

    /**
     * 是否允许播放
     */
    public boolean isReady(boolean isHnd) {
        // Videos are blocked while their preview is in state 0 or 1; images need the original
        // fully ready; with isHnd set, an original in state 1 blocks any type.
        if (mediaType == VIDEO) {
            if (picState == 0 || picState == 1) {
                return false;
            }
        }

        if ((mediaType == IMAGE && localState != 2)
                || (isHnd && localState == 1)) {
            return false;
        }

        return true;
    }

    public boolean isPending() {
        return (localState == 1 || picState == 1);
    }

    /**
     * Maps images to CACHE_TYPE_IMG (1), videos to 0, unknown to -1; reset() uses this to choose
     * which state to arm.
     */
    public int getCacheType() {
        return mediaType == -1 ? -1 : (mediaType == 0 ? 1 : 0);
    }


    public boolean isVideo() {
        return LxUtil.matchesFileSuffix(name, "mov", "mp4", "avi", "3gp");
    }

    /**
     * Acts once per finished download: cacheDirty is set in onStats and cleared here, so repeated
     * release() calls do not evict again.
     */
    public void clearCache() {
        if (!cacheDirty) {
            return;
        }
        cacheDirty = false;

        Uri uri = Uri.parse("file://" + getPlayPath()); // 指定要清除缓存的本地文件路径
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        imagePipeline.evictFromMemoryCache(uri); // 清除内存缓存
        imagePipeline.evictFromDiskCache(uri); // 清除本地磁盘缓存
        imagePipeline.evictFromCache(uri); // 清除本地缓存
    }

    /**
     * 恢复到初始状态
     */
    public void reset() {
        if (isLocal) {
            return;
        }

        // Re-creates the constructor's starting states: images get localState 0 and picState -1;
        // videos and unknown types get localState -1 and picState 0.
        localState = getCacheType() == CACHE_TYPE_IMG ? STATE_LOADING : STATE_PENDING;
        picState = getCacheType() == CACHE_TYPE_IMG ? STATE_PENDING : STATE_LOADING;
        progress = 0;
        frozen = false;
        lastUpdate = 0;
        // Flags the item for one refresh so the UI picks up the cleared progress.
        refCount = 1;
    }

    /**
     * 恢复中断
     */
    public void applyStatus(boolean pre) {
        if (isLocal) {
            return;
        }

        boolean reset = false;

        // Drops any in-state-1 transfer back to an idle state; with pre set, the preview is
        // re-armed to 0 so needsPicDownload will pick it up again.
        if (localState == 1) {
            localState = -1;
            reset = true;
        }

        if (picState == 1) {
            picState = pre ? 0 : -1;
            reset = true;
        }

        if (progress > 0) {
            progress = 0;
            reset = true;
        }

        frozen = false;
        lastUpdate = 0;

        // A refresh is requested only if something actually changed; frozen and lastUpdate are
        // cleared either way.
        if (reset) {
            refCount = 1;
        }
    }

    public void retain() {
        refCount = 1;
    }

    public void openFile(Context context) {
        LxUtil.scanFile(context, path);
    }

    /**
     * Excludes the idle (-1) and ready (2) states; in state 1 a download is needed only when the
     * ".pic" file is not on disk.
     */
    public boolean needsPicDownload() {
        return picState != -1 && picState != 2
                && !isLocal && (picState == 0 || !FileHelper.exists(playPath));
    }

    /**
     * Same rule as needsPicDownload applied to the original file and localState.
     */
    public boolean needsDownload() {
        return localState != -1 && localState != 2
                && !isLocal && (localState == 0 || !FileHelper.exists(path));
    }

    public boolean isRetained() {
        return refCount > 0;
    }

    @Override
    public void onStats(String fileName, int type, MjxController.ConnectState ds, float dlProg, int fileSize) {
        lastUpdate = System.currentTimeMillis();
        switch (ds) {
            case Cnted:
            case Cnting:
            case Data:
                if (frozen) {
                    break;
                }
                if (type == 0 || type == 2) {
                    progress = dlProg;
                }
                break;
            case Stop:
                if (frozen) {
                    break;
                }
                // A stop counts as complete only when dlProg is within 0.00001 of 1, e.g. 0.99
                // gives -1 (pending) and 1.0 gives 2 (ready).
                int newLocalState = !(Math.abs(dlProg - 1.f) < 0.00001) ? STATE_PENDING : STATE_READY;

                if (type == 0 || type == 2) {
                    localState = newLocalState;
                    progress = dlProg;
                } else if (type == 4 || type == 8) {
                    picState = newLocalState;
                }
                // Replaces the size passed at construction with the size reported at stop time;
                // sizeText is not recomputed.
                size = fileSize;

                if (newLocalState == STATE_READY) {
                    cacheDirty = true;
                    isVideo();
                }

                break;
            case Error:
                applyStatus(false);
                break;
            default:
                break;
        }
        // Set under the item's lock, as in release(), so a callback and a release on different
        // threads do not interleave on refCount.
        synchronized (this) {
            refCount = 1;
        }
    }

    /**
     * Re-reads the disk like the constructor's no-list branch, but never lowers a state, and local
     * items are forced to ready.
     */
    public void markExisting() {
        if (isLocal || FileHelper.exists(playPath)) {
            picState = STATE_READY;
        }

        if (isLocal || FileHelper.exists(path)) {
            picState = STATE_READY;
            localState = STATE_READY;
            progress = 1.f;
        }
    }

    /**
     * For videos only the original counts; for other types a ready preview is enough.
     */
    public boolean isDone(boolean video) {
        if (isLocal) {
            return true;
        }
        return video ? localState == STATE_READY :
                (localState == STATE_READY ||
                        picState == STATE_READY);
    }

    /**
     * Consumes one pending refresh; refCount never drops below 0, so extra calls only run
     * clearCache.
     */
    public void release() {
        synchronized (this) {
            if (refCount > 0) {
                refCount--;
                Logger.d(TAG, "更新 :%s  %.3f   %d", name, progress, refCount);
            }
        }

        clearCache();
    }

    @Override
    public int compareTo(@NonNull FileItem fileItem) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        return fileItem.name.compareTo(name);
    }

    public void deleteFiles(@NonNull Context context) {
        // Runs reset() first so the item shows as not downloaded; for a local item reset() returns
        // early and its states stay ready.
        reset();
        FileHelper.deleteMediaFile(context, path);
        if (isVideo()) {
            FileHelper.deleteFile(path + ".pic");
        }
    }

    public boolean matchesPath(String candidate) {
        return candidate != null && (candidate.equals(path) || candidate.equals(playPath));
    }

    /**
     * Local items and ready originals share -1; unlisted state values fall to the default colour.
     */
    public int getStateColor() {
        if (isLocal) {
            return -1;
        }
        switch (localState) {
            case -1:
                return -6710887;
            case 0:
                return -10066177;
            case 1:
                return -10027162;
            case 2:
                return -1;
            default:
                return -39322;
        }
    }

    public String getExistingPath() {
        if (isLocal) {
            return path;
        }
        return FileHelper.exists(path) ? path : null;
    }

    public String getShortName() {
        if (TextUtils.isEmpty(name)) {
            return name;
        }
        int pos = name.lastIndexOf(".");
        // Applies only when the last dot is at index 17; otherwise the full name is returned. For
        // "XXXXXXXX123456789.mp4" the result is "123456789".
        if (pos < 0 || pos >= name.length() || pos != 17) {
            return name;
        }
        return name.substring(8, 17);
    }

    public String getTimeLabel() {
        if (TextUtils.isEmpty(name)) {
            return name;
        }
        int pos = name.lastIndexOf(".");
        if (pos < 0 || pos >= name.length() || pos != 17) {
            return name;
        }

        // Uses characters 8–13 as three pairs; for "XXXXXXXX123456789.mp4" the label is
        // "12:34:56".
        String one = name.substring(8, 10);
        String two = name.substring(10, 12);
        String three = name.substring(12, 14);
        return String.format(Locale.ENGLISH, "%s:%s:%s", one, two, three);
    }

    public String getPercentText() {
        if (isLocal) {
            return "";
        }
        // Width 3, no decimals: progress 0.456 gives " 46%" and 1.0 gives "100%"; local items show
        // an empty string.
        return String.format(Locale.ENGLISH, "%3.0f%%", progress * 100);
    }

    public String getPlayPath() {
        return playPath;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "fName:%-15s  fSize:%-10d  isLc:%d  dl:[%3.0f%%] %-3d %-3d   IsExists:%d  fPath:%s      "
                , name, size, isLocal ? 1 : 0, progress * 100, localState, picState, FileHelper.exists(path) ? 1 : 0, path);
    }
}

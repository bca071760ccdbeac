package unnamed;

import android.content.Context;
import android.os.StatFs;

import java.io.File;

/** The disk cache of downloaded images: its folder in the app's cache, and its size. */
public class HttpCacheUtils {
    private static final long MIN_SIZE = 5L << 20, MAX_SIZE = 50L << 20;

    public static File getCacheDirectory(Context context) {
        File dir = new File(context.getApplicationContext().getCacheDir(), "image-cache");
        dir.mkdirs();
        return dir;
    }

    /** 2% of the space of the folder's disk, between 5 and 50 MB. */
    public static long calculateDiskCacheSize(File dir) {
        long size = MIN_SIZE;
        try {
            StatFs stat = new StatFs(dir.getAbsolutePath());
            size = stat.getBlockCountLong() * stat.getBlockSizeLong() / 50;
        } catch (IllegalArgumentException ignored) {
        }
        return Math.max(Math.min(size, MAX_SIZE), MIN_SIZE);
    }
}

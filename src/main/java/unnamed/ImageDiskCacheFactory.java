/*
 * Builds a disk LRU cache under the app's cache directory for DiskLruCacheFactory. Each
 * constructor funnels into the three-argument one. That constructor hands the superclass a
 * directory getter plus a byte limit, so the directory is looked up only when the superclass asks
 * for it.
 */
package unnamed;

import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import android.content.Context;

import java.io.File;

/**
 * Disk cache located in the application's cache directory.
 */
public final class ImageDiskCacheFactory extends DiskLruCacheFactory {

    /**
     * The default limit is 250 × 1024 × 1024 = 262144000 bytes, with the default subdirectory
     * name.
     */
    public ImageDiskCacheFactory(Context context) {
        // 250 MB
        this(context, "image_manager_disk_cache", 262144000L);
    }

    public ImageDiskCacheFactory(Context context, long diskCacheSizeBytes) {
        this(context,
                "image_manager_disk_cache",
                diskCacheSizeBytes);
    }

    public ImageDiskCacheFactory(final Context context, final String diskCacheName, long diskCacheSizeBytes) {
        super(new CacheDirectoryGetter() {
            @Override
            public File getCacheDirectory() {
                // A null cache directory yields null. A null name uses the cache directory itself
                // instead of a subfolder.
                File cacheDir = context.getCacheDir();
                if (cacheDir == null) {
                    return null;
                }
                if (diskCacheName != null) {
                    return new File(cacheDir, diskCacheName);
                }
                return cacheDir;
            }
        }, diskCacheSizeBytes);
    }
}

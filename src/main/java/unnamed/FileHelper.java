package unnamed;

import android.content.Context;
import android.provider.MediaStore;

import java.io.File;

/**
 * The app's folders and file helpers. Every folder name (AppConfig's XDronePIC, XDroneREC,
 * XDroneSD ...) is one folder under the app's external files, whichever of getDirPath,
 * getAlbumPath, getAppDir or getStorageDir asks for it.
 */
public class FileHelper {

    public static String getDirPath(Context context, String name) {
        File root = context.getExternalFilesDir(null);
        if (root == null) root = context.getFilesDir();
        File dir = new File(root, name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getAlbumPath(Context context, String name) {
        return getDirPath(context, name);
    }

    public static String getAppDir(Context context, String name) {
        return getDirPath(context, name);
    }

    public static String getStorageDir(Context context, String name) {
        return getDirPath(context, name);
    }

    public static boolean ensureDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static long getFileSize(String path) {
        return path == null ? 0 : new File(path).length();
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    public static boolean deleteFile(Context context, String path) {
        return deleteMediaFile(context, path);
    }

    /** Deletes the file and its row in the media store, if it has one. */
    public static boolean deleteMediaFile(Context context, String path) {
        if (path == null) return false;
        boolean deleted = new File(path).delete();
        try {
            context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        } catch (SecurityException e) {
            // the media store holds no row for this file, or not one of this app's
        }
        return deleted;
    }
}

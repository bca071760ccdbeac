package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Media-store look-ups for a file (Android Q and later): the content Uri of a photo or a video.
 */
public class FileHelper2 {

    /** The media-store Uri of the file, or null where the store has no row for it. */
    public static Uri getContentUri(Context context, File file, boolean isImage) {
        Uri table = isImage ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = context.getContentResolver().query(table, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return Uri.withAppendedPath(table, String.valueOf(cursor.getLong(0)));
            }
        }
        return null;
    }

    public static Uri getContentUri(Context context, File file) {
        return getContentUri(context, file, false);
    }

    public static String getMediaPath(Context context, File file) {
        return String.valueOf(getContentUri(context, file, true));
    }
}

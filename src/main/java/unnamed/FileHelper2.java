package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * A content Uri for a file (Android Q and later), to share a photo or a video: its media-store
 * row, or the app's FileProvider for the app's own folders, which the media store doesn't index.
 */
public class FileHelper2 {

    /** The media-store Uri of the file, else its FileProvider Uri. */
    public static Uri getContentUri(Context context, File file, boolean isImage) {
        Uri table = isImage ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = context.getContentResolver().query(table, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return Uri.withAppendedPath(table, String.valueOf(cursor.getLong(0)));
            }
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static Uri getContentUri(Context context, File file) {
        return getContentUri(context, file, false);
    }

    public static String getMediaPath(Context context, File file) {
        return String.valueOf(getContentUri(context, file, true));
    }
}

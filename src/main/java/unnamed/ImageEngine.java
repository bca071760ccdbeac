package unnamed;

import android.content.Context;
import android.graphics.Color;

import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * The app's image loader, on Picasso (downloads through OkHttpDownloader):
 * with(context).load(file).into(view) shows a picture, getInstance(context).preload(file) reads
 * one into the cache ahead of time.
 */
public class ImageEngine {
    /** Where a picture came from, with the colour of the debug corner that shows it. */
    public enum ImageCallback {
        MEMORY(Color.GREEN), DISK(Color.BLUE), NETWORK(Color.RED);

        public final int debugColor;

        ImageCallback(int debugColor) {
            this.debugColor = debugColor;
        }
    }

    private static ImageEngine instance = null;
    private final Picasso picasso;

    private ImageEngine(Context context) {
        picasso = new Picasso.Builder(context.getApplicationContext())
                .downloader(new OkHttpDownloader(context.getApplicationContext())).build();
    }

    public static Picasso with(Context context) {
        return getInstance(context).picasso;
    }

    public static synchronized ImageEngine getInstance(Context context) {
        if (instance == null) instance = new ImageEngine(context);
        return instance;
    }

    public void preload(File file) {
        picasso.load(file).fetch();
    }
}

package unnamed;

import android.content.Context;

import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * The app's image loader, on Picasso: with(context).load(file).into(view) shows a picture,
 * getInstance(context).preload(file) reads one into the cache ahead of time.
 */
public class ImageEngine {
    private static ImageEngine instance = null;
    private final Picasso picasso;

    private ImageEngine(Context context) {
        picasso = Picasso.with(context.getApplicationContext());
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

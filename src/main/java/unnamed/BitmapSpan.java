/*
 * Wraps ImageSpan so that a drawable resource or a bitmap can sit inside text; each constructor
 * passes its arguments straight to ImageSpan's matching constructor.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.style.ImageSpan;

/**
 * An image inside a text, from a resource or a bitmap; align as ImageSpan's (2 = centre).
 */
public class BitmapSpan extends ImageSpan {

    public BitmapSpan(Context context, int resId) {
        super(context, resId);
    }

    public BitmapSpan(Context context, int resId, int align) {
        super(context, resId, align);
    }

    public BitmapSpan(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }

    public BitmapSpan(Context context, Bitmap bitmap, int align) {
        super(context, bitmap, align);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // Math.max(1, ...) keeps each side at least one pixel, so a requested width of 0 and
        // height of 40 still gives a 1×40 filtered bitmap.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
    }
}

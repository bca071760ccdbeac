/*
 * Shows a bitmap in an ImageView by fading it in over whatever drawable the view held before.
 * setImage wraps the bitmap and keeps the previous drawable as a placeholder. Each draw then
 * paints the placeholder and, over it, the bitmap at a rising alpha. Once the fade time has
 * passed, the placeholder is dropped. Bitmaps loaded from memory, or passed with force, skip the
 * fade. An optional corner triangle, colored by load source, is painted on top.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.widget.ImageView;

import unnamed.ImageEngine.ImageCallback;

/**
 * A BitmapDrawable that fades in from a placeholder on first draw.
 */
public final class FadeBitmapDrawable extends BitmapDrawable {
  private final static Paint debugPaint = new Paint();
  private static final float FADE_DURATION_MS = 200F;

  public long startTime;
  public boolean transitioning;
  public int alpha = 255;
  public Drawable placeholder;
  private final ImageCallback loadedFrom;
  private final float density;
  private final boolean drawDebugCorner;

  public FadeBitmapDrawable(Context context, Bitmap bitmap, Drawable placeholder,
      ImageCallback loadedFrom, boolean force, boolean drawDebugCorner) {
    super(context.getResources(), bitmap);
    this.drawDebugCorner = drawDebugCorner;
    this.density = context.getResources().getDisplayMetrics().density;
    this.loadedFrom = loadedFrom;
    // The fade runs only for non-memory loads without force. Otherwise transitioning stays false
    // and placeholder stays null, so draw shows the bitmap at once.
    if (loadedFrom != ImageCallback.MEMORY && !force) {
      this.placeholder = placeholder;
      transitioning = true;
      startTime = SystemClock.uptimeMillis();
    }
  }

  private void drawDebugCorner(Canvas canvas) {
        debugPaint.setColor(Color.WHITE);
        // A white triangle 16 density units wide goes down first, then a 15-unit one in the source
        // color over it, leaving a thin white edge along the diagonal.
        canvas.drawPath(createTriangle(new Point(0, 0), (int)(16 * density)), debugPaint);
        debugPaint.setColor(loadedFrom.debugColor);
        canvas.drawPath(createTriangle(new Point(0, 0), (int)(15 * density)), debugPaint);
  }

  private static Path createTriangle(Point origin, int width) {
    Point p1 = new Point(origin.x + width, origin.y);
    Point p2 = new Point(origin.x, origin.y + width);
    Path path = new Path();
    path.moveTo(origin.x, origin.y);
    path.lineTo(p1.x, p1.y);
    path.lineTo(p2.x, p2.y);
    return path;
  }

  public static void setImage(ImageView target, Context context, Bitmap bitmap,
      ImageCallback loadedFrom, boolean force, boolean drawDebugCorner) {
    Drawable prev = target.getDrawable();
    // The old animation is stopped before it becomes the placeholder under the new drawable.
    if (prev instanceof AnimationDrawable) {
      ((AnimationDrawable) prev).stop();
    }
    target.setImageDrawable(
        new FadeBitmapDrawable(context, bitmap, prev, loadedFrom, force, drawDebugCorner));
  }

  public static void setAnimatedDrawable(ImageView target, Drawable drawable) {
    target.setImageDrawable(drawable);
    if (target.getDrawable() instanceof AnimationDrawable) {
      ((AnimationDrawable) target.getDrawable()).start();
    }
  }

  @Override
  public void draw(Canvas canvas) {
    if (!transitioning) {
      super.draw(canvas);
    } else {
      // This is the fraction of the fade that has elapsed; for example, 100 ms after start gives
      // 0.5, so with alpha 255 the bitmap is drawn at 127 over the placeholder.
      float normalized = (float) (SystemClock.uptimeMillis() - startTime) / FADE_DURATION_MS;
      if (normalized >= 1f) {
        transitioning = false;
        placeholder = null;
        super.draw(canvas);
      } else {
        if (placeholder != null) {
          placeholder.draw(canvas);
        }
        super.setAlpha((int) (alpha * normalized));
        super.draw(canvas);
        // Restores the caller's alpha so the temporary fade value does not carry into later draws.
        super.setAlpha(alpha);
        // On SDK 10 and below the drawable requests its own next frame; on newer versions nothing
        // in this method asks for another draw.
        if (Build.VERSION.SDK_INT <= 10) {
          invalidateSelf();
        }
      }
    }
    if (drawDebugCorner) {
      drawDebugCorner(canvas);
    }
  }

  @Override
  public void onBoundsChange(Rect bounds) {
    // Keeps the placeholder at the same bounds, since it is painted onto the same canvas
    // underneath.
    if (placeholder != null) {
      placeholder.setBounds(bounds);
    }
    super.onBoundsChange(bounds);
  }

  @Override
  public void setAlpha(int alpha) {
    this.alpha = alpha;
    if (placeholder != null) {
      placeholder.setAlpha(alpha);
    }
    super.setAlpha(alpha);
  }

  @Override
  public void setColorFilter(ColorFilter cf) {
    if (placeholder != null) {
      placeholder.setColorFilter(cf);
    }
    super.setColorFilter(cf);
  }
}

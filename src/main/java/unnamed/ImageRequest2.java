/*
 * Describes one image load: target size, error resource, placeholder, cache key, tag and the
 * object to fill, with loaded and cancelled flags that subclasses and the engine read. Subclasses
 * supply the handling for a loaded bitmap or a failure. The target object is held only weakly,
 * through a reference registered on the engine's reference queue, so a collected target can be
 * traced back to its request.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public abstract class ImageRequest2<T> {
    public final boolean autoRecycle;
    public final int errorResId;
    public final int width;
    public final int height;
    public final ImageTarget target;
    public final Drawable placeholder;
    public final ImageEngine engine;
    public final String key;
    public final WeakReference<T> targetRef;
    public final Object tag;

    public boolean loaded;
    public boolean cancelled;

    /**
     * Weak reference that also keeps its owning request, so a reference polled from the engine's
     * queue tells which request lost its target.
     */
    public static class RequestRef<M> extends WeakReference<M> {
        public final ImageRequest2 request;

        public RequestRef(ImageRequest2 r, M res, ReferenceQueue<? super M> q) {
            super(res, q);
            request = r;
        }
    }

    public ImageRequest2(
            ImageEngine engine, T targetRef, ImageTarget target, final int width, final int height, int error, Drawable placeholder,
            String key, Object tag, boolean autoRecycle) {
        this.engine = engine;
        this.target = target;
        // The engine must be non-null here, since its referenceQueue is read; a null target leaves
        // targetRef null instead of an empty reference.
        this.targetRef = null == targetRef ? null : new RequestRef<>(this, targetRef, engine.referenceQueue);
        this.width = width;
        this.height = height;
        this.autoRecycle = autoRecycle;
        this.errorResId = error;
        this.placeholder = placeholder;
        this.key = key;
        // Without a tag, the request itself becomes the tag, so getTag never returns null.
        this.tag = null == tag ? this : tag;
    }

    public void cancel() {
        // Only sets the flag; work already under way stops only where other code checks
        // isCancelled.
        cancelled = true;
    }

    public abstract void onBitmapLoaded(Bitmap bitmap, ImageEngine.ImageCallback callback);

    public abstract void onBitmapFailed();

    public String getKey() {
        return key;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public ImageEngine getEngine() {
        return engine;
    }

    public ImageEngine.LoadPriority getLoadPriority() {
        return target.priority;
    }

    public ImageTarget getTarget() {
        return target;
    }

    public Object getTag() {
        return tag;
    }

    public T get() {
        // Null both when no target was given and when the target has been garbage collected.
        return null == targetRef ? null : targetRef.get();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isLoaded() {
        return loaded;
    }
}

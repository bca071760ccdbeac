/*
 * Contract for a keyed store of loaded resources with a size limit: put and remove work by Key,
 * the limit is adjusted through setMultiplier and setCapacity, and a ResultCallback receives
 * removed resources.
 */
package unnamed;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.Resource;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface LoadController {

    long getCurrentSize();

    long getMaxSize();

    void setMultiplier(float baseSize);

    void setCapacity(int size);

    @Nullable
    Resource<?> put(@NonNull Key key, @Nullable Resource<?> resource);

    @Nullable
    Resource<?> remove(@NonNull Key key);

    void clear();

    void setListener(@NonNull ResultCallback listener);

    interface ResultCallback {
        void onResourceRemoved(@NonNull Resource<?> removed);
    }
}

/*
 * A cache looked up by CacheKey; get is declared never to return null.
 */
package unnamed;

import androidx.annotation.NonNull;

public interface MemoryCache<T, Y> {

    @NonNull
    Resource2<T, Y> get(@NonNull CacheKey key);

    void clear();
}

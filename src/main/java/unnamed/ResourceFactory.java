/*
 * Builds the transition for a finished resource from its data source and from whether it came from
 * an alternate cache key.
 */
package unnamed;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.transition.Transition;

public interface ResourceFactory<R> {
    Transition<R> build(DataSource dataSource, boolean isFromAlternateCacheKey);
}

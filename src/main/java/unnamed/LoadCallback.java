/*
 * Callback pair for a resource load: one method receives the finished resource and where its data
 * came from, the other receives the failure.
 */
package unnamed;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.Resource;

public interface LoadCallback {
    void onResourceReady(Resource<?> resource, DataSource dataSource);

    void onFailure(GlideException e);
}

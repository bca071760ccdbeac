/*
 * Declares the two callbacks that report how an image load ended, typed by the loaded resource:
 * failure with an optional GlideException, or success with the resource and its DataSource.
 */
package unnamed;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import androidx.annotation.Nullable;

public interface ImageLoadListener<ResourceT> {

    boolean onLoadFailed(@Nullable GlideException e, Object model, Target<ResourceT> target,
                         boolean isFirstResource);

    boolean onResourceReady(ResourceT resource, Object model, Target<ResourceT> target,
                            DataSource dataSource, boolean isFirstResource);
}

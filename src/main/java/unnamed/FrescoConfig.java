package unnamed;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

/**
 * The image pipeline settings the app hands to Fresco.initialize: photos and video thumbnails are
 * decoded downsampled to their view size.
 */
public class FrescoConfig {
    public static ImagePipelineConfig create(Context context) {
        return ImagePipelineConfig.newBuilder(context)
                .setDownsampleEnabled(true)
                .build();
    }
}

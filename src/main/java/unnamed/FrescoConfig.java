package unnamed;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

/**
 * The image pipeline settings the app hands to Fresco.initialize: photos and video thumbnails are
 * decoded downsampled to their view size, by the platform's decoder, with the encoded images kept
 * in Java memory (no Fresco native library is needed).
 */
public class FrescoConfig {
    public static ImagePipelineConfig create(Context context) {
        return ImagePipelineConfig.newBuilder(context)
                .setDownsampleEnabled(true)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build();
    }
}

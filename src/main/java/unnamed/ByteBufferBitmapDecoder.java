/*
 * Lets Glide decode a Bitmap from an in-memory ByteBuffer by reusing a Downsampler, which works on
 * streams. Both handles and decode delegate to the same Downsampler, so the buffer formats it
 * accepts and the sizing it applies are the ones used here.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.util.ByteBufferUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class ByteBufferBitmapDecoder implements ResourceDecoder<ByteBuffer, Bitmap> {
    private final Downsampler streamDecoder;

    public ByteBufferBitmapDecoder(Downsampler streamDecoder) {
        this.streamDecoder = streamDecoder;
    }

    @Override
    public Resource<Bitmap> decode(@NonNull ByteBuffer source, int width, int height, @NonNull Options options)
            throws IOException {
        // Wraps the buffer as a stream; width and height pass through unchanged as the requested
        // target size.
        InputStream is = ByteBufferUtil.toStream(source);
        return streamDecoder.decode(is, width, height, options);
    }

    @Override
    public boolean handles(@NonNull ByteBuffer source, @NonNull Options options) {
        // Only the buffer is checked; the decode options play no part in handles.
        return streamDecoder.handles(source);
    }
}

package unnamed;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Adapts ByteBuffer sources to a stream decoder, so one decoder serves both kinds of input.
 */
public class ByteBufferBitmapDecoder implements ResourceDecoder<ByteBuffer, Bitmap> {
    private final StreamBitmapDecoder streamDecoder;

    public ByteBufferBitmapDecoder(StreamBitmapDecoder streamDecoder) {
        this.streamDecoder = streamDecoder;
    }

    @Override
    public Resource<Bitmap> decode(@NonNull ByteBuffer source, int width, int height, @NonNull DecodeOptions options)
            throws IOException {
        InputStream is = ByteBufferUtils.toInputStream(source);
        return streamDecoder.decode(is, width, height, options);
    }

    @Override
    public boolean canDecode(@NonNull ByteBuffer source, @NonNull DecodeOptions options) {
        // Only the buffer is checked; the decode options play no part in canDecode.
        return streamDecoder.canDecode(source);
    }
}

package unnamed;

import java.util.Arrays;

/**
 * Bytes received on a socket, kept until the parser has used them: write or append adds at the
 * end, toBytes copies what is kept, consume drops the first bytes. More than the capacity is not
 * kept: a buffer that would overflow starts again empty.
 */
public class StreamBuffer {
    private final int capacity;
    private byte[] data = new byte[1024];
    private int size = 0;

    public StreamBuffer(int capacity) {
        this.capacity = capacity;
    }

    public synchronized void write(byte[] bytes, int length) {
        if (bytes == null || length <= 0) return;
        length = Math.min(length, bytes.length);
        if (size + length > capacity) size = 0;
        if (size + length > data.length) data = Arrays.copyOf(data, Math.max(size + length, data.length * 2));
        System.arraycopy(bytes, 0, data, size, length);
        size += length;
    }

    public void append(byte[] bytes) {
        if (bytes != null) write(bytes, bytes.length);
    }

    public synchronized byte[] toBytes() {
        return Arrays.copyOf(data, size);
    }

    public synchronized void consume(int count) {
        count = Math.max(0, Math.min(count, size));
        System.arraycopy(data, count, data, 0, size - count);
        size -= count;
    }
}

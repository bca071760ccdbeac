/*
 * Opens a file output stream at a path, appends received chunks to it and closes it, all under one
 * lock so another thread can write and close safely.
 */
package unnamed;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a file downloaded from the drone: open(path, size) starts it, write adds each received
 * chunk, close ends it; reset also forgets it.
 */
public class FileWriter {
    private FileOutputStream out = null;
    private String path = null;
    private int size = 0;

    public synchronized boolean open(String path, int size) {
        // Any file still open from an earlier download is closed first.
        close();
        try {
            out = new FileOutputStream(path);
            this.path = path;
            this.size = size;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public synchronized boolean isOpen() {
        return out != null;
    }

    public synchronized int write(byte[] data, int offset, int length) {
        // Returns -1 when no file is open or the write fails, else the number of bytes written.
        if (out == null) return -1;
        try {
            out.write(data, offset, length);
            return length;
        } catch (IOException e) {
            return -1;
        }
    }

    public synchronized void close() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
            // Cleared so isOpen turns false and later writes return -1.
            out = null;
        }
    }

    public synchronized void reset() {
        close();
        path = null;
        size = 0;
    }
}

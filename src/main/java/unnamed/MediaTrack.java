package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One group of the album or of the drone's SD card list: its key (a day "yyyyMMdd", or a name
 * such as "Album" or "SD Card"), an optional title, and its files. Groups sort newest day first.
 */
public class MediaTrack implements Comparable<MediaTrack> {
    private final String name;
    private final String title;
    private final List<FileItem> items = new ArrayList<>();

    public MediaTrack(String name, String title) {
        this.name = name;
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public String getSubtitle() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public List<FileItem> getItems() {
        return items;
    }

    public List<FileItem> getFiles() {
        return items;
    }

    public void addItem(FileItem item) {
        items.add(item);
    }

    /** Adds a file of the drone's SD card, kept locally under dir once downloaded. */
    public void addFile(String fileName, String dir) {
        items.add(new FileItem(fileName, 0, dir, null, null));
    }

    public void addEntry(String fileName, String dir) {
        addFile(fileName, dir);
    }

    /** Back to "not downloaded" for every file (after the link was lost). */
    public void reset() {
        for (FileItem item : items) item.reset();
    }

    private static boolean ofMode(FileItem item, int mode) {
        return mode >= 0 && item.getTypeCode() == mode;
    }

    /** Whether a file of the shown kind (0 photos, 1 videos) is being downloaded. */
    public boolean hasActiveTask(int mode) {
        for (FileItem item : items) {
            if (ofMode(item, mode) && item.isPending()) return true;
        }
        return false;
    }

    public boolean hasPending(int mode) {
        return hasActiveTask(mode);
    }

    /** The next file of the shown kind whose preview or original is still to download. */
    public FileItem nextTask(int mode) {
        for (FileItem item : items) {
            if (ofMode(item, mode) && (item.needsPicDownload() || item.needsDownload())) return item;
        }
        return null;
    }

    public FileItem findPending(int mode) {
        return nextTask(mode);
    }

    /** Drops the files deleted elsewhere (the viewer); a drone file only loses its copy. */
    public void refresh(Context context, String[] deletedPaths) {
        Iterator<FileItem> it = items.iterator();
        while (it.hasNext()) {
            FileItem item = it.next();
            for (String path : deletedPaths) {
                if (item.matchesPath(path)) {
                    if (item.isLocal) it.remove();
                    else item.reset();
                    break;
                }
            }
        }
    }

    /**
     * Deletes the selected files; the drone's files stay listed without their copy. A file of
     * the other list (scanned) with the same path is brought up to date.
     */
    public void reload(Context context, List<MediaTrack> scanned) {
        Iterator<FileItem> it = items.iterator();
        while (it.hasNext()) {
            FileItem item = it.next();
            if (!item.selected) continue;
            item.deleteFiles(context);
            item.selected = false;
            if (item.isLocal) it.remove();
            if (scanned == null) continue;
            for (MediaTrack track : scanned) {
                for (FileItem other : track.items) {
                    if (other.matchesPath(item.path)) other.reset();
                }
            }
        }
    }

    /** The paths of all files that can be shown. */
    public void collectPaths(List<String> out) {
        for (FileItem item : items) {
            String path = item.getExistingPath();
            if (path != null) out.add(path);
        }
    }

    /** The paths of the selected files that can be shared. */
    public void collectNames(List<String> out) {
        for (FileItem item : items) {
            String path = item.getExistingPath();
            if (item.selected && path != null) out.add(path);
        }
    }

    @Override
    public int compareTo(MediaTrack other) {
        return String.valueOf(other.name).compareTo(String.valueOf(name));
    }
}

package unnamed;

/**
 * Download progress of a drone file, reported by the links (DroneSdPlayer, SdCardController) to
 * the FileItem being downloaded.
 */
public interface Downloader {
    interface ProgressListener {
        void onStats(String name, int type, MjxController.ConnectState state, float progress, int size);
    }
}

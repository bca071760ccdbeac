package unnamed;

/**
 * Told when a PDF view shows another page: the page (from 1) and the number of pages.
 */
public interface ProgressListener {
    void updateProgress(int page, int pageCount);
}

package unnamed;

/**
 * Told when a PDF document has loaded, with its number of pages.
 */
public interface PageLayout {
    void onStateChanged(int pageCount);
}

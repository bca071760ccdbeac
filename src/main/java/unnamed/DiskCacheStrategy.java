/*
 * Enumerates three disk caching modes: SOURCE, TRANSFORMED and NONE.
 */
package unnamed;

public enum DiskCacheStrategy {
    SOURCE,
    TRANSFORMED,
    NONE
}

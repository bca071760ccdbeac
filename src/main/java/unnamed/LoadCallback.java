package unnamed;

/**
 * Completion of a load: either a ready Resource with its DataSource, or a LoadException.
 */
public interface LoadCallback {
    void onResourceReady(Resource<?> resource, DataSource dataSource);

    void onFailure(LoadException e);
}

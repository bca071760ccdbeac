/*
 * Combines several Glide model loaders into one. buildLoadData asks each loader that handles the
 * model for its LoadData and wraps the resulting fetchers in a MultiFetcher, which tries them in
 * list order. A null result or a failure moves on to the next fetcher, and only when the last one
 * fails is a GlideException holding every collected exception passed to the caller's callback. The
 * exception list is borrowed from a shared pool on the first load and returned in cleanup.
 */
package unnamed;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.util.Preconditions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MultiModelLoader<Model, Data> implements ModelLoader<Model, Data> {
    public static class MultiFetcher<Data> implements DataFetcher<Data>, DataFetcher.DataCallback<Data> {
        private final Pools.Pool<List<Throwable>> exceptions;
        private final List<DataFetcher<Data>> fetchers;
        private int currentIndex;
        /**
         * Priority of the current load, reused by fetchNext to start the next fetcher.
         */
        private Priority dataSource;
        private DataFetcher.DataCallback<? super Data> callback;
        @Nullable
        private List<Throwable> currentExceptions;
        private boolean isCancelled;

        public MultiFetcher(@NonNull List<DataFetcher<Data>> fetchers, @NonNull Pools.Pool<List<Throwable>> exceptions) {
            this.exceptions = exceptions;
            // Throws on an empty list, so the index 0 read by getDataClass and getDataSource
            // exists at construction.
            Preconditions.checkNotEmpty(fetchers);
            this.fetchers = fetchers;
            currentIndex = 0;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataFetcher.DataCallback<? super Data> callback) {
            dataSource = priority;
            this.callback = callback;
            // Acquired only when absent, so each fetchNext re-entry into loadData keeps adding to
            // the same list.
            if (currentExceptions == null) {
                currentExceptions = exceptions.acquire();
            }
            // currentIndex is not reset here, so a repeated loadData continues from the fetcher
            // reached last.
            fetchers.get(currentIndex).loadData(priority, this);
        }

        @Override
        public void cleanup() {
            // Returns the list to the pool and nulls the field; a later onLoadFailed would then
            // throw in its checkNotNull.
            if (currentExceptions != null) {
                exceptions.release(currentExceptions);
            }
            currentExceptions = null;
            // Every fetcher is cleaned up, including ones never tried.
            for (DataFetcher<Data> fetcher : fetchers) {
                fetcher.cleanup();
            }
        }

        @Override
        public void cancel() {
            // Set before cancelling the fetchers, so a failure callback they trigger does not
            // start the next fetcher.
            isCancelled = true;
            for (DataFetcher<Data> fetcher : fetchers) {
                fetcher.cancel();
            }
        }

        @NonNull
        @Override
        public Class<Data> getDataClass() {
            // Reported from the first fetcher even while a later one is loading.
            return fetchers.get(0).getDataClass();
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return fetchers.get(0).getDataSource();
        }

        @Override
        public void onDataReady(@Nullable Data data) {
            // A null result counts as a miss and falls through to the next fetcher without
            // recording an exception.
            if (data != null) {
                callback.onDataReady(data);
            } else {
                fetchNext();
            }
        }

        @Override
        public void onLoadFailed(@NonNull Exception e) {
            Preconditions.checkNotNull(currentExceptions).add(e);
            fetchNext();
        }

        private void fetchNext() {
            if (isCancelled) {
                return;
            }
            // Example with three fetchers: failures at index 0 and 1 advance to index 2, and a
            // failure at index 2 reports all collected exceptions.
            if (currentIndex < fetchers.size() - 1) {
                currentIndex++;
                loadData(dataSource, callback);
            } else {
                Preconditions.checkNotNull(currentExceptions);
                // A copy is passed because the pooled list goes back to the pool in cleanup.
                callback.onLoadFailed(new GlideException("Fetch failed", new ArrayList<>(currentExceptions)));
            }
        }
    }

    private final List<ModelLoader<Model, Data>> loaders;
    private final Pools.Pool<List<Throwable>> listPool;

    public MultiModelLoader(@NonNull List<ModelLoader<Model, Data>> loaders, @NonNull Pools.Pool<List<Throwable>> listPool) {
        this.loaders = loaders;
        this.listPool = listPool;
    }

    @Override
    public LoadData<Data> buildLoadData(@NonNull Model model, int width, int height, @NonNull Options options) {
        Key sourceKey = null;
        int size = loaders.size();
        List<DataFetcher<Data>> fetchers = new ArrayList<>(size);
        // sourceKey ends up as the key of the last loader that produced LoadData; earlier keys are
        // overwritten.
        for (int i = 0; i < size; i++) {
            ModelLoader<Model, Data> loader = loaders.get(i);
            if (loader.handles(model)) {
                LoadData<Data> current = loader.buildLoadData(model, width, height, options);
                if (current != null) {
                    sourceKey = current.sourceKey;
                    fetchers.add(current.fetcher);
                }
            }
        }

        // Returns null when no loader produced LoadData.
        return !fetchers.isEmpty() && sourceKey != null
                ? new LoadData<>(sourceKey, new MultiFetcher<>(fetchers, listPool))
                : null;
    }

    @Override
    public boolean handles(@NonNull Model model) {
        // True as soon as any one loader handles the model; buildLoadData can still return null if
        // each of those loaders produces no LoadData.
        for (ModelLoader<Model, Data> loader : loaders) {
            if (loader.handles(model)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "MultiModelLoader{" + "modelLoaders=" + Arrays.toString(loaders.toArray()) + '}';
    }
}

package unnamed;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.util.Util;
import android.widget.AbsListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Queue;

/**
 * Preloads up to maxPreloadSize positions beyond the visible rows in the scroll direction, and
 * skips positions already requested.
 */
public class PreloadScrollListener<T> implements AbsListView.OnScrollListener {
    private final RequestManager requestManager;
    private final PreloadModelProvider<T> preloadModelProvider;
    private final PreloadSizeProvider<T> preloadSizeProvider;
    private final int maxPreloadSize;
    private final TargetPool targetPool;

    private int lastFirstVisibleItem = -1;
    private int itemCount;
    private int windowStart;
    private int windowEnd;
    private boolean scrollingDown = true;

    public PreloadScrollListener(@NonNull RequestManager requestManager,
                                 @NonNull PreloadModelProvider<T> preloadModelProvider,
                                 @NonNull PreloadSizeProvider<T> preloadDimensionProvider,
                                 int maxPreload) {
        this.requestManager = requestManager;
        this.preloadModelProvider = preloadModelProvider;
        this.preloadSizeProvider = preloadDimensionProvider;
        maxPreloadSize = maxPreload;
        // One spare target keeps the pool non-empty even when maxPreload is 0.
        targetPool = new TargetPool(maxPreload + 1);
    }

    private void preloadEmptyTargets() {
        for (int i = 0; i <= maxPreloadSize; i++) {
            // On a direction change, clearing every pooled target drops the preloads
            // queued for the old direction.
            requestManager.clear(targetPool.obtain(0, 0));
        }
    }

    private void updateWindow(int currentFirstVisibleItem, int currentVisibleCount) {
        int newStart;
        int newEnd;
        // Below, "first" is the edge of the visible rows and "count" is that edge plus or minus
        // maxPreloadSize. first < count means scrolling down.
        if (currentFirstVisibleItem < currentVisibleCount) {
            // Starting at the old windowEnd avoids requesting positions again. For example, with
            // max 5, an edge of 14 and an old end of 17, only 17 and 18 are loaded.
            newStart = Math.max(windowEnd, currentFirstVisibleItem);
            newEnd = currentVisibleCount;
        } else {
            newStart = currentVisibleCount;
            newEnd = Math.min(windowStart, currentFirstVisibleItem);
        }

        newEnd = Math.min(itemCount, newEnd);
        // Clamps to 0..itemCount so positions past the adapter's end are never requested.
        newStart = Math.min(itemCount, Math.max(0, newStart));

        if (currentFirstVisibleItem < currentVisibleCount) {
            for (int i = newStart; i < newEnd; i++) {
                preloadItems(preloadModelProvider.getPreloadItems(i), i, true);
            }
        } else {
            // Scrolling up walks downward, so rows nearest the screen load first.
            for (int i = newEnd - 1; i >= newStart; i--) {
                preloadItems(preloadModelProvider.getPreloadItems(i), i, false);
            }
        }

        windowStart = newStart;
        windowEnd = newEnd;
    }

    private void updateScrollDirection(int currentVisibleCount, boolean scrollingDown) {
        if (this.scrollingDown != scrollingDown) {
            this.scrollingDown = scrollingDown;
            preloadEmptyTargets();
        }

        int additionalOffset = maxPreloadSize;
        if (!scrollingDown) {
            additionalOffset = -additionalOffset;
        }

        updateWindow(currentVisibleCount, currentVisibleCount + additionalOffset);
    }

    private void preloadItems(List<T> items, int position, boolean isIncreasing) {
        int count = items.size();

        if (isIncreasing) {
            for (int i = 0; i < count; i++) {
                T item = items.get(i);
                preloadItem(item, position, i);
            }
        } else {
            // Reversed when scrolling up, to keep the nearest-first order within a position.
            for (int i = count - 1; i >= 0; i--) {
                T item = items.get(i);
                preloadItem(item, position, i);
            }
        }
    }

    private void preloadItem(@Nullable T item, int position, int i) {
        if (item == null) {
            return;
        }

        int[] size = preloadSizeProvider.getPreloadSize(item, position, i);
        if (size == null) {
            return;
        }

        RequestBuilder<?> request = preloadModelProvider.getPreloadRequestBuilder(item);
        if (request == null) {
            return;
        }

        // size[0] is width and size[1] is height.
        ((RequestBuilder<Object>) request).into(targetPool.obtain(size[0], size[1]));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        int lastVisibleItem = firstVisibleItem + visibleItemCount;
        itemCount = totalItemCount;

        // The first call compares against -1, so it always counts as scrolling down. An unchanged
        // first row triggers no preloading.
        if (firstVisibleItem > lastFirstVisibleItem) {
            updateScrollDirection(lastVisibleItem, true);
        } else if (firstVisibleItem < lastFirstVisibleItem) {
            updateScrollDirection(firstVisibleItem, false);
        }
        lastFirstVisibleItem = firstVisibleItem;
    }

    /**
     * A pool of {@link PreloadTarget}s to use for preloads.
     */
    public static final class TargetPool {
        private final Queue<PreloadTarget> pool;

        public TargetPool(int size) {
            pool = Util.createQueue(size);
            for (int i = 0; i < size; i++) {
                pool.offer(new PreloadTarget());
            }
        }

        public PreloadTarget obtain(int width, int height) {
            // Round-robin: the target is put straight back, so the queue never shrinks, and the
            // least recently obtained target is reused.
            PreloadTarget result = pool.poll();
            pool.offer(result);

            result.width = width;
            result.height = height;
            return result;
        }
    }

    public static final class PreloadTarget extends BaseTarget<Object> {
        public int width;
        public int height;

        @Override
        public void removeCallback(@NonNull SizeReadyCallback cb) {
            // Do nothing.
        }

        @Override
        public void getSize(@NonNull SizeReadyCallback cb) {
            // Reports the stored size at once, so a request never waits for layout.
            cb.onSizeReady(width, height);
        }

        @Override
        public void onResourceReady(@NonNull Object resource, @Nullable Transition<? super Object> transition) {
            // Do nothing.
        }
    }

    /**
     * Supplies the items to preload for an adapter position and a {@link RequestBuilder} for each item.
     *
     * @param <U> The type of the item to get RequestBuilder for.
     */
    public interface PreloadModelProvider<U> {
        /**
         * Returns the items at the given position in the data set.
         *
         * @param adapterPosition The position of the item in question.
         */
        @NonNull
        List<U> getPreloadItems(int adapterPosition);

        /**
         * Returns a RequestBuilder for loading the given item or {@code null}
         * if no preloading should be done for the given item.
         *
         * @param item A model object representing a particular data item.
         */
        @Nullable
        RequestBuilder<?> getPreloadRequestBuilder(@NonNull U item);
    }

    /**
     * Supplies the size of the image to preload for an item.
     *
     * @param <U> The type of the item to get size for.
     */
    public interface PreloadSizeProvider<U> {
        /**
         * Returns the width and height of the image that should be loaded for the given item or null
         * if no preload should be done.
         *
         * @param item The item to get size for.
         * @param adapterPosition The adapter position of the item to get size for.
         * @param itemPosition The position of the item in the list returned by
         * {@link PreloadModelProvider#getPreloadItems(int)}.
         */
        @Nullable
        int[] getPreloadSize(@NonNull U item, int adapterPosition, int itemPosition);
    }
}

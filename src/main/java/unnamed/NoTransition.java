/*
 * Supplies a Glide Transition that never animates, shared as one stateless instance for every
 * resource type. getNoTransition and the factory both hand back that same NO_OP object through an
 * unchecked cast, which works because it holds nothing of type R.
 */
package unnamed;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.transition.Transition.ViewAdapter;

public class NoTransition<R> implements Transition<R> {
    public static final NoTransition<?> NO_OP = new NoTransition<>();
    private static final ResourceFactory<?> NO_OP_FACTORY = new NoTransitionFactory<>();

    @SuppressWarnings("unchecked")
    public static <R> Transition<R> getNoTransition() {
        return (Transition<R>) NO_OP;
    }

    public static <R> ResourceFactory<R> getNoTransitionFactory() {
        return (ResourceFactory<R>) NO_OP_FACTORY;
    }

    public static class NoTransitionFactory<R> implements ResourceFactory<R> {
        @Override
        public Transition<R> build(DataSource dataSource, boolean isFirstResource) {
            return (Transition<R>) NO_OP;
        }
    }

    @Override
    public boolean transition(Object current, ViewAdapter adapter) {
        // Returning false tells Glide the transition did not set the resource, so the target sets
        // it directly.
        return false;
    }
}

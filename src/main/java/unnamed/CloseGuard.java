/*
 * Tracks whether an owning object has been released, and throws IllegalStateException when
 * throwIfReleased runs after setReleased(true). create() always returns the flag-only
 * SimpleCloseGuard. TraceCloseGuard also keeps an exception made at release time and attaches it
 * as the cause.
 */
package unnamed;

import androidx.annotation.NonNull;

/**
 * Checks that an object is not used after it has been released.
 */
public abstract class CloseGuard {
    private static final boolean ENABLED = false;

    @NonNull
    public static CloseGuard create() {
        return new SimpleCloseGuard();
    }

    /**
     * The private constructor means only the nested classes can extend CloseGuard.
     */
    private CloseGuard() { }

    public abstract void setReleased(boolean released);

    public abstract void throwIfReleased();

    /** Keeps the stack trace of the release call for debugging. */
    public static class TraceCloseGuard extends CloseGuard {
        private volatile RuntimeException releasedTrace;

        public TraceCloseGuard() {
            super();
        }

        @Override
        public void setReleased(boolean released) {
            if (released) {
                // The exception is created inside the release call, so its stack trace records
                // where the release happened.
                releasedTrace = new RuntimeException("Released");
            } else {
                releasedTrace = null;
            }
        }

        @Override
        public void throwIfReleased() {
            if (releasedTrace != null) {
                throw new IllegalStateException("Already released", releasedTrace);
            }
        }
    }

    /** Only keeps a flag. */
    public static class SimpleCloseGuard extends CloseGuard {
        /**
         * Volatile makes a release on one thread visible to throwIfReleased on another.
         */
        private volatile boolean released;

        public SimpleCloseGuard() {
            super();
        }

        @Override
        public void setReleased(boolean released) {
            this.released = released;
        }

        @Override
        public void throwIfReleased() {
            if (released) {
                throw new IllegalStateException("Already released");
            }
        }
    }
}

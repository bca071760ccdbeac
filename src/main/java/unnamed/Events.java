package unnamed;

/** The events that an EventBus publishes. */
public class Events {
    /** A counter's new value (RefCounter). */
    public static class CountEvent {
        public final int count;

        public CountEvent(int count) {
            this.count = count;
        }
    }
}

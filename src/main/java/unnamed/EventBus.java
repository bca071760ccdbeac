package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands each published event to every subscriber, in the order they subscribed. */
public class EventBus {
    public interface Subscriber {
        void onEvent(Object event);
    }

    private final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();

    public void subscribe(Subscriber subscriber) {
        subscribers.add(subscriber);
    }

    protected void publish(Object event) {
        for (Subscriber s : subscribers) s.onEvent(event);
    }
}

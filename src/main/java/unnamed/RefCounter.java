/*
 * A counter that publishes a CountEvent with the new value after every acquire or release; it can
 * go negative.
 */
package unnamed;

import unnamed.Events.CountEvent;

public class RefCounter extends EventBus {

    private int count = 0;
    private void notifyCount() {
        publish( new CountEvent( count));
    }

    public void release() {
        -- count;
        notifyCount();
    }
    public void acquire() {
        ++ count;
        notifyCount();
    }

}

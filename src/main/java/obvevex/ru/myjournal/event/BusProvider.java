/*
 * Hands out one shared Otto Bus, created lazily on first request with double-checked locking on a
 * volatile field, so concurrent callers all get the same instance.
 */
package obvevex.ru.myjournal.event;

import com.squareup.otto.Bus;

public class BusProvider {
    private volatile static Bus instance;

    public static Bus getInstance() {
        Bus localRef = instance;

        if (localRef == null) {
            synchronized (Bus.class) {
                localRef = instance;

                if (localRef == null) {
                    instance = localRef = new Bus();
                }
            }
        }

        return localRef;
    }
}

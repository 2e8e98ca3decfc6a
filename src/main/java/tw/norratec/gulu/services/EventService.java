/*
 * Process-wide singleton around one Guava EventBus: post delivers an event to the subscriber
 * methods of each registered object, and register and unregister add or remove such objects.
 */
package tw.norratec.gulu.services;

import com.google.common.eventbus.EventBus;

/**
 *
 * Wrap EventBus for better usability.
 */
public class EventService {

    private static EventService mEventService;

    private static EventBus mEventBus;

    private EventService() {
        // The bus is static but assigned here, so it exists only after getInstance has run once.
        mEventBus = new EventBus();
    }

    public static EventService getInstance() {
        if (mEventService == null) {
            mEventService = new EventService();
        }
        return mEventService;
    }

    public void post(Object event) {
        mEventBus.post(event);
    }

    public void register(Object subscriber) {
        mEventBus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        mEventBus.unregister(subscriber);
    }
}

/*
 * Stand-in for ParseLiveQuery (com.parse.livequery), which no registry here serves: written for
 * this app from its calls. It speaks the LiveQuery websocket protocol to the Parse server, with
 * the OkHttp that the Parse SDK brings.
 */
package com.parse.livequery;

import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The callbacks of one query's subscription, by event. */
public class SubscriptionHandling<T extends ParseObject> {

    public enum Event {
        CREATE, ENTER, UPDATE, LEAVE, DELETE
    }

    public interface HandleEventCallback<T extends ParseObject> {
        void onEvent(ParseQuery<T> query, T object);
    }

    private final ParseQuery<T> query;
    private final Map<Event, List<HandleEventCallback<T>>> callbacks = new ConcurrentHashMap<>();

    SubscriptionHandling(ParseQuery<T> query) {
        this.query = query;
    }

    /**
     * Only per-event callbacks exist in this stub; the library's SubscriptionHandling also takes
     * error, subscribe and unsubscribe callbacks.
     */
    public SubscriptionHandling<T> handleEvent(Event event, HandleEventCallback<T> callback) {
        callbacks.computeIfAbsent(event, e -> new CopyOnWriteArrayList<>()).add(callback);
        return this;
    }

    /** Called on the websocket's thread. */
    void dispatch(Event event, T object) {
        for (HandleEventCallback<T> callback : callbacks.getOrDefault(event, new CopyOnWriteArrayList<>())) {
            callback.onEvent(query, object);
        }
    }
}

/*
 * Stand-in for ParseLiveQuery (com.parse.livequery), which no registry here serves: written for
 * this app from its calls. It speaks the LiveQuery websocket protocol to the Parse server, with
 * the OkHttp that the Parse SDK brings.
 */
package com.parse.livequery;

import com.parse.ParseObject;
import com.parse.ParseQuery;

public interface ParseLiveQueryClient {
    <T extends ParseObject> SubscriptionHandling<T> subscribe(ParseQuery<T> query);

    <T extends ParseObject> void unsubscribe(ParseQuery<T> query);

    void disconnect();
}

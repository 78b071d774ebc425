/*
 * Stand-in for ParseLiveQuery (com.parse.livequery), which no registry here serves: written for
 * this app from its calls. It speaks the LiveQuery websocket protocol to the Parse server, with
 * the OkHttp that the Parse SDK brings.
 */
package com.parse.livequery;

import com.parse.LiveQueryBridge;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Connects to the server's LiveQuery websocket on the first subscription. Each subscription of a
 * query starts with no callbacks; subscribing it while it is subscribed gives the same one.
 */
public class ParseLiveQueryClientImpl implements ParseLiveQueryClient {

    private final String url;
    private final OkHttpClient client = new OkHttpClient();
    private final Map<Integer, SubscriptionHandling<?>> subscribed = new HashMap<>();
    private final Map<ParseQuery<?>, Integer> requestIds = new HashMap<>();
    private final List<String> pending = new ArrayList<>();
    private WebSocket webSocket;
    private boolean connected;
    private int nextRequestId = 1;

    /** The websocket URL is the server URL of Parse, with ws for http. */
    public ParseLiveQueryClientImpl() throws MalformedURLException {
        URL server = new URL(LiveQueryBridge.serverUrl());
        url = server.toString().replaceFirst("^http", "ws");
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T extends ParseObject> SubscriptionHandling<T> subscribe(ParseQuery<T> query) {
        if (requestIds.containsKey(query)) {
            return (SubscriptionHandling<T>) subscribed.get(requestIds.get(query));
        }
        SubscriptionHandling<T> handling = new SubscriptionHandling<>(query);
        int requestId = nextRequestId++;
        requestIds.put(query, requestId);
        subscribed.put(requestId, handling);
        try {
            JSONObject message = new JSONObject().put("op", "subscribe").put("requestId", requestId)
                    .put("query", LiveQueryBridge.queryJson(query));
            addSessionToken(message);
            send(message.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return handling;
    }

    @Override
    public synchronized <T extends ParseObject> void unsubscribe(ParseQuery<T> query) {
        Integer requestId = requestIds.remove(query);
        if (requestId != null) {
            subscribed.remove(requestId);
            send("{\"op\":\"unsubscribe\",\"requestId\":" + requestId + "}");
        }
    }

    /** Closes the websocket and ends every subscription. */
    @Override
    public synchronized void disconnect() {
        if (webSocket != null) {
            webSocket.close(1000, null);
        }
        // This stub drops every subscription on disconnect, while the library keeps them and
        // subscribes them again when it reconnects.
        onClosed(webSocket);
        subscribed.clear();
        requestIds.clear();
        pending.clear();
    }

    private void addSessionToken(JSONObject message) throws JSONException {
        ParseUser user = ParseUser.getCurrentUser();
        if (user != null && user.getSessionToken() != null) {
            message.put("sessionToken", user.getSessionToken());
        }
    }

    private void send(String message) {
        if (connected) {
            webSocket.send(message);
            return;
        }
        pending.add(message);
        if (webSocket == null) {
            webSocket = client.newWebSocket(new Request.Builder().url(url).build(),
                    new Listener());
        }
    }

    private synchronized void onOpen(WebSocket socket) {
        try {
            JSONObject connect = new JSONObject().put("op", "connect")
                    .put("applicationId", LiveQueryBridge.applicationId())
                    .put("clientKey", LiveQueryBridge.clientKey());
            addSessionToken(connect);
            socket.send(connect.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized void onConnected() {
        connected = true;
        for (String message : pending) {
            webSocket.send(message);
        }
        pending.clear();
    }

    /** A socket that was replaced since is no longer this client's. */
    private synchronized void onClosed(WebSocket socket) {
        if (socket != webSocket) {
            return;
        }
        // Subscriptions still held after a close or failure are not sent again on the next
        // connection in this stub, while the library subscribes them again once it is connected.
        connected = false;
        webSocket = null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void onMessage(JSONObject message) throws JSONException {
        String op = message.getString("op");
        if (op.equals("connected")) {
            onConnected();
            return;
        }
        SubscriptionHandling handling;
        synchronized (this) {
            handling = subscribed.get(message.optInt("requestId", -1));
        }
        // Replies without an object, such as subscribed, unsubscribed and error, are dropped in
        // this stub, while the library passes them to the subscription's callbacks.
        if (handling == null || !message.has("object")) {
            return;
        }
        SubscriptionHandling.Event event;
        try {
            event = SubscriptionHandling.Event.valueOf(op.toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            return;
        }
        handling.dispatch(event, LiveQueryBridge.decode(message.getJSONObject("object")));
    }

    private class Listener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            ParseLiveQueryClientImpl.this.onOpen(webSocket);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            synchronized (ParseLiveQueryClientImpl.this) {
                if (webSocket != ParseLiveQueryClientImpl.this.webSocket) {
                    return;
                }
            }
            try {
                ParseLiveQueryClientImpl.this.onMessage(new JSONObject(text));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            ParseLiveQueryClientImpl.this.onClosed(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            ParseLiveQueryClientImpl.this.onClosed(webSocket);
        }
    }
}

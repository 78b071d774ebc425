/*
 * Stand-in for ParseLiveQuery (com.parse.livequery), which no registry here serves: written for
 * this app from its calls. It speaks the LiveQuery websocket protocol to the Parse server, with
 * the OkHttp that the Parse SDK brings.
 */
package com.parse;

import org.json.JSONException;
import org.json.JSONObject;

/** What the live query client needs of the Parse SDK's own (package-private) parts. */
public final class LiveQueryBridge {
    private LiveQueryBridge() {
    }

    /** The server URL that Parse was initialised with. */
    public static String serverUrl() {
        return ParseRESTCommand.server.toString();
    }

    public static String applicationId() {
        return ParsePlugins.get().applicationId();
    }

    public static String clientKey() {
        return ParsePlugins.get().clientKey();
    }

    /** The query as the LiveQuery protocol sends it: its class name and its where clause. */
    public static JSONObject queryJson(ParseQuery<?> query) throws JSONException {
        JSONObject state = query.getBuilder().build().toJSON(PointerEncoder.get());
        return new JSONObject().put("className", query.getClassName())
                .put("where", state.optJSONObject("where") == null ? new JSONObject() : state.getJSONObject("where"));
    }

    /** An object of an event, as the server sends it. */
    public static <T extends ParseObject> T decode(JSONObject object) throws JSONException {
        return ParseObject.fromJSON(object, object.getString("className"), ParseDecoder.get());
    }
}

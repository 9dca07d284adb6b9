// Stands in for the app's backend (stubs/server): one request as the handlers see it.
package com.vellario.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A request: its query parameters (the app's @QueryMap), its body (@Body JSON), the token header
 * and, after the token check, the user it belongs to.
 */
public final class Req {

    /** A reply with a status other than 200 and a message, e.g. a wrong password. */
    public static final class Fail extends RuntimeException {
        final int status;

        public Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** Status of every error that is not a login expiry. */
    public static final int ERROR = 500;

    public final String path;
    public final String token;
    public final byte[] body;
    /** The Content-Type header (multipart uploads carry their boundary in it), or null. */
    public final String contentType;
    public final Store store;
    private final Map<String, String> params = new HashMap<>();
    JsonObject user;

    Req(String path, String query, String token, byte[] body, String contentType, Store store) {
        this.path = path;
        this.token = token;
        this.body = body;
        this.contentType = contentType;
        this.store = store;
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(decode(key), decode(value));
            }
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** A query parameter, or null when absent. */
    public String param(String name) {
        return params.get(name);
    }

    /** Sets a query parameter, as a handler that hands the request on with a value of its own does. */
    void set(String name, String value) {
        params.put(name, value);
    }

    /** A query parameter that must be present and not blank. */
    public String required(String name) {
        String value = params.get(name);
        if (value == null || value.isBlank()) throw new Fail(ERROR, "缺少参数 " + name);
        return value;
    }

    /** An integer query parameter, or def when absent or not a number. */
    public int intParam(String name, int def) {
        try {
            return Integer.parseInt(params.get(name).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** The body as JSON (for the @Body calls). */
    public JsonElement json() {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
    }

    /** The user of the request's token (set for every call that needs a login). */
    public JsonObject user() {
        return user;
    }

    /** {list: [...]} holding page pageNo (from 1) of pageSize items, as the list screens read it. */
    public JsonObject page(List<JsonObject> all) {
        int size = Math.max(1, intParam("pageSize", 10));
        int from = Math.max(0, (intParam("pageNo", 1) - 1) * size);
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) list.add(all.get(i));
        return listOf(list);
    }

    /** {list: [...]} with every item. */
    public static JsonObject listOf(JsonArray list) {
        JsonObject out = new JsonObject();
        out.add("list", list);
        return out;
    }
}

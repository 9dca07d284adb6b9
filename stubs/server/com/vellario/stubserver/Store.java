// Stands in for the app's backend (stubs/server): its data, held in memory and seeded from seed.json.
package com.vellario.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server's state: the seed's collections (JSON objects, changed in place by the actions) and the
 * tokens handed out at login.
 */
public final class Store {

    private final JsonObject data;
    // token -> user id; tests issue tokens on their own thread, outside the server's lock
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Bytes of the uploaded files by name (app/file/add, app/upload/*), served back under files/. */
    final Map<String, byte[]> uploads = new HashMap<>();

    Store() {
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("stub server: cannot read seed.json", e);
        }
    }

    /** The records of a seed collection, e.g. list("users"). */
    public List<JsonObject> list(String collection) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray array = data.has(collection) ? data.getAsJsonArray(collection) : new JsonArray();
        for (JsonElement e : array) out.add(e.getAsJsonObject());
        return out;
    }

    /** The first record of the collection whose field equals value, or null. */
    public JsonObject find(String collection, String field, String value) {
        for (JsonObject o : list(collection)) {
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value)) return o;
        }
        return null;
    }

    /** Adds a record to a collection (creating it) and returns it. */
    public JsonObject add(String collection, JsonObject record) {
        if (!data.has(collection)) data.add(collection, new JsonArray());
        data.getAsJsonArray(collection).add(record);
        return record;
    }

    /** A single seed value or object, e.g. get("version"). */
    public JsonElement get(String key) {
        return data.get(key);
    }

    /** Sets (or, with null, removes) a single seed value, e.g. set("serviceTel", null). */
    public void set(String key, JsonElement value) {
        if (value == null) data.remove(key); else data.add(key, value);
    }

    /** A new token for the user; it stays valid until logout. */
    public String issueToken(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.get("id").getAsString());
        return token;
    }

    /** The user the token was issued to, or null when unknown. */
    public JsonObject userOf(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : find("users", "id", id);
    }

    void keepTokens(Store old) {
        tokens.putAll(old.tokens);
    }

    public void dropToken(String token) {
        tokens.remove(token);
    }
}

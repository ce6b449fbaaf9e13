/*
 * Stand-in for Firebase Realtime Database's DatabaseReference: a listener gets one read of the
 * JSON at the path (GET {base}/{path}.json on a background thread), delivered on the main looper
 * as a DataSnapshot, or as a DatabaseError when the request or the JSON fails. A removed listener
 * is told nothing more.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DatabaseReference {

    private static final Set<ValueEventListener> removed = Collections.synchronizedSet(new HashSet<ValueEventListener>());

    private final String baseUrl;
    private final String path;

    DatabaseReference(String baseUrl, String path) {
        this.baseUrl = baseUrl;
        this.path = path;
    }

    /**
     * This stub makes a single read, so later changes at the path are never reported; Firebase
     * calls a value listener again each time the data there changes.
     */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                read(listener);
            }
        }).start();
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        // A removed listener stays in this shared set for the life of the process, so adding the
        // same listener again later delivers nothing; Firebase reports to a listener that is added
        // again.
        removed.add(listener);
    }

    private void read(final ValueEventListener listener) {
        DataSnapshot snapshot = null;
        DatabaseError error = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url()).openConnection();
            try {
                int code = connection.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    Object value = toJava(new JsonParser().parse(readAll(connection.getInputStream())));
                    snapshot = new DataSnapshot(key(), value);
                } else {
                    error = new DatabaseError(httpErrorMessage(code, connection.getErrorStream()));
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException | JsonParseException e) {
            // A network or parse failure ends in onCancelled here; Firebase does not cancel a
            // listener over lost connectivity but waits and delivers the data once it can be read.
            error = new DatabaseError("Reading " + path + " failed: " + e);
        }
        final DataSnapshot result = snapshot;
        final DatabaseError failure = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (removed.contains(listener)) {
                    return;
                }
                if (failure == null) {
                    listener.onDataChange(result);
                } else {
                    listener.onCancelled(failure);
                }
            }
        });
    }

    private String url() throws UnsupportedEncodingException {
        StringBuilder url = new StringBuilder(baseUrl);
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                url.append('/').append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
            }
        }
        return url.append(".json").toString();
    }

    private String key() {
        String[] segments = path.split("/");
        return segments.length == 0 ? null : segments[segments.length - 1];
    }

    /** Uses the {"error": "..."} text Firebase's REST answers carry, when there is one. */
    private String httpErrorMessage(int code, InputStream errorStream) {
        String message = "Reading " + path + " failed with HTTP " + code;
        if (errorStream != null) {
            try {
                JsonElement body = new JsonParser().parse(readAll(errorStream));
                if (body.isJsonObject() && body.getAsJsonObject().has("error")) {
                    message = body.getAsJsonObject().get("error").getAsString();
                }
            } catch (IOException | RuntimeException ignored) {
            }
        }
        return message;
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * JSON as Firebase hands it out: Map, List, String, Long, Double, Boolean or null. An object's
     * children keep the order the server wrote them in.
     */
    private static Object toJava(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) element).entrySet()) {
                Object value = toJava(entry.getValue());
                if (value != null) {
                    map.put(entry.getKey(), value);
                }
            }
            return map;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(toJava(item));
            }
            return list;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            BigDecimal number = primitive.getAsBigDecimal();
            try {
                return number.longValueExact();
            } catch (ArithmeticException notWhole) {
                return number.doubleValue();
            }
        }
        return primitive.getAsString();
    }
}

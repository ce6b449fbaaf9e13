package com.fendezo.supervisorapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fendezo.supervisorapp.utils.AppController;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/**
 * The backend stand-in (stubs/server/server.py) on a free port of this machine for the tests of one JVM, with the
 * app's supervisor.server setting pointed at it.
 */
public final class StandInServer {

    /** Sign-in of supervisor 1 in the stand-in's data. */
    public static final String PHONE = "9876543210";
    public static final String PASSWORD = "fendezo123";
    public static final String LOGIN_RESPONSE = "{\"success\":true,\"supervisor\":{\"id\":1,"
            + "\"authentication_token\":\"tok-ravi-7f3a9c2e51\",\"phone_number\":\"9876543210\",\"name\":\"Ravi Kumar\","
            + "\"email\":\"ravi@example.com\",\"locus_id\":\"ravi\",\"experience_level\":1}}";

    private static String url;

    private StandInServer() {
    }

    /**
     * Starts the server once, then resets its data and what it has received.
     */
    public static synchronized String start() throws Exception {
        if (url == null) {
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            final Process process = new ProcessBuilder("python3", "stubs/server/server.py", "--port", String.valueOf(port))
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            url = "http://127.0.0.1:" + port;
            System.setProperty("supervisor.server", url);
            for (int i = 0; i < 100; i++) {
                try {
                    request("POST", "/_reset", null);
                    return url;
                } catch (IOException e) {
                    Thread.sleep(100);
                }
            }
            throw new IllegalStateException("The backend stand-in did not start");
        }
        request("POST", "/_reset", null);
        return url;
    }

    /** Everything the server was sent since the last reset. */
    public static JsonObject received() throws IOException {
        return new JsonParser().parse(request("GET", "/_received", null)).getAsJsonObject();
    }

    /** The next count requests whose path contains the text fail with HTTP 500. */
    public static void fail(String pathContains, int count) throws IOException {
        request("POST", "/_fail", "{\"path_contains\":\"" + pathContains + "\",\"count\":" + count + "}");
    }

    /** Stores supervisor 1's sign-in as the login screen does. */
    public static void signIn() {
        AppController.sharedPreferences.edit().putString("LoginResponse", LOGIN_RESPONSE).commit();
    }

    /** Runs the paused main looper until the condition holds or ten seconds pass. */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return true;
            Thread.sleep(10);
        }
        return false;
    }

    private static String request(String method, String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }
}

/*
 * Gives tests a local commerce server. It starts a python process with a seed file, reads the
 * app's settings.json asset, points commerce_api_url at that process and installs the settings and
 * languages into the app. Tests read or overwrite the server's state over HTTP at /stub/state.
 * They run the main looper until an asynchronous answer arrives. close ends the process, so each
 * test opens a Backend in try-with-resources.
 */
package com.nexolife.nancyamancio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.data.Settings;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the backend replacement (stubs/commerce_stub.py) with a seed and points the app's
 * settings, read from the settings asset, at it.
 */
public class Backend implements AutoCloseable {

    public final String url;
    public final JSONObject settings;
    private final Process process;

    public Backend(String seed) throws Exception {
        process = new ProcessBuilder("python3", "stubs/commerce_stub.py", seed).start();
        String port = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine().split(" ")[1];
        url = "http://127.0.0.1:" + port;
        settings = new JSONObject(read(RuntimeEnvironment.getApplication().getAssets().open("settings.json")));
        settings.put("commerce_api_url", url);
        // This runs after the put, so the app's Settings already returns the local URL.
        apply();
    }

    /** Hands the (edited) settings to the app. */
    public void apply() {
        Settings.init(settings);
        Languages.init(settings.optJSONObject("languages"));
    }

    public JSONObject state() throws Exception {
        return new JSONObject(read(new URL(url + "/stub/state").openStream()));
    }

    public void setState(String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url + "/stub/state").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) { out.write(json.getBytes(StandardCharsets.UTF_8)); }
        // Reading the response makes HttpURLConnection send the POST and wait for the reply; the
        // reply's body is discarded.
        c.getInputStream().close();
    }

    /** Runs the main looper until the condition holds (the replacement answers on other threads). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The wait lasts at most 10 seconds and does not throw on timeout, so the caller's
        // assertion reports the failure.
        long end = System.currentTimeMillis() + 10000;
        do { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10); } while (!condition.getAsBoolean() && System.currentTimeMillis() < end);
        // A last idle runs the callbacks posted after the final check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A condition read from the replacement's state. */
    public interface Check {
        boolean holds() throws Exception;
    }

    private static String read(java.io.InputStream in) throws Exception {
        // Joins the lines with "\n", which drops the trailing newline, and closes the stream.
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) { return r.lines().collect(Collectors.joining("\n")); }
    }

    @Override
    public void close() {
        process.destroy();
    }
}

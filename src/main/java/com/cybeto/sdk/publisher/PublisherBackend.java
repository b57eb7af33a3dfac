/*
 * Sends JSON requests to the game wall server and parses its JSON replies. Each public call builds
 * a common body with request, holding apiKey, advertisingId and platform. It then adds its own
 * fields and hands the body to post, which POSTs it to a path resolved against the base URL.
 * Replies with status 400 or above become IOExceptions that carry the reply body; other replies
 * are parsed as one JSONObject. As an EventSender the class also uploads batches of tracking
 * events with the same common fields.
 */
package com.cybeto.sdk.publisher;

import android.content.Context;
import android.net.Uri;

import com.cybeto.gamewall.R;
import com.cybeto.sdk.common.EventSender;
import com.cybeto.sdk.common.event.TrackingEvent;
import com.cybeto.sdk.common.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Client of the game wall server: JSON over HTTP to the base address in bee7_server_url. Calls
 * block, so they run off the main thread.
 */
public class PublisherBackend implements EventSender {

    private final URL baseUrl;
    private final String apiKey;
    private final String testVendorId;

    public PublisherBackend(Context context, String apiKey, String testVendorId) throws IOException {
        // new URL throws MalformedURLException, a kind of IOException, when the resource string is
        // not a URL; this is why the constructor declares IOException.
        this.baseUrl = new URL(context.getString(R.string.bee7_server_url));
        this.apiKey = apiKey;
        this.testVendorId = testVendorId;
    }

    /**
     * The publisher's settings and offers.
     */
    public JSONObject start(String advertisingId, boolean advertisingOptOut) throws IOException, JSONException {
        // JSONObject.put with a null value removes the key, so a null testVendorId leaves
        // testVendorId out of the body rather than sending JSON null.
        return post("start", request(advertisingId).put("advertisingOptOut", advertisingOptOut)
                .put("testVendorId", testVendorId));
    }

    /**
     * The device's rewards that were not claimed yet.
     */
    public JSONArray claim(String advertisingId, Uri claimData) throws IOException, JSONException {
        // A null claimData likewise drops the key. A reply that lacks a rewards array throws
        // JSONException instead of returning null.
        return post("claim", request(advertisingId).put("claimData", claimData == null ? null : claimData.toString()))
                .getJSONArray("rewards");
    }

    public void clearDeviceState(String advertisingId) throws IOException, JSONException {
        // The reply is parsed and then discarded, so a success body that is not a JSON object
        // still fails with JSONException.
        post("clear", request(advertisingId));
    }

    @Override
    public String getPlatform() {
        return "Android";
    }

    @Override
    public boolean isTestMode() {
        // Test mode depends only on whether testVendorId has text according to Utils.hasText, so
        // it is fixed for the life of the object.
        return Utils.hasText(testVendorId);
    }

    @Override
    public void sendEvents(List<TrackingEvent> events, String advertisingId, String userType) throws Exception {
        JSONArray array = new JSONArray();
        for (TrackingEvent event : events) {
            array.put(event.toJson());
        }
        // Events go out in list order, each as its own toJson. An empty list still posts, with an
        // empty events array.
        post("events", request(advertisingId).put("userType", userType).put("testMode", isTestMode())
                .put("events", array));
    }

    private JSONObject request(String advertisingId) throws JSONException {
        return new JSONObject().put("apiKey", apiKey).put("advertisingId", advertisingId).put("platform", getPlatform());
    }

    private JSONObject post(String path, JSONObject body) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl, path).openConnection();
        try {
            // Both connecting and reading give up after 10000 ms with a timeout IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            int status = connection.getResponseCode();
            // For error statuses getInputStream would throw, so the error stream is read instead;
            // it can be null, which is why the loop checks in before reading.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            String answer = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            // The reply body is read first so that the exception message can include it. For
            // example, a 503 on events yields "Server answered 503 to events: " followed by the
            // body.
            if (status >= 400) {
                throw new IOException("Server answered " + status + " to " + path + ": " + answer);
            }
            // An empty success body is not a JSON object, so it throws JSONException.
            return new JSONObject(answer);
        } finally {
            // Runs on every path, including the exceptions thrown above.
            connection.disconnect();
        }
    }
}

/*
 * Performs an HTTP GET on a new background thread and reports the outcome through VsgSDKCallback.
 * onStart runs on the caller's thread before the thread starts. onSuccess or onFailure then runs
 * on that worker thread, so a receiver that touches UI must switch threads itself. The JSON passed
 * back holds either the response body under "content" or a message under "error".
 */
package app.vsg3.com.vsgsdk.service;

import app.vsg3.com.vsgsdk.callback.VsgSDKCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class Yx3xHttp {

    /**
     * GET url?params, 在后台线程中请求
     */
    public static void sendGET(final String url, final String params, final VsgSDKCallback callback) {
        callback.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url + "?" + params).openConnection();
                    // Connecting and reading each time out after 10 000 ms; a timeout throws and
                    // so ends in onFailure through the catch.
                    connection.setConnectTimeout(10 * 1000);
                    connection.setReadTimeout(10 * 1000);
                    // getResponseCode sends the request. Any status but 200 is a failure,
                    // including other 2xx codes, for example {"error":"HTTP 404"}.
                    int responseCode = connection.getResponseCode();
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        json.put("error", "HTTP " + responseCode);
                        connection.disconnect();
                        callback.onFailure(json);
                        return;
                    }
                    InputStream is = connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    // Reads the whole body into memory in 4 KB chunks until read returns -1 at end
                    // of stream.
                    while ((n = is.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    is.close();
                    connection.disconnect();
                    // The body is decoded as UTF-8 whatever charset the response declares.
                    json.put("content", out.toString("UTF-8"));
                } catch (Exception e) {
                    try {
                        // Any exception, such as a malformed URL, a refused connection or a
                        // timeout, becomes e.toString(). The inner try only absorbs
                        // JSONObject.put's checked JSONException.
                        json.put("error", e.toString());
                    } catch (Exception ignored) {
                    }
                    callback.onFailure(json);
                    return;
                }
                callback.onSuccess(json);
            }
        }).start();
    }
}

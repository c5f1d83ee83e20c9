/*
 * Async request hook: onStart first, then success or failure, each with a JSON payload.
 */
package app.vsg3.com.vsgsdk.callback;

import org.json.JSONObject;

public interface VsgSDKCallback {
    void onStart();

    void onSuccess(JSONObject json);

    void onFailure(JSONObject json);
}

/*
 * Reads the payment-query game id and server address from the app's manifest meta-data, and asks
 * that server whether an order was paid. getSdkParams returns a two-element array of game id then
 * URL, which a caller passes back into checkOrderState along with an order id. checkOrderState
 * runs an HTTPS form POST on an AsyncTask worker, reads the body with inputStreamToString, and
 * reports the parsed status through a CheckCallback. The callbacks run on that worker thread, not
 * on the UI thread.
 */
package com.torbezo.thdsdk.channel;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class PayCheck {

    /**
     * Returns {gameId, url} or null. String.valueOf turns a missing meta-data key into the text
     * "null", which is why that literal is compared. Kint_gameID is tried first with the first
     * URL. If it is absent or empty, Vsg_gameID is tried with the second URL, and if that also
     * fails the result is null. Example: with only Vsg_gameID set to 77 the result is {"77",
     * second URL}.
     */
    public static String[] getSdkParams(Activity activity) {
        String[] params = null;

        ApplicationInfo mAppInfo = null;
        try {
            mAppInfo = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // If the package lookup threw, mAppInfo stays null and the method returns null.
        if (mAppInfo != null) {
            String gameId = String.valueOf(mAppInfo.metaData.get("Kint_gameID"));
            String url = "https://pay.first.example/api/orderStatus";

            if (gameId == null || gameId.equals("null") || gameId.length() == 0) {
                gameId = String.valueOf(mAppInfo.metaData.get("Vsg_gameID"));
                url = "https://pay.second.example/api/orderStatus";

                if (gameId.equals("null") || gameId.length() == 0) {
                    return params;
                }
            }

            params = new String[]{
                    gameId, // Game id
                    url     // URL
            };
        }

        return params;
    }

    /**
     * Decodes the stream as UTF-8 and joins all lines into one string with the line separators
     * dropped. On a decoding or read error it prints the trace and returns the last line read so
     * far, or an empty string if none was read.
     */
    private static String inputStreamToString(InputStream is) {
        String line = "";
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
            StringBuffer builder = new StringBuffer();
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            line = builder.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return line;
    }

    /**
     * Returns at once and delivers the outcome later through callback. OnSuccess needs HTTP 200, a
     * JSON body whose result is 0, and data.status equal to 1. Any other parsed answer, or a
     * non-200 code, gives OnFail. A JSON error or a thrown network exception only prints a trace,
     * and neither method is called.
     */
    public static void checkOrderState(String gameId, String urlStr, String orderId, CheckCallback callback) {
        AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... strings) {
                String returnParams = "";
                InputStream is = null;
                HttpsURLConnection connection = null;
                try {
                    URL url = new URL(urlStr);
                    connection = (HttpsURLConnection) url.openConnection();

                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestMethod("POST");
                    connection.setConnectTimeout(60 * 1000);
                    connection.setReadTimeout(60 * 1000);

                    // Form body. For example, order 42 and game 77 give order_id=42&game_id=77.
                    // The values are joined exactly as given and encoded with the platform default
                    // charset.
                    byte[] data = ("order_id=" + orderId + "&game_id=" + gameId).getBytes();
                    connection.getOutputStream().write(data);

                    // getOutputStream above has already opened the connection, so this call does
                    // not start a second request.
                    connection.connect();

                    int responseCode = connection.getResponseCode();
                    if (responseCode != HttpsURLConnection.HTTP_OK) {
                        callback.OnFail();
                    } else {
                        is = connection.getInputStream();
                        returnParams = inputStreamToString(is);
                        try {
                            JSONObject jsonObject = new JSONObject(returnParams);
                            int result = jsonObject.getInt("result");
                            if (result == 0) {
                                JSONObject jsonData = jsonObject.getJSONObject("data");
                                int status = jsonData.getInt("status");
                                if (status == 1) {
                                    callback.OnSuccess();
                                } else {
                                    callback.OnFail();
                                }
                            } else {
                                callback.OnFail();
                            }
                            return null;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (is != null)
                        is.close();
                    if (connection != null)
                        connection.disconnect();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return returnParams;
            }
        };
        task.execute();
    }

    /**
     * Receives the outcome of checkOrderState. At most one of the two methods is called per query,
     * and it runs on the background thread.
     */
    public interface CheckCallback {
        void OnSuccess();
        void OnFail();
    }
}

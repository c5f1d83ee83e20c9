/*
 * Shows a customer-service window URL for payment, login and level-up events. It does this by
 * asking a status endpoint, but only when the matching server-configured type is enabled.
 * getConfig fills typeMap with the settings for type1 to type4. getNotice maps each event to one
 * of those types, applies the level and interval rules for level-ups, and sends the request. A
 * result of 0 passes data.url to the callback. Until getConfig has succeeded, typeMap is empty and
 * no notice request is sent.
 */
package app.vsg3.com.vsgsdk.service;

import android.text.TextUtils;

import app.vsg3.com.vsgsdk.bean.VsgApp;
import app.vsg3.com.vsgsdk.callback.VsgSDKCallback;
import app.vsg3.com.vsgsdk.util.VsgLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Yx3xCustomerNoticeService {

    public interface NoticeCallback {

        /**
         * 收到通知时回调
         *
         * @param url : 通知的URL
         */
        void onNotice(String url);
    }

    /**
     * Settings for one configured type: status 1 enables it, num is the minimum level for type4,
     * and time is the minimum gap between level-up requests.
     */
    static class Type {
        int status;
        int num;
        long time;

        public Type(int status, int num, long time) {
            this.status = status;
            this.num = num;
            // time comes in seconds and is stored in milliseconds.
            this.time = 1000 * time;
        }
    }

    private static Map<String, Type> typeMap;
    /**
     * Time of the last level-up request; -1 means none since startup or the last login.
     */
    private static long preLevelTime;

    static {
        typeMap = new HashMap<>();

        preLevelTime = -1;
    }

    /**
     * 获取联系客服配置信息
     */
    public static void getConfig() {
        // Unlike the request in getNotice, this fetch has no throttle; each call sends a request
        // and overwrites the entries it receives.
        Yx3xHttp.sendGET("https://passport.vendor.example/sdkv2/kefu_window_v2/get_config",
                "game_id=" + VsgApp.gameID + "&third_channel_id=" + VsgApp.thirdChannelID,
                new VsgSDKCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        try {
                            JSONObject response = new JSONObject(json.getString("content"));
                            int status = response.getInt("result");
                            VsgLog.debug("Yx3xCustomerNoticeService", "getConfig=========== " + response);
                            if (status == 0) {
                                JSONObject data = response.getJSONObject("data");

                                // Types absent from the response keep their earlier settings.
                                for (int i = 1; i <= 4; i++) {
                                    if (data.has("type" + i)) {
                                        JSONObject typeJson = data.getJSONObject("type" + i);

                                        int st = typeJson.getInt("status");
                                        int n = typeJson.getInt("num");
                                        // The gap defaults to 300 seconds, which becomes 300000
                                        // ms, when time is missing.
                                        long t = 300;
                                        if (typeJson.has("time")) {
                                            t = typeJson.getInt("time");
                                        }

                                        typeMap.put("type" + i, new Type(st, n, t));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            VsgLog.error("联系客服通知服务请求解析错误:" + e.toString());
                            e.printStackTrace();
                        } catch (Exception e) {
                            VsgLog.error("联系客服通知服务请求解析错误2:" + e.toString());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(JSONObject json) {
                        VsgLog.error("联系客服通知服务请求网络错误:" + json);
                    }
                });
    }

    /**
     * 支付时通知
     */
    public static void getNoticeOnPay(final NoticeCallback callback) {
        // Case 1 shares the branch of case 2, so a payment may be sent as type 2 when that type is
        // enabled.
        getNotice(1, 0, callback);
    }

    /**
     * 登录时通知
     */
    public static void getNoticeOnLogin(NoticeCallback callback) {
        // Resetting lets the first qualifying level-up after login send a request without waiting
        // for the gap.
        preLevelTime = -1;

        getNotice(3, 0, callback);
    }

    /**
     * 角色升级时通知
     */
    public static void getNoticeOnAchievement(int level, NoticeCallback callback) {
        getNotice(4, level, callback);
    }

    /**
     * 通用查询
     */
    private static void getNotice(int type, int level, final NoticeCallback callback) {
        String url = "https://passport.vendor.example/sdkv2/kefu_window_v2/get_status";
        // -1 means no enabled type matched, and nothing is sent.
        int qType = -1;

        switch (type) {
            // 充值信息
            case 1:
            // type2 takes priority over type1; type1 is used only when type2 is missing or not
            // enabled.
            case 2:
                Type t = typeMap.get("type2");
                if (t != null && t.status == 1) {
                    qType = 2;
                } else {
                    t = typeMap.get("type1");
                    if (t != null && t.status == 1) {
                        qType = 1;
                    }
                }
                break;

            // 登录
            case 3:
                t = typeMap.get("type3");
                if (t != null && t.status == 1) {
                    qType = 3;
                }
                break;

            // 升级
            case 4:
                t = typeMap.get("type4");
                if (t != null) {
                    if (t.status == 1) {
                        if (t.num <= level) {
                            // With num 30 and time 300000, level 35 sends a request when
                            // preLevelTime is -1, and then again only after more than 300 seconds.
                            // The stamp is set before the request, whatever its result.
                            if (preLevelTime == -1 || t.time < System.currentTimeMillis() - preLevelTime) {
                                preLevelTime = System.currentTimeMillis();
                                qType = 4;
                            }
                        }
                    }
                }
                break;

            default:
                break;
        }

        if (qType != -1) {
            String params = "type=" + qType + "&game_id=" + VsgApp.gameID + "&third_channel_id=" + VsgApp.thirdChannelID;
            // Account fields are added only when non-empty.
            if (!TextUtils.isEmpty(VsgApp.userName)) {
                params += "&username=" + VsgApp.userName;
            }
            if (!TextUtils.isEmpty(VsgApp.userUID)) {
                params += "&uid=" + VsgApp.userUID;
            }
            if (!TextUtils.isEmpty(VsgApp.openUID)) {
                params += "&openuid=" + VsgApp.openUID;
            }

            VsgLog.debug("Yx3xCustomerNoticeService", "getNotice=========== " + params);
            Yx3xHttp.sendGET(url, params,
                    new VsgSDKCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(JSONObject json) {
                            try {
                                JSONObject response = new JSONObject(json.getString("content"));
                                int status = response.getInt("result");
                                VsgLog.debug("Yx3xCustomerNoticeService", "getNotice=========== " + response);
                                if (status == 0) {
                                    JSONObject data = response.getJSONObject("data");

                                    // A missing url throws, and the exception is only logged, so
                                    // the callback is not called.
                                    callback.onNotice(data.getString("url"));
                                }
                            } catch (JSONException e) {
                                VsgLog.error("联系客服通知服务请求解析错误:" + e.toString());
                                e.printStackTrace();
                            } catch (Exception e) {
                                VsgLog.error("联系客服通知服务请求解析错误2:" + e.toString());
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(JSONObject json) {
                            VsgLog.error("联系客服通知服务请求网络错误:" + json);
                        }
                    });
        }
    }

}

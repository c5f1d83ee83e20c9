/*
 * Decides when to fetch and show server-configured notices for three events (recharge, login and
 * role level) and hands each notice's URL or HTML to a caller's callback. getConfig downloads the
 * per-type item lists, at most once per retry interval. It stores each list in both typeMap and
 * configMap. getNotice removes a type's list from typeMap, so items whose requests are still in
 * flight are not requested twice. It sends one GET per chosen item, and addTaskItemToMap puts each
 * item back afterward unless the server asked for no retry. Every read or write of the two maps is
 * synchronized on typeMap.
 */
package app.vsg3.com.vsgsdk.service;

import app.vsg3.com.vsgsdk.bean.VsgApp;
import app.vsg3.com.vsgsdk.callback.VsgSDKCallback;
import app.vsg3.com.vsgsdk.service.model.NoticeConfigItem;
import app.vsg3.com.vsgsdk.util.VsgLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Yx3xAllNoticeService {

    public interface NoticeCallback {
        /**
         * 收到通知时回调
         *
         * @param notice : url or html
         */
        void onNotice(String notice);
    }

    /**
     * Per-type queue of items that can be requested now; an item is missing from it while its own
     * request is in flight, or after the server answered with no retry.
     */
    private static Map<String, List<NoticeConfigItem>> typeMap;
    /**
     * The lists from the latest successful config response, used only to decide whether a finished
     * item may be put back into typeMap.
     */
    private static Map<String, List<NoticeConfigItem>> configMap;
    private static String[] configTypes = {
            "level", "login", "recharge"
    };

    /**
     * Time of the last config fetch, or a shifted time after a failure; -1 makes the first
     * getConfig call pass the interval check.
     */
    private static long preConfigTime;
    /**
     * Milliseconds between config refreshes; starts at 20 minutes and is replaced by the server's
     * retry_time times 1000.
     */
    private static long configRetryTime;

    static {
        typeMap = new HashMap<>();
        configMap = new HashMap<>();

        preConfigTime = -1;
        configRetryTime = 1200000;
    }

    /**
     * Blocks overlapping config requests; each outcome of a started request clears it, either
     * directly or through updateConfigInFail.
     */
    private static boolean gettingConfig = false;

    /**
     * Schedules the next config attempt after min(configRetryTime, 10 minutes). For example, with
     * configRetryTime at 20 minutes, preConfigTime becomes now minus 10 minutes, so the check in
     * getConfig passes again 10 minutes from now.
     */
    private static void updateConfigInFail() {
        gettingConfig = false;

        long failRetryTime = 10 * 60 * 1000;
        if (configRetryTime < failRetryTime) {
            preConfigTime = System.currentTimeMillis();
        } else {
            preConfigTime = System.currentTimeMillis() - configRetryTime + failRetryTime;
        }

    }

    /**
     * 获取通知配置信息
     */
    public static void getConfig() {
        // Skips when a request is running or when fewer than configRetryTime ms have passed since
        // preConfigTime.
        if (gettingConfig || configRetryTime > System.currentTimeMillis() - preConfigTime) {
            return;
        }

        gettingConfig = true;
        Yx3xHttp.sendGET("https://passport.vendor.example/sdkv2/sdk_notify_box/get_config",
                "game_id=" + VsgApp.gameID + "&third_channel_id=" + VsgApp.thirdChannelID,
                new VsgSDKCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(final JSONObject json) {
                        // Locking typeMap guards both maps while the lists are replaced.
                        synchronized (typeMap) {
                            try {
                                JSONObject response = new JSONObject(json.getString("content"));
                                int status = response.getInt("result");

                                VsgLog.debug("Yx3xAllNoticeService", "getConfig=========== " + response);
                                if (status == 0) {
                                    JSONObject data = response.getJSONObject("data");

                                    for (int j = 0; j < configTypes.length; j++) {
                                        // A type missing from the response keeps its previous
                                        // lists in both maps.
                                        if (data.has(configTypes[j])) {
                                            JSONArray noticeListJson = data.getJSONArray(configTypes[j]);
                                            List<NoticeConfigItem> configList = new ArrayList<>();

                                            for (int i = 0; i < noticeListJson.length(); i++) {
                                                JSONObject noticeJson = noticeListJson.getJSONObject(i);
                                                NoticeConfigItem configItem = new NoticeConfigItem();

                                                configItem.url = noticeJson.getString("url");

                                                if (noticeJson.has("level")) {
                                                    configItem.minLevel = noticeJson.getInt("level");
                                                }
                                                if (noticeJson.has("max_level")) {
                                                    configItem.maxLevel = noticeJson.getInt("max_level");
                                                }

                                                if (noticeJson.has("retry_time")) {
                                                    // retry_time arrives in seconds and is stored in
                                                    // milliseconds.
                                                    configItem.retryTime = 1000 * noticeJson.getLong("retry_time");
                                                }

                                                configList.add(configItem);
                                            }

                                            // The same list object goes into both maps; replacing
                                            // typeMap's entry drops any items that were queued
                                            // from the older list.
                                            typeMap.put(configTypes[j], configList);
                                            configMap.put(configTypes[j], configList);
                                        }
                                    }

                                    // A missing top-level retry_time throws here, after the lists
                                    // are already stored, and sends the response through
                                    // updateConfigInFail.
                                    configRetryTime = 1000 * data.getLong("retry_time");
                                    preConfigTime = System.currentTimeMillis();

                                    gettingConfig = false;
                                } else {
                                    updateConfigInFail();
                                }
                            } catch (JSONException e) {
                                updateConfigInFail();

                                VsgLog.error("联系客服通知服务请求解析错误:" + e.toString());
                                e.printStackTrace();
                            } catch (Exception e) {
                                updateConfigInFail();

                                VsgLog.error("联系客服通知服务请求解析错误2:" + e.toString());
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(JSONObject json) {
                        updateConfigInFail();

                        VsgLog.error("联系客服通知服务请求网络错误:" + json);
                    }
                });
    }

    /**
     * 支付时通知
     */
    public static void getNoticeOnPay(final NoticeCallback callback) {
        getNotice("recharge", "", 0, callback);
    }

    /**
     * 登录时通知
     */
    public static void getNoticeOnLogin(NoticeCallback callback) {
        List<NoticeConfigItem> items;
        synchronized (typeMap) {
            items = typeMap.get("level");
        }

        // Only level items that sit in typeMap at this moment are reset; items whose requests are
        // still in flight keep their stamp.
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                // With preOpTime at -1, the elapsed time is larger than any normal retryTime, so
                // each level item may fire once right after login.
                items.get(i).preOpTime = -1;
            }
        }

        getNotice("login", "", 0, callback);
    }

    /**
     * 角色升级时通知
     */
    public static void getNoticeOnAchievement(String roleId, int level, NoticeCallback callback) {
        getNotice("level", roleId, level, callback);
    }

    /**
     * 通用查询
     */
    private static void getNotice(final String type, String roleId, int level, NoticeCallback callback) {
        // The config fetch is asynchronous, so this call works with whatever typeMap holds now.
        getConfig();

        List<NoticeConfigItem> items;
        synchronized (typeMap) {
            // Removing the whole list claims its items; each one is put back later by
            // addTaskItemToMap.
            items = typeMap.remove(type);
        }

        if (items != null) {
            if (type.equals("level")) {
                long curTime = System.currentTimeMillis();

                for (int i = 0; i < items.size(); i++) {
                    NoticeConfigItem item = items.get(i);

                    // Item skipped unless minLevel <= level < maxLevel and retryTime has passed
                    // since preOpTime. For example, minLevel 10 and maxLevel 20 accept level 19
                    // but not 20, and retryTime 60000 blocks it for one minute after the last
                    // send.
                    if (level < item.minLevel || level >= item.maxLevel || item.retryTime > curTime - item.preOpTime) {
                        addTaskItemToMap(type, item);
                        continue;
                    }

                    // The stamp is set before the request, so the interval counts from the send,
                    // whatever the outcome.
                    item.preOpTime = curTime;
                    getNotice(type, item, roleId, level, callback);
                }
            } else {
                // Login and recharge items have no level or interval filter; every queued item is
                // requested.
                for (int i = 0; i < items.size(); i++) {
                    getNotice(type, items.get(i), roleId, level, callback);
                }
            }

        }
    }

    /**
     * Requests one item's URL with the role, level and account fields, then hands a url or html
     * result to the callback and decides whether the item goes back into the queue.
     */
    private static void getNotice(final String type, final NoticeConfigItem item,
                                  String roleId, int level, final NoticeCallback callback) {

        VsgLog.debug("Yx3xAllNoticeService", "param:role_id=" + roleId + "&level=" + level
                + "&username=" + VsgApp.userName + "&game_id=" + VsgApp.gameID
                + "&third_channel_id=" + VsgApp.thirdChannelID + "&openuid=" + VsgApp.openUID);

        Yx3xHttp.sendGET(item.url,
                "role_id=" + roleId + "&level=" + level + "&username=" + VsgApp.userName
                        + "&game_id=" + VsgApp.gameID + "&third_channel_id=" + VsgApp.thirdChannelID
                        + "&openuid=" + VsgApp.openUID,
                new VsgSDKCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        try {
                            JSONObject response = new JSONObject(json.getString("content"));
                            int status = response.getInt("result");

                            VsgLog.debug("Yx3xAllNoticeService", "url:" + item.url + "   getNotice=========== " + response);
                            // A non-zero result returns before the re-queue, so the item is not
                            // requested again until a later config response stores it anew.
                            if (status != 0) {
                                return;
                            }

                            JSONObject data = response.getJSONObject("data");
                            // When both are present, url wins over html.
                            if (data.has("url")) {
                                callback.onNotice(data.getString("url"));
                            } else if (data.has("html")) {
                                callback.onNotice(data.getString("html"));
                            }

                            if (data.has("retry")) {
                                int retry = data.getInt("retry");
                                // retry 0 means the server asked not to show this item again, so
                                // it is left out of typeMap.
                                if (retry == 0) {
                                    return;
                                }
                            }
                        } catch (JSONException e) {
                            VsgLog.error("联系客服通知服务请求解析错误:" + e.toString());
                            e.printStackTrace();
                        } catch (Exception e) {
                            VsgLog.error("联系客服通知服务请求解析错误2:" + e.toString());
                            e.printStackTrace();
                        }

                        // Reached on success without retry 0 and after parse errors, so the item
                        // becomes available again.
                        addTaskItemToMap(type, item);
                    }

                    @Override
                    public void onFailure(JSONObject json) {
                        VsgLog.error("联系客服通知服务请求网络错误:" + json);

                        addTaskItemToMap(type, item);
                    }
                });
    }

    /**
     * Puts a finished or skipped item back into the queue for its type, creating the list if
     * getNotice removed it.
     */
    private static void addTaskItemToMap(String configType, NoticeConfigItem item) {
        synchronized (typeMap) {
            // Items missing from the current configMap list, for example after a config refresh
            // replaced it, are dropped instead of being re-queued.
            if (!configMap.get(configType).contains(item)) {
                return;
            }
            if (typeMap.get(configType) == null) {
                List<NoticeConfigItem> configList = new ArrayList<>();
                typeMap.put(configType, configList);
            }

            typeMap.get(configType).add(item);
        }
    }

}

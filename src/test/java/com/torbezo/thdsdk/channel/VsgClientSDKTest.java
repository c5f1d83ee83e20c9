/*
 * Robolectric tests for VsgClientSDK, the UC-backed channel, run against UCGameSdk and the local
 * pay server. Each test builds a real Activity, a new VsgClientSDK and a Results listener, then
 * reads results from the listener's queue. The cases cover gating login on init, logout, pay with
 * and without an order, mapping role data to UC names, exit after destroy, the WeChat entry
 * Activity, and how PayCheck picks SDK parameters from manifest meta-data.
 */
package com.torbezo.thdsdk.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.sx.hlxj.aligames.wxapi.WXEntryActivity;
import com.vsg3.thdsdk.base.VsgBaseSDK;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class VsgClientSDKTest {

    /** Each result the game gets, as "name bundle". */
    public static class Results implements VsgBaseSDK.VsgListener {
        /**
         * A LinkedBlockingQueue lets next block until a result is added from any thread.
         */
        public final BlockingQueue<String> queue = new LinkedBlockingQueue<>();

        /**
         * Each entry is the callback name plus at most one bundle value, for example "pay SUCCESS"
         * or "payError Fail" from transNo.
         */
        public void onLoginSuccess(Bundle b) { queue.add("login " + b.getString("accessToken")); }
        public void onSwitchAccount() { queue.add("switch"); }
        public void onExitSuccess(Bundle b) { queue.add("exit"); }
        public void onPaySuccess(Bundle b) { queue.add("pay " + b.getString("transNo")); }
        public void onPayError(Bundle b) { queue.add("payError " + b.getString("transNo")); }

        public String next() throws InterruptedException {
            // Returns null after 20 s without a result, which then fails any assertEquals against
            // an expected string.
            return queue.poll(20, TimeUnit.SECONDS);
        }
    }

    Activity activity;
    VsgClientSDK sdk;
    Results results = new Results();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = new VsgClientSDK();  // a fresh channel per test; the game uses getInstance()
        sdk.setVsgListener(results);
    }

    @After
    public void tearDown() {
        // Shuts the channel down after every test, since UCGameSdk is one shared instance for the
        // whole JVM.
        sdk.onDestroy();
    }

    static Bundle bundle(String... keyValues) {
        Bundle b = new Bundle();
        // Arguments are taken in key, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException when the last key is read.
        for (int i = 0; i < keyValues.length; i += 2) b.putString(keyValues[i], keyValues[i + 1]);
        return b;
    }

    @Test
    public void loginIsRefusedBeforeInitAndReachesTheGameAfter() throws Exception {
        sdk.login();
        // Checked immediately, without waiting, so only a result posted during login() itself
        // would show.
        assertTrue(results.queue.isEmpty());

        sdk.init(activity);
        sdk.login();
        String login = results.next();
        // "login null" is exactly 10 characters, so a null token fails too; the token must have
        // more than 4 characters.
        assertTrue(login, login.startsWith("login ") && login.length() > 10);
    }

    @Test
    public void logoutSwitchesAccount() throws Exception {
        sdk.init(activity);
        sdk.login();
        results.next();
        sdk.logout();
        assertEquals("switch", results.next());
    }

    @Test
    public void payWithoutOrderFails() throws Exception {
        sdk.init(activity);
        // Only notifyUrl is given, with no amount or cpOrderId, so no order exists and transNo
        // reads Fail.
        sdk.pay(bundle("notifyUrl", "http://game/notify"));
        assertEquals("payError Fail", results.next());
    }

    @Test
    public void payWithOrderAsksThePayServer() throws Exception {
        // The pay result depends on the local pay server's order status.
        StubServers.start();
        sdk.init(activity);
        sdk.pay(bundle("amount", "6.00", "cpOrderId", "c1"));
        // Order c1 becomes uc-c1, which is absent from PAID, so the server reports status 0.
        assertEquals("unpaid", "payError Fail", results.next());

        // The channel prefixes cpOrderId with "uc-", so adding "uc-c2" marks the next order as
        // paid.
        StubServers.PAID.add("uc-c2");
        sdk.pay(bundle("amount", "6.00", "cpOrderId", "c2"));
        assertEquals("pay SUCCESS", results.next());
    }

    @Test
    public void achievementSubmitsRoleDataUnderUcNames() {
        sdk.init(activity);
        sdk.achievement(bundle("roleId", "r1", "roleName", "Hero", "level", "12",
                "roleCTime", "1700000000", "serverID", "s3", "serverName", "East"));
        String logged = ShadowLog.getLogsForTag("UCGameSdk").get(0).msg;
        // Keys are renamed (level to roleLevel, serverID to zoneId, serverName to zoneName).
        // SDKParams is a TreeMap, so the logged map is sorted by key.
        assertEquals("submitRoleData {roleCTime=1700000000, roleId=r1, roleLevel=12, roleName=Hero,"
                + " zoneId=s3, zoneName=East}", logged);
    }

    @Test
    public void exitReachesTheGameUntilOnDestroy() throws Exception {
        sdk.init(activity);
        sdk.exitApp();
        assertEquals("exit", results.next());

        sdk.onDestroy();
        sdk.exitApp();
        // Checked without waiting: after onDestroy, exitApp posts nothing to this listener.
        assertTrue(results.queue.isEmpty());
    }

    @Test
    public void wxEntryActivityIsDeclaredAndOpens() throws Exception {
        ComponentName name = new ComponentName(activity, WXEntryActivity.class);
        // getActivityInfo throws NameNotFoundException if the manifest lacks the Activity, and the
        // assertion also requires it to be exported.
        assertTrue(activity.getPackageManager().getActivityInfo(name, 0).exported);

        Intent intent = new Intent().setComponent(name);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        assertFalse(entry.isFinishing());
    }

    @Test
    public void sdkParamsPreferKintThenVsgThenNone() {
        // params[0] is the game id and params[1] the order-status URL; the default meta-data gives
        // 1001 and the second pay host.
        String[] params = PayCheck.getSdkParams(activity);
        assertEquals("1001", params[0]);
        assertEquals("https://pay.second.example/api/orderStatus", params[1]);

        // Edits the package meta-data in place through Robolectric's shadow, so later getSdkParams
        // calls see the change.
        Bundle metaData = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        // Kint_gameID wins when present and switches to the first pay host.
        metaData.putString("Kint_gameID", "77");
        params = PayCheck.getSdkParams(activity);
        assertEquals("77", params[0]);
        assertEquals("https://pay.first.example/api/orderStatus", params[1]);

        metaData.remove("Kint_gameID");
        metaData.remove("Vsg_gameID");
        // With neither key present, getSdkParams returns null instead of an array.
        assertNull(PayCheck.getSdkParams(activity));
    }
}

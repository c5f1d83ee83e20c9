/*
 * Walks through the SDK as a game would, in one Robolectric test that prints each outcome instead
 * of asserting. It reuses VsgClientSDKTest.Results as the listener and NoticeServiceTest.ask for
 * polling, and uses the VsgClientSDK singleton rather than a fresh instance. The order matters:
 * VsgApp is filled before any call, init comes before the login that succeeds, and onDestroy
 * closes the channel part before the notice services run.
 */
package com.sx.hlxj.aligames;

import static app.vsg3.com.vsgsdk.service.NoticeServiceTest.ask;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.vsg3.com.vsgsdk.bean.VsgApp;
import app.vsg3.com.vsgsdk.service.Yx3xAllNoticeService;
import app.vsg3.com.vsgsdk.service.Yx3xCustomerNoticeService;

import com.sx.hlxj.aligames.wxapi.WXEntryActivity;
import com.torbezo.thdsdk.channel.VsgClientSDK;
import com.torbezo.thdsdk.channel.VsgClientSDKTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import server.StubServers;

/** The game's part: calls every job as a game does and prints each result that comes back. */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void play() throws Exception {
        StubServers.start();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        VsgClientSDKTest.Results results = new VsgClientSDKTest.Results();
        VsgClientSDK sdk = VsgClientSDK.getInstance();
        sdk.setVsgListener(results);
        VsgApp.gameID = "1001";
        VsgApp.thirdChannelID = "7";
        VsgApp.userName = "neo";
        VsgApp.userUID = "u1";
        VsgApp.openUID = "o1";

        sdk.login();
        // Before init nothing is posted, so an empty queue is printed as refused. isEmpty is
        // checked at once, without waiting.
        System.out.println("login before init: " + (results.queue.isEmpty() ? "refused" : results.next()));
        sdk.init(game);
        sdk.login();
        // next waits up to 20 s for the login result.
        System.out.println(results.next());

        Bundle role = new Bundle();
        role.putString("roleId", "r1");
        role.putString("roleName", "Hero");
        role.putString("level", "10");
        role.putString("roleCTime", "1700000000");
        role.putString("serverID", "s1");
        role.putString("serverName", "East");
        sdk.achievement(role);
        // UCGameSdk.submitRoleData logs the mapped params under tag UCGameSdk; the first entry is
        // that line.
        System.out.println(ShadowLog.getLogsForTag("UCGameSdk").get(0).msg);

        Bundle order = new Bundle();
        order.putString("amount", "6.00");
        order.putString("cpOrderId", "game-order-1");
        order.putString("openUID", VsgApp.openUID);
        // cpOrderId game-order-1 becomes order uc-game-order-1, which is not in StubServers.PAID,
        // so the game gets a pay error.
        sdk.pay(order);
        System.out.println("pay with order: " + results.next());
        // An empty bundle lacks amount and cpOrderId, so no order is made and a pay error follows.
        sdk.pay(new Bundle());
        System.out.println("pay without order: " + results.next());

        // Logout after login reaches the game as a switch-account result; exitApp then yields
        // exit.
        sdk.logout();
        System.out.println(results.next());
        sdk.exitApp();
        System.out.println(results.next());
        sdk.onDestroy();

        // The same notice-box and customer-window calls as in NoticeServiceTest, printed instead
        // of asserted.
        Yx3xAllNoticeService.getConfig();
        System.out.println("notice on login: " + ask(100, Yx3xAllNoticeService::getNoticeOnLogin));
        System.out.println("notice on pay: " + ask(100, Yx3xAllNoticeService::getNoticeOnPay));
        System.out.println("notice on level 10: "
                + ask(100, n -> Yx3xAllNoticeService.getNoticeOnAchievement("r1", 10, n)));

        Yx3xCustomerNoticeService.getConfig();
        System.out.println("customer service on login: " + ask(100, Yx3xCustomerNoticeService::getNoticeOnLogin));
        System.out.println("customer service on pay: " + ask(100, Yx3xCustomerNoticeService::getNoticeOnPay));
        System.out.println("customer service on level 30: "
                + ask(100, n -> Yx3xCustomerNoticeService.getNoticeOnAchievement(30, n)));

        // Opens the WeChat entry Activity declared in the manifest and prints its local class
        // name.
        Intent weChat = new Intent(game, WXEntryActivity.class);
        System.out.println("WeChat callback opened "
                + Robolectric.buildActivity(WXEntryActivity.class, weChat).setup().get().getLocalClassName());
    }
}

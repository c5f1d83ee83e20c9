/*
 * Robolectric tests for the notice box (Yx3xAllNoticeService) and the customer-service window
 * (Yx3xCustomerNoticeService), run against the local passport server. Each test first calls
 * getConfig, then requests notices through ask, because each notice arrives later through a
 * NoticeCallback. The VsgApp fields set in setUp reappear in the expected URLs as username=neo,
 * openuid=o1, uid=u1 and game_id=1001. The services keep static state, so the order of calls
 * within a test matters.
 */
package app.vsg3.com.vsgsdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.vsg3.com.vsgsdk.bean.VsgApp;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class NoticeServiceTest {

    /**
     * One collector implements both services' NoticeCallback; each notice is queued for the test
     * thread to take.
     */
    public static class Notices implements Yx3xAllNoticeService.NoticeCallback, Yx3xCustomerNoticeService.NoticeCallback {
        final BlockingQueue<String> queue = new LinkedBlockingQueue<>();

        @Override
        public void onNotice(String notice) {
            queue.add(notice);
        }
    }

    /** Asks up to tries times, 100 ms apart, and returns the first notice, or null when none came. */
    public static String ask(int tries, Consumer<Notices> action) throws InterruptedException {
        Notices notices = new Notices();
        // The action is repeated on each try, so a request that yields nothing is simply asked
        // again. With 100 tries the wait is at most about 10 s; with 5 tries, about 0.5 s of
        // silence is read as no notice.
        for (int i = 0; i < tries; i++) {
            action.accept(notices);
            String notice = notices.queue.poll(100, TimeUnit.MILLISECONDS);
            if (notice != null) return notice;
        }
        return null;
    }

    @Before
    public void setUp() throws Exception {
        // Servers start once per JVM, so repeated setUp calls reuse them.
        StubServers.start();
        VsgApp.gameID = "1001";
        VsgApp.thirdChannelID = "7";
        VsgApp.userName = "neo";
        VsgApp.userUID = "u1";
        VsgApp.openUID = "o1";
    }

    @Test
    public void noticeBoxHandsEachDueNoticeToTheGame() throws Exception {
        Yx3xAllNoticeService.getConfig();
        // Login and pay pass no role, hence empty role_id and level=0. The login item is answered
        // as HTML (wrapped in <p>) and the pay item as a URL.
        assertEquals("<p>login notice: role_id=&level=0&username=neo&openuid=o1</p>",
                ask(100, Yx3xAllNoticeService::getNoticeOnLogin));

        String page = "https://passport.vendor.example/notice/";
        assertEquals(page + "recharge?role_id=&level=0&username=neo&openuid=o1",
                ask(100, Yx3xAllNoticeService::getNoticeOnPay));
        assertNull("answered with retry 0: not asked again", ask(5, Yx3xAllNoticeService::getNoticeOnPay));

        // Levels 9 and 20 get nothing while 10 gets a notice, so the level item's bounds admit 10
        // but exclude 9 and 20.
        assertNull(ask(5, n -> Yx3xAllNoticeService.getNoticeOnAchievement("r1", 9, n)));
        assertNull(ask(5, n -> Yx3xAllNoticeService.getNoticeOnAchievement("r1", 20, n)));
        assertEquals(page + "level?role_id=r1&level=10&username=neo&openuid=o1",
                ask(100, n -> Yx3xAllNoticeService.getNoticeOnAchievement("r1", 10, n)));

        // a config refresh that lands while a login notice is in flight: the old item is not added to the new list
        CountDownLatch inFlight = new CountDownLatch(1);
        // This collector blocks inside onNotice until released, holding the login delivery open
        // while the config is refreshed.
        Notices held = new Notices() {
            @Override
            public void onNotice(String notice) {
                super.onNotice(notice);
                try {
                    inFlight.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        };
        Yx3xAllNoticeService.getNoticeOnLogin(held);
        // Waits for the notice itself; the callback thread is still parked on inFlight after
        // queuing it.
        held.queue.poll(10, TimeUnit.SECONDS);
        Field preConfigTime = Yx3xAllNoticeService.class.getDeclaredField("preConfigTime");
        preConfigTime.setAccessible(true);
        // preConfigTime is a private static field. Resetting it to -1 by reflection lets the loop
        // below see when the refresh has written a new value.
        preConfigTime.setLong(null, -1);
        Yx3xAllNoticeService.getConfig();
        // Waits up to 100 × 100 ms = 10 s for the refreshed config to land.
        for (int i = 0; i < 100 && preConfigTime.getLong(null) == -1; i++) Thread.sleep(100);
        // Releases the held callback only now, so the in-flight login handling finishes after the
        // new list is in place.
        inFlight.countDown();
        // Gives the released thread 300 ms to finish before the next request.
        Thread.sleep(300);
        Notices again = new Notices();
        Yx3xAllNoticeService.getNoticeOnLogin(again);
        assertEquals("<p>login notice: role_id=&level=0&username=neo&openuid=o1</p>", again.queue.poll(10, TimeUnit.SECONDS));
        // A second notice within 500 ms would mean the login item appears twice in the list.
        assertNull("shown once", again.queue.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void customerServiceWindowFollowsItsTypes() throws Exception {
        Yx3xCustomerNoticeService.getConfig();
        String kefu = "https://passport.vendor.example/kefu?type=";
        // Types seen here: 3 on login, 2 on pay and 4 on level. The server echoes type, game_id,
        // uid and username into the URL.
        assertEquals(kefu + "3&game_id=1001&uid=u1&username=neo", ask(100, Yx3xCustomerNoticeService::getNoticeOnLogin));
        assertEquals(kefu + "2&game_id=1001&uid=u1&username=neo", ask(100, Yx3xCustomerNoticeService::getNoticeOnPay));

        // 29 gets nothing and 30 does, so the level threshold is reached at 30. The check for 31
        // right after uses three tries, about 0.3 s.
        assertNull("below num", ask(3, n -> Yx3xCustomerNoticeService.getNoticeOnAchievement(29, n)));
        assertEquals(kefu + "4&game_id=1001&uid=u1&username=neo",
                ask(100, n -> Yx3xCustomerNoticeService.getNoticeOnAchievement(30, n)));
        assertNull("within the time gap", ask(3, n -> Yx3xCustomerNoticeService.getNoticeOnAchievement(31, n)));
    }
}

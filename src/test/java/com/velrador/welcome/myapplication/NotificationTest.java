/*
 * Tests notices and connection requests: countService polling and its notification, the badge on
 * the bottom navigation, and the notice tab whose pager holds a notices page and a requests page.
 * Server data is made through the API, then countService is run by hand with the intent the main
 * screen started it with, and destroyed afterwards so no polling thread outlives a test. The
 * static helpers find the notice tab's fragments, pages, badges and dialogs and are used by the
 * tests below. Failures are made by adding endpoint names to failing and clearing it before
 * retrying.
 */
package com.velrador.welcome.myapplication;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.andexert.library.RippleView;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.pedant.SweetAlert.SweetAlertDialog;
import q.rorbin.badgeview.QBadgeView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notices and requests: countService, the badge, the notice tab (LoadNotificationData, notice_text, request). */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest extends AppTestBase {

    /** A connection request as connectionList sends it. */
    static void requestConnection(Account who, Account whom) throws Exception {
        // insert_connection_data names the kind, user_id the sender and search_id the receiver.
        // checked is false, and mktime is the current time in milliseconds.
        Map<String, String> map = new HashMap<>();
        map.put("insert_connection_data", "Friend");
        map.put("user_id", String.valueOf(who.id));
        map.put("search_id", String.valueOf(whom.id));
        map.put("checked", "false");
        map.put("mktime", String.valueOf(new Date().getTime()));
        api().insert_connection_data(map).execute();
    }

    /**
     * Runs one polling pass of the countService the main screen started, and waits for its broadcasts: the badge
     * shows the notices and the requests together, so it is waited for at their sum (each broadcast moves it on).
     */
    static void pollNotices(MainActivity main, int expectedBadge) throws Exception {
        // One start of countService with the "notice" intent. destroy in finally stops it even
        // when the wait fails.
        ServiceController<countService> service = runService(countService.class, startedService(countService.class, "notice"));
        try {
            // Item 2 of the main navigation carries the notices badge, and the wait ends only at
            // the exact expected sum.
            waitUntil("the badge to show " + expectedBadge, () -> badge(main.findViewById(R.id.navigation), 2) == expectedBadge);
        } finally {
            service.destroy();
        }
    }

    /** The number on the badge bound to a navigation item, 0 when none. */
    static int badge(BottomNavigationViewEx nav, int item) throws Exception {
        // Looks through the item's children for a QBadgeView and reads its private number field by
        // reflection. With no badge view attached, the count is 0.
        ViewGroup v = nav.getBottomNavigationItemView(item);
        for (int i = 0; i < v.getChildCount(); i++) {
            if (v.getChildAt(i) instanceof QBadgeView) {
                return (Integer) field(v.getChildAt(i), "number");
            }
        }
        return 0;
    }

    static LoadNotificationData pages(MainActivity main) {
        // The notice tab's loadNotificationData child. It is null while the tab or that child is
        // not made yet, which callers poll on.
        return (LoadNotificationData) child(main.getSupportFragmentManager().findFragmentByTag("notice"), "loadNotificationData");
    }

    static RecyclerView page(MainActivity main, int n) {
        Fragment f = pageFragment(main, n);
        // Null while the page has no view yet, so callers can wait on it instead of throwing.
        return f.getView() == null ? null : f.getView().findViewById(R.id.recycler);
    }

    /** The notice tab's page: 0 the notices (notice_text), 1 the requests (request). */
    static Fragment pageFragment(MainActivity main, int n) {
        ViewPager pager = pages(main).getView().findViewById(R.id.viewPager);
        // Asks the pager's adapter for the fragment at position n, the same one the pager shows
        // there.
        return (Fragment) pager.getAdapter().instantiateItem(pager, n);
    }

    static String subtitle(RecyclerView list, int i) throws Exception {
        // Scrolls first so row i is laid out before its subtitle is read.
        list.scrollToPosition(i);
        waitUntil("row " + i, () -> row(list, i, R.id.subtitle) != null);
        return ((TextView) row(list, i, R.id.subtitle)).getText().toString();
    }

    @Test
    public void noticesShowWithTheBadgeAndOpenThePost() throws Exception {
        Account ann = newAccount("Ann Notice", "Female"), bob = newAccount("Bob Notice", "Male");
        // A post, then a follow, a comment and a like on it: three notices, so the badge must
        // reach 3.
        int id = post(ann, "look", 1);
        follow(bob, ann);
        comment(bob, id, "nice");
        like(bob, id);
        MainActivity main = logIn(ann);
        pollNotices(main, 3);
        // With the notice tab not yet open, the main screen must have its notice loop flag set to
        // stopped.
        assertTrue("the notice loop stops while the notice tab is not open", (Boolean) field(main, "notice_handler_stop"));
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must exist, and countService's posted notification must be on it.
        assertNotNull("the channel countService posts on", nm.getNotificationChannel("40056"));
        assertEquals("40056", shadowOf(nm).getNotification(1001).getChannelId());

        tab(main, R.id.navigation_notifications);
        // Opening the notice tab clears the main badge.
        assertEquals(0, badge(main.findViewById(R.id.navigation), 2));
        waitUntil("the notices", () -> pages(main) != null && items(page(main, 0)) == 3);
        BottomNavigationViewEx pageTabs = pages(main).getView().findViewById(R.id.toolbar);
        assertEquals(3, badge(pageTabs, 0));
        // Newest first: the like, then the comment, then the follow, the reverse of the order they
        // were made.
        assertEquals("Bob Notice likes your post", subtitle(page(main, 0), 0));
        assertEquals("Bob Notice comment on your post", subtitle(page(main, 0), 1));
        assertEquals("Bob Notice started following you", subtitle(page(main, 0), 2));

        page(main, 0).scrollToPosition(0);
        waitUntil("the first notice", () -> row(page(main, 0), 0, R.id.doubleRipple) != null);
        RippleView card = row(page(main, 0), 0, R.id.doubleRipple);
        // The card gets both a plain click and a ripple tap. The test then needs only the liked
        // post to open in the notice tab.
        card.performClick();
        tapRipple(card);
        waitUntil("the liked post", () -> top(main, "notice") instanceof parent_of_profile && child(top(main, "notice"), "photoView") != null);
        Map<String, String> map = new HashMap<>();
        map.put("fetch_notification_data", String.valueOf(ann.id));
        map.put("offset", "0");
        // Opening the notice marks it seen on the server: its user_seen becomes "yes".
        waitUntil("the notice marked seen", () -> "yes".equals(api().fetch_notification_data(map).execute().body().get(0).getUser_seen()));
        back(main);
        waitUntil("the notices again", () -> top(main, "notice") instanceof LoadNotificationData);
    }

    @Test
    public void theRequestsPageAcceptsAndDeletesRequests() throws Exception {
        Account ann = newAccount("Ann Request", "Female"), carl = newAccount("Carl Request", "Male"), dora = newAccount("Dora Request", "Female");
        requestConnection(dora, ann);
        requestConnection(carl, ann);
        MainActivity main = logIn(ann);
        pollNotices(main, 4); // each request also follows: two notices and two requests
        tab(main, R.id.navigation_notifications);
        waitUntil("the notice pages", () -> pages(main) != null);
        // The second tab of the notice pages badges the two pending requests.
        assertEquals(2, badge(pages(main).getView().findViewById(R.id.toolbar), 1));
        ((ViewPager) pages(main).getView().findViewById(R.id.viewPager)).setCurrentItem(1);
        waitUntil("the requests", () -> items(page(main, 1)) == 2 && row(page(main, 1), 1, R.id.send_follow_request) != null);
        RecyclerView list = page(main, 1);
        // Carl asked last, so his request is first.
        assertEquals(carl.username, ((TextView) row(list, 0, R.id.username)).getText().toString());
        ToggleButton respond = row(list, 0, R.id.send_follow_request);
        assertEquals("Respond", respond.getText().toString());
        respond.performClick();
        // Respond first asks for confirmation in a SweetAlert dialog. Confirming then opens the
        // respond_connection_request dialog fragment.
        SweetAlertDialog confirm = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        waitUntil("the respond dialog", () -> anyDialog(main, "respond_connection_request") != null);
        DialogFragment choose = anyDialog(main, "respond_connection_request");
        choose.getDialog().findViewById(R.id.add_all).performClick();
        // add_all accepts the request, and the server must then report the connection as accept.
        waitUntil("the connection on the server", () -> "accept".equals(connection(ann, carl)));
        waitUntil("the button to say Connect", () -> "Connect".equals(((ToggleButton) row(page(main, 1), 0, R.id.send_follow_request)).getText().toString()));

        row(page(main, 1), 1, R.id.send_follow_request).performClick();
        SweetAlertDialog second = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        // Cancel in the second row's confirmation deletes Dora's request. Afterwards the server
        // reports an empty connection state.
        second.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        waitUntil("the request deleted on the server", () -> "".equals(connection(ann, dora)));
    }

    /**
     * Searches every top-level fragment's tree and returns the first dialog fragment with that
     * tag, or null.
     */
    static DialogFragment anyDialog(MainActivity main, String tag) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            DialogFragment d = find(f, tag);
            if (d != null) return d;
        }
        return null;
    }

    private static DialogFragment find(Fragment f, String tag) {
        // A fragment is a match only when both its tag and its type fit. Fragments that are not
        // added are not descended into.
        if (tag.equals(f.getTag()) && f instanceof DialogFragment) return (DialogFragment) f;
        if (!f.isAdded()) return null;
        for (Fragment c : f.getChildFragmentManager().getFragments()) {
            DialogFragment d = find(c, tag);
            if (d != null) return d;
        }
        return null;
    }

    /** The connection state between two people as the profile screen asks it. */
    static String connection(Account a, Account b) throws Exception {
        // Asks as a viewing b's profile. The answer's connection_request field is the state:
        // "accept" once accepted, empty once deleted.
        Map<String, String> map = new HashMap<>();
        map.put("check_connections_and_follow_by_user_id", String.valueOf(a.id));
        map.put("check_connections_and_follow_by_accept_id", String.valueOf(b.id));
        return api().fetch_connection_and_follow_request(map).execute().body().getConnection_request();
    }

    @Test
    public void aRequestArrivingWhileAProfileIsOpenInTheNoticeTabWaitsForTheRequestsPage() throws Exception {
        Account ann = newAccount("Ann Wait", "Female"), bob = newAccount("Bob Wait", "Male"), carl = newAccount("Carl Wait", "Male");
        follow(bob, ann);
        MainActivity main = logIn(ann);
        tab(main, R.id.navigation_notifications);
        // The tab is opened and the follow notice loaded before a request exists, so the request
        // can only arrive later through polling.
        waitUntil("the follow notice", () -> pages(main) != null && items(page(main, 0)) == 1 && row(page(main, 0), 0, R.id.username) != null);
        row(page(main, 0), 0, R.id.username).performClick();
        waitUntil("Bob's profile", () -> top(main, "notice") instanceof parent_of_profile);
        requestConnection(carl, ann);
        // The poll must leave Bob's profile on top of the notice tab rather than replacing it with
        // the list.
        pollNotices(main, 2); // the request and its follow
        waitUntil("the request loop to run", () -> true);
        assertTrue(top(main, "notice") instanceof parent_of_profile);
        back(main);
        waitUntil("the notices again", () -> top(main, "notice") instanceof LoadNotificationData);
        ((ViewPager) pages(main).getView().findViewById(R.id.viewPager)).setCurrentItem(1);
        // At least one row, since Carl's follow is listed on the notices page, not here; the first
        // request row must be Carl's.
        waitUntil("Carl's request on the requests page", () -> items(page(main, 1)) >= 1 && row(page(main, 1), 0, R.id.username) != null
                && carl.username.equals(((TextView) row(page(main, 1), 0, R.id.username)).getText().toString()));
    }

    /** The countService polling threads alive (each sleeps between its passes). */
    static long pollers() {
        // Counts live threads whose stack contains countService's first anonymous class, which
        // this test treats as the polling loop.
        return Thread.getAllStackTraces().values().stream()
                .filter(stack -> Arrays.stream(stack).anyMatch(e -> e.getClassName().equals(countService.class.getName() + "$1"))).count();
    }

    @Test
    public void aRepeatedNoticeStartKeepsOnePoller() throws Exception {
        Account ann = newAccount("Ann Once", "Female"), bob = newAccount("Bob Once", "Male");
        follow(bob, ann);
        MainActivity main = logIn(ann);
        // Pollers from earlier tests in the same JVM must be gone first, or the count below would
        // include them.
        waitUntil("the pollers of earlier tests to end", () -> pollers() == 0);
        ServiceController<countService> service = runService(countService.class, startedService(countService.class, "notice"));
        try {
            // A second start command on the same running service. It must reuse the running
            // poller, not start another.
            service.startCommand(0, 2);
            waitUntil("the follow on the badge", () -> badge(main.findViewById(R.id.navigation), 2) == 1);
            assertEquals("one poller", 1, pollers());
        } finally {
            service.destroy();
        }
    }

    /** The main screen stopped in the background, its state saved, and made again from that state (as after the system ended the app). */
    @Test
    public void theNoticeTabKeepsOneListWhenTheScreenIsRestored() throws Exception {
        MainActivity main = logIn(newAccount("Ann Restore", "Female"));
        tab(main, R.id.navigation_notifications);
        waitUntil("the notice pages", () -> pages(main) != null && pages(main).getView() != null);
        // Reaches the activity's controller through ShadowActivity's private controller field, so
        // the same activity can be paused, stopped and saved.
        ActivityController<?> controller = (ActivityController<?>) field(ShadowActivity.class, "controller").get(shadowOf(main));
        Bundle saved = new Bundle();
        controller.pause().stop().saveInstanceState(saved);
        // A new MainActivity is built from the saved bundle, as the system would recreate it.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(saved).get();
        waitUntil("the notice pages again", () -> pages(again) != null && pages(again).getView() != null);
        Fragment notice = again.getSupportFragmentManager().findFragmentByTag("notice");
        // After restoring, the notice tab's stack must hold only the list, once, not a second copy
        // added on top.
        assertEquals("only the list", 1, notice.getChildFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aFailedPageShowsItsErrorAndIsAskedAgain() throws Exception {
        Account ann = newAccount("Ann Fail", "Female"), carl = newAccount("Carl Fail", "Male");
        // One request also makes one follow notice, so each page has exactly one row once its
        // fetch succeeds.
        requestConnection(carl, ann); // a request and its follow notice
        failing.add("fetch_notification_data");
        failing.add("fetch_pending_request");
        MainActivity main = logIn(ann);
        tab(main, R.id.navigation_notifications);
        waitUntil("the notice pages", () -> pages(main) != null);
        for (int n = 0; n < 2; n++) {
            final int i = n;
            waitUntil("the error row of page " + i, () -> row(page(main, i), 0, R.id.retry) != null);
            // Each failed page shows a retry row and hides its spinner (GONE).
            assertEquals("the spinner stops", View.GONE, pageFragment(main, i).getView().findViewById(R.id.round_to_round).getVisibility());
        }
        failing.clear();
        for (int n = 0; n < 2; n++) {
            final int i = n;
            ((ViewPager) pages(main).getView().findViewById(R.id.viewPager)).setCurrentItem(i);
            row(page(main, i), 0, R.id.retry).performClick();
            // After the retry, the first row is Carl's, so the page was asked again from offset 0.
            waitUntil("page " + i + " asked again from its start", () -> row(page(main, i), 0, R.id.username) != null
                    && carl.username.equals(((TextView) row(page(main, i), 0, R.id.username)).getText().toString()));
        }
    }

    @Test
    public void aPullToRefreshWithPagingBeforeItsReplyShowsEachRowOnce() throws Exception {
        Account ann = newAccount("Ann Pull", "Female");
        for (int n = 0; n < 11; n++) requestConnection(newAccount("Carl Pull", "Male"), ann); // more than a page of notices (10) and of requests (9)
        MainActivity main = logIn(ann);
        tab(main, R.id.navigation_notifications);
        waitUntil("the notice pages", () -> pages(main) != null);
        for (int n = 0; n < 2; n++) {
            final int i = n;
            ((ViewPager) pages(main).getView().findViewById(R.id.viewPager)).setCurrentItem(i);
            waitUntil("the rows of page " + i, () -> row(page(main, i), 0, R.id.username) != null);
            Fragment f = pageFragment(main, i);
            // A pull-to-refresh is started while the next page is still loading.
            pullWhileTheNextPageLoads(f, page(main, i), f.getView().findViewById(R.id.pullToRefresh));
            // Each row must appear once. Offsets are fetched through the same endpoint as the
            // page, and rows are keyed by username.
            assertEachRowOnce(f, "arrayList", offset -> i == 0 ? api().fetch_notification_data(map("fetch_notification_data", "" + ann.id, "offset", "" + offset))
                    : api().fetch_all_pending_request(map("fetch_pending_request", "" + ann.id, "offset", "" + offset)), noticeBeanClass::getUsername);
        }
    }

    @Test
    public void sendingTheOfflineLikesLeavesTheNoticePollerRunning() throws Exception {
        Account ann = newAccount("Ann Back", "Female"), bob = newAccount("Bob Back", "Male");
        post(ann, "liked offline", 1);
        follow(bob, ann);
        MainActivity main = logIn(bob);
        // The poller is started first, so it is already running when the offline likes are sent.
        ServiceController<countService> service = runService(countService.class, startedService(countService.class, "notice"));
        try {
            waitUntil("the post", () -> row(feed(main), 0, R.id.heartLikes) != null);
            // goOffline returns the network it replaced, which is put back below.
            NetworkInfo network = OfflineLikesTest.goOffline(main);
            row(feed(main), 0, R.id.heartLikes).performClick();
            waitUntil("the like stored", () -> OfflineLikesTest.stored(main).size() == 1);
            shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
            // Restores the network and broadcasts the connection, as internetCheckerService's
            // broadcast does.
            main.sendBroadcast(new Intent("connectedNetwork").putExtra("connection", true));
            waitUntil("the broadcast", () -> true);
            // The same service gets a second start whose intent asks it to send the stored likes.
            service.withIntent(startedService(countService.class, "liked_on_server_when_offline")).startCommand(0, 2);
            waitUntil("the stored like sent", () -> OfflineLikesTest.stored(main).isEmpty());
            // A stop-self id of 0 means the service never stopped itself with a start id, so
            // sending the likes left the poller running.
            assertEquals("the service that polls for notices is not stopped", 0, shadowOf(service.get()).getStopSelfId());
        } finally {
            service.destroy();
        }
    }
}

/*
 * Drives connection requests between seeded accounts. A request is sent with a chosen kind,
 * answered, cancelled, and a connection removed, with each step checked on the profile's labels,
 * on the server through `api()`, and on the kinds kept in `sqliteManager`. `dialog` and `pick`
 * wait for the kind-choosing dialogs and select a row. `sendRequest` chains them into one outgoing
 * request. The last two tests cover a connections page that fails and then retries, and a pull
 * made while a second page loads.
 */
package com.velrador.welcome.myapplication;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Connection requests with their kinds, answered, cancelled and removed; the kinds of a user kept in sqlite. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest extends AppTestBase {

    static <T extends DialogFragment> T dialog(MainActivity main, Class<T> type) throws Exception {
        // A one-element array, created by reflection for the element type, holds the result,
        // because the lambda can only capture effectively final locals.
        final T[] found = (T[]) java.lang.reflect.Array.newInstance(type, 1);
        waitUntil("the dialog " + type.getSimpleName(), () -> {
            // Started services run on every poll, so a dialog that depends on a service, such as
            // the kinds fetched through `serviceOfProfile`, can appear while waiting.
            runStartedServices();
            // Found is not enough: the dialog's view must also exist before callers look inside
            // it.
            return (found[0] = find(main.getSupportFragmentManager().getFragments(), type)) != null && found[0].getView() != null;
        });
        return found[0];
    }

    static void pick(ListView list, int row) throws Exception {
        // Waits until row `row` actually exists as a child, so `getChildAt` below never returns
        // null.
        waitUntil("the kinds", () -> list.isShown() && list.getChildCount() > row);
        // The position doubles as the item id.
        list.performItemClick(list.getChildAt(row), row, row);
    }

    /** ann asks bob for a connection as a friend; bob's kinds come through serviceOfProfile. */
    static profile sendRequest(MainActivity main, Account to) throws Exception {
        profile p = openProfileOf(main, to);
        p.getView().findViewById(R.id.connectionList_profile).performClick();
        connectionList cl = dialog(main, connectionList.class);
        pick(cl.getView().findViewById(R.id.listView), 0);
        cl.getView().findViewById(R.id.add_list).performClick();
        // Done only when the profile's toggle shows the request as sent and the dialog has been
        // dismissed.
        waitUntil("the request to go", () -> ((ToggleButton) p.getView().findViewById(R.id.connectionList_profile)).isChecked() && !cl.isAdded());
        return p;
    }

    @Test
    public void aRequestWithItsKindsIsAnsweredAndShownInTheConnections() throws Exception {
        Account ann = newAccount("Ann Lee", "female"), bob = newAccount("Bob Ray", "male");
        MainActivity main = logIn(ann);
        profile p = sendRequest(main, bob);
        // The sent request alone makes the target's followers read "1".
        assertEquals("1", text(p, R.id.followers));
        sqliteManager db = new sqliteManager(main);
        // The chosen kind, row 0 "Friend", is kept locally under the target's id.
        assertEquals("Friend", db.getConnectionList(String.valueOf(bob.id)).getFriend_list_value());
        db.close();

        MainActivity bobs = logIn(bob);
        profile q = openProfileOf(bobs, ann);
        waitUntil("the request to show", () -> "Respond".equals(text(q, R.id.connectionList_profile)));
        q.getView().findViewById(R.id.connectionList_profile).performClick();
        answerAlert(true);
        respond_connection_request answer = dialog(bobs, respond_connection_request.class);
        pick(answer.getView().findViewById(R.id.listView), 0);
        // The add button's text must meet a contrast ratio of at least 4.5:1, the WCAG minimum for
        // normal text.
        assertTrue("Add reads", contrast(answer.getView().findViewById(R.id.add_list)) >= 4.5);
        answer.getView().findViewById(R.id.add_list).performClick();
        // The connection count updates on screen at once; the server side is awaited separately on
        // the next line.
        assertEquals("1", text(q, R.id.connections));
        waitUntil("the answer to arrive", () -> "1".equals(api().fetch_all_connections_count(map("fetch_all_connections_count_in_number", "" + ann.id, "user_id", "" + ann.id)).execute().body().getRename()));

        // ann's connections, opened from her profile, list bob.
        q.getView().findViewById(R.id.linearOfConnections).performClick();
        waitUntil("bob's connections", () -> shown(bobs, myConnections.class) != null);
        assertTrue(visibleTexts(rows(shown(bobs, myConnections.class).getView())).contains(bob.username));
    }

    @Test
    public void aSentRequestCanBeCancelledAndAConnectionRemoved() throws Exception {
        Account ann = newAccount("Ann Lee", "female"), bob = newAccount("Bob Ray", "male"), cat = newAccount("Cat Poe", "female");
        MainActivity main = logIn(ann);
        profile p = sendRequest(main, bob);
        p.getView().findViewById(R.id.connectionList_profile).performClick();
        answerAlert(true);
        // Clicking the checked toggle again and confirming withdraws the request, which leaves
        // Bob's pending list empty.
        waitUntil("the request to go", () -> api().fetch_all_pending_request(map("fetch_pending_request", "" + bob.id, "offset", "0")).execute().body().isEmpty());
        assertTrue(!((ToggleButton) p.getView().findViewById(R.id.connectionList_profile)).isChecked());

        // The connection is seeded in both directions, each side with its own kind, so Ann and Cat
        // count as connected without a request.
        call(api().insert_connection_data(map("insert_connection_data", "Friend", "user_id", "" + cat.id, "search_id", "" + ann.id, "checked", "true")));
        call(api().insert_connection_data(map("insert_connection_data", "Sister", "user_id", "" + ann.id, "search_id", "" + cat.id, "checked", "true")));
        profile c = openProfileOf(main, cat);
        waitUntil("the connection", () -> "Connect".equals(text(c, R.id.connectionList_profile)) && "1".equals(text(c, R.id.connections)));
        c.getView().findViewById(R.id.connectionList_profile).performClick();
        answerAlert(true);
        // The count drops to "0" on screen right after confirming; the server catching up is
        // awaited on the next line.
        assertEquals("0", text(c, R.id.connections));
        waitUntil("the connection to go", () -> "0".equals(api().fetch_all_connections_count(map("fetch_all_connections_count_in_number", "" + cat.id, "user_id", "" + cat.id)).execute().body().getRename()));
    }

    @Test
    public void aFailedConnectionsPageShowsItsErrorAndIsAskedAgain() throws Exception {
        Account ann = newAccount("Ann Lee", "female"), bob = newAccount("Bob Ray", "male"), cat = newAccount("Cat Poe", "female");
        call(api().insert_connection_data(map("insert_connection_data", "Friend", "user_id", "" + ann.id, "search_id", "" + cat.id, "checked", "true")));
        call(api().insert_connection_data(map("insert_connection_data", "Sister", "user_id", "" + cat.id, "search_id", "" + ann.id, "checked", "true")));
        MainActivity main = logIn(bob);
        profile c = openProfileOf(main, cat);
        waitUntil("cat's connection", () -> "1".equals(text(c, R.id.connections)));
        // While this key is listed, loading the connections page is expected to fail.
        failing.add("getAllConnectionsFromUser_id");
        c.getView().findViewById(R.id.linearOfConnections).performClick();
        waitUntil("cat's connections", () -> shown(main, myConnections.class) != null);
        View page = shown(main, myConnections.class).getView();
        RecyclerView list = page.findViewById(R.id.recycler);
        // The failure shows as a retry row at position 0 of the list, not as a separate view.
        waitUntil("the error row", () -> row(list, 0, R.id.retry) != null);
        assertEquals("the spinner stops", View.GONE, page.findViewById(R.id.round_to_round).getVisibility());
        failing.clear();
        // Cleared before the click, so the retry asks again from the start and lists Ann.
        row(list, 0, R.id.retry).performClick();
        waitUntil("ann among cat's connections, asked again from the start", () -> rowTexts(list).contains(ann.username));
    }

    @Test
    public void aPullWhileTheConnectionsPageListsEachConnectionOnce() throws Exception {
        Account bob = newAccount("Bob Ray", "male"), cat = newAccount("Cat Poe", "female");
        // Eight connections are seeded, one more than a page of 7, so a second page load is
        // needed.
        for (int i = 0; i < 8; i++) { // more than a page (7)
            Account a = newAccount("Ann Lee", "female");
            call(api().insert_connection_data(map("insert_connection_data", "Friend", "user_id", "" + a.id, "search_id", "" + cat.id, "checked", "true")));
            call(api().insert_connection_data(map("insert_connection_data", "Sister", "user_id", "" + cat.id, "search_id", "" + a.id, "checked", "true")));
        }
        MainActivity main = logIn(bob);
        profile c = openProfileOf(main, cat);
        waitUntil("cat's connections", () -> "8".equals(text(c, R.id.connections)));
        c.getView().findViewById(R.id.linearOfConnections).performClick();
        waitUntil("cat's connections list", () -> shown(main, myConnections.class) != null);
        myConnections f = shown(main, myConnections.class);
        pullWhileTheNextPageLoads(f, f.getView().findViewById(R.id.recycler), f.getView().findViewById(R.id.pullToRefresh));
        // Unlike the comments screen, these offsets go to the server unchanged; each row is keyed
        // by its username.
        assertEachRowOnce(f, "arrayList", offset -> api().getAllConnectionsFromUser_id(map("getAllConnectionsFromUser_id", "" + cat.id, "offset", "" + offset)), noticeBeanClass::getUsername);
    }
}

/*
 * Drives the board tab under Robolectric. Each test makes fresh accounts, logs one in, opens the
 * board, and taps a ripple that adds a child fragment under a known tag. It then checks the screen
 * or the server through api(). Requests and follows are set up or checked directly against the
 * server, so the screen has to agree with stored data. Names added to failing are the calls a test
 * expects to error, and they are cleared before the next step that needs them working.
 */
package com.velrador.welcome.myapplication;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The board tab: its header, own profile, pending requests, privacy, find people, stored accounts. */
@RunWith(RobolectricTestRunner.class)
public class BoardTest extends AppTestBase {

    @Test
    public void theBoardShowsOnesNameAndOpensOnesProfile() throws Exception {
        Account a = newAccount("Board Owner", "Male");
        Dashbord board = openBoard(logIn(a));
        // The name and username appear only after loading, so the test polls until both are
        // visible instead of asserting at once.
        waitUntil("name", () -> visibleTexts(board.getView()).containsAll(java.util.Arrays.asList(a.username, a.name)));
        tapRipple(board.getView().findViewById(R.id.profile));
        Fragment profile = opened(board, "parent_of_profile");
        // Opening one's own profile from the board passes one's own id as search_id.
        assertEquals(a.id, profile.getArguments().getInt("search_id"));
    }

    @Test
    public void pendingRequestsListTheRequestsSentAndOneIsDeleted() throws Exception {
        Account a = newAccount("Asker", "Male"), b = newAccount("Asked", "Female");
        // Account a sends b a "Friend" connection on the server, so a has exactly one pending sent
        // request before the board opens.
        Map<String, String> ask = new HashMap<>();
        ask.put("insert_connection_data", "Friend");
        ask.put("user_id", String.valueOf(a.id));
        ask.put("search_id", String.valueOf(b.id));
        api().insert_connection_data(ask).execute();
        Dashbord board = openBoard(logIn(a));
        tapRipple(board.getView().findViewById(R.id.pending_ripple));
        Fragment page = opened(board, "pendingRequest");
        RecyclerView list = page.getView().findViewById(R.id.recycler);
        waitUntil("the request", () -> rowTexts(list).contains(b.username));
        ToggleButton toggle = rowOf(list, b.username).findViewById(R.id.send_follow_request);
        // While the request is pending, its row toggle reads "Send".
        assertEquals("Send", toggle.getText().toString());
        toggle.performClick();
        // Answering Cancel in the alert must leave both the request and the label untouched.
        answerAlert(false);
        assertEquals("kept on Cancel", "Send", toggle.getText().toString());
        toggle.performClick();
        answerAlert(true);
        // Confirming deletes the request on the server, so the test polls a's first page of sent
        // requests until it is empty.
        waitUntil("the request to go", () -> sentRequests(a).isEmpty());
        // The row is looked up again and stays listed, with its toggle now reading "Request".
        assertEquals("Request", ((ToggleButton) rowOf(list, b.username).findViewById(R.id.send_follow_request)).getText().toString());
    }

    /** A pull to refresh while the list's end asks for its next page lists each pending request once, in the server's order. */
    @Test
    public void aPullWhilePendingRequestsLoadListsEachOnce() throws Exception {
        Account a = newAccount("Many Asks", "Male");
        // Eight pending requests give the list several rows whose order and uniqueness can be
        // checked after the pull.
        for (int i = 0; i < 8; i++) call(api().insert_connection_data(map("insert_connection_data", "Friend", "user_id", "" + a.id, "search_id", "" + newAccount("Asked " + i, "Female").id)));
        Dashbord board = openBoard(logIn(a));
        tapRipple(board.getView().findViewById(R.id.pending_ripple));
        Fragment page = opened(board, "pendingRequest");
        pullWhileTheNextPageLoads(page, page.getView().findViewById(R.id.recycler), page.getView().findViewById(R.id.pullToRefresh));
        // The page's list field is read by the name "arraylist" and compared, by username, with
        // the server's pages fetched offset by offset. The string must match the field's exact
        // spelling.
        assertEachRowOnce(page, "arraylist", offset -> api().get_All_Pending_Request(map("fetch_all_pending_request_user_id", "" + a.id, "offset", "" + offset)), noticeBeanClass::getUsername);
    }

    /**
     * Only offset 0 is fetched, so an empty result means a's first page of sent requests is empty.
     */
    static List<noticeBeanClass> sentRequests(Account a) throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("fetch_all_pending_request_user_id", String.valueOf(a.id));
        map.put("offset", "0");
        return api().get_All_Pending_Request(map).execute().body();
    }

    @Test
    public void hiddenConnectionsAreClosedToOthers() throws Exception {
        Account a = newAccount("Private Person", "Female"), b = newAccount("Curious Viewer", "Male");
        Dashbord board = openBoard(logIn(a));
        tapRipple(board.getView().findViewById(R.id.hide_ripple));
        Fragment page = opened(board, "hide_private_fragment");
        TextView connections = page.getView().findViewById(R.id.connection_text);
        // The test waits for the loaded "show" value before opening the dialog, so the load has
        // finished before the choice is changed.
        waitUntil("the settings", () -> "show".equals(connections.getText().toString()));
        tapRipple(page.getView().findViewById(R.id.hide_show));
        // The choice dialog is added asynchronously to the page's own child fragment manager, not
        // the board's.
        waitUntil("the choice", () -> page.getChildFragmentManager().findFragmentByTag("show_hide_fragment") != null);
        DialogFragment choice = (DialogFragment) page.getChildFragmentManager().findFragmentByTag("show_hide_fragment");
        ((RadioButton) choice.getDialog().findViewById(R.id.radio_2)).performClick();
        // Picking radio_2 updates the label to "hide" immediately, before anything is saved.
        assertEquals("hide", connections.getText().toString());
        page.getView().findViewById(R.id.save).performClick();
        // Saving removes the page from the board's child fragment manager, which is how the test
        // knows the save went through.
        waitUntil("the page to close", () -> board.getChildFragmentManager().findFragmentByTag("hide_private_fragment") == null);

        // A second account logs in and looks up a by username in the search box.
        MainActivity other = logIn(b);
        search_box box = openSearch(other);
        android.widget.EditText edit = box.getView().findViewById(R.id.search_on_box_edit);
        focus(edit);
        edit.setText(a.username);
        RecyclerView results = box.getView().findViewById(R.id.search_result);
        waitUntil("the match", () -> rowTexts(results).contains(a.username));
        tapRipple(rowOf(results, a.username).findViewById(R.id.doubleRipple));
        // a's profile must show a's username with linearOfConnections disabled, so b cannot open
        // a's connections.
        waitUntil("the profile", () -> other.findViewById(R.id.linearOfConnections) != null
                && visibleTexts(other.getWindow().getDecorView()).contains(a.username)
                && !other.findViewById(R.id.linearOfConnections).isEnabled());
    }

    @Test
    public void privacySettingsThatFailToLoadOrSaveSayIt() throws Exception {
        Account a = newAccount("Shy Person", "Female");
        Dashbord board = openBoard(logIn(a));
        // The failure is registered after the board has opened, so only the privacy settings fetch
        // fails, not the board's own loading.
        failing.add("fetch_and_insert_show_hide_data");
        tapRipple(board.getView().findViewById(R.id.hide_ripple));
        Fragment page = opened(board, "hide_private_fragment");
        waitUntil("the error", () -> "something went wrong try again later".equals(lastToast()));
        // After a failed load the spinner must be hidden rather than left running.
        assertFalse(page.getView().findViewById(R.id.pw_spinner).isShown());
        // Save still closes the page even though no settings were loaded.
        page.getView().findViewById(R.id.save).performClick();
        waitUntil("the page to close", () -> board.getChildFragmentManager().findFragmentByTag("hide_private_fragment") == null);

        // Clearing failures and toasts makes the second error toast below a fresh one rather than
        // the earlier message.
        failing.clear();
        ShadowToast.reset();
        tapRipple(board.getView().findViewById(R.id.hide_ripple));
        Fragment again = opened(board, "hide_private_fragment");
        TextView tags = again.getView().findViewById(R.id.tags_text);
        waitUntil("the settings", () -> "show".equals(tags.getText().toString()));
        tapRipple(again.getView().findViewById(R.id.hide_show2));
        waitUntil("the choice", () -> again.getChildFragmentManager().findFragmentByTag("show_hide_fragment") != null);
        ((RadioButton) ((DialogFragment) again.getChildFragmentManager().findFragmentByTag("show_hide_fragment")).getDialog().findViewById(R.id.radio_2)).performClick();
        assertEquals("hide", tags.getText().toString());
        // Only the save call fails here; the settings load and the choice have already succeeded.
        failing.add("hide_show_frome_hide_show_fragment");
        again.getView().findViewById(R.id.save).performClick();
        // The test also waits for the catLoadingView dialog to go, so the failed save has fully
        // finished before visibility is checked.
        waitUntil("the error", () -> "something went wrong try again later".equals(lastToast())
                && again.getChildFragmentManager().findFragmentByTag("catLoadingView") == null);
        // A failed save keeps the privacy page open instead of closing it.
        assertTrue(again.isVisible());
    }

    @Test
    public void findPeopleFollowsASuggestion() throws Exception {
        Account a = newAccount("Finder", "Male"), b = newAccount("Found One", "Female");
        Dashbord board = openBoard(logIn(a));
        tapRipple(board.getView().findViewById(R.id.people_ripple));
        Fragment page = opened(board, "find_connect");
        RecyclerView list = page.getView().findViewById(R.id.recycler);
        waitUntil("the suggestion", () -> rowTexts(list).contains(b.username));
        rowOf(list, b.username).findViewById(R.id.send_follow_request).performClick();
        // The follow is confirmed by polling the first page of a's "following" list on the server
        // until b's id appears.
        waitUntil("the follow", () -> {
            Map<String, String> map = new HashMap<>();
            map.put("fetch_connections_following_followers", String.valueOf(a.id));
            map.put("get_Following_data", "following");
            map.put("offset", "0");
            for (login l : api().fetch_connections_following_followers(map).execute().body()) if (l.getId() == b.id) return true;
            return false;
        });
    }

    /** A pull to refresh while the list's end asks for its next page lists each suggestion once, in the server's order. */
    @Test
    public void aPullWhileSuggestionsLoadListsEachOnce() throws Exception {
        Account a = newAccount("Many Finds", "Male");
        // Eight other accounts give a enough suggestions to check for duplicates after the pull.
        for (int i = 0; i < 8; i++) newAccount("Found " + i, "Female");
        Dashbord board = openBoard(logIn(a));
        tapRipple(board.getView().findViewById(R.id.people_ripple));
        Fragment page = opened(board, "find_connect");
        pullWhileTheNextPageLoads(page, page.getView().findViewById(R.id.recycler), page.getView().findViewById(R.id.pullToRefresh));
        // Here the list field is named "arrayList", with a capital L, unlike the pending requests
        // page.
        assertEachRowOnce(page, "arrayList", offset -> api().fetch_data_of_find_people(map("fetch_find_people_with_single_user_id", "" + a.id, "offset", "" + offset)), noticeBeanClass::getUsername);
    }

    @Test
    public void storedAccountsSwitchToAnother() throws Exception {
        Account a = newAccount("First Stored", "Male"), b = newAccount("Second Stored", "Female");
        // Logging a in first stores a's account, so the chooser later lists both a and b.
        logIn(a);
        Dashbord board = openBoard(logIn(b));
        board.getView().findViewById(R.id.loginAccounts).performClick();
        showLoginUserId chooser = launch(nextActivity(board.getActivity()));
        RecyclerView list = chooser.findViewById(R.id.recycler);
        // Besides both stored accounts, the chooser shows an "Add Account" row.
        waitUntil("the accounts", () -> rowTexts(list).containsAll(java.util.Arrays.asList("Add Account", a.username, b.username)));
        rowOf(list, a.username).performClick();
        Intent next = nextActivity(chooser);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Choosing a returns to MainActivity and makes a's id the stored user id.
        assertEquals(a.id, linksAddress.getUser_id(RuntimeEnvironment.getApplication()));
    }
}

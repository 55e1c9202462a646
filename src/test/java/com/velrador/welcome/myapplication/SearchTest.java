/*
 * Drives the search tab through the real screens against the test server: typing a name into the
 * box, reading the result rows, tapping a row to open a profile, and coming back to the history
 * that an empty box shows. Each test makes its own accounts, with name suffixes taken from the
 * clock so that rows left by other runs do not match. Timing-sensitive cases use
 * searchBoxThreadRuns to learn when the box's background work has ended. One case holds the
 * server's lock to keep two requests open together.
 */
package com.velrador.welcome.myapplication;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The search tab: server search, paging, the local history, no match. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestBase {

    @Test
    public void typingANameListsUsersAndATapOpensTheProfileAndKeepsItInTheHistory() throws Exception {
        Account me = newAccount("Seeker One", "Male");
        // The suffix is the clock modulo 100000, a number from 0 to 99999. For example, nanoTime
        // 123456789 gives 56789, so the tag is "Quill56789".
        String tag = "Quill" + (System.nanoTime() % 100000);
        Account target = newAccount("Zed " + tag, "Female");
        MainActivity main = logIn(me);
        search_box box = openSearch(main);
        View root = box.getView();
        EditText edit = root.findViewById(R.id.search_on_box_edit);
        focus(edit);
        // The name holds the tag with a capital letter but the box gets it in lower case, so this
        // passes only if the search ignores case.
        edit.setText(tag.toLowerCase());
        RecyclerView list = root.findViewById(R.id.search_result);
        waitUntil("the match", () -> rowTexts(list).contains(target.username));
        assertTrue(list.isShown());

        tapRipple(rowOf(list, target.username).findViewById(R.id.doubleRipple));
        // The profile is added to the parent search tab's child fragment manager, not to the
        // box's, so it is looked up there under "parent_of_profile".
        search tab = (search) box.getParentFragment();
        waitUntil("the profile", () -> tab.getChildFragmentManager().findFragmentByTag("parent_of_profile") != null
                && tab.getChildFragmentManager().findFragmentByTag("parent_of_profile").isVisible());
        Fragment profile = tab.getChildFragmentManager().findFragmentByTag("parent_of_profile");
        // The profile learns whom to show only from its arguments, so the id, username and name
        // passed there must be the tapped user's.
        assertEquals(target.id, profile.getArguments().getInt("search_id"));
        assertEquals(target.username, profile.getArguments().getString("username"));
        assertEquals(target.name, profile.getArguments().getString("name"));

        // back to the box: an empty box shows the history
        back(main);
        waitUntil("the box", () -> box.isVisible());
        edit.setText("");
        // The user opened above must now be a history row, with no new server search, because the
        // box text is empty.
        waitUntil("the history", () -> rowTexts(list).contains(target.username));
    }

    @Test
    public void aNameWithNoMatchShowsTheNotFoundText() throws Exception {
        MainActivity main = logIn(newAccount("Seeker Two", "Male"));
        View root = openSearch(main).getView();
        EditText edit = root.findViewById(R.id.search_on_box_edit);
        focus(edit);
        edit.setText("nobody" + System.nanoTime());
        waitUntil("the not-found text", () -> root.findViewById(R.id.not_found).isShown());
        // The not-found text and an empty adapter must appear together; a leftover row from an
        // earlier query would fail here.
        assertEquals(0, ((RecyclerView) root.findViewById(R.id.search_result)).getAdapter().getItemCount());
        // Close clears the query, so the not-found text must go with it.
        root.findViewById(R.id.close).performClick();
        assertFalse(root.findViewById(R.id.not_found).isShown());
    }

    @Test
    public void resultsComeInPagesOfTen() throws Exception {
        String tag = "Pager" + (System.nanoTime() % 100000);
        List<String> names = new ArrayList<>();
        // Twelve accounts, more than one page of ten, named tag plus 'a' to 'l': i = 0 gives 'a'
        // and i = 11 gives 'l', so the names are distinct and in creation order.
        for (int i = 0; i < 12; i++) names.add(newAccount(tag + " " + (char) ('a' + i), "Male").username);
        MainActivity main = logIn(newAccount("Seeker Three", "Female"));
        View root = openSearch(main).getView();
        EditText edit = root.findViewById(R.id.search_on_box_edit);
        focus(edit);
        edit.setText(tag);
        RecyclerView list = root.findViewById(R.id.search_result);
        List<String> seen = new ArrayList<>();
        // Each poll records the rows now bound, then scrolls 200 pixels so later rows bind and the
        // list's end asks for the next page. Rows seen twice are kept here as duplicates.
        waitUntil("all twelve", () -> {
            seen.addAll(rowTexts(list));
            list.scrollBy(0, 200);
            return seen.containsAll(names);
        });
        seen.retainAll(names);
        // retainAll drops anything not among the twelve, and the LinkedHashSet keeps each name's
        // first appearance: seen [a, b, b, c] becomes [a, b, c]. The result must match creation
        // order exactly, which fails if a page repeats or skips users.
        assertEquals("the first page's users first", names, new ArrayList<>(new java.util.LinkedHashSet<>(seen)));
    }

    @Test
    public void historyRowsAreDeletedOneByOne() throws Exception {
        String tag = "Hist" + (System.nanoTime() % 100000);
        Account first = newAccount(tag + " Ann", "Female"), second = newAccount(tag + " Bob", "Male");
        MainActivity main = logIn(newAccount("Seeker Four", "Male"));
        search_box box = openSearch(main);
        View root = box.getView();
        EditText edit = root.findViewById(R.id.search_on_box_edit);
        RecyclerView list = root.findViewById(R.id.search_result);
        // Each user is searched for and its profile opened, so both go into the history before the
        // box is emptied.
        for (Account a : new Account[]{first, second}) {
            focus(edit);
            edit.setText(a.username);
            waitUntil("the match", () -> rowTexts(list).contains(a.username));
            tapRipple(rowOf(list, a.username).findViewById(R.id.doubleRipple));
            // The box stops being visible once the profile covers it, so this shows the tap opened
            // the profile.
            waitUntil("the profile", () -> !box.isVisible());
            back(main);
            waitUntil("the box", () -> box.isVisible());
        }
        focus(edit);
        edit.setText("");
        waitUntil("the history", () -> rowTexts(list).containsAll(java.util.Arrays.asList(first.username, second.username)));
        // The cancel button on a history row asks for confirmation first; the dialog is taken as
        // the latest one shown.
        rowOf(list, first.username).findViewById(R.id.cancel_cut).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The row count is taken before confirming, to compare against once the reading thread is
        // done.
        int shown = items(list);
        dialog.findViewById(R.id.confirm_button).performClick();
        // The history is read on its own thread; the list's rows change only on the main thread, where the list is told.
        long end = System.currentTimeMillis() + 15000;
        while (searchBoxThreadRuns() && System.currentTimeMillis() < end) Thread.sleep(10);
        // This check comes before any wait, so a row removed straight from the reading thread
        // would already show up as a lower count.
        assertEquals(shown, items(list));
        // The deleted row must then go away, and the other history row must stay.
        waitUntil("the row to go", () -> !rowTexts(list).contains(first.username));
        assertTrue(rowTexts(list).contains(second.username));
    }

    @Test
    public void anIdleBoxShowsPosts() throws Exception {
        Account poster = newAccount("Poster Five", "Female");
        post(poster, "hello from five", 1);
        MainActivity main = logIn(newAccount("Seeker Five", "Male"));
        search_box box = openSearch(main);
        // The idle posts sit in a child fragment tagged "profileViews"; its view must exist before
        // its text can hold the poster's name.
        waitUntil("the post", () -> box.getChildFragmentManager().findFragmentByTag("profileViews").getView() != null
                && visibleTexts(box.getView()).contains(poster.name));
    }
    /** A pull to refresh while the idle box's next page is asked for lists each post once, in the server's order. */
    @Test
    public void aPullWhileTheIdlePostsNextPageLoadsListsEachPostOnce() throws Exception {
        Account poster = newAccount("Poster Twice", "Female");
        for (int i = 0; i < 8; i++) post(poster, "twice " + i, 1);
        Account me = newAccount("Seeker Twice", "Male");
        MainActivity main = logIn(me);
        search_box box = openSearch(main);
        waitUntil("the first page", () -> box.getChildFragmentManager().findFragmentByTag("profileViews").getView() != null
                && items(box.getChildFragmentManager().findFragmentByTag("profileViews").getView().findViewById(R.id.recycler)) >= 7);
        Fragment f = box.getChildFragmentManager().findFragmentByTag("profileViews");
        RecyclerView list = f.getView().findViewById(R.id.recycler);
        // A pull to refresh comes while the next page is still on its way. The check is then given
        // the fragment's "arrayList" field, a function that fetches a page at a given offset with
        // the same request the screen sends, and the image id as each row's key.
        pullWhileTheNextPageLoads(f, list, f.getView().findViewById(R.id.pullToRefresh));
        assertEachRowOnce(f, "arrayList", offset -> api().fetch_home_data(map("fetch_whole_data_by_single_user_id", "" + me.id, "offset", "" + offset)), home_bean_class::getImage_id);
    }

    /** A thread of the search box's own is still at work. */
    static boolean searchBoxThreadRuns() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement e : stack) if (e.getClassName().startsWith(search_box.class.getName())) return true;
        return false;
    }

    @Test
    public void backWhileTheResultsShowEmptiesTheBoxAndShowsTheIdlePosts() throws Exception {
        Account target = newAccount("Backer " + (System.nanoTime() % 100000), "Female");
        MainActivity main = logIn(newAccount("Seeker Six", "Male"));
        View root = openSearch(main).getView();
        EditText edit = root.findViewById(R.id.search_on_box_edit);
        focus(edit);
        edit.setText(target.username);
        RecyclerView list = root.findViewById(R.id.search_result);
        waitUntil("the match", () -> rowTexts(list).contains(target.username));
        // Back while results are listed must clear the query, hide the result list and show the
        // idle posts again in frameLayout, all in place and without leaving the box.
        back(main);
        assertEquals("", edit.getText().toString());
        assertFalse("the list hidden", list.isShown());
        assertTrue("the idle posts", root.findViewById(R.id.frameLayout).isShown());
    }

    /** A name typed while the answer to the name before is still on its way: only the new name's users are listed. */
    @Test
    public void aNameTypedWhileTheOneBeforeIsAnsweredListsOnlyItsOwnUsers() throws Exception {
        // The two suffixes are read from the clock separately, so the names differ, and neither
        // name contains the other's word.
        Account first = newAccount("Early " + (System.nanoTime() % 100000), "Female"), second = newAccount("Later " + (System.nanoTime() % 100000), "Male");
        MainActivity main = logIn(newAccount("Seeker Seven", "Male"));
        View root = openSearch(main).getView();
        EditText edit = root.findViewById(R.id.search_on_box_edit);
        RecyclerView list = root.findViewById(R.id.search_result);
        focus(edit);
        // Retrofit's call factory is cast to OkHttpClient so the test can count requests still in
        // flight through its dispatcher.
        OkHttpClient http = (OkHttpClient) serviceGenerator.getRetrofit().callFactory();
        synchronized (server) {
            // The server answers nothing while it is held here.
            edit.setText(first.username);
            // Waiting for the box's own threads to end and one call to be in flight means the
            // first name's request is open and has no answer yet.
            waitUntil("the first name sent", () -> !searchBoxThreadRuns() && http.dispatcher().runningCallsCount() > 0);
            edit.setText(second.username);
            // More than one running call means both requests are open together, so the order in
            // which they are answered after the lock is released is not fixed.
            waitUntil("the second name sent", () -> !searchBoxThreadRuns() && http.dispatcher().runningCallsCount() > 1);
        }
        // Both requests must finish before the list is checked, so a late answer to the first name
        // has had its chance to overwrite the rows.
        waitUntil("both answers", () -> http.dispatcher().runningCallsCount() == 0);
        waitUntil("the second name's user", () -> rowTexts(list).contains(second.username));
        // The first name's user must be absent, whichever answer arrived last.
        assertFalse(rowTexts(list).contains(first.username));
    }
    /** A search the server fails shows the retry row; a retry lists the name's users, from the first page. */
    @Test
    public void aFailedSearchShowsRetryAndARetryListsTheUsers() throws Exception {
        Account target = newAccount("Retried " + (System.nanoTime() % 100000), "Female");
        MainActivity main = logIn(newAccount("Seeker Eight", "Male"));
        View root = openSearch(main).getView();
        EditText edit = root.findViewById(R.id.search_on_box_edit);
        RecyclerView list = root.findViewById(R.id.search_result);
        focus(edit);
        // Putting the username in failing makes its search fail, so the retry row is shown.
        failing.add(target.username);
        edit.setText(target.username);
        View retry = TagsAndMentionsTest.retryRow(list);
        // failing is cleared before the tap, so the retry's request succeeds and must list the
        // user again from the first page.
        failing.clear();
        retry.performClick();
        waitUntil("the user", () -> rowTexts(list).contains(target.username));
    }
}

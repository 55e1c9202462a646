/*
 * Tests stars, blocks and reports from a user's profile page and from the lists on the own profile
 * and the dashboard. The state is checked through the same server API the app calls: starred reads
 * the first page of stars, and fetch_search_data shows whether a blocked user is hidden. menu
 * opens a profile's popup menu and taps an item by position; position 0 leads to the block
 * confirmation and position 1 to the report dialog. failing makes chosen requests fail, so that
 * retry and restore paths can be seen, and is cleared before the retry that should work.
 */
package com.velrador.welcome.myapplication;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Stars with notes, blocks and reports. */
@RunWith(RobolectricTestRunner.class)
public class StarBlockTest extends AppTestBase {

    static List<login> starred(Account who) throws Exception {
        // Sends the request synchronously and returns the body of the page at offset 0, the first
        // page of who's stars.
        return api().fetch_data_from_server(map("fetch_saved_data_from_profile", "" + who.id, "offset", "0")).execute().body();
    }

    /** Picks an item of the profile's menu (the choice button's popup). */
    static void menu(profile p, int index) throws Exception {
        p.getView().findViewById(R.id.choice).performClick();
        // The popup is found as the latest PopupWindow that Robolectric recorded for the
        // application, and the test waits until that window is showing.
        waitUntil("the menu", () -> org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null && org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        PopupWindow w = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = findView(w.getContentView(), ListView.class);
        // Waits until the list has bound more than index rows, so the child at index exists before
        // it is clicked.
        waitUntil("the menu items", () -> items.getChildCount() > index);
        items.performItemClick(items.getChildAt(index), index, index);
    }

    @Test
    public void aStarWithANoteIsListedAndItsNoteEdited() throws Exception {
        Account ann = newAccount("Ann Lee", "female"), bob = newAccount("Bob Ray", "male");
        MainActivity main = logIn(ann);
        profile p = openProfileOf(main, bob);
        p.getView().findViewById(R.id.heartOnProfile).performClick();
        // The heart opens a note dialog, and the star is saved with that note as its sub_title.
        note(p, "met at the climb");
        waitUntil("the star", () -> starred(ann).size() == 1);
        assertEquals("met at the climb", starred(ann).get(0).getSub_title());
        assertEquals("Starred", text(p, R.id.heartOnProfile));

        myProfile mine = openOwnProfile(main);
        // Making the starred-list request fail shows the retry row, with the round_to_round loader
        // hidden.
        failing.add("fetch_saved_data_from_profile");
        mine.getView().findViewById(R.id.loved).performClick();
        waitUntil("the starred list's error row", () -> shown(main, savedProfileLoved.class) != null
                && shown(main, savedProfileLoved.class).getView().findViewById(R.id.retry) != null
                && shown(main, savedProfileLoved.class).getView().findViewById(R.id.retry).isShown()
                && !shown(main, savedProfileLoved.class).getView().findViewById(R.id.round_to_round).isShown());
        savedProfileLoved loved = shown(main, savedProfileLoved.class);
        failing.clear();
        loved.getView().findViewById(R.id.retry).performClick();
        RecyclerView list = rows(loved.getView());
        assertTrue(visibleTexts(list).toString(), visibleTexts(list).containsAll(java.util.Arrays.asList(bob.username, "met at the climb", "Starred")));
        // The star on a listed row opens the same note dialog, and saving updates the note on the
        // server and in the row.
        list.getChildAt(0).findViewById(R.id.star).performClick();
        note(loved, "climbing friend");
        waitUntil("the new note", () -> "climbing friend".equals(starred(ann).get(0).getSub_title()));
        assertTrue(visibleTexts(list).contains("climbing friend"));
    }

    /** A pull to refresh while the starred list's next page is asked for lists each starred profile once, in the server's order. */
    @Test
    public void aPullWhileTheStarredListsNextPageLoadsListsEachProfileOnce() throws Exception {
        Account ann = newAccount("Ann Lee", "female");
        for (int i = 0; i < 8; i++)
            call(api().insert_data_on_server(map("starOnProfile", "insert", "user_id", "" + ann.id, "search_id", "" + newAccount("Star " + i, "male").id, "feedback", "note " + i)));
        MainActivity main = logIn(ann);
        openOwnProfile(main).getView().findViewById(R.id.loved).performClick();
        waitUntil("the first page", () -> shown(main, savedProfileLoved.class) != null
                && items(shown(main, savedProfileLoved.class).getView().findViewById(R.id.recycler)) >= 7);
        savedProfileLoved f = shown(main, savedProfileLoved.class);
        RecyclerView list = f.getView().findViewById(R.id.recycler);
        pullWhileTheNextPageLoads(f, list, f.getView().findViewById(R.id.refreshContainer));
        // Rows are compared by search_id, so one profile shown twice, or one missed, is caught.
        assertEachRowOnce(f, "arrayList", offset -> api().fetch_data_from_server(map("fetch_saved_data_from_profile", "" + ann.id, "offset", "" + offset)), login::getSearch_id);
    }

    @Test
    public void anEmptyNoteSetsNoStar() throws Exception {
        Account ann = newAccount("Ann Lee", "female"), bob = newAccount("Bob Ray", "male");
        MainActivity main = logIn(ann);
        profile p = openProfileOf(main, bob);
        p.getView().findViewById(R.id.heartOnProfile).performClick();
        // A note of spaces only counts as empty: the heart must go back to unchecked and no star
        // may be stored.
        note(p, "  ");
        waitUntil("the star to go off", () -> !((android.widget.ToggleButton) p.getView().findViewById(R.id.heartOnProfile)).isChecked());
        assertTrue(starred(ann).isEmpty());
    }

    @Test
    public void aBlockedUserIsListedAndHiddenUntilUnblocked() throws Exception {
        Account ann = newAccount("Ann Lee", "female"), bob = newAccount("Bob Ray", "male");
        MainActivity main = logIn(ann);
        profile p = openProfileOf(main, bob);
        menu(p, 0);
        // Confirming the block replaces the profile with emptyFragment.
        answerAlert(true);
        waitUntil("the profile to go", () -> shown(main, emptyFragment.class) != null);
        // Seen from the blocker, a search for the blocked username must come back empty.
        assertTrue(api().fetch_search_data(plain(bob.username), plain("0"), plain("" + ann.id)).execute().body().isEmpty());

        Dashbord board = openBoard(main);
        tapRipple(child(board, "manage_account").getView().findViewById(R.id.block));
        waitUntil("the blocked list", () -> shown(main, blockPerson.class) != null);
        RecyclerView list = rows(shown(main, blockPerson.class).getView());
        assertTrue(visibleTexts(list).contains(bob.username));
        tapRipple(list.getChildAt(0).findViewById(R.id.unblock));
        // After the unblock, the same search must find the user again.
        waitUntil("the unblock", () -> !api().fetch_search_data(plain(bob.username), plain("0"), plain("" + ann.id)).execute().body().isEmpty());
    }

    /** A pull to refresh while the list's end asks for its next page lists each blocked user once, in the server's order. */
    @Test
    public void aPullWhileBlockedUsersLoadListsEachOnce() throws Exception {
        Account ann = newAccount("Ann Lee", "female");
        // Eight users are blocked through the API so the blocked list has more than its first
        // page.
        for (int i = 0; i < 8; i++) call(api().block_person(map("block_person_with_user_id", "" + ann.id, "search_id", "" + newAccount("Bob " + i, "male").id)));
        MainActivity main = logIn(ann);
        tapRipple(child(openBoard(main), "manage_account").getView().findViewById(R.id.block));
        waitUntil("the blocked list", () -> shown(main, blockPerson.class) != null);
        blockPerson page = shown(main, blockPerson.class);
        pullWhileTheNextPageLoads(page, page.getView().findViewById(R.id.recycler), page.getView().findViewById(R.id.pullToRefresh));
        // Rows are keyed by username for the once-each check.
        assertEachRowOnce(page, "arrayList", offset -> api().getAllBlockPerson(map("fetch_all_block_user_id", "" + ann.id, "offset", "" + offset)), login::getUsername);
    }

    @Test
    public void aProfileIsReportedWithTheChosenReason() throws Exception {
        Account ann = newAccount("Ann Lee", "female"), bob = newAccount("Bob Ray", "male");
        MainActivity main = logIn(ann);
        profile p = openProfileOf(main, bob);
        menu(p, 1);
        waitUntil("the report dialog", () -> p.getChildFragmentManager().findFragmentByTag("reportDialog") != null
                && ((DialogFragment) p.getChildFragmentManager().findFragmentByTag("reportDialog")).getDialog() != null);
        // The dialog made again from its saved state (as after a rotation) still offers the profile's reasons.
        DialogFragment first = (DialogFragment) p.getChildFragmentManager().findFragmentByTag("reportDialog");
        // The saved state is taken before dismissing, then handed to a new reportDialog, which
        // stands in for the dialog being made again after a rotation.
        android.support.v4.app.Fragment.SavedState state = p.getChildFragmentManager().saveFragmentInstanceState(first);
        first.dismiss();
        reportDialog again = new reportDialog();
        again.setInitialSavedState(state);
        again.show(p.getChildFragmentManager(), "reportDialog");
        waitUntil("the dialog made again", () -> again.getDialog() != null && again.getDialog().isShowing());
        android.app.Dialog d = again.getDialog();
        assertTrue(d.findViewById(R.id.radioGroup_profile).isShown());
        ((RadioButton) d.findViewById(R.id.report_profile_reason_2)).setChecked(true);
        d.findViewById(R.id.report).performClick();
        waitUntil("the answer", () -> "reported successfully".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void blockingFromASecondProfileHidesTheOneUnderIt() throws Exception {
        Account ann = newAccount("Ann Lee", "female"), bob = newAccount("Bob Ray", "male");
        post(bob, "my own", 1);
        MainActivity main = logIn(ann);
        profile p = openProfileOf(main, bob);
        ((com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx) p.getView().findViewById(R.id.gallery_navigate_profile)).getBottomNavigationItemView(1).performClick();
        waitUntil("the list tab", () -> shown(main, expandFragmentProfile.class) != null);
        rows(shown(main, expandFragmentProfile.class).getView()).getChildAt(0).findViewById(R.id.name).performClick();
        waitUntil("the second profile", () -> shown(main, profile.class) != p && shown(main, profile.class) != null);
        profile again = shown(main, profile.class);
        // Blocking waits until the second profile's follower count is numeric and its loader is
        // hidden, so the block is made from a loaded profile.
        waitUntil("its counts", () -> text(again, R.id.followers).matches("\\d+") && !again.getView().findViewById(R.id.round_to_round).isShown());
        menu(again, 0);
        answerAlert(true);
        waitUntil("the error screen", () -> shown(main, emptyFragment.class) != null);
        // After the block, no profile may remain shown, so the first profile underneath must be
        // hidden too.
        assertNull(shown(main, profile.class));
    }

    @Test
    public void aFailedUnblockOrBlockLeavesTheRowToTryAgain() throws Exception {
        Account ann = newAccount("Ann Lee", "female"), bob = newAccount("Bob Ray", "male");
        // The user is blocked through the API so the list starts with a single row.
        call(api().block_person(map("block_person_with_user_id", "" + ann.id, "search_id", "" + bob.id)));
        MainActivity main = logIn(ann);
        tapRipple(child(openBoard(main), "manage_account").getView().findViewById(R.id.block));
        waitUntil("the blocked list", () -> shown(main, blockPerson.class) != null);
        RecyclerView list = rows(shown(main, blockPerson.class).getView());
        android.view.View row = list.getChildAt(0);
        // The label is saved so the row can be checked to look as it did before the failed
        // unblock.
        String label = text(row, R.id.unblock_text);
        failing.add("unlock_user_with_single_user_id");
        tapRipple(row.findViewById(R.id.unblock));
        // Restored means the label is visible, the button is enabled and the progress bar is
        // hidden.
        waitUntil("the row back", () -> row.findViewById(R.id.unblock_text).isShown() && row.findViewById(R.id.unblock).isEnabled()
                && !row.findViewById(R.id.progress_bar).isShown());
        assertEquals(label, text(row, R.id.unblock_text));
        failing.clear();
        tapRipple(row.findViewById(R.id.unblock));
        // A successful unblock turns the label into "BLOCK".
        waitUntil("the unblock", () -> "BLOCK".equals(text(row, R.id.unblock_text)) && row.findViewById(R.id.unblock_text).isShown());
        failing.add("block_person_with_user_id");
        // Blocking again asks for confirmation, and its failure must leave the row still showing
        // "BLOCK".
        tapRipple(row.findViewById(R.id.unblock));
        answerAlert(true);
        waitUntil("the row back", () -> row.findViewById(R.id.unblock_text).isShown() && row.findViewById(R.id.unblock).isEnabled()
                && !row.findViewById(R.id.progress_bar).isShown());
        assertEquals("BLOCK", text(row, R.id.unblock_text));
    }
}

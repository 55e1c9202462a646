/*
 * Drives the main activity in Robolectric against the test server from AppTestBase. Accounts,
 * posts and follows are made through the API before logging in, then the tests tap tabs, toolbar
 * buttons and send broadcasts, and wait on the fragment tree. Each tab is a top-level fragment
 * found by its tag (home, trending, notice, search, board), and its child fragment manager holds
 * that tab's own stack, which top and child read. The version tests set the server's reported app
 * version before logging in, and the @After hook sets it back so a later test never inherits it.
 */
package com.velrador.welcome.myapplication;

import android.content.Intent;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The main screen: its five tabs with their own stacks, the toolbar's buttons, the app version check. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

    /**
     * Runs after every test, including failed ones, so a version set by one test is gone before
     * the next logs in.
     */
    @After
    public void noVersion() { server.setAppVersion(null, null, null); }

    /**
     * True only when a fragment with that tag exists and is visible. The null test comes first, so
     * a tab that was never made counts as hidden instead of throwing.
     */
    static boolean isShown(MainActivity main, String tab) {
        return main.getSupportFragmentManager().findFragmentByTag(tab) != null && main.getSupportFragmentManager().findFragmentByTag(tab).isVisible();
    }

    @Test
    public void tabsSwitchKeepTheirStacksAndBackPopsInsideTheTab() throws Exception {
        // Bob follows Ann so that Ann's one post is in Bob's home feed. The feed loads after
        // login, which is why the first row is waited for.
        Account ann = newAccount("Ann Tabs", "Female"), bob = newAccount("Bob Tabs", "Male");
        post(ann, "tabs", 1);
        follow(bob, ann);
        MainActivity main = logIn(bob);
        waitUntil("the feed", () -> row(feed(main), 0, R.id.comment) != null);
        // Opening the post's comments puts a parent_of_profile page on top of the home tab's
        // stack, so home has something to lose if switching tabs reset it.
        row(feed(main), 0, R.id.comment).performClick();
        waitUntil("the post", () -> top(main, "home") instanceof parent_of_profile);

        // The button ids and the tags of the fragments they show are paired by index, so both
        // arrays must keep the same length and order.
        int[] tabs = {R.id.person, R.id.navigation_notifications, R.id.search_button, R.id.navigation_dashboard};
        String[] tags = {"trending", "notice", "search", "board"};
        for (int i = 0; i < tabs.length; i++) {
            tab(main, tabs[i]);
            final String tag = tags[i];
            waitUntil(tag, () -> isShown(main, tag));
            assertFalse(isShown(main, "home"));
        }
        tab(main, R.id.navigation_home);
        waitUntil("home", () -> isShown(main, "home"));
        // Back on home after four other tabs, the post page is still on top: each tab keeps its
        // own stack while hidden.
        assertTrue("the home tab keeps its post page", top(main, "home") instanceof parent_of_profile);
        assertFalse(isShown(main, "board"));

        // A second tap on the tab already shown takes it back to its root, the feed, rather than
        // doing nothing.
        tab(main, R.id.navigation_home);
        waitUntil("the root of the home tab", () -> top(main, "home") instanceof home_feed);

        row(feed(main), 0, R.id.comment).performClick();
        waitUntil("the post", () -> top(main, "home") instanceof parent_of_profile);
        // Back pops the post page inside the home tab. It does not leave the tab.
        back(main);
        waitUntil("back to the feed", () -> top(main, "home") instanceof home_feed);
        assertTrue(isShown(main, "home"));

        tab(main, R.id.person);
        waitUntil("trending", () -> isShown(main, "trending"));
        // Trending holds only its root, so back here returns to the tab shown before it. It
        // neither pops trending nor finishes the activity, as the next two checks show.
        back(main);
        waitUntil("back to the previous tab", () -> isShown(main, "home") && !isShown(main, "trending"));
        assertFalse(main.isFinishing());
        // dispatchKeyEvent returning false means the activity did not consume the key.
        assertFalse("a volume key is left to the system", main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void theToolbarPictureOpensOnesProfileAndTheUploadButtonTheUploadPage() throws Exception {
        Account ann = newAccount("Ann Toolbar", "Female");
        MainActivity main = logIn(ann);
        waitUntil("the feed", () -> top(main, "home") instanceof home_feed);
        // The toolbar picture pushes one's own profile (a parent_of_profile holding a myProfile
        // child) onto the home tab.
        tapRipple(main.findViewById(R.id.doubleRipple));
        waitUntil("one's profile", () -> top(main, "home") instanceof parent_of_profile && child(top(main, "home"), "myProfile") instanceof myProfile);
        back(main);
        waitUntil("the feed again", () -> top(main, "home") instanceof home_feed);
        tab(main, R.id.person);
        waitUntil("trending", () -> isShown(main, "trending"));
        // The upload button pushes onto the tab that is shown, here trending, not onto home.
        tapRipple(main.findViewById(R.id.upload));
        waitUntil("the upload page", () -> top(main, "trending") instanceof uploadFragmentPage);
    }

    /**
     * A tab's view made anew over its kept stack (as a turn of the device makes it): trending and search keep
     * one root each, the search box one posts frame, and the trending list starts again from its first page.
     */
    @Test
    public void tabsMadeAnewKeepOneRootAndTheTrendingListStartsAgain() throws Exception {
        Account ann = newAccount("Ann Anew", "Female");
        post(ann, "anew", 1);
        MainActivity main = logIn(ann);
        tab(main, R.id.person);
        // The first trending row is awaited so the list has loaded a page before its view is made
        // anew.
        waitUntil("the trending posts", () -> row(HomeFeedTest.trendingList(main), 0, R.id.heartLikes) != null);
        openSearch(main);
        for (String tab : new String[]{"trending", "search"}) {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(tab);
            // Detach then attach destroys and rebuilds the fragment's view but keeps the fragment
            // and its child stack. commitNow applies it at once, so the checks below see the
            // rebuilt state.
            main.getSupportFragmentManager().beginTransaction().detach(f).attach(f).commitNow();
        }
        waitUntil("the search box again", () -> child(main.getSupportFragmentManager().findFragmentByTag("search"), "search_box").getView() != null);
        for (String tab : new String[]{"trending", "search"}) {
            FragmentManager stack = main.getSupportFragmentManager().findFragmentByTag(tab).getChildFragmentManager();
            // One fragment and one back-stack entry per tab. If rebuilding the view added the root
            // again, both counts would be 2.
            assertEquals(tab, 1, stack.getFragments().size());
            assertEquals(tab, 1, stack.getBackStackEntryCount());
        }
        Fragment box = child(main.getSupportFragmentManager().findFragmentByTag("search"), "search_box");
        assertEquals("the box's posts frame", 1, box.getChildFragmentManager().getFragments().size());

        // The expected first post is fetched straight from the server at offset 0, independent of
        // what the app's list holds.
        int first = api().fetch_home_data(map("fetch_trending_post_single_user_id", "" + ann.id, "offset", "0")).execute().body().get(0).getImage_id();
        Fragment trending = child(main.getSupportFragmentManager().findFragmentByTag("trending"), "trending_in_viewpager");
        // arrayList is read by reflection. The first item matching offset 0 shows the list
        // reloaded from its first page instead of continuing from where it stood.
        waitUntil("the first trending post again", () -> !((List<?>) field(trending, "arrayList")).isEmpty()
                && ((home_bean_class) ((List<?>) field(trending, "arrayList")).get(0)).getImage_id() == first);
    }

    /** The app checks its version once the network is there (internetCheckerService's broadcast). */
    static AlertDialog versionDialog(MainActivity main) throws Exception {
        // Sends the same connectedNetwork broadcast with connection=true, then waits for an
        // AlertDialog to become the latest dialog.
        main.sendBroadcast(new Intent("connectedNetwork").putExtra("connection", true));
        waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialogThatCanBeCancelled() throws Exception {
        // A version above the one the test treats as the app's own. The middle argument is "no"
        // here and "yes" in the forced test, where the negative button is hidden.
        server.setAppVersion("1.1", "no", "Faster feeds");
        MainActivity main = logIn(newAccount("Ann Version", "Female"));
        AlertDialog dialog = versionDialog(main);
        // The third setAppVersion argument is what the dialog shows as its message.
        assertEquals("Faster feeds", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(android.view.View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil("the dialog to close", () -> !dialog.isShowing());
    }

    @Test
    public void aForcedUpdateCannotBeCancelled() throws Exception {
        server.setAppVersion("2.0", "yes", "Required");
        MainActivity main = logIn(newAccount("Bob Version", "Male"));
        AlertDialog dialog = versionDialog(main);
        assertEquals(android.view.View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // In the forced case even the positive button leaves the dialog open, so the user cannot
        // get past it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition is already true, so this step is there only for passing through waitUntil
        // before the check below.
        waitUntil("the click", () -> true);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void theSameVersionShowsNoDialog() throws Exception {
        // With the same version no dialog appears, even though the middle argument is "yes".
        server.setAppVersion("1.0", "yes", "Current");
        MainActivity main = logIn(newAccount("Carl Version", "Male"));
        main.sendBroadcast(new Intent("connectedNetwork").putExtra("connection", true));
        // There is no event to wait for, so the test spends seven seconds of wall-clock time going
        // through waitUntil. A late check then has time to show a dialog before absence is
        // asserted.
        long end = System.currentTimeMillis() + 7000;
        while (System.currentTimeMillis() < end) waitUntil("time", () -> true);
        // instanceof is false for null too, so this passes both when there is no dialog and when
        // the latest one is another kind.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }
}

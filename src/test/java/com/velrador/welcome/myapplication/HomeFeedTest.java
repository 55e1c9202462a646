/*
 * Exercises the main screen's home feed and trending tab against the server. Each test creates
 * accounts, posts, follows and likes through the API, logs in, reads rows of the RecyclerViews and
 * taps their controls. It then polls the server until each action is recorded there. Lists and
 * rows are looked up again through feed(main), row and trendingList at every check, since rows
 * rebind while scrolling and a fragment's view can be remade. Paging, pull to refresh, a failed
 * page and a pull that overlaps a page load are checked for order and duplicates through
 * assertEachRowOnce. tapTouch and pull stand in for gestures that the views handle outside plain
 * clicks.
 */
package com.velrador.welcome.myapplication;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The home feed (Home, home_feed, home_page_adapter) and the trending tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest extends AppTestBase {

    /** A single tap (down, up, then the double-tap timeout) on a view with a touch listener (Zoomy). */
    static void tapTouch(View view) throws Exception {
        // Down and up share one down time, and the up comes 10 ms after it, short enough to count
        // as a tap.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        // The trivially true waits are repeated so that the delayed tap handling gets its turn
        // before the caller checks the result.
        for (int i = 0; i < 10; i++) waitUntil("the tap", () -> true);
    }

    /** A pull to refresh released: the layout calls its listener. */
    static void pull(View layout) throws Exception {
        ((android.support.v4.widget.SwipeRefreshLayout) layout).setRefreshing(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) field(android.support.v4.widget.SwipeRefreshLayout.class, "mListener").get(layout)).onRefresh();
    }

    @Test
    public void followedPeoplesPostsShowNewestFirstAndPageOnScroll() throws Exception {
        Account ann = newAccount("Ann Feed", "Female"), bob = newAccount("Bob Feed", "Male"), carl = newAccount("Carl Feed", "Male");
        // Ann posts eight times: the oldest with three images, six with one, and the newest with
        // two. Carl's post is the only one from someone Bob doesn't follow.
        post(ann, "oldest", 3);
        for (int i = 0; i < 6; i++) post(ann, "post " + i, 1);
        post(carl, "not followed", 1);
        post(ann, "newest", 2);
        follow(bob, ann);
        MainActivity main = logIn(bob);
        // The first page is required to hold at least seven rows.
        waitUntil("the first page", () -> items(feed(main)) >= 7);
        RecyclerView list = feed(main);
        // Row 0 must be the newest post, the two-image one, so its two-image container is visible.
        assertEquals(View.VISIBLE, row(list, 0, R.id.imageContainer2).getVisibility());
        assertEquals("Ann Feed", ((TextView) row(list, 0, R.id.name)).getText().toString());
        // Reaching row 6 asks for the next page. The total must stop at exactly 8, which is all of
        // Ann's posts and never Carl's.
        list.scrollToPosition(6);
        waitUntil("the second page and the end of the feed", () -> items(feed(main)) == 8);
        // Each row is scrolled into view before it is read, because only bound rows have child
        // views to find.
        for (int i = 0; i < 8; i++) {
            feed(main).scrollToPosition(i);
            final int n = i;
            waitUntil("row " + i, () -> row(feed(main), n, R.id.name) != null);
            assertEquals("Ann Feed", ((TextView) row(feed(main), i, R.id.name)).getText().toString());
        }
        // The last row is the oldest post, the three-image one, shown through imageContainer1.
        assertEquals(View.VISIBLE, row(feed(main), 7, R.id.imageContainer1).getVisibility());
    }

    @Test
    public void likeAndUnlikeChangeCountAndHeartAndReachTheServer() throws Exception {
        Account ann = newAccount("Ann Like", "Female"), bob = newAccount("Bob Like", "Male");
        int id = post(ann, "like me", 1);
        follow(bob, ann);
        MainActivity main = logIn(bob);
        waitUntil("the post", () -> row(feed(main), 0, R.id.heartLikes) != null);
        ToggleButton heart = row(feed(main), 0, R.id.heartLikes);
        assertFalse(heart.isChecked());
        // The tap goes to the heart's parent through tapRipple. The heart must toggle and the top
        // fragment must stay home_feed, so no likers list opened.
        tapRipple((View) heart.getParent());
        assertTrue("a tap on the heart opens no likers list", top(main, "home") instanceof home_feed);
        assertTrue(heart.isChecked());
        assertEquals("Liked", heart.getText().toString());
        // The count updates locally at once, before the server is polled.
        assertEquals("1 Likes", ((TextView) row(feed(main), 0, R.id.show_likes)).getText().toString());
        waitUntil("the like on the server", () -> postSeenBy(bob, id).getCount_likes() == 1);
        heart.performClick();
        assertFalse(heart.isChecked());
        // At zero likes the count is hidden rather than shown as 0 Likes.
        assertEquals(View.GONE, row(feed(main), 0, R.id.show_likes).getVisibility());
        waitUntil("the unlike on the server", () -> postSeenBy(bob, id).getCount_likes() == 0);
    }

    @Test
    public void saveShareAndReportAPost() throws Exception {
        Account ann = newAccount("Ann Save", "Female"), bob = newAccount("Bob Save", "Male");
        int id = post(ann, "keep me", 1);
        follow(bob, ann);
        MainActivity main = logIn(bob);
        waitUntil("the post", () -> row(feed(main), 0, R.id.saved) != null);
        row(feed(main), 0, R.id.saved).performClick();
        // The server's save and share fields must hold Bob's id, identifying who saved or shared.
        waitUntil("the save on the server", () -> postSeenBy(bob, id).getSave_people_data() == bob.id);
        row(feed(main), 0, R.id.share).performClick();
        waitUntil("the share on the server", () -> postSeenBy(bob, id).getShare_user_id() == bob.id);
        // The two labels are joined and checked together, so both must have changed.
        assertEquals("Saved Shared", ((TextView) row(feed(main), 0, R.id.saved)).getText() + " " + ((TextView) row(feed(main), 0, R.id.share)).getText());

        row(feed(main), 0, R.id.expanded_menu).performClick();
        // The overflow menu opens as a PopupWindow whose content is a ListView.
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(main.getApplication()).getLatestPopupWindow();
        android.widget.ListView items = (android.widget.ListView) popup.getContentView();
        // Item 1 must be Report. It is clicked through performItemClick, using the adapter's own
        // view for that position.
        assertEquals("Report", items.getAdapter().getItem(1).toString());
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        waitUntil("the report dialog", () -> child(top(main, "home"), "reportDialog") != null);
        Dialog dialog = ((DialogFragment) child(top(main, "home"), "reportDialog")).getDialog();
        TextView report = dialog.findViewById(R.id.report);
        // The report button stays disabled until a reason is picked.
        assertFalse("no reason chosen yet", report.isEnabled());
        dialog.findViewById(R.id.report_reason_1).performClick();
        assertTrue(report.isEnabled());
        report.performClick();
        waitUntil("the dialog to close", () -> !dialog.isShowing());
    }

    @Test
    public void openingAPostItsCommentsAndAllItsImages() throws Exception {
        Account ann = newAccount("Ann Open", "Female"), bob = newAccount("Bob Open", "Male");
        post(ann, "three pictures", 3);
        follow(bob, ann);
        MainActivity main = logIn(bob);
        waitUntil("the post", () -> row(feed(main), 0, R.id.image2) != null);
        // image2 reacts through a touch listener, so tapTouch is used instead of performClick.
        tapTouch(row(feed(main), 0, R.id.image2));
        waitUntil("all the images", () -> top(main, "home") instanceof showAllPhoto);
        RecyclerView all = (RecyclerView) top(main, "home").getView();
        // The all-images screen lists exactly the post's three images.
        assertEquals(3, all.getAdapter().getItemCount());
        back(main);
        waitUntil("the feed again", () -> top(main, "home") instanceof home_feed);

        row(feed(main), 0, R.id.comment).performClick();
        // The comment button must open parent_of_profile and, inside it, a photoView child.
        waitUntil("the post view", () -> top(main, "home") instanceof parent_of_profile && child(top(main, "home"), "photoView") != null);
        back(main);
        waitUntil("the feed again", () -> top(main, "home") instanceof home_feed);
    }

    @Test
    public void withNobodyFollowedTheFeedSuggestsPeopleToFollow() throws Exception {
        Account ann = newAccount("Ann Suggest", "Female");
        post(ann, "see me", 1);
        Account dan = newAccount("Dan Suggest", "Male");
        MainActivity main = logIn(dan);
        // With nobody followed, the feed holds one row whose button123 suggestion is shown.
        waitUntil("the empty feed", () -> row(feed(main), 0, R.id.button123) != null && row(feed(main), 0, R.id.button123).isShown());
        assertEquals(1, items(feed(main)));
        row(feed(main), 0, R.id.button123).performClick();
        waitUntil("the people to follow", () -> top(main, "home") instanceof find_connect);
        RecyclerView people = top(main, "home").getView().findViewById(R.id.recycler);
        waitUntil("Ann among them", () -> row(people, 0, R.id.username) != null);
        // The suggested people are searched for Ann's username. at stays -1 when she is absent,
        // which fails the next assert.
        int at = -1;
        for (int i = 0; i < items(people); i++) {
            TextView name = row(people, i, R.id.username);
            if (name != null && ann.username.equals(name.getText().toString())) at = i;
        }
        assertTrue(at >= 0);
        row(people, at, R.id.send_follow_request).performClick();
        // Dan's followed feed is polled through the API until it is non-empty, showing the follow
        // reached the server.
        waitUntil("the follow on the server", () -> !api().fetch_home_data(map("fetch_whole_data_by_single_user_id_from_follow_field", "" + dan.id, "offset", "0")).execute().body().isEmpty());
        back(main);
        waitUntil("the feed again", () -> top(main, "home") instanceof home_feed);
        // Going back doesn't reload the feed, so the pull is what brings in Ann's post.
        pull(top(main, "home").getView().findViewById(R.id.pullToRefresh));
        waitUntil("Ann's post after a pull to refresh", () -> row(feed(main), 0, R.id.name) != null
                && "Ann Suggest".equals(((TextView) row(feed(main), 0, R.id.name)).getText().toString()));
        // After the last page is loaded, the feed must still hold one row: Ann's post, with no
        // duplicate.
        lastPage(top(main, "home"));
        assertEquals("the post once", 1, items(feed(main)));
    }

    /** A pull to refresh while the feed's next page is asked for lists each post once, in the server's order. */
    @Test
    public void aPullWhileTheFeedsNextPageLoadsListsEachPostOnce() throws Exception {
        Account ann = newAccount("Ann Twice", "Female"), bob = newAccount("Bob Twice", "Male");
        // Eight posts make the feed need a second page, which the pull then overlaps.
        for (int i = 0; i < 8; i++) post(ann, "twice " + i, 1);
        follow(bob, ann);
        MainActivity main = logIn(bob);
        waitUntil("the first page", () -> items(feed(main)) >= 7);
        Fragment f = top(main, "home");
        RecyclerView list = feed(main);
        pullWhileTheNextPageLoads(f, list, f.getView().findViewById(R.id.pullToRefresh));
        // The fragment's arrayList is compared with the server's pages, read by offset and matched
        // by image id.
        assertEachRowOnce(f, "arrayList", offset -> api().fetch_home_data(map("fetch_whole_data_by_single_user_id_from_follow_field", "" + bob.id, "offset", "" + offset)), home_bean_class::getImage_id);
    }

    /** The followed user's only post is deleted: a pull to refresh leaves the row that showed it with the suggestion alone. */
    @Test
    public void whenTheFeedEmptiesTheRowThatShowedAPostShowsOnlyTheSuggestion() throws Exception {
        Account ann = newAccount("Ann Empty", "Female"), bob = newAccount("Bob Empty", "Male");
        int id = post(ann, "soon gone", 1);
        follow(bob, ann);
        MainActivity main = logIn(bob);
        waitUntil("the post", () -> row(feed(main), 0, R.id.name) != null && row(feed(main), 0, R.id.name).isShown());
        // The post is deleted through the API, so the open feed still shows it until the pull.
        call(api().deleteImageAndVideosFromServer(map("deleteAndReportOfImages", "delete", "image_id", "" + id, "user_id", "" + ann.id)));
        pull(top(main, "home").getView().findViewById(R.id.pullToRefresh));
        // The last row of a short feed shows the suggestion under its post too: the refresh's answer is the row without the post.
        waitUntil("the refreshed feed", () -> items(feed(main)) == 1 && row(feed(main), 0, R.id.button123) != null
                && row(feed(main), 0, R.id.button123).isShown() && !row(feed(main), 0, R.id.name).isShown());
        // Only the Follow text may stay visible in that row.
        assertEquals("only the suggestion", Arrays.asList("Follow"), visibleTexts(feed(main).getChildAt(0)));
    }

    /** The home tab's view made again (the tab detached and attached): the feed it keeps is the only one, the back stack holds one entry. */
    @Test
    public void theHomeTabsViewMadeAgainKeepsItsOneFeed() throws Exception {
        Account ann = newAccount("Ann Again", "Female"), bob = newAccount("Bob Again", "Male");
        post(ann, "still here", 1);
        follow(bob, ann);
        MainActivity main = logIn(bob);
        waitUntil("the post", () -> row(feed(main), 0, R.id.name) != null);
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("home");
        // commitNow applies the detach and attach at once, so the home fragment's view is
        // destroyed and made again before the next line.
        main.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
        waitUntil("the feed's view again", () -> feed(main) != null);
        // Making the view again must not push another entry or add another child feed fragment.
        assertEquals(1, home.getChildFragmentManager().getBackStackEntryCount());
        assertEquals(1, home.getChildFragmentManager().getFragments().size());
    }

    /**
     * Returns null until both the trending fragment and its view exist, so waits can poll it
     * safely.
     */
    static RecyclerView trendingList(MainActivity main) {
        Fragment f = child(main.getSupportFragmentManager().findFragmentByTag("trending"), "trending_in_viewpager");
        return f == null || f.getView() == null ? null : f.getView().findViewById(R.id.recycler);
    }

    @Test
    public void trendingShowsTheMostLikedPostsFirstWithLikeSaveAndShare() throws Exception {
        Account ann = newAccount("Ann Trend", "Female"), bob = newAccount("Bob Trend", "Male");
        // Six new accounts like the two-image post. A newer unliked post follows, so trending must
        // put likes ahead of age.
        int top = post(ann, "most liked", 2);
        for (int i = 0; i < 6; i++) like(newAccount("Fan " + i, "Male"), top);
        post(ann, "newer but unliked", 1);
        MainActivity main = logIn(bob);
        tab(main, R.id.person);
        waitUntil("the trending posts", () -> row(trendingList(main), 0, R.id.heartLikes) != null);
        assertEquals("6 Likes", ((TextView) row(trendingList(main), 0, R.id.show_likes)).getText().toString());
        assertEquals(View.VISIBLE, row(trendingList(main), 0, R.id.imageContainer2).getVisibility());
        row(trendingList(main), 0, R.id.heartLikes).performClick();
        // The click raises the shown count from 6 to 7 at once.
        assertEquals("7 Likes", ((TextView) row(trendingList(main), 0, R.id.show_likes)).getText().toString());
        row(trendingList(main), 0, R.id.saved).performClick();
        row(trendingList(main), 0, R.id.share).performClick();
        // All three changes are checked in one poll, so the wait ends only when the server holds
        // every one.
        waitUntil("the like, save and share on the server", () -> {
            imageOrVideoData p = postSeenBy(bob, top);
            return p.getCount_likes() == 7 && p.getSave_people_data() == bob.id && p.getShare_user_id() == bob.id;
        });
    }
    /**
     * A trending page the server answers with an error shows the retry row (the loading row gone); a pull to
     * refresh while the retried page is still asked for lists each post once, in the server's order.
     */
    @Test
    public void aFailedTrendingPageShowsRetryAndAPullWhileItLoadsListsEachPostOnce() throws Exception {
        Account ann = newAccount("Ann Retry", "Female");
        for (int i = 0; i < 8; i++) post(ann, "retry " + i, 1);
        MainActivity main = logIn(ann);
        // Requests carrying offset=7 fail, which is how the trending page after the first one
        // comes back with an error.
        failing.add("offset=7");
        tab(main, R.id.person);
        Fragment f = child(main.getSupportFragmentManager().findFragmentByTag("trending"), "trending_in_viewpager");
        // Each poll scrolls to the end, so the list asks for the next page and its footer row
        // comes into view.
        waitUntil("the retry row", () -> {
            RecyclerView list = trendingList(main);
            if (list == null) return false;
            list.scrollBy(0, 2000);
            return list.findViewById(R.id.retry) != null && list.findViewById(R.id.retry).isShown();
        });
        RecyclerView list = trendingList(main);
        // The retry row must replace the loading spinner, not sit beside it.
        assertEquals("no loading row", null, list.findViewById(R.id.spin));
        // Failures are cleared first, so the retried page succeeds.
        failing.clear();
        list.findViewById(R.id.retry).performClick();
        pull(f.getView().findViewById(R.id.pullToRefresh));
        // The list's end asks for the next page while the refresh loads, as a scroll there does.
        ((Runnable) field(field(f, "noPaginate"), "loadMore")).run();
        // Scrolling up and back down makes the list's end check run again. The loop ends only when
        // the paginator's noMoreItems is true.
        waitUntil("the last page", () -> {
            list.scrollBy(0, -1);
            list.scrollBy(0, 2000);
            return (Boolean) field(field(f, "noPaginate"), "noMoreItems");
        });
        // The trending posts in arrayList must match the server's pages by image id, each exactly
        // once and in order.
        assertEachRowOnce(f, "arrayList", offset -> api().fetch_home_data(map("fetch_trending_post_single_user_id", "" + ann.id, "offset", "" + offset)), home_bean_class::getImage_id);
    }
}

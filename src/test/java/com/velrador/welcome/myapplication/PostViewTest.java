/*
 * Checks a single post's view, PhotoOrVideoView, both as a follower and as the owner. The view is
 * opened from the home feed or the profile grid, and its nested fragments are found by tag. Taps
 * on the like, save, share, comment, report, edit, hide and delete controls are checked against
 * what the server returns through postSeenBy and direct api calls. Adding a call name (or a query
 * fragment such as "offset=7") to `failing` makes that request fail. This reaches the error
 * toasts, the spinners that stop, the retry rows and the reloads. middle samples icon colours, so
 * the test can tell whether an icon is visible on the white page.
 */
package com.velrador.welcome.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: a post's own view (PhotoOrVideoView), as another user and as its owner. */
@RunWith(RobolectricTestRunner.class)
public class PostViewTest extends AppTestBase {

    /** Opens the first post of the home feed through its comment button; returns the post view once its counts are in. */
    static PhotoOrVideoView openFromFeed(MainActivity main) throws Exception {
        // The home tab's fragment, found by the tag it was added under.
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("home");
        // Waits until the feed fragment has a view and its first row has a comment button, since
        // tapping an unbound row would do nothing.
        waitUntil("the feed", () -> child(home, "home_feed") != null && child(home, "home_feed").getView() != null
                && ((RecyclerView) child(home, "home_feed").getView().findViewById(R.id.recycler)).getChildCount() > 0
                && ((RecyclerView) child(home, "home_feed").getView().findViewById(R.id.recycler)).getChildAt(0).findViewById(R.id.comment) != null);
        ((RecyclerView) child(home, "home_feed").getView().findViewById(R.id.recycler)).getChildAt(0).findViewById(R.id.comment).performClick();
        // The comment button opens the post view inside the tab's profile container.
        return shown(home);
    }

    /**
     * The post view is the "photoView" child of the tab's "parent_of_profile" fragment. It counts
     * as ready once the comment label ends in "comment", for example "0 comment", which appears
     * only after the counts have loaded.
     */
    static PhotoOrVideoView shown(Fragment tab) throws Exception {
        waitUntil("the post view", () -> child(child(tab, "parent_of_profile"), "photoView") != null
                && child(child(tab, "parent_of_profile"), "photoView").getView() != null
                && ((TextView) child(child(tab, "parent_of_profile"), "photoView").getView().findViewById(R.id.show_comments)).getText().toString().endsWith("comment"));
        return (PhotoOrVideoView) child(child(tab, "parent_of_profile"), "photoView");
    }

    /** The colour at the middle of the picture a drawable shows now. */
    static int middle(Drawable d) {
        // getCurrent picks the drawable shown for the present state, such as checked or unchecked.
        // The cast fails for anything that is not a bitmap.
        Bitmap b = ((BitmapDrawable) d.getCurrent()).getBitmap();
        // The centre pixel of the bitmap, for example (24, 24) in a 48×48 icon, which avoids the
        // transparent padding at the edges.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void anotherUserLikesSavesSharesCommentsAndReports() throws Exception {
        Account ann = newAccount("Ann Owner", "female");
        Account bob = newAccount("Bob Viewer", "male");
        follow(bob, ann);
        // The caption carries a hashtag and a mention of the viewer, so the post has both kinds of
        // link text.
        int id = post(ann, "morning #coffee with @" + bob.username, 1);
        MainActivity main = logIn(bob);
        PhotoOrVideoView view = openFromFeed(main);
        View v = view.getView();
        assertEquals("Ann Owner", text(v, R.id.mName));
        // No comments yet, which also shows the counts have loaded.
        assertEquals("0 comment", text(v, R.id.show_comments));
        // the send button (nothing typed yet) and the mark of a post not saved show on the white page
        assertTrue("send shows", Color.luminance(middle(((ImageView) v.findViewById(R.id.send)).getDrawable())) < 0.7);
        // A luminance below 0.7 means the icon is dark enough to be seen on the white background.
        assertTrue("not saved shows", Color.luminance(middle(v.findViewById(R.id.saved).getBackground())) < 0.7);

        v.findViewById(R.id.heartLikes).performClick();
        // The like count changes on the tap itself, before the server answers.
        assertEquals("1 likes", text(v, R.id.show_likes));
        v.findViewById(R.id.saved).performClick();
        v.findViewById(R.id.share).performClick();
        assertEquals("1 share", text(v, R.id.show_share));
        // All three actions are confirmed on the server: Bob's id is recorded as liker, saver and
        // sharer.
        waitUntil("the like, save and share on the server", () -> {
            imageOrVideoData d = postSeenBy(bob, id);
            return d.getLikes_user_id() == bob.id && d.getSave_people_data() == bob.id && d.getShare_user_id() == bob.id;
        });

        // voice input: the recogniser is asked for; its answer goes into the comment box
        v.findViewById(R.id.speechVoice).performClick();
        // The voice button starts the speech recogniser for a result, and the shadow records that
        // request.
        ShadowActivity.IntentForResult voice = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.intent.getAction());
        ArrayList<String> said = new ArrayList<>();
        said.add("lovely");
        // Sends the recogniser's answer back as if it had spoken. The first entry of the result
        // list ends up in the comment box.
        shadowOf(main).receiveResult(voice.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, said));
        EditText box = v.findViewById(R.id.commentsBox);
        assertEquals("lovely", box.getText().toString());

        // The comment mentions the owner, so a mention notification should follow.
        box.setText("lovely @" + ann.username);
        v.findViewById(R.id.send).performClick();
        // Passes once the comment shows in the list and the server's comment count is 1.
        waitUntil("the comment listed and counted", () -> visibleTexts(v).contains("lovely @" + ann.username) && postSeenBy(bob, id).getCount_comment() == 1);
        Map<String, String> n = new HashMap<>();
        n.put("fetch_notification_data", String.valueOf(ann.id));
        n.put("offset", "0");
        boolean mentioned = false;
        // Reads the first page (offset 0) of the owner's notifications. The |= keeps the flag true
        // once any entry has the "mention" action.
        for (noticeBeanClass b : api().fetch_notification_data(n).execute().body()) mentioned |= "mention".equals(b.getAction());
        assertTrue("the mentioned owner is told", mentioned);

        Toolbar bar = v.findViewById(R.id.toolbar);
        // A viewer who is not the owner never sees the delete or edit items.
        assertTrue(!bar.getMenu().findItem(R.id.delete).isVisible() && !bar.getMenu().findItem(R.id.edit_post).isVisible());
        bar.getMenu().performIdentifierAction(R.id.report, 0);
        waitUntil("the report dialog", () -> child(view, "reportDialog") != null && ((reportDialog) child(view, "reportDialog")).getDialog() != null);
        View dialog = ((reportDialog) child(view, "reportDialog")).getDialog().getWindow().getDecorView();
        RadioGroup reasons = dialog.findViewById(R.id.radioGroup);
        // The first reason is picked, since the report is only sent with a reason chosen.
        reasons.check(reasons.getChildAt(0).getId());
        dialog.findViewById(R.id.report).performClick();
        // The dialog fragment is removed once the report is sent.
        waitUntil("the dialog closed", () -> child(view, "reportDialog") == null);
    }

    /** The heart, comment and share buttons show on a post with nothing yet; a tap on the heart likes, the count opens the likers. */
    @Test
    public void aBarePostShowsItsButtonsAndTheHeartOnlyLikes() throws Exception {
        Account ann = newAccount("Ann Bare", "female"), bob = newAccount("Bob Bare", "male");
        follow(bob, ann);
        int id = post(ann, "nothing yet", 1);
        MainActivity main = logIn(bob);
        View v = openFromFeed(main).getView();
        assertTrue(v.findViewById(R.id.heartLikes).isShown() && v.findViewById(R.id.comment).isShown() && v.findViewById(R.id.share).isShown());
        // The tap goes to the heart's parent, which is the ripple that wraps it.
        tapRipple((View) v.findViewById(R.id.heartLikes).getParent());
        waitUntil("the like on the server", () -> postSeenBy(bob, id).getCount_likes() == 1);
        // A tap on the heart only likes; it does not open the likers list.
        assertTrue("no likers list", child(profileStack(main), "likesOrComment") == null);
        // After the like, the heart's label reads "Liked", and share and save show their plain
        // names.
        assertEquals(Arrays.asList("Liked", "Share", "Save"), Arrays.asList(text(v, R.id.heartLikes), text(v, R.id.share), text(v, R.id.saved)));
        // Tapping the like count is what opens the list.
        tapRipple(v.findViewById(R.id.likes));
        opened(profileStack(main), "likesOrComment");
    }

    /** The post's fetch fails: the spinner stops with an error, the heart and share undo their taps; a pull to refresh fetches it. */
    @Test
    public void aFailedFetchStopsTheSpinnerAndTheButtonsWaitForTheCounts() throws Exception {
        Account ann = newAccount("Ann Fail", "female"), bob = newAccount("Bob Fail", "male");
        follow(bob, ann);
        int id = post(ann, "not yet", 1);
        MainActivity main = logIn(bob);
        waitUntil("the feed", () -> row(feed(main), 0, R.id.comment) != null);
        // The counts request is set to fail before the post is opened.
        failing.add("fetch_likes_and_comment_count");
        row(feed(main), 0, R.id.comment).performClick();
        waitUntil("the post view", () -> child(profileStack(main), "photoView") != null && child(profileStack(main), "photoView").getView() != null);
        View v = child(profileStack(main), "photoView").getView();
        waitUntil("the spinner stopped", () -> !v.findViewById(R.id.round_to_round).isShown());
        assertEquals("something went wrong try again!", lastToast());
        v.findViewById(R.id.heartLikes).performClick();
        v.findViewById(R.id.share).performClick();
        // Both taps are undone: the buttons refuse to change while the counts are missing.
        assertTrue(!((ToggleButton) v.findViewById(R.id.heartLikes)).isChecked() && !((ToggleButton) v.findViewById(R.id.share)).isChecked());

        failing.clear();
        // With the failures cleared, a pull to refresh fetches the counts again.
        HomeFeedTest.pull(v.findViewById(R.id.pullToRefresh));
        waitUntil("the counts", () -> text(v, R.id.show_comments).equals("0 comment"));
        v.findViewById(R.id.heartLikes).performClick();
        assertEquals("1 likes", text(v, R.id.show_likes));
        // The share count stays at zero, which shows that the share tap made during the failure
        // was never sent.
        waitUntil("the like on the server", () -> postSeenBy(bob, id).getCount_likes() == 1 && postSeenBy(bob, id).getShare_count() == 0);
    }

    /** The likers and the sharers lists: a failed page stops the spinner and is asked again; a pull to refresh while a page is on its way lists each one once. */
    @Test
    public void theLikersAndSharersListsAskAFailedPageAgainAndARefreshReplacesAPendingPage() throws Exception {
        Account ann = newAccount("Ann Fans", "female"), bob = newAccount("Bob Fans", "male");
        follow(bob, ann);
        int id = post(ann, "popular", 1);
        // Nine likers and nine sharers, more than the seven rows the first page brings, so each
        // list needs a second page.
        for (int i = 0; i < 9; i++) {
            Account fan = newAccount("Fan " + i, "male");
            like(fan, id);
            call(api().insert_share_data(map("image_id", "" + id, "user_id", "" + fan.id, "mktime", "" + System.currentTimeMillis(), "insert_or_delete_share_data", "insert")));
        }
        MainActivity main = logIn(bob);
        PhotoOrVideoView view = openFromFeed(main);
        // Each entry pairs the request that loads a list with the tag of the fragment that shows
        // it. counts holds the tappable count for the same list.
        String[][] lists = {{"fetch_likes_data_image_id", "likesOrComment"}, {"fetch_shared_data_from_image_id", "share_fragment"}};
        int[] counts = {R.id.likes, R.id.share_Ripple};
        for (int k = 0; k < 2; k++) {
            // The first page is set to fail, so the list opens straight onto its error row.
            failing.add(lists[k][0]);
            tapRipple(view.getView().findViewById(counts[k]));
            Fragment f = opened(profileStack(main), lists[k][1]);
            RecyclerView list = f.getView().findViewById(R.id.recycler);
            waitUntil("the error row, the spinner stopped", () -> row(list, 0, R.id.retry) != null && !f.getView().findViewById(R.id.round_to_round).isShown());
            failing.clear();
            // The first page may now load, but any request carrying offset=7, the second page,
            // still fails.
            failing.add("offset=7");
            row(list, 0, R.id.retry).performClick();
            waitUntil("the first page", () -> items(list) == 7);
            // Scrolls to the end so the list asks for the next page. That page fails and leaves a
            // retry row at position 7.
            waitUntil("the second page failed", () -> {
                list.scrollToPosition(items(list) - 1);
                return row(list, 7, R.id.retry) != null;
            });
            failing.clear();
            // The retry is tapped and then the list is pulled at once, so the refresh starts while
            // the retried page is still pending.
            row(list, 7, R.id.retry).performClick();
            HomeFeedTest.pull(f.getView().findViewById(R.id.pullToRefresh));
            // Scrolled up and down as a user would: the refreshed rows may end where the loader's row was, so no layout scrolls.
            waitUntil("the refreshed list to its end", () -> {
                list.scrollBy(0, -2000);
                list.scrollBy(0, 2000);
                // The list counts as finished once its paginator's private noMoreItems flag is
                // true, read through reflection.
                return (Boolean) field(field(f, "noPaginate"), "noMoreItems");
            });
            // Nine rows means the pending page did not add rows a second time on top of the
            // refreshed ones.
            assertEquals("each one once", 9, items(list));
            f.getView().findViewById(R.id.goBack).performClick();
            // The back button returns to the post before the loop opens the next list.
            waitUntil("back on the post", view::isVisible);
        }
    }

    @Test
    public void theSlipInTheCommentLabelIsMended() throws Exception {
        Account ann = newAccount("Ann Count", "female");
        Account bob = newAccount("Bob Count", "male");
        follow(bob, ann);
        post(ann, "counted", 1);
        PhotoOrVideoView view = openFromFeed(logIn(bob));
        ArrayList<login> added = new ArrayList<>();
        added.add(new login());
        // One row is added, but the count passed in is 2.
        view.loadCommentwhenDestroyShowProfileFollowersData(added, 2);
        // The label takes the count passed in, not the number of rows added.
        assertEquals("2 comment", text(view.getView(), R.id.show_comments));
    }

    /** Job 2 (owner) and job 5: edit the caption, hide the comments, delete, then recover the post from the deleted list. */
    @Test
    public void theOwnerEditsHidesCommentsDeletesAndRecovers() throws Exception {
        Account ann = newAccount("Ann Keeper", "female");
        int id = post(ann, "first words", 1);
        MainActivity main = logIn(ann);
        // Opens the owner's profile tab through its ripple.
        tapRipple(main.findViewById(R.id.doubleRipple));
        waitUntil("the profile grid", () -> child(child(profileStack(main), "myProfile"), "myProfile_photo") != null
                && child(child(profileStack(main), "myProfile"), "myProfile_photo").getView() != null);
        // The first cell of the owner's grid is the one post made above.
        View cell = rows(child(child(profileStack(main), "myProfile"), "myProfile_photo").getView()).getChildAt(0);
        tapRipple(cell.findViewById(R.id.doubleRipple));
        Fragment stack = profileStack(main);
        // The post view counts as ready for the owner only once the edit item shows in the toolbar
        // menu.
        waitUntil("the post view", () -> child(stack, "photoView") != null && child(stack, "photoView").getView() != null
                && ((Toolbar) child(stack, "photoView").getView().findViewById(R.id.toolbar)).getMenu().findItem(R.id.edit_post).isVisible());
        PhotoOrVideoView view = (PhotoOrVideoView) child(stack, "photoView");
        Toolbar bar = view.getView().findViewById(R.id.toolbar);
        // Comments are not hidden yet, so the hide item shows and the show item does not.
        assertTrue(bar.getMenu().findItem(R.id.comment).isVisible() && !bar.getMenu().findItem(R.id.show_comment).isVisible());

        bar.getMenu().performIdentifierAction(R.id.edit_post, 0);
        // The caption editor is added under the "show_recover_data" tag, so the instanceof check
        // tells it apart from the deleted-post viewer that uses the same tag later.
        waitUntil("the caption editor", () -> child(stack, "show_recover_data") instanceof editPost && child(stack, "show_recover_data").getView() != null);
        View edit = child(stack, "show_recover_data").getView();
        assertEquals("first words", ((EditText) edit.findViewById(R.id.commentText)).getText().toString());
        ((EditText) edit.findViewById(R.id.commentText)).setText("better words #tea");
        // The first save fails, so the editor has to stay open with its progress hidden.
        failing.add("update_status_to_my_user_id");
        edit.findViewById(R.id.submit).performClick();
        waitUntil("the failure told, the editor still open", () -> "something went wrong!try again".equals(lastToast())
                && !edit.findViewById(R.id.progress).isShown() && child(stack, "show_recover_data").isVisible());
        failing.clear();
        edit.findViewById(R.id.submit).performClick();
        waitUntil("the caption changed", () -> "better words #tea".equals(postSeenBy(ann, id).getStatus()));

        // The hide request fails once. The check is that the toast appears and the loading dialog
        // leaves the post view's child fragments.
        failing.add("hide_comment_with_single_image_id");
        bar.getMenu().performIdentifierAction(R.id.comment, 0);
        waitUntil("the failure told, the loader closed", () -> lastToast().startsWith("something went wrong try again!")
                && find(view.getChildFragmentManager().getFragments(), com.roger.catloadinglibrary.CatLoadingView.class) == null);
        failing.clear();
        bar.getMenu().performIdentifierAction(R.id.comment, 0);
        // When the comments are hidden, the server stores the owner's id in the post's hide field,
        // and the menu swaps to the show item.
        waitUntil("the comments hidden", () -> postSeenBy(ann, id).getHide_comment_image_id() == ann.id && bar.getMenu().findItem(R.id.show_comment).isVisible());
        bar.getMenu().performIdentifierAction(R.id.show_comment, 0);
        // Showing the comments again clears the field to 0 and swaps the menu back.
        waitUntil("the comments shown", () -> postSeenBy(ann, id).getHide_comment_image_id() == 0 && bar.getMenu().findItem(R.id.comment).isVisible());

        bar.getMenu().performIdentifierAction(R.id.delete, 0);
        // The delete item opens a confirmation dialog, which is taken as the latest dialog shown.
        android.app.Dialog sure = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        sure.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // postSeenBy returns null once the post is deleted.
        waitUntil("the post deleted", () -> postSeenBy(ann, id) == null);

        // recover: the deleted list on one's profile, the post opened there, then recovered
        waitUntil("back on the profile", () -> child(stack, "myProfile").isVisible());
        child(stack, "myProfile").getView().findViewById(R.id.delete_post).performClick();
        waitUntil("the deleted posts", () -> child(stack, "recover_post") != null && child(stack, "recover_post").getView() != null);
        View deleted = rows(child(stack, "recover_post").getView()).getChildAt(0);
        tapRipple(deleted.findViewById(R.id.doubleRipple));
        // Checks that the deleted post itself opened, using its edited caption as the sign.
        waitUntil("the deleted post opened", () -> child(stack, "show_recover_data") instanceof show_recover_data
                && visibleTexts(child(stack, "show_recover_data").getView()).toString().contains("better words #tea"));
        // Pops back to the deleted list, so its row can be used for the recovery.
        stack.getChildFragmentManager().popBackStackImmediate();
        deleted.findViewById(R.id.recover_text).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // The post is back once postSeenBy finds it again.
        waitUntil("the post back on the profile", () -> postSeenBy(ann, id) != null);
    }
}

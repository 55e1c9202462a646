/*
 * Drives the app through Robolectric against accounts, posts and comments made through
 * AppTestBase, then taps the real ClickableSpans and popup rows. Screens fill in later, so the
 * helpers tapLink, suggest, gridOf and retryRow poll with waitUntil instead of reading views at
 * once. Each tag gets a suffix of System.nanoTime() % 100000, for example "sunset42017". A name
 * added to failing makes that request fail, as the error-row steps show, and each test clears the
 * set before tapping retry so that the repeated request succeeds.
 */
package com.velrador.welcome.myapplication;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: hashtags and mentions: their links open the tag's posts or the user's profile; the '@' and '#' suggestions while typing. */
@RunWith(RobolectricTestRunner.class)
public class TagsAndMentionsTest extends AppTestBase {

    /** A tap on the link of the given word in an auto-linked text. */
    static void tapLink(TextView text, String word) throws Exception {
        // The text must already carry spans (auto-linked); a plain String here throws a
        // ClassCastException.
        Spanned s = (Spanned) text.getText();
        for (ClickableSpan c : s.getSpans(0, s.length(), ClickableSpan.class)) {
            // The span's covered text must equal the word exactly, so "#sunset1" does not match a
            // link over "#sunset12". The first matching span is the one tapped.
            if (s.subSequence(s.getSpanStart(c), s.getSpanEnd(c)).toString().equals(word)) {
                c.onClick(text);
                // Gives the click's fragment transaction a chance to run before the caller looks
                // for the new page.
                waitUntil("the tap", () -> true);
                return;
            }
        }
        // Lists the whole text, so the failure shows which words did link.
        fail("no link " + word + " in " + s);
    }

    /** Types the text at the cursor, waits for the popup's row headed by the pick, and taps it. */
    static void suggest(EditText box, String typed, String pick) throws Exception {
        // The text goes in at the cursor. If the box has no selection, getSelectionStart returns
        // -1 and the insert throws.
        box.getText().insert(box.getSelectionStart(), typed);
        // A one-element array, because the lambda below can't assign to a local variable.
        View[] row = new View[1];
        waitUntil("the suggestion " + pick, () -> {
            PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (w == null || !w.isShowing()) return false;
            // Assumes the popup's content is a ViewGroup whose first child is the RecyclerView of
            // suggestions.
            RecyclerView list = (RecyclerView) ((ViewGroup) w.getContentView()).getChildAt(0);
            for (int i = 0; i < list.getChildCount(); i++) {
                // Only rows that are laid out are checked. There is no break, so if two rows share
                // the heading, the last one wins.
                if (pick.equals(((TextView) list.getChildAt(i).findViewById(R.id.heading)).getText().toString())) row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        });
        row[0].performClick();
    }

    /** The grid of a tag's posts on its page. */
    static RecyclerView gridOf(Fragment page) throws Exception {
        // child is called twice, because the page's grid fragment may not exist yet, or may exist
        // before it has a view.
        waitUntil("the grid", () -> child(page, "photoOrVideoViewDifferentZone") != null && child(page, "photoOrVideoViewDifferentZone").getView() != null);
        return (RecyclerView) child(page, "photoOrVideoViewDifferentZone").getView();
    }

    @Test
    public void tagsAndMentionsInCaptionsAndCommentsOpenTheirPages() throws Exception {
        String tag = "sunset" + System.nanoTime() % 100000;
        Account ann = newAccount("Ann Tags", "female");
        Account bob = newAccount("Bob Tags", "male");
        Account carl = newAccount("Carl Tags", "male");
        follow(bob, ann);
        // This earlier post is the tag's second post, which makes the page's count "2 posts" and
        // gives its grid two cells.
        post(ann, "earlier #" + tag, 1);
        int id = post(ann, "beach #" + tag + " with @" + carl.username, 1);
        // "@nobody" plus the suffix names no account; later it opens the empty page instead of a
        // profile.
        comment(carl, id, "hello @" + ann.username + " and @nobody" + tag);
        MainActivity main = logIn(bob);
        PhotoOrVideoView view = PostViewTest.openFromFeed(main);
        Fragment stack = profileStack(main);
        TextView caption = view.getView().findViewById(R.id.status);

        // the caption's tag: the tag's page with its posts
        tapLink(caption, "#" + tag);
        View page = opened(stack, "tagAttach").getView();
        assertEquals("#" + tag, text(page, R.id.username_tags));
        waitUntil("the count of posts", () -> ("2 posts").equals(text(page, R.id.hash_tags_name)));
        RecyclerView grid = gridOf(opened(stack, "tagAttach"));
        // Waits for both the adapter's count and the laid-out rows, so the grid has actually drawn
        // both posts.
        waitUntil("the tag's posts", () -> grid.getAdapter().getItemCount() == 2 && grid.getChildCount() == 2);
        page.findViewById(R.id.goBack).performClick();
        waitUntil("back on the post", view::isVisible);

        // the grid's page fails with an error status: its retry asks for the same page
        failing.add("fetch_hash_tags_data");
        tapLink(caption, "#" + tag);
        RecyclerView failed = gridOf(opened(stack, "tagAttach"));
        // A failed page shows as a single row that holds the retry button.
        waitUntil("the error row", () -> failed.getChildCount() == 1 && failed.getChildAt(0).findViewById(R.id.retry) != null);
        // Cleared before the click, so the retried request for the same page succeeds and fills
        // the same grid.
        failing.clear();
        failed.getChildAt(0).findViewById(R.id.retry).performClick();
        waitUntil("the tag's posts after the retry", () -> failed.getAdapter().getItemCount() == 2 && failed.getChildCount() == 2);
        opened(stack, "tagAttach").getView().findViewById(R.id.goBack).performClick();
        waitUntil("back on the post", view::isVisible);

        // the caption's mention: that user's profile
        tapLink(caption, "@" + carl.username);
        Fragment profile = opened(stack, "myProfile");
        // Fully qualified because the local variable named profile hides the class of the same
        // name.
        waitUntil("Carl's profile", () -> profile instanceof com.velrador.welcome.myapplication.profile
                && visibleTexts(profile.getView()).contains(carl.name));
        profile.getView().findViewById(R.id.goBack).performClick();
        waitUntil("back on the post", view::isVisible);

        // in a comment: a name nobody has, then Ann, whose profile lists her tags; one opens its posts
        View list = child(view, "showComments").getView();
        View row = CommentsTest.waitRow(list, "hello @" + ann.username + " and @nobody" + tag);
        tapLink(row.findViewById(R.id.comment), "@nobody" + tag);
        // For an unknown name, the stack opens emptyFragment, which shows the name without the
        // '@'.
        Fragment empty = opened(stack, "emptyFragment");
        assertEquals("nobody" + tag, text(empty.getView(), R.id.username));
        empty.getView().findViewById(R.id.goBack).performClick();
        waitUntil("back on the post", view::isVisible);
        tapLink(row.findViewById(R.id.comment), "@" + ann.username);
        Fragment anns = opened(stack, "myProfile");
        waitUntil("Ann's profile", () -> visibleTexts(anns.getView()).contains(ann.name));
        anns.getView().findViewById(R.id.hash_tags).performClick();
        Fragment uses = opened(stack, "tagsUses");
        RecyclerView tags = uses.getView().findViewById(R.id.recycler);
        waitUntil("Ann's tags", () -> visibleTexts(tags).contains("#" + tag) && visibleTexts(tags).contains("2 posts"));
        // Tapping the first row relies on this tag being the first listed among Ann's tags.
        tags.getChildAt(0).performClick();
        Fragment page2 = opened(stack, "tagAttach");
        assertEquals("#" + tag, text(page2.getView(), R.id.username_tags));
        RecyclerView grid2 = gridOf(page2);
        // Index 1 holds the earlier of the two posts, because the check below expects "earlier #"
        // to open from the second cell.
        waitUntil("the tag's posts", () -> grid2.getChildCount() >= 2 && grid2.getChildAt(1).findViewById(R.id.doubleRipple) != null);
        tapRipple(grid2.getChildAt(1).findViewById(R.id.doubleRipple));
        waitUntil("the earlier post opened", () -> child(stack, "photoView") != view && child(stack, "photoView").isVisible()
                && visibleTexts(child(stack, "photoView").getView()).toString().contains("earlier #" + tag));
    }

    /** The suggestions while typing a comment (PhotoOrVideoView), a reply (replyOrEditComment) and a caption (filter): '@' lists users, '#' tags; a pick completes the word. */
    @Test
    public void suggestionsCompleteMentionsAndTagsInACommentAndACaption() throws Exception {
        // suggest types only the first six characters; for example, the tag "tide4821" is typed as
        // "#tide48" and the pick completes it.
        String tag = "tide" + System.nanoTime() % 100000;
        Account ann = newAccount("Ann Suggest", "female");
        Account bob = newAccount("Bob Suggest", "male");
        Account dora = newAccount("Dora Suggest", "female");
        follow(bob, ann);
        comment(ann, post(ann, "at sea #" + tag, 1), "ahoy");
        MainActivity main = logIn(bob);

        PhotoOrVideoView view = PostViewTest.openFromFeed(main);
        EditText box = view.getView().findViewById(R.id.commentsBox);
        suggest(box, "@" + dora.username.substring(0, 6), dora.username);
        // The pick replaces the partial "@" word with the full username.
        assertEquals("@" + dora.username, box.getText().toString());
        // The leading space starts a new word, so only that word is completed and "@" plus the
        // username stays intact.
        suggest(box, " #" + tag.substring(0, 6), tag);
        assertEquals("@" + dora.username + " #" + tag, box.getText().toString());

        CommentsTest.waitRow(child(view, "showComments").getView(), "ahoy").findViewById(R.id.reply).performClick();
        View reply = opened(profileStack(main), "replyOrEditComment").getView();
        EditText replyBox = reply.findViewById(R.id.commentsBox);
        suggest(replyBox, "@" + dora.username.substring(0, 6), dora.username);
        suggest(replyBox, " #" + tag.substring(0, 6), tag);
        assertEquals("@" + dora.username + " #" + tag, replyBox.getText().toString());
        reply.findViewById(R.id.goBack).performClick();
        waitUntil("back on the post", view::isVisible);

        PostingTest.picture(android.graphics.Color.GREEN);
        EditText caption = PostingTest.uploadPictures(main, 1).getView().findViewById(R.id.commentsBox);
        // An '@' with nothing after it opens the popup before any letter is typed.
        caption.getText().insert(0, "hello @");
        waitUntil("the empty popup", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        PopupWindow empty = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // With an empty query, the list has zero items.
        assertEquals("an empty query lists no one", 0, ((RecyclerView) ((ViewGroup) empty.getContentView()).getChildAt(0)).getAdapter().getItemCount());
        // The '@' is already in the caption, so only the name's prefix is typed here.
        suggest(caption, dora.username.substring(0, 6), dora.username);
        assertEquals("hello @" + dora.username, caption.getText().toString());
        suggest(caption, " #" + tag.substring(0, 5), tag);
        assertEquals("hello @" + dora.username + " #" + tag, caption.getText().toString());
    }
    /** The retry row of the paged list under the view, once it shows. */
    static View retryRow(View root) throws Exception {
        // Waits until the row is also shown, not only present in the layout, since it appears only
        // after the failed request.
        waitUntil("the retry row", () -> root.findViewById(R.id.retry) != null && root.findViewById(R.id.retry).isShown());
        return root.findViewById(R.id.retry);
    }

    /** A page of one's tags that the server fails (the tags one uses, the posts one is tagged in) shows the retry row; a retry lists them. */
    @Test
    public void aFailedPageOfOnesTagsShowsRetryAndARetryListsThem() throws Exception {
        String tag = "fog" + System.nanoTime() % 100000;
        Account ann = newAccount("Ann Retry", "female"), bob = newAccount("Bob Retry", "male");
        post(ann, "misty #" + tag, 1);
        // Bob's mention of Ann is the one post that the tagged-posts page lists for her.
        post(bob, "with @" + ann.username, 1);
        MainActivity main = logIn(ann);
        myProfile p = openOwnProfile(main);

        failing.add("fetch_user_uses_tags_count");
        p.getView().findViewById(R.id.hash_tags).performClick();
        waitUntil("the tags used", () -> shown(main, tagsUses.class) != null);
        View uses = shown(main, tagsUses.class).getView();
        View retry = retryRow(uses);
        // Once the error row shows, the loading spinner must be hidden.
        assertFalse("the spinner gone", uses.findViewById(R.id.round_to_round).isShown());
        failing.clear();
        retry.performClick();
        waitUntil("the tag", () -> visibleTexts(uses.findViewById(R.id.recycler)).contains("#" + tag));
        shown(main, parent_of_profile.class).getBackLayout();
        waitUntil("the profile again", () -> shown(main, myProfile.class) != null);

        failing.add("fetch_tags_data_from_add_images");
        ((BottomNavigationViewEx) p.getView().findViewById(R.id.gallery_navigate)).getBottomNavigationItemView(3).performClick();
        waitUntil("the tagged posts", () -> shown(main, Tags_fragment.class) != null);
        Fragment tagged = shown(main, Tags_fragment.class);
        retry = retryRow(tagged.getView());
        failing.clear();
        retry.performClick();
        // Reads the page's list through reflection: exactly one post, and the retry row has gone
        // once the list filled.
        waitUntil("the post Ann is tagged in", () -> ((java.util.List<?>) field(tagged, "arrayList")).size() == 1
                && tagged.getView().findViewById(R.id.retry) == null);
    }
}

/*
 * Drives a post's comment screens through Robolectric as a second user would, checking each
 * outcome both on the server (read back through `api()`) and in the shown rows. The static helpers
 * below are shared by every test. `comments`, `commentNamed` and `replies` read server state.
 * `rowWith`, `waitRow`, `label`, `sending` and `retrying` read the views. `send` and `sayYes` act
 * on them. Each test seeds accounts and comments through the API, logs in, opens the post from the
 * feed, and then waits with `waitUntil` for every asynchronous result before the next step. A step
 * taken before that would act on rows that are not there yet.
 */
package com.velrador.welcome.myapplication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 3: a post's comments (showComments, load_more_comments, listAdapter): paging, likes, replies, edits and deletes. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest extends AppTestBase {

    /** The first page of a post's comments as the server gives it to the viewer, newest first. */
    static List<login> comments(Account viewer, int post) throws Exception {
        // The key `fetch_comments_to_image_id` carries the post id; the same call made with the
        // `_load_more` key and an offset, in the last test, serves the older pages instead.
        Map<String, String> map = new HashMap<>();
        map.put("fetch_comments_to_image_id", String.valueOf(post));
        map.put("user_id", String.valueOf(viewer.id));
        return api().fetch_connections_following_followers(map).execute().body();
    }

    /**
     * Searches only the first page that `comments` returns, so a comment pushed past it reads as
     * null here just like a deleted one; the first match wins when texts repeat.
     */
    static login commentNamed(Account viewer, int post, String text) throws Exception {
        for (login l : comments(viewer, post)) if (text.equals(l.getComment_text())) return l;
        return null;
    }

    /**
     * Asks for every reply of one comment id as the viewer sees them; an empty list means the
     * comment has no stored replies.
     */
    static List<login> replies(Account viewer, int comment) throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("fetch_whole_data_of_reply_from_server", String.valueOf(comment));
        map.put("user_id", String.valueOf(viewer.id));
        return api().fetch_whole_data_of_reply_from_server(map).execute().body();
    }

    /** The shown comment row whose text is the given one, or null. */
    static View rowWith(View list, String text) {
        // Only rows currently attached as children are searched, so null means "not shown", not
        // "not stored"; the cast requires a `RecyclerView`.
        RecyclerView rv = (RecyclerView) list;
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.comment);
            if (t != null && t.getText().toString().equals(text)) return rv.getChildAt(i);
        }
        return null;
    }

    static View waitRow(View list, String text) throws Exception {
        // The row is looked up a second time after the wait, so a row rebound between the two
        // lookups is still found by its text.
        waitUntil("the row '" + text + "'", () -> rowWith(list, text) != null);
        return rowWith(list, text);
    }

    /**
     * A hidden label yields "" rather than its stale text, which is how the tests tell a count
     * that has gone away (such as zero likes) from one still shown.
     */
    static String label(View row, int id) { return row.findViewById(id).isShown() ? ((TextView) row.findViewById(id)).getText().toString() : ""; }

    /** The row of that text is shown and still being sent (its spinner on). */
    static boolean sending(View list, String text) {
        View row = rowWith(list, text);
        // A missing row counts as not sending, so callers that want "stored" must also check that
        // the row exists.
        return row != null && row.findViewById(R.id.rotateLoading).isShown();
    }

    /** The page shows its retry row, its first spinner gone. */
    static boolean retrying(View page) {
        View retry = page.findViewById(R.id.retry);
        // True only once the first spinner has stopped and the retry row is up, so a still-loading
        // page never passes for a failed one.
        return retry != null && retry.isShown() && !page.findViewById(R.id.round_to_round).isShown();
    }

    /** Sends each text from the box in turn, before any answer arrives. */
    static void send(View screen, String... texts) {
        // Each click goes out right after its text is set, without waiting, so several requests
        // are in flight at once; this is what lets the tests check that answers land on the right
        // rows.
        for (String t : texts) {
            ((EditText) screen.findViewById(R.id.commentsBox)).setText(t);
            screen.findViewById(R.id.send).performClick();
        }
    }

    static void sayYes() throws Exception {
        // Takes the most recent dialog, so it must run right after the click that raised the
        // confirmation, before any other dialog appears.
        AlertDialog sure = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void commentsArePagedLikedRepliedEditedAndDeleted() throws Exception {
        Account ann = newAccount("Ann Thread", "female");
        Account bob = newAccount("Bob Thread", "male");
        follow(bob, ann);
        int id = post(ann, "let us talk", 1);
        for (int i = 1; i <= 13; i++) comment(ann, id, "old " + i);
        comment(bob, id, "mine");
        // Bob views Ann's post, so her comments show as another user's and his own "mine" as
        // editable.
        MainActivity main = logIn(bob);
        PhotoOrVideoView view = PostViewTest.openFromFeed(main);
        Fragment stack = profileStack(main);
        // Thirteen seeded comments plus "mine" give the count 14 on the post.
        assertEquals("14 comment", text(view.getView(), R.id.show_comments));
        View list = child(view, "showComments").getView();
        waitRow(list, "mine");
        // The first page holds 12 of the 14, newest first: "mine" and "old 13" down to "old 3",
        // which leaves "old 1" and "old 2" for the older page.
        assertEquals(12, ((RecyclerView) list).getAdapter().getItemCount());
        assertTrue(rowWith(list, "old 2") == null && rowWith(list, "old 3") != null);

        // the older comments, a page further, on their own screen
        tapRipple(view.getView().findViewById(R.id.load_more_comments));
        // The older-comments screen starts right after the post's first page, so it shows exactly
        // "old 1" and "old 2" and never repeats "old 3".
        View more = opened(stack, "load_more_comments").getView();
        View older = more.findViewById(R.id.recycler);
        waitRow(older, "old 1");
        waitRow(older, "old 2");
        assertTrue(rowWith(older, "old 3") == null);
        more.findViewById(R.id.goBack).performClick();
        waitUntil("back on the post", view::isVisible);

        // a like on Ann's comment, and who liked it
        View row = waitRow(list, "old 13");
        // Bob may not edit Ann's comment, so its edit control is gone, not merely disabled.
        assertEquals(View.GONE, row.findViewById(R.id.edit).getVisibility());
        row.findViewById(R.id.toggle_heart).performClick();
        // Both the server's like count and the row's label must reach 1, so a label that updates
        // on its own without the request being stored would not pass.
        waitUntil("the like counted", () -> commentNamed(bob, id, "old 13").getCount_person_likes() == 1
                && "1 Like".equals(label(rowWith(list, "old 13"), R.id.likes)));
        assertEquals("Liked", text(rowWith(list, "old 13"), R.id.toggle_heart));
        rowWith(list, "old 13").findViewById(R.id.likes).performClick();
        Fragment likers = opened(stack, "showCommentLikes");
        waitUntil("Bob among the likers", () -> visibleTexts(likers.getView()).contains(bob.username));
        likers.getView().findViewById(R.id.goBack).performClick();
        waitUntil("back on the post", view::isVisible);

        // a reply, liked, edited, then deleted; the reply count follows
        rowWith(list, "old 13").findViewById(R.id.reply).performClick();
        replyOrEditComment reply = opened(stack, "replyOrEditComment");
        View r = reply.getView();
        assertEquals("Reply comment", text(r, R.id.heading));
        View thread = r.findViewById(R.id.recycler);
        // Waiting for the replies to load first means the reply is sent into a settled list, as a
        // real user would send it.
        waitUntil("the thread's replies loaded, as a user sees them before writing", AppTestBase::calmed);
        ((EditText) r.findViewById(R.id.commentsBox)).setText("thanks");
        r.findViewById(R.id.send).performClick();
        int cid = commentNamed(bob, id, "old 13").getComment_id();
        // `label` is called on the whole thread list here, so it reads the first `R.id.reply`
        // under it, which is the head comment's reply count.
        waitUntil("the reply stored and counted", () -> replies(bob, cid).size() == 1 && "1 Reply".equals(label(thread, R.id.reply)));
        waitRow(thread, "thanks").findViewById(R.id.toggle_heart).performClick();
        waitUntil("the reply liked", () -> replies(bob, cid).get(0).getCount_person_likes() == 1);
        rowWith(thread, "thanks").findViewById(R.id.edit).performClick();
        View edit = opened(stack, "edit_of_reply_comment").getView();
        ((EditText) edit.findViewById(R.id.commentText)).setText("thanks a lot");
        edit.findViewById(R.id.submit).performClick();
        waitUntil("the reply changed", () -> "thanks a lot".equals(replies(bob, cid).get(0).getComment_text()));
        waitRow(thread, "thanks a lot").findViewById(R.id.edit).performClick();
        View edit2 = opened(stack, "edit_of_reply_comment").getView();
        edit2.findViewById(R.id.delete).performClick();
        sayYes();
        // After the delete, the app must stay on the reply screen, drop the row, and take the
        // count back to a bare "Reply" with no number.
        waitUntil("the reply gone", () -> replies(bob, cid).isEmpty() && reply.isVisible() && rowWith(thread, "thanks a lot") == null
                && "Reply".equals(label(thread, R.id.reply)));
        ((EditText) r.findViewById(R.id.commentsBox)).setText("again");
        r.findViewById(R.id.send).performClick();
        // A second reply after the delete shows the count rises again from zero to "1 Reply".
        waitUntil("the second reply", () -> replies(bob, cid).size() == 1 && "1 Reply".equals(label(thread, R.id.reply)));
        r.findViewById(R.id.goBack).performClick();
        waitUntil("the count on the comment", () -> view.isVisible() && "1 Reply".equals(label(rowWith(list, "old 13"), R.id.reply)));

        // one's own comment: edited, then deleted
        waitRow(list, "mine").findViewById(R.id.edit).performClick();
        // Editing one's own comment opens the same screen class as replying; only the heading,
        // "Edit comment", tells the two modes apart.
        View own = opened(stack, "replyOrEditComment").getView();
        assertEquals("Edit comment", text(own, R.id.heading));
        ((EditText) own.findViewById(R.id.commentText)).setText("mine, edited");
        own.findViewById(R.id.submit).performClick();
        waitUntil("the comment changed", () -> commentNamed(bob, id, "mine, edited") != null && view.isVisible());
        waitRow(list, "mine, edited").findViewById(R.id.edit).performClick();
        View own2 = opened(stack, "replyOrEditComment").getView();
        own2.findViewById(R.id.delete).performClick();
        sayYes();
        waitUntil("the comment gone", () -> commentNamed(bob, id, "mine, edited") == null && view.isVisible()
                && rowWith(list, "mine, edited") == null && ((RecyclerView) list).getAdapter().getItemCount() == 11);
        // On the server 14 − 1 = 13 comments remain on the post.
        assertEquals(13, postSeenBy(bob, id).getCount_comment());
    }

    /** Unlike; an edit left blank or changed only in case; the head comment edited and deleted from its reply screen. */
    @Test
    public void unlikeEditRulesAndTheHeadCommentFromItsReplies() throws Exception {
        Account ann = newAccount("Ann Rules", "female");
        Account bob = newAccount("Bob Rules", "male");
        follow(bob, ann);
        int id = post(ann, "rules", 1);
        comment(ann, id, "hi");
        comment(bob, id, "hello");
        MainActivity main = logIn(bob);
        PhotoOrVideoView view = PostViewTest.openFromFeed(main);
        Fragment stack = profileStack(main);
        View list = child(view, "showComments").getView();

        waitRow(list, "hi").findViewById(R.id.toggle_heart).performClick();
        waitUntil("liked", () -> commentNamed(bob, id, "hi").getCount_person_likes() == 1);
        rowWith(list, "hi").findViewById(R.id.toggle_heart).performClick();
        // After the unlike, the like count is 0 on the server and the likes label is hidden, so
        // `label` returns "".
        waitUntil("unliked", () -> commentNamed(bob, id, "hi").getCount_person_likes() == 0 && "".equals(label(rowWith(list, "hi"), R.id.likes)));

        // a blank edit can be neither sent nor deleted; a change of case only goes back unsent
        waitRow(list, "hello").findViewById(R.id.edit).performClick();
        View own = opened(stack, "replyOrEditComment").getView();
        ((EditText) own.findViewById(R.id.commentText)).setText("   ");
        // Whitespace counts as blank: neither submit nor delete can be pressed.
        assertFalse(own.findViewById(R.id.submit).isEnabled() || own.findViewById(R.id.delete).isEnabled());
        ((EditText) own.findViewById(R.id.commentText)).setText("HELLO");
        own.findViewById(R.id.submit).performClick();
        waitUntil("back on the post", view::isVisible);
        assertTrue(commentNamed(bob, id, "hello") != null && rowWith(list, "hello") != null);

        // from the reply screen: the head comment edited, then deleted (both screens close, its row goes)
        rowWith(list, "hello").findViewById(R.id.reply).performClick();
        replyOrEditComment reply = opened(stack, "replyOrEditComment");
        View thread = reply.getView().findViewById(R.id.recycler);
        // The head comment leads the reply thread and can be edited from there, through the reply
        // edit screen.
        waitRow(thread, "hello").findViewById(R.id.edit).performClick();
        View edit = opened(stack, "edit_of_reply_comment").getView();
        ((EditText) edit.findViewById(R.id.commentText)).setText("hello there");
        edit.findViewById(R.id.submit).performClick();
        waitUntil("the head changed", () -> commentNamed(bob, id, "hello there") != null && reply.isVisible() && rowWith(thread, "hello there") != null);
        waitRow(thread, "hello there").findViewById(R.id.edit).performClick();
        opened(stack, "edit_of_reply_comment").getView().findViewById(R.id.delete).performClick();
        sayYes();
        // Deleting the head closes both the edit and reply screens back to the post; the other
        // comment, "hi", stays.
        waitUntil("the head gone", () -> commentNamed(bob, id, "hello there") == null && view.isVisible()
                && rowWith(list, "hello there") == null && rowWith(list, "hi") != null);
    }

    /** Comments and replies sent one after another: each shows while sent and gets its own id; one the server did not store leaves with an error. */
    @Test
    public void sentCommentsAndRepliesEachGetTheirOwnIdsAndUnstoredOnesLeave() throws Exception {
        Account ann = newAccount("Ann Sends", "female");
        Account bob = newAccount("Bob Sends", "male");
        follow(bob, ann);
        int id = post(ann, "send", 1);
        comment(ann, id, "hi");
        comment(ann, id, "there");
        MainActivity main = logIn(bob);
        PhotoOrVideoView view = PostViewTest.openFromFeed(main);
        Fragment stack = profileStack(main);
        View list = child(view, "showComments").getView();
        waitRow(list, "hi");

        // comments sent one after another: each ends stored, its like on its own comment
        send(view.getView(), "one", "two");
        // Both rows must exist and neither spinner may still be on, so each sent comment has
        // received its answer.
        waitUntil("both stored", () -> rowWith(list, "one") != null && rowWith(list, "two") != null && !sending(list, "one") && !sending(list, "two"));
        rowWith(list, "one").findViewById(R.id.toggle_heart).performClick();
        // The like made on "one" must land on the server's "one"; if two pending rows had mixed up
        // their ids, it would land on "two" instead.
        waitUntil("the like on the comment 'one'", () -> commentNamed(bob, id, "one").getCount_person_likes() == 1);
        // While this request key is in `failing`, the test expects the send to fail; the row must
        // then leave and the toast must say "comment not sent".
        failing.add("commenting_more_text_on_server");
        send(view.getView(), "lost");
        waitUntil("the unstored comment gone, and said", () -> "comment not sent".equals(lastToast()) && rowWith(list, "lost") == null);
        // Cleared here, so the replies below are sent normally.
        failing.clear();

        // the same for replies; a reply to a comment its writer has just deleted leaves too
        rowWith(list, "hi").findViewById(R.id.reply).performClick();
        replyOrEditComment reply = opened(stack, "replyOrEditComment");
        View thread = reply.getView().findViewById(R.id.recycler);
        int cid = commentNamed(bob, id, "hi").getComment_id();
        send(reply.getView(), "r1", "r2");
        // Two replies sent back to back must both be stored, shown without spinners, and counted
        // as "2 Reply" on the head.
        waitUntil("both replies stored", () -> replies(bob, cid).size() == 2 && rowWith(thread, "r1") != null && rowWith(thread, "r2") != null
                && !sending(thread, "r1") && !sending(thread, "r2") && "2 Reply".equals(label(thread, R.id.reply)));
        rowWith(thread, "r1").findViewById(R.id.toggle_heart).performClick();
        waitUntil("the like on the reply 'r1'", () -> replies(bob, cid).stream().anyMatch(l -> "r1".equals(l.getComment_text()) && l.getCount_person_likes() == 1));
        // The head comment is deleted straight through the API while its reply screen stays open,
        // so the next reply targets a comment that no longer exists.
        call(api().updateRequest(map("updateOrDeleteRequest", "delete", "comment_id", String.valueOf(cid))));
        send(reply.getView(), "r3");
        // That reply must leave its row and raise the toast "reply not sent".
        waitUntil("the unstored reply gone, and said", () -> "reply not sent".equals(lastToast()) && rowWith(thread, "r3") == null);
    }

    /** An edit or delete the server refuses keeps its screen open and the row as it was; a failed page of older comments or likers shows its retry, which loads that page. */
    @Test
    public void refusedEditsAndFailedPagesKeepTheirPlace() throws Exception {
        Account ann = newAccount("Ann Refused", "female");
        Account bob = newAccount("Bob Refused", "male");
        follow(bob, ann);
        int id = post(ann, "refused", 1);
        for (int i = 1; i <= 13; i++) comment(ann, id, "old " + i);
        comment(bob, id, "mine");
        int cid = commentNamed(bob, id, "mine").getComment_id();
        // A reply to Bob's comment is stored straight through the API, so there is a reply to
        // delete later.
        call(api().reply_edit_more_text_on_server_without_mention(map("comment_id", String.valueOf(cid), "user_id", String.valueOf(bob.id),
                "reply_edit_more_text_on_server", "my reply")));
        MainActivity main = logIn(bob);
        PhotoOrVideoView view = PostViewTest.openFromFeed(main);
        Fragment stack = profileStack(main);
        View list = child(view, "showComments").getView();

        // one's own comment changed, and a reply deleted, while the server refuses: each screen stays, ready to try again
        failing.add("updateOrDeleteRequest");
        failing.add("updateOrDeleteReplyCommentRequest");
        waitRow(list, "mine").findViewById(R.id.edit).performClick();
        View own = opened(stack, "replyOrEditComment").getView();
        ((EditText) own.findViewById(R.id.commentText)).setText("mine, changed");
        own.findViewById(R.id.submit).performClick();
        // A refused change leaves the edit screen open, with submit enabled again and the progress
        // hidden, ready for another try.
        waitUntil("the change refused", () -> own.isShown() && own.findViewById(R.id.submit).isEnabled() && !own.findViewById(R.id.progress).isShown());
        own.findViewById(R.id.goBack).performClick();
        // The row still shows its old text, so nothing was changed locally before the server
        // agreed.
        waitUntil("back on the post, the row as it was", () -> view.isVisible() && rowWith(list, "mine") != null);
        rowWith(list, "mine").findViewById(R.id.reply).performClick();
        replyOrEditComment reply = opened(stack, "replyOrEditComment");
        View thread = reply.getView().findViewById(R.id.recycler);
        waitRow(thread, "my reply").findViewById(R.id.edit).performClick();
        View edit = opened(stack, "edit_of_reply_comment").getView();
        edit.findViewById(R.id.delete).performClick();
        sayYes();
        // A refused delete likewise leaves its screen open and delete pressable again.
        waitUntil("the delete refused", () -> edit.isShown() && edit.findViewById(R.id.delete).isEnabled() && !edit.findViewById(R.id.progress).isShown());
        edit.findViewById(R.id.goBack).performClick();
        waitUntil("back on the replies, the reply still there", () -> reply.isVisible() && rowWith(thread, "my reply") != null);
        reply.getView().findViewById(R.id.goBack).performClick();
        waitUntil("back on the post", view::isVisible);
        failing.clear();

        // the older comments' page fails, then its retry loads that page
        failing.add("fetch_comments_to_image_id_load_more");
        tapRipple(view.getView().findViewById(R.id.load_more_comments));
        View more = opened(stack, "load_more_comments").getView();
        // `retrying` requires the retry row shown and the first spinner gone.
        waitUntil("the retry", () -> retrying(more));
        // Cleared before the retry, so the retry succeeds and loads the same page ("old 1").
        failing.clear();
        more.findViewById(R.id.retry).performClick();
        waitRow(more.findViewById(R.id.recycler), "old 1");
        more.findViewById(R.id.goBack).performClick();
        waitUntil("back on the post", view::isVisible);

        // the same for the likers of a comment
        waitRow(list, "old 13").findViewById(R.id.toggle_heart).performClick();
        // Bob's like gives the likers list one entry to load once its retry works.
        waitUntil("the like counted", () -> commentNamed(bob, id, "old 13").getCount_person_likes() == 1 && "1 Like".equals(label(rowWith(list, "old 13"), R.id.likes)));
        failing.add("fetch_comment_likes_data_from_server");
        rowWith(list, "old 13").findViewById(R.id.likes).performClick();
        View likers = opened(stack, "showCommentLikes").getView();
        waitUntil("the retry", () -> retrying(likers));
        failing.clear();
        likers.findViewById(R.id.retry).performClick();
        waitUntil("Bob among the likers", () -> visibleTexts(likers).contains(bob.username));
    }

    @Test
    public void aPullWhileTheOlderCommentsLoadListsEachCommentOnce() throws Exception {
        Account ann = newAccount("Ann Older", "female");
        Account bob = newAccount("Bob Older", "male");
        follow(bob, ann);
        int id = post(ann, "so many words", 1);
        // Thirty comments: 12 appear on the post and 18 are left for the older-comments screen.
        for (int i = 1; i <= 30; i++) comment(ann, id, "word " + i);
        MainActivity main = logIn(bob);
        PhotoOrVideoView view = PostViewTest.openFromFeed(main);
        tapRipple(view.getView().findViewById(R.id.load_more_comments));
        Fragment f = opened(profileStack(main), "load_more_comments");
        RecyclerView list = f.getView().findViewById(R.id.recycler);
        // A pull-to-refresh is made while the next page is still loading; the check below then
        // requires that no comment is listed twice.
        pullWhileTheNextPageLoads(f, list, f.getView().findViewById(R.id.pullToRefresh));
        // The first 12 are on the post itself; this screen lists from offset 12 on.
        assertEquals(18, assertEachRowOnce(f, "arrayList", offset -> api().fetch_connections_following_followers(
                map("fetch_comments_to_image_id_load_more", "" + id, "user_id", "" + bob.id, "offset", "" + (12 + offset))), login::getComment_id).size());
    }
}

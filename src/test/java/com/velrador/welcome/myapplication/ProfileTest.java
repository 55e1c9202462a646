/*
 * Checks how another user's profile looks to a logged-in viewer: its header, its four tabs,
 * actions in its list tab, following, and failed loads with their retries. Each test seeds
 * accounts and server data directly through the api, logs in, opens the profile and waits for
 * asynchronous loads before asserting. Failures are injected by adding a server call's name to
 * failing. The name is removed again before the retry or follow that must reach the server.
 */
package com.velrador.welcome.myapplication;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Another user's profile, its tabs, and following. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestBase {

    @Test
    public void anotherUsersProfileShowsItsHeaderAndFourTabs() throws Exception {
        Account ann = newAccount("Ann Lee", "female"), bob = newAccount("Bob Ray", "male");
        // Builds the multipart fields of a profile edit that has no image. The "knowAboutIt" field
        // carries its own name as its value.
        Map<String, RequestBody> edit = new HashMap<>();
        edit.put("knowAboutIt", plain("knowAboutIt"));
        edit.put("user_id", plain("" + bob.id));
        edit.put("bio", plain("Hiking #alps with @" + ann.username));
        edit.put("website", plain("bob.example.com"));
        call(api().updateInformationWithoutImage(edit));
        post(bob, "my own", 1);
        int annsPost = post(ann, "with @" + bob.username, 1);
        // The profile owner saves the viewer's post, so the saved tab has an entry.
        call(api().savedImageVideosOnServer(map("savedImageVideosOnServer", "saved", "image_id", "" + annsPost, "user_id", "" + bob.id)));

        MainActivity main = logIn(ann);
        profile p = openProfileOf(main, bob);
        List<String> texts = visibleTexts(p.getView());
        assertTrue(texts.toString(), texts.contains(bob.name) && texts.contains(bob.username) && texts.contains("bob.example.com")
                && texts.contains("Hiking #alps with @" + ann.username));
        // Nobody follows the profile owner yet, so the followers count reads "0".
        assertEquals("0", text(p, R.id.followers));

        p.getView().findViewById(R.id.websiteLocation).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(webviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.bob.example.com", web.getStringExtra("websites"));

        BottomNavigationViewEx tabs = p.getView().findViewById(R.id.gallery_navigate_profile);
        // Fragment classes are listed in tab order, so tab i must show kinds[i]. rows() is then
        // called on each tab's view.
        Class<?>[] kinds = {photoFragmentProfile.class, expandFragmentProfile.class, savedData.class, Tags_fragment.class};
        for (int i = 0; i < 4; i++) {
            tabs.getBottomNavigationItemView(i).performClick();
            Class<? extends Fragment> kind = kinds[i].asSubclass(Fragment.class);
            waitUntil("tab " + i, () -> shown(main, kind) != null);
            rows(shown(main, kind).getView());
        }
        // The list tab's name opens the poster's profile with the right name and username.
        tabs.getBottomNavigationItemView(1).performClick();
        waitUntil("the list tab", () -> shown(main, expandFragmentProfile.class) != null);
        rows(shown(main, expandFragmentProfile.class).getView()).getChildAt(0).findViewById(R.id.name).performClick();
        // Waits for a profile instance other than p, so the tap is known to have pushed a new
        // profile.
        waitUntil("the poster's profile", () -> shown(main, profile.class) != p && shown(main, profile.class) != null);
        profile again = shown(main, profile.class);
        assertEquals(bob.name, text(again, R.id.myName_profile));
        assertEquals(bob.username, text(again, R.id.username));
    }

    @Test
    public void heartSaveAndShareInAnotherUsersListAreTheViewersOwn() throws Exception {
        Account ann = newAccount("Ann Lee", "female"), bob = newAccount("Bob Ray", "male");
        int id = post(bob, "my own", 1);
        MainActivity main = logIn(ann);
        profile p = openProfileOf(main, bob);
        ((BottomNavigationViewEx) p.getView().findViewById(R.id.gallery_navigate_profile)).getBottomNavigationItemView(1).performClick();
        waitUntil("the list tab", () -> shown(main, expandFragmentProfile.class) != null);
        RecyclerView list = rows(shown(main, expandFragmentProfile.class).getView());
        // Taps heart, save and share on the first row of the owner's list.
        for (int button : new int[]{R.id.heartLikes, R.id.saved, R.id.share}) row(list, 0, button).performClick();
        waitUntil("the like, save and share as ann's", () -> {
            imageOrVideoData seen = postSeenBy(ann, id);
            // Each action must be recorded against the viewer's id, not the post owner's.
            return seen.getLikes_user_id() == ann.id && seen.getSave_people_data() == ann.id && seen.getShare_user_id() == ann.id;
        });
    }

    @Test
    public void followAndUnfollowChangeBothProfilesAndTheLists() throws Exception {
        Account ann = newAccount("Ann Lee", "female"), bob = newAccount("Bob Ray", "male");
        MainActivity main = logIn(ann);
        profile p = openProfileOf(main, bob);
        p.getView().findViewById(R.id.send_follow_request).performClick();
        // The followers count changes right after the tap, without waiting for the server.
        assertEquals("1", text(p, R.id.followers));
        waitUntil("bob's notice", () -> !api().fetch_notification_data(map("fetch_notification_data", "" + bob.id, "offset", "0")).execute().body().isEmpty());
        // The viewer's following count on the server becomes "1".
        assertEquals("1", api().fetch_all_following_count(map("fetch_all_following_count_in_number", "" + ann.id)).execute().body().getRename());

        p.getView().findViewById(R.id.linearOfFollowers).performClick();
        waitUntil("the followers list", () -> shown(main, showProfileFollowersData.class) != null);
        RecyclerView followers = rows(shown(main, showProfileFollowersData.class).getView());
        assertTrue(visibleTexts(followers).toString(), visibleTexts(followers).contains(ann.username));
        // getBackLayout is called to return from the followers list to the profile.
        shown(main, parent_of_profile.class).getBackLayout();
        waitUntil("the profile again", () -> shown(main, profile.class) != null);

        // A second tap on the same button unfollows, bringing the count back to "0".
        p.getView().findViewById(R.id.send_follow_request).performClick();
        assertEquals("0", text(p, R.id.followers));
        waitUntil("the follow to go", () -> "0".equals(api().fetch_all_followers_count(map("fetch_all_followers_count_in_number", "" + bob.id)).execute().body().getRename()));
    }

    @Test
    public void aFollowIsSentWhileTheFollowersCountIsUnknown() throws Exception {
        Account ann = newAccount("Ann Lee", "female"), bob = newAccount("Bob Ray", "male");
        MainActivity main = logIn(ann);
        // With the followers count call failing, the profile opens with that count unknown.
        failing.add("fetch_all_followers_count_in_number");
        View box = openSearch(main).getView();
        waitUntil("the search box", () -> box.findViewById(R.id.search_on_box_edit).isShown());
        ((EditText) box.findViewById(R.id.search_on_box_edit)).setText(bob.username);
        RecyclerView found = box.findViewById(R.id.search_result);
        waitUntil("the search result", () -> visibleTexts(found).contains(bob.username));
        tapRipple(rowOf(found, bob.username).findViewById(R.id.doubleRipple));
        // A numeric following count shows that the profile has loaded its header.
        waitUntil("the profile", () -> shown(main, profile.class) != null && text(shown(main, profile.class), R.id.following).matches("\\d+"));
        shown(main, profile.class).getView().findViewById(R.id.send_follow_request).performClick();
        // Failures are cleared after the tap. The follow must still reach the server, and the
        // later count query must then succeed.
        failing.clear();
        waitUntil("the follow", () -> "1".equals(api().fetch_all_followers_count(map("fetch_all_followers_count_in_number", "" + bob.id)).execute().body().getRename()));
    }

    @Test
    public void eachTabShowsOnlyItsOwnPage() throws Exception {
        Account ann = newAccount("Ann Lee", "female"), bob = newAccount("Bob Ray", "male");
        MainActivity main = logIn(ann);
        profile p = openProfileOf(main, bob);
        BottomNavigationViewEx tabs = p.getView().findViewById(R.id.gallery_navigate_profile);
        Class<?>[] kinds = {savedData.class, photoFragmentProfile.class, expandFragmentProfile.class};
        // Tabs are opened in the order 2, 0, 1, and kinds is lined up with that order.
        int[] order = {2, 0, 1};
        for (int i = 0; i < 3; i++) {
            tabs.getBottomNavigationItemView(order[i]).performClick();
            Class<? extends Fragment> kind = kinds[i].asSubclass(Fragment.class);
            waitUntil("tab " + order[i], () -> shown(main, kind) != null);
        }
        // Only the last opened tab, the list tab, stays shown.
        assertNull(shown(main, photoFragmentProfile.class));
        assertNull(shown(main, savedData.class));
    }

    /** The album, list and saved tabs: a failed page shows the error row and its retry asks for the same page; a remade view loads from the first page. */
    @Test
    public void eachTabRetriesAFailedPageAndReloadsARemadeView() throws Exception {
        Account ann = newAccount("Ann Lee", "female"), bob = newAccount("Bob Ray", "male");
        int id = post(bob, "my own", 1);
        call(api().savedImageVideosOnServer(map("savedImageVideosOnServer", "saved", "image_id", "" + id, "user_id", "" + bob.id)));
        // The failing call names are in the same order as the tabs in kinds.
        String[] calls = {"fetchImagesOfProfile", "fetch_expending_post_single_user_id", "fetch_saved_data_from_add_images"};
        failing.addAll(Arrays.asList(calls));
        MainActivity main = logIn(ann);
        profile p = openProfileOf(main, bob);
        BottomNavigationViewEx tabs = p.getView().findViewById(R.id.gallery_navigate_profile);
        Class<?>[] kinds = {photoFragmentProfile.class, expandFragmentProfile.class, savedData.class};
        for (int i = 0; i < 3; i++) {
            tabs.getBottomNavigationItemView(i).performClick();
            Class<? extends Fragment> kind = kinds[i].asSubclass(Fragment.class);
            waitUntil("tab " + i + "'s error row", () -> shown(main, kind) != null && shown(main, kind).getView().findViewById(R.id.retry) != null
                    && shown(main, kind).getView().findViewById(R.id.retry).isShown());
            Fragment tab = shown(main, kind);
            // Only this tab's call is unblocked, so the retry alone must fetch the first page.
            failing.remove(calls[i]);
            tab.getView().findViewById(R.id.retry).performClick();
            // A size of 1 is the single post or saved item; a retry that appended twice would give
            // 2.
            waitUntil("tab " + i + "'s first page", () -> ((List<?>) field(tab, "arrayList")).size() == 1);
            // The saved tab is not detached and attached again.
            if (i == 2) continue;
            // Detaching and attaching remakes the tab's view. The list must reload from the first
            // page and still hold one item, not two.
            p.getChildFragmentManager().beginTransaction().detach(tab).commitNow();
            p.getChildFragmentManager().beginTransaction().attach(tab).commitNow();
            waitUntil("tab " + i + "'s first page again", () -> ((List<?>) field(tab, "arrayList")).size() == 1);
        }
    }

    @Test
    public void aFailedFollowersPageIsShownAndRetried() throws Exception {
        Account ann = newAccount("Ann Lee", "female"), bob = newAccount("Bob Ray", "male");
        // The viewer follows the owner, so the owner's followers list should show the viewer.
        follow(ann, bob);
        MainActivity main = logIn(ann);
        profile p = openProfileOf(main, bob);
        // Failure is injected only after the profile opens, so just the followers list fails.
        failing.add("fetch_connections_following_followers");
        p.getView().findViewById(R.id.linearOfFollowers).performClick();
        waitUntil("the error row", () -> shown(main, showProfileFollowersData.class) != null
                && shown(main, showProfileFollowersData.class).getView().findViewById(R.id.retry) != null
                && shown(main, showProfileFollowersData.class).getView().findViewById(R.id.retry).isShown());
        View list = shown(main, showProfileFollowersData.class).getView();
        failing.clear();
        list.findViewById(R.id.retry).performClick();
        waitUntil("the follower", () -> visibleTexts(list).contains(ann.username));
    }

    @Test
    public void theProfileStackIsNotAddedAgainWhenItsViewIsRemade() throws Exception {
        Account ann = newAccount("Ann Lee", "female"), bob = newAccount("Bob Ray", "male");
        MainActivity main = logIn(ann);
        openProfileOf(main, bob);
        parent_of_profile stack = shown(main, parent_of_profile.class);
        // Remaking the stack's view must not push its profile again, so the back stack stays at
        // one entry.
        stack.getFragmentManager().beginTransaction().detach(stack).commitNow();
        stack.getFragmentManager().beginTransaction().attach(stack).commitNow();
        waitUntil("the profile again", () -> shown(main, profile.class) != null);
        assertEquals(1, stack.getChildFragmentManager().getBackStackEntryCount());
    }
}

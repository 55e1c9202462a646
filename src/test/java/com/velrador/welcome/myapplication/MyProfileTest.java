/*
 * Tests one's own profile: header counts, the four gallery tabs, the entries to connections,
 * loved, deleted posts and hashtags, recovering deleted posts, editing oneself, the board's
 * chooser of connection kinds, and the profile services' wait for the network. Server state is
 * prepared through the API before logging in. Some tests add endpoint names to failing so those
 * calls fail, and clear it before the retry. Services that the screens start are run by hand
 * (runStartedServices, runService), so each save is awaited by polling the server until it reports
 * the new values.
 */
package com.velrador.welcome.myapplication;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One's own profile, editing it, and one's connection kinds. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest extends AppTestBase {

    @Test
    public void ownProfileShowsHeaderCountsTabsAndItsEntries() throws Exception {
        // The setup gives Ann one follower (Bob), a mention in Bob's post, one saved post, and one
        // deleted post. This fills each profile tab and the deleted-posts entry.
        Account ann = newAccount("Ann Lee", "female"), bob = newAccount("Bob Ray", "male");
        int mine = post(ann, "summer #alps", 1);
        post(bob, "hi @" + ann.username, 1);
        call(api().savedImageVideosOnServer(map("savedImageVideosOnServer", "saved", "image_id", "" + mine, "user_id", "" + ann.id)));
        follow(bob, ann);
        call(api().deleteImageAndVideosFromServer(map("deleteAndReportOfImages", "delete", "image_id", "" + post(ann, "gone", 1), "user_id", "" + ann.id)));
        MainActivity main = logIn(ann);
        myProfile p = openOwnProfile(main);
        // The counts arrive after the page opens, so all three are polled together: one follower
        // from Bob's follow, nothing followed, no connections.
        waitUntil("the counts", () -> "1".equals(text(p, R.id.followers)) && "0".equals(text(p, R.id.following)) && "0".equals(text(p, R.id.connections)));
        assertEquals(ann.name, text(p, R.id.myName));
        assertEquals(ann.username, text(p, R.id.username));

        BottomNavigationViewEx tabs = p.getView().findViewById(R.id.gallery_navigate);
        // kinds[i] is the fragment that gallery item i must show, so the order must follow the
        // navigation items.
        Class<?>[] kinds = {photoFragmentProfile.class, expandFragmentProfile.class, savedData.class, Tags_fragment.class};
        for (int i = 0; i < 4; i++) {
            tabs.getBottomNavigationItemView(i).performClick();
            // asSubclass turns the Class<?> into a fragment class for shown, and throws
            // ClassCastException if an entry is not a fragment.
            Class<? extends android.support.v4.app.Fragment> kind = kinds[i].asSubclass(android.support.v4.app.Fragment.class);
            waitUntil("tab " + i, () -> shown(main, kind) != null);
            rows(shown(main, kind).getView());
        }
        // entries[i] is the view clicked and opens[i] the fragment it must open, so the two arrays
        // are paired by index.
        int[] entries = {R.id.linearOfConnections, R.id.loved, R.id.delete_post, R.id.hash_tags};
        Class<?>[] opens = {myConnections.class, savedProfileLoved.class, recover_post.class, tagsUses.class};
        for (int i = 0; i < entries.length; i++) {
            p.getView().findViewById(entries[i]).performClick();
            Class<? extends android.support.v4.app.Fragment> kind = opens[i].asSubclass(android.support.v4.app.Fragment.class);
            waitUntil("entry " + i, () -> shown(main, kind) != null);
            // getBackLayout on the parent page is used to leave the opened entry. The wait after
            // it confirms myProfile is back on top before the next entry is clicked.
            shown(main, parent_of_profile.class).getBackLayout();
            waitUntil("the profile again", () -> shown(main, myProfile.class) != null);
        }
        // The deleted-posts page is opened once more, this time to read its list.
        p.getView().findViewById(R.id.delete_post).performClick();
        waitUntil("the deleted posts", () -> shown(main, recover_post.class) != null);
        rows(shown(main, recover_post.class).getView());
    }

    @Test
    public void eachDeletedPostIsRecoveredInTurn() throws Exception {
        Account ann = newAccount("Ann Lee", "female");
        int[] ids = {post(ann, "first", 1), post(ann, "second", 1)};
        // Both posts are deleted through the API, the same call the app uses, so both appear on
        // the recover page.
        for (int id : ids) call(api().deleteImageAndVideosFromServer(map("deleteAndReportOfImages", "delete", "image_id", "" + id, "user_id", "" + ann.id)));
        MainActivity main = logIn(ann);
        openOwnProfile(main).getView().findViewById(R.id.delete_post).performClick();
        waitUntil("the deleted posts", () -> shown(main, recover_post.class) != null);
        RecyclerView list = rows(shown(main, recover_post.class).getView());
        lastPage(shown(main, recover_post.class));
        // Each pass taps the Recover of the first card and confirms the alert. With two posts, the
        // Recover labels left go from 1 to 0, and each recovered post must be visible again
        // through postSeenBy.
        for (int left = ids.length - 1; left >= 0; left--) {
            // rest is an effectively final copy of left, which the lambda below needs.
            int id = ids[left], rest = left;
            tapRipple(list.getChildAt(0).findViewById(R.id.recover_text));
            answerAlert(true);
            waitUntil("post " + id + " recovered and gone from the list", () -> postSeenBy(ann, id) != null
                    && Collections.frequency(visibleTexts(list), "Recover") == rest);
        }
    }

    /** A failed first page stops the spinner and its retry asks for that page again; a failed recovery is told; two recoveries sent together each remove their own card. */
    @Test
    public void aFailedPageIsAskedAgainAndTwoRecoveriesAtOnceRemoveTheirOwnCards() throws Exception {
        Account ann = newAccount("Ann Lee", "female");
        int[] ids = {post(ann, "first", 1), post(ann, "second", 1), post(ann, "third", 1)};
        for (int id : ids) call(api().deleteImageAndVideosFromServer(map("deleteAndReportOfImages", "delete", "image_id", "" + id, "user_id", "" + ann.id)));
        MainActivity main = logIn(ann);
        // Added after logIn, so only the recover page's own fetch fails and login is not affected.
        failing.add("fetchRecoverImagesOfProfile");
        openOwnProfile(main).getView().findViewById(R.id.delete_post).performClick();
        waitUntil("the deleted posts", () -> shown(main, recover_post.class) != null);
        View page = shown(main, recover_post.class).getView();
        RecyclerView list = page.findViewById(R.id.recycler);
        // A failed first page leaves a single row holding the retry button, and the round_to_round
        // spinner no longer shown.
        waitUntil("the error row, the spinner stopped", () -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.retry) != null
                && !page.findViewById(R.id.round_to_round).isShown());
        // Cleared before the click, so the retry's request reaches the server.
        failing.clear();
        list.getChildAt(0).findViewById(R.id.retry).performClick();
        lastPage(shown(main, recover_post.class));
        waitUntil("the three posts", () -> Collections.frequency(visibleTexts(list), "Recover") == 3);

        // Now only the recovery call fails. The card must stay, a toast must tell the failure, and
        // its Recover button must be enabled again for another try.
        failing.add("insert_recover_post_on_deleted");
        list.getChildAt(0).findViewById(R.id.recover_text).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        waitUntil("the failure told, the button usable", () -> "something went wrong try again!".equals(lastToast())
                && list.getChildAt(0).findViewById(R.id.recover_text).isEnabled());
        failing.clear();
        // Both cards are tapped and confirmed with no wait between, so the two recovery requests
        // are in flight together.
        for (int card = 0; card < 2; card++) {
            list.getChildAt(card).findViewById(R.id.recover_text).performClick();
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        }
        // The test expects cards 0 and 1 to be the second and third posts, so later posts are
        // listed first. Each reply must remove its own card, leaving only the first post's card.
        waitUntil("two recovered, one card left", () -> postSeenBy(ann, ids[1]) != null && postSeenBy(ann, ids[2]) != null
                && Collections.frequency(visibleTexts(list), "Recover") == 1);
        tapRipple(list.getChildAt(0).findViewById(R.id.doubleRipple));
        Fragment stack = profileStack(main);
        // Tapping the remaining card opens show_recover_data in the profile stack, and its text
        // must contain the first post's caption.
        waitUntil("the card left is the first post", () -> child(stack, "show_recover_data") instanceof show_recover_data
                && visibleTexts(child(stack, "show_recover_data").getView()).toString().contains("first"));
    }

    /** The cropped cover is shown from its file (setImageURI decodes it). */
    @Test
    @Config(shadows = FileImageDecoder.class)
    public void editingOneselfIsSavedThroughTheServiceAndShown() throws Exception {
        Account ann = newAccount("Ann Lee", "female"), bob = newAccount("Bob Ray", "male");
        MainActivity main = logIn(ann);
        // Storage permission is granted before any picture is picked.
        grantStorage();
        myProfile p = openOwnProfile(main);
        p.getView().findViewById(R.id.pencil).performClick();
        waitUntil("the edit screen", () -> shown(main, updateInformation.class) != null);
        updateInformation edit = shown(main, updateInformation.class);
        android.view.View v = edit.getView();
        ((EditText) v.findViewById(R.id.editTextOfUsername)).setText(bob.username);
        waitUntil("the taken username refused", () -> !v.findViewById(R.id.saved).isEnabled());
        // nanoTime modulo 100000 adds a suffix of up to five digits (say ann4271) so the name does
        // not clash with earlier accounts.
        String newName = "ann" + System.nanoTime() % 100000;
        ((EditText) v.findViewById(R.id.editTextOfUsername)).setText(newName);
        waitUntil("the free username taken", () -> v.findViewById(R.id.saved).isEnabled());
        ((EditText) v.findViewById(R.id.EditTextOfName)).setText("Ann Leeway");
        ((EditText) v.findViewById(R.id.bio)).setText("Climber");
        ((EditText) v.findViewById(R.id.editTextOfWebsites)).setText("ann.example.org");

        v.findViewById(R.id.profile_image).performClick();
        pickPictures(main, picture("face.jpg", 600, 600));
        // Picking a picture compresses it. Save is enabled again and progress_bar1 hidden once
        // that is done.
        waitUntil("the profile picture compressed", () -> v.findViewById(R.id.saved).isEnabled() && !v.findViewById(R.id.progress_bar1).isShown());
        v.findViewById(R.id.cover_image).performClick();
        pickPictures(main, picture("wide.jpg", 1280, 960));
        v.findViewById(R.id.crop).performClick();
        // Checked right away, before the cover finishes compressing: crop is refused with this
        // toast while no cover is ready.
        assertEquals("no crop before the cover is ready", "first you upload a cover pic", lastToast());
        waitUntil("the cover compressed", () -> v.findViewById(R.id.saved).isEnabled() && !v.findViewById(R.id.progress_bar2).isShown());
        v.findViewById(R.id.crop).performClick();
        // Crop starts an activity for a result. Robolectric only records it, so the test checks
        // its class and then answers it by hand.
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.intent.getComponent().getClassName());
        // The result carries back the same OutputUri extra that the request gave, as the crop
        // activity's reply would.
        Intent cropped = new Intent().putExtra("com.yalantis.ucrop.OutputUri", (android.os.Parcelable) crop.intent.getParcelableExtra("com.yalantis.ucrop.OutputUri"));
        // The returned value is not used. The call makes the image at that path for the cropped
        // output to point at, whose name the cover URL must end with below.
        picture("../cache/xyz.jpg", 640, 270);
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, cropped);

        v.findViewById(R.id.saved).performClick();
        // Each poll runs the services the save started, then reads the server row. It is done only
        // when the name is new and both pictures differ from the noCoverImage and noProfileImage
        // values.
        waitUntil("the service to start and answer", () -> {
            runStartedServices();
            loginSqliteTable row = api().fetch_bio_website_cover_Myprofile("" + ann.id).execute().body().get(0);
            return "Ann Leeway".equals(row.getName()) && !"noCoverImage".equals(row.getCover_pic()) && !"noProfileImage".equals(row.getProfile_pic());
        });
        loginSqliteTable row = api().fetch_bio_website_cover_Myprofile("" + ann.id).execute().body().get(0);
        assertEquals(newName, row.getUsername());
        assertEquals("Climber", row.getBio());
        assertEquals("ann.example.org", row.getWebsite());
        assertTrue(row.getCover_pic(), row.getCover_pic().endsWith("xyz.jpg"));
        waitUntil("the profile to show it", () -> shown(main, myProfile.class) != null && "Ann Leeway".equals(text(shown(main, myProfile.class), R.id.myName)));
    }

    @Test
    public void aStoredGenderOutsideTheListIsKeptOnSaving() throws Exception {
        // A gender the edit screen has no entry for.
        Account kim = newAccount("Kim Noor", "Other");
        MainActivity main = logIn(kim);
        openOwnProfile(main).getView().findViewById(R.id.pencil).performClick();
        waitUntil("the edit screen", () -> shown(main, updateInformation.class) != null);
        android.view.View v = shown(main, updateInformation.class).getView();
        ((EditText) v.findViewById(R.id.bio)).setText("Painter");
        v.findViewById(R.id.saved).performClick();
        waitUntil("the service to start and answer", () -> {
            runStartedServices();
            return "Painter".equals(api().fetch_bio_website_cover_Myprofile("" + kim.id).execute().body().get(0).getBio());
        });
        // Saving only the bio must leave the stored gender as it was, not replace it with an entry
        // from the list.
        assertEquals("Other", api().fetch_bio_website_cover_Myprofile("" + kim.id).execute().body().get(0).getGender());
    }

    @Test
    public void theBoardTabChoosesOnesConnectionKinds() throws Exception {
        Account ann = newAccount("Ann Lee", "female");
        MainActivity main = logIn(ann);
        tapRipple(child(openBoard(main), "manage_account").getView().findViewById(R.id.connection_list));
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        // The chooser is built from the very intent main asked for, since Robolectric does not
        // launch it.
        chooseConnectionList chooser = Robolectric.buildActivity(chooseConnectionList.class, asked.intent).setup().get();
        ListView kinds = chooser.findViewById(R.id.listView);
        chooser.findViewById(R.id.done).performClick();
        // Done with nothing chosen must not finish the chooser.
        assertTrue(!chooser.isFinishing());
        // Items 0 and 2 are clicked, so the choice is two kinds that are not next to each other.
        for (int i : new int[]{0, 2}) kinds.performItemClick(kinds.getChildAt(i), i, i);
        // The expected stored value: the two item labels joined by a comma, in list order.
        String chosen = kinds.getItemAtPosition(0) + "," + kinds.getItemAtPosition(2);
        chooser.findViewById(R.id.done).performClick();
        assertTrue(chooser.isFinishing());
        // Passes the chooser's result code and intent back to main, as the system would when the
        // chooser finishes.
        shadowOf(main).receiveResult(asked.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        waitUntil("the kinds saved", () -> api().fetch_connections(plain("" + ann.id)).execute().body().getRename().equals(chosen));
    }

    /** A profile's connection kinds (serviceOfProfile) wait for the network and the service stops once they came; the profile services restarted by the system, without their intent, stop. */
    @Test
    public void theProfileServicesWaitForTheNetworkAndStopWhenRestartedWithoutIntent() throws Exception {
        Account ann = newAccount("Ann Lee", "female"), bob = newAccount("Bob Ray", "male");
        MainActivity main = logIn(ann);
        openProfileOf(main, bob);
        // The intent that opening Bob's profile used to start serviceOfProfile, which the test
        // then runs by hand.
        Intent started = startedService(serviceOfProfile.class, null);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Two distinct disconnected NetworkInfo objects. Since the field is compared with ==, each
        // match proves the service read the network again.
        NetworkInfo[] none = new NetworkInfo[2];
        for (int i = 0; i < 2; i++) none[i] = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(none[0]);
        ServiceController<serviceOfProfile> service = runService(serviceOfProfile.class, started);
        for (NetworkInfo off : none) {
            shadowOf(cm).setActiveNetworkInfo(off);
            waitUntil("a look for the network", () -> field(service.get(), "networkInfo") == off);
        }
        // After two offline looks the service is still alive, waiting.
        assertTrue("still waiting for the network", !shadowOf(service.get()).isStoppedBySelf());
        shadowOf(cm).setActiveNetworkInfo(network);
        sqliteManager db = new sqliteManager(main);
        // With the network back, the service stores Bob's kinds in sqlite and then stops itself.
        // Both are required together.
        waitUntil("bob's kinds stored, then the service stopped", () -> shadowOf(service.get()).isStoppedBySelf()
                && "Friend".equals(db.getConnectionList(String.valueOf(bob.id)).getFriend_list_value()));
        db.close();

        for (Class<? extends Service> type : Arrays.asList(serviceOfProfile.class, updateServices.class)) {
            Service restarted = Robolectric.buildService(type).create().get();
            // A null intent with start id 2 is how the system restarts a service after killing it.
            // Each of these services must stop itself then.
            restarted.onStartCommand(null, 0, 2);
            assertTrue(type.getSimpleName() + " stopped", shadowOf(restarted).isStoppedBySelf());
        }
    }
}

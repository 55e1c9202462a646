package com.velrador.welcome.myapplication;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Another user's profile, its tabs, and following. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestBase {

    static serviceApi api() { return serviceGenerator.getRetrofit().create(serviceApi.class); }

    static RequestBody text(String s) { return RequestBody.create(MediaType.parse("text/plain"), s); }

    /** A post of one picture, sent as the upload screen sends it; returns its id. */
    static int post(Account owner, String status, String... mentions) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        MultipartBody.Part file = MultipartBody.Part.createFormData("uploaded_files", "p.jpg", RequestBody.create(MediaType.parse("*/*"), jpeg.toByteArray()));
        ArrayList<String> m = new ArrayList<>(java.util.Arrays.asList(mentions));
        String reply = api().uploadedPhoto(file, text("" + owner.id), text("0"), text("0"), text("x"), text(status), m, new ArrayList<String>(),
                text("" + System.currentTimeMillis())).execute().body().getRename();
        return Integer.parseInt(reply.split(";")[0]);
    }

    static void call(retrofit2.Call<?> call) throws Exception { assertTrue(call.execute().isSuccessful()); }

    static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** Opens the other user's profile as a user would: the search tab, the username typed, the row tapped. */
    static profile openProfileOf(MainActivity main, Account other) throws Exception {
        ((BottomNavigationViewEx) main.findViewById(R.id.navigation)).getBottomNavigationItemView(3).performClick();
        waitUntil("the search box", () -> main.findViewById(R.id.search_on_box_edit) != null && main.findViewById(R.id.search_on_box_edit).isShown());
        ((EditText) main.findViewById(R.id.search_on_box_edit)).setText(other.username);
        RecyclerView list = main.findViewById(R.id.search_result);
        waitUntil("the search result", () -> visibleTexts(list).contains(other.username));
        tap(list.getChildAt(0).findViewById(R.id.doubleRipple));
        final profile[] found = new profile[1];
        waitUntil("the profile", () -> (found[0] = shown(main, profile.class)) != null);
        waitUntil("the profile's counts", () -> text(found[0], R.id.followers).matches("\\d+") && text(found[0], R.id.following).matches("\\d+")
                && !found[0].getView().findViewById(R.id.round_to_round).isShown());
        return found[0];
    }

    static String text(Fragment f, int id) { return ((TextView) f.getView().findViewById(id)).getText().toString(); }

    /** A tap on a view as the finger gives it: down and up, then the frames drawn (a RippleView acts when its ripple ends). */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 80; i++) {
            Canvas c = new Canvas(b);
            c.save();
            v.draw(c);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The visible fragment of that type anywhere under the activity. */
    static <T extends Fragment> T shown(MainActivity main, Class<T> type) { return find(main.getSupportFragmentManager().getFragments(), type); }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f) && f.isVisible()) return (T) f;
            T in = f.getHost() != null ? find(f.getChildFragmentManager().getFragments(), type) : null;
            if (in != null) return in;
        }
        return null;
    }

    /** Waits for a shown list under the view to hold a row. */
    static RecyclerView rows(View root) throws Exception {
        final RecyclerView[] found = new RecyclerView[1];
        waitUntil("a list with rows", () -> (found[0] = list(root)) != null);
        return found[0];
    }

    static RecyclerView list(View v) {
        if (!v.isShown()) return null;
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null && ((RecyclerView) v).getChildCount() > 0) return (RecyclerView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = list(((ViewGroup) v).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }

    @Test
    public void anotherUsersProfileShowsItsHeaderAndFourTabs() throws Exception {
        Account ann = newAccount("Ann Lee", "female"), bob = newAccount("Bob Ray", "male");
        Map<String, RequestBody> edit = new HashMap<>();
        edit.put("knowAboutIt", text("knowAboutIt"));
        edit.put("user_id", text("" + bob.id));
        edit.put("bio", text("Hiking #alps with @" + ann.username));
        edit.put("website", text("bob.example.com"));
        call(api().updateInformationWithoutImage(edit));
        post(bob, "my own");
        int annsPost = post(ann, "with @" + bob.username, bob.username);
        call(api().savedImageVideosOnServer(map("savedImageVideosOnServer", "saved", "image_id", "" + annsPost, "user_id", "" + bob.id)));

        MainActivity main = logIn(ann);
        profile p = openProfileOf(main, bob);
        List<String> texts = visibleTexts(p.getView());
        assertTrue(texts.toString(), texts.contains(bob.name) && texts.contains(bob.username) && texts.contains("bob.example.com")
                && texts.contains("Hiking #alps with @" + ann.username));
        assertEquals("0", text(p, R.id.followers));

        p.getView().findViewById(R.id.websiteLocation).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(webviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.bob.example.com", web.getStringExtra("websites"));

        BottomNavigationViewEx tabs = p.getView().findViewById(R.id.gallery_navigate_profile);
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
        waitUntil("the poster's profile", () -> shown(main, profile.class) != p && shown(main, profile.class) != null);
        profile again = shown(main, profile.class);
        assertEquals(bob.name, text(again, R.id.myName_profile));
        assertEquals(bob.username, text(again, R.id.username));
    }

    @Test
    public void followAndUnfollowChangeBothProfilesAndTheLists() throws Exception {
        Account ann = newAccount("Ann Lee", "female"), bob = newAccount("Bob Ray", "male");
        MainActivity main = logIn(ann);
        profile p = openProfileOf(main, bob);
        p.getView().findViewById(R.id.send_follow_request).performClick();
        assertEquals("1", text(p, R.id.followers));
        waitUntil("bob's notice", () -> !api().fetch_notification_data(map("fetch_notification_data", "" + bob.id, "offset", "0")).execute().body().isEmpty());
        assertEquals("1", api().fetch_all_following_count(map("fetch_all_following_count_in_number", "" + ann.id)).execute().body().getRename());

        p.getView().findViewById(R.id.linearOfFollowers).performClick();
        waitUntil("the followers list", () -> shown(main, showProfileFollowersData.class) != null);
        RecyclerView followers = rows(shown(main, showProfileFollowersData.class).getView());
        assertTrue(visibleTexts(followers).toString(), visibleTexts(followers).contains(ann.username));
        shown(main, parent_of_profile.class).getBackLayout();
        waitUntil("the profile again", () -> shown(main, profile.class) != null);

        p.getView().findViewById(R.id.send_follow_request).performClick();
        assertEquals("0", text(p, R.id.followers));
        waitUntil("the follow to go", () -> "0".equals(api().fetch_all_followers_count(map("fetch_all_followers_count_in_number", "" + bob.id)).execute().body().getRename()));
    }
}

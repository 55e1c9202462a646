/*
 * Checks that a like or unlike tapped in the feed while the device has no network is written to
 * the local likes table and later sent to the server. goOffline removes the active network and
 * hands back the old one, and networkBack puts it back and replays the app's reconnect broadcast.
 * It then runs the countService that was started with the stored likes and waits until the table
 * is empty. stored reads the table fresh on each call, so each polling wait sees the latest rows.
 */
package com.velrador.welcome.myapplication;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ToggleButton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Likes made without a network: kept in likes_saved, sent by countService once the network is back. */
@RunWith(RobolectricTestRunner.class)
public class OfflineLikesTest extends AppTestBase {

    /**
     * Opens a new sqliteManager for each read and closes it before returning, so a waiting loop
     * can call this over and over without leaving connections open.
     */
    static ArrayList<JSONObject> stored(MainActivity main) {
        sqliteManager m = new sqliteManager(main);
        ArrayList<JSONObject> all = m.getAllLikes();
        m.close();
        return all;
    }

    /** The network comes back: internetCheckerService's broadcast, then the countService the main screen starts for the stored likes. */
    static void networkBack(MainActivity main, NetworkInfo network) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(network);
        while (shadowOf(main).getNextStartedService() != null) ;
        main.sendBroadcast(new Intent("connectedNetwork").putExtra("connection", true));
        // A one-element array, because the lambda cannot assign a local variable but can fill an
        // array slot.
        Intent[] started = new Intent[1];
        waitUntil("countService started for the stored likes", () -> {
            Intent i = shadowOf(main).getNextStartedService();
            // Other service starts are passed over: only an intent carrying the
            // liked_on_server_when_offline extra is the one sending the stored likes.
            if (i != null && i.getStringExtra("liked_on_server_when_offline") != null) started[0] = i;
            return started[0] != null;
        });
        // The service runs with the captured intent, and the wait below ends only when it has
        // emptied the table.
        ServiceController<countService> service = runService(countService.class, started[0]);
        try {
            waitUntil("the stored likes sent", () -> stored(main).isEmpty());
        } finally {
            // Destroyed in finally, so the service is shut down even when the wait fails.
            service.destroy();
        }
    }

    /**
     * Returns the network in use so networkBack can restore it. The assertion matters because a
     * null here would leave nothing to restore.
     */
    static NetworkInfo goOffline(MainActivity main) {
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        assertNotNull(network);
        shadowOf(cm).setActiveNetworkInfo(null);
        return network;
    }

    @Test
    public void aLikeMadeOfflineIsKeptAndSentWhenTheNetworkIsBack() throws Exception {
        Account ann = newAccount("Ann Offline", "Female"), bob = newAccount("Bob Offline", "Male");
        int id = post(ann, "offline", 1);
        follow(bob, ann);
        MainActivity main = logIn(bob);
        // The heart must be in the first row before going offline; otherwise the tap below could
        // miss it.
        waitUntil("the post", () -> row(feed(main), 0, R.id.heartLikes) != null);
        // Offline before the tap, so the like cannot reach the server and has to be stored.
        NetworkInfo network = goOffline(main);
        ToggleButton heart = row(feed(main), 0, R.id.heartLikes);
        heart.performClick();
        assertTrue(heart.isChecked());
        // Polled because the row is written off the main thread.
        waitUntil("the like stored", () -> stored(main).size() == 1);
        assertEquals("like", stored(main).get(0).getString("value"));
        assertEquals(String.valueOf(id), stored(main).get(0).getString("image_id"));
        // The server still counts zero likes, which shows nothing was sent while offline.
        assertEquals(0, postSeenBy(bob, id).getCount_likes());
        networkBack(main, network);
        assertEquals(1, postSeenBy(bob, id).getCount_likes());
        assertEquals(bob.id, postSeenBy(bob, id).getLikes_user_id());
    }

    @Test
    public void anUnlikeMadeOfflineIsSentAsADeleteAndALikeThenUnlikeOfflineCancelOut() throws Exception {
        Account ann = newAccount("Ann Unlike", "Female"), bob = newAccount("Bob Unlike", "Male");
        // The liked post is made first, so the newer post sits in row 0 and this one sits in row 1
        // once scrolled to.
        int liked = post(ann, "liked before", 1);
        like(bob, liked);
        int other = post(ann, "newer", 1);
        follow(bob, ann);
        MainActivity main = logIn(bob);
        waitUntil("the posts", () -> row(feed(main), 0, R.id.heartLikes) != null);
        NetworkInfo network = goOffline(main);
        ToggleButton newer = row(feed(main), 0, R.id.heartLikes);
        newer.performClick();
        waitUntil("the like stored (on its own thread) before the unlike", () -> stored(main).size() == 1);
        // A second tap on the same heart undoes the stored like instead of adding an unlike row.
        newer.performClick();
        feed(main).scrollToPosition(1);
        waitUntil("the older post", () -> row(feed(main), 1, R.id.heartLikes) != null);
        ToggleButton older = row(feed(main), 1, R.id.heartLikes);
        // Checked because Bob liked this post while online.
        assertTrue(older.isChecked());
        older.performClick();
        // Passes only when no "like" row is left and exactly one non-like row points at the older
        // post. So the newer post's like and unlike cancelled out, and the older post's unlike is
        // kept.
        waitUntil("only the unlike stored", () -> {
            ArrayList<JSONObject> rows = stored(main);
            int deletes = 0, likes = 0;
            for (JSONObject o : rows) if ("like".equals(o.getString("value"))) likes++; else if (String.valueOf(liked).equals(o.getString("image_id"))) deletes++;
            return likes == 0 && deletes == 1;
        });
        networkBack(main, network);
        // Both counts end at zero: the unlike removed the earlier like, and the cancelled pair
        // sent nothing.
        assertEquals(0, postSeenBy(bob, liked).getCount_likes());
        assertEquals(0, postSeenBy(bob, other).getCount_likes());
    }
}

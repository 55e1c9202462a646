package com.velrador.welcome.myapplication;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.andexert.library.RippleView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/** Steps shared by the main-screen tests: posts and follows made through the app's own calls, taps on the app's views. */
abstract class MainScreenSteps extends AppTestBase {

    static serviceApi api() { return serviceGenerator.getRetrofit().create(serviceApi.class); }

    private static RequestBody text(String s) { return RequestBody.create(MediaType.parse("text/plain"), s); }

    /** Posts pictures as downloadService sends them (one uploadedPhoto call per file, chained by the answer); returns the post id. */
    static int post(Account owner, String status, int files) throws Exception {
        String lastId = "", magic = "";
        ArrayList<String> mention = new ArrayList<>(), tags = new ArrayList<>();
        for (String s : status.split(" ")) {
            if (s.startsWith("@")) mention.add(s.substring(1));
            if (s.startsWith("#")) tags.add(s.substring(1));
        }
        for (int i = 0; i < files; i++) {
            File f = File.createTempFile("pic", ".jpg");
            Files.write(f.toPath(), new byte[]{1, 2, 3});
            MultipartBody.Part part = MultipartBody.Part.createFormData("uploaded_files", f.getName(), RequestBody.create(MediaType.parse("image/*"), f));
            String[] answer = api().uploadedPhoto(part, text(String.valueOf(owner.id)), text(String.valueOf(i)), text(lastId), text(magic),
                    text(status), mention, tags, text(String.valueOf(new Date().getTime()))).execute().body().getRename().split(";");
            lastId = answer[0];
            magic = answer[1];
        }
        return Integer.parseInt(lastId);
    }

    /** Follows as find_connect sends it. */
    static void follow(Account who, Account whom) throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("sent_id", String.valueOf(who.id));
        map.put("accept_id", String.valueOf(whom.id));
        map.put("mktime", String.valueOf(new Date().getTime()));
        map.put("send_follow_request_into_two_people", "send_request_what");
        api().insert_follow_data(map).execute();
    }

    /** Likes as the feed sends it. */
    static void like(Account who, int post) throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("image_id", String.valueOf(post));
        map.put("user_id", String.valueOf(who.id));
        map.put("mktime", String.valueOf(new Date().getTime()));
        map.put("getLikesOnPost", "getLikesOnPost");
        map.put("unKnown", "get_heart");
        api().getLikesOnAction(map).execute();
    }

    /** The post's row as the app reads it (fetch_likes_and_comment_count, as the post view asks), seen by the viewer. */
    static imageOrVideoData postSeenBy(Account viewer, int post) throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("fetch_likes_and_comment_count", String.valueOf(post));
        map.put("user_id", String.valueOf(viewer.id));
        return api().fetch_likes_and_comment_count(map).execute().body().get(0);
    }

    /** The top fragment of a tab's own stack. */
    static Fragment top(MainActivity main, String tab) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tab);
        return f == null || f.getView() == null ? null : f.getChildFragmentManager().findFragmentById(f.getView().getId());
    }

    static Fragment child(Fragment parent, String tag) {
        return parent == null ? null : parent.getChildFragmentManager().findFragmentByTag(tag);
    }

    static void tab(MainActivity main, int itemId) throws Exception {
        main.findViewById(itemId).performClick();
        waitUntil("the tab to switch", () -> true);
    }

    static void back(MainActivity main) throws Exception {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitUntil("back", () -> true);
    }

    static <T extends View> T row(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView.findViewById(id);
    }

    /** A tap on a RippleView: its listener fires once its ripple has been drawn through. */
    static void tapRipple(RippleView ripple) throws Exception {
        ripple.animateRipple(1, 1);
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, ripple.getWidth()), Math.max(1, ripple.getHeight()), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 100; i++) ripple.draw(canvas);
        waitUntil("the ripple", () -> true);
    }

    /** A single tap (down, up, then the double-tap timeout) on a view with a touch listener (Zoomy). */
    static void tapTouch(View view) throws Exception {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        for (int i = 0; i < 10; i++) waitUntil("the tap", () -> true);
    }

    /** A pull to refresh released: the layout calls its listener. */
    static void pull(View layout) throws Exception {
        java.lang.reflect.Field f = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout) layout).setRefreshing(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }

}

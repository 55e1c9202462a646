package com.velrador.welcome.myapplication;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.andexert.library.RippleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The search tab: server search, paging, the local history, no match. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestBase {

    @Test
    public void typingANameListsUsersAndATapOpensTheProfileAndKeepsItInTheHistory() throws Exception {
        Account me = newAccount("Seeker One", "Male");
        String tag = "Quill" + (System.nanoTime() % 100000);
        Account target = newAccount("Zed " + tag, "Female");
        MainActivity main = logIn(me);
        search_box box = openSearch(main);
        View root = box.getView();
        EditText edit = root.findViewById(R.id.search_on_box_edit);
        focus(edit);
        edit.setText(tag.toLowerCase());
        RecyclerView list = root.findViewById(R.id.search_result);
        waitUntil("the match", () -> rowTexts(list).contains(target.username));
        assertTrue(list.isShown());

        ripple(rowOf(list, target.username).findViewById(R.id.doubleRipple));
        search tab = (search) box.getParentFragment();
        waitUntil("the profile", () -> tab.getChildFragmentManager().findFragmentByTag("parent_of_profile") != null
                && tab.getChildFragmentManager().findFragmentByTag("parent_of_profile").isVisible());
        Fragment profile = tab.getChildFragmentManager().findFragmentByTag("parent_of_profile");
        assertEquals(target.id, profile.getArguments().getInt("search_id"));
        assertEquals(target.username, profile.getArguments().getString("username"));
        assertEquals(target.name, profile.getArguments().getString("name"));

        // back to the box: an empty box shows the history
        back(main);
        waitUntil("the box", () -> box.isVisible());
        edit.setText("");
        waitUntil("the history", () -> rowTexts(list).contains(target.username));
    }

    @Test
    public void aNameWithNoMatchShowsTheNotFoundText() throws Exception {
        MainActivity main = logIn(newAccount("Seeker Two", "Male"));
        View root = openSearch(main).getView();
        EditText edit = root.findViewById(R.id.search_on_box_edit);
        focus(edit);
        edit.setText("nobody" + System.nanoTime());
        waitUntil("the not-found text", () -> root.findViewById(R.id.not_found).isShown());
        assertEquals(0, ((RecyclerView) root.findViewById(R.id.search_result)).getAdapter().getItemCount());
        root.findViewById(R.id.close).performClick();
        assertFalse(root.findViewById(R.id.not_found).isShown());
    }

    @Test
    public void resultsComeInPagesOfTen() throws Exception {
        String tag = "Pager" + (System.nanoTime() % 100000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 12; i++) names.add(newAccount(tag + " " + (char) ('a' + i), "Male").username);
        MainActivity main = logIn(newAccount("Seeker Three", "Female"));
        View root = openSearch(main).getView();
        EditText edit = root.findViewById(R.id.search_on_box_edit);
        focus(edit);
        edit.setText(tag);
        RecyclerView list = root.findViewById(R.id.search_result);
        List<String> seen = new ArrayList<>();
        waitUntil("all twelve", () -> {
            seen.addAll(rowTexts(list));
            list.scrollBy(0, 200);
            return seen.containsAll(names);
        });
    }

    @Test
    public void historyRowsAreDeletedOneByOne() throws Exception {
        String tag = "Hist" + (System.nanoTime() % 100000);
        Account first = newAccount(tag + " Ann", "Female"), second = newAccount(tag + " Bob", "Male");
        MainActivity main = logIn(newAccount("Seeker Four", "Male"));
        search_box box = openSearch(main);
        View root = box.getView();
        EditText edit = root.findViewById(R.id.search_on_box_edit);
        RecyclerView list = root.findViewById(R.id.search_result);
        for (Account a : new Account[]{first, second}) {
            focus(edit);
            edit.setText(a.username);
            waitUntil("the match", () -> rowTexts(list).contains(a.username));
            ripple(rowOf(list, a.username).findViewById(R.id.doubleRipple));
            waitUntil("the profile", () -> !box.isVisible());
            back(main);
            waitUntil("the box", () -> box.isVisible());
        }
        focus(edit);
        edit.setText("");
        waitUntil("the history", () -> rowTexts(list).containsAll(java.util.Arrays.asList(first.username, second.username)));
        rowOf(list, first.username).findViewById(R.id.cancel_cut).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirm_button).performClick();
        waitUntil("the row to go", () -> !rowTexts(list).contains(first.username));
        assertTrue(rowTexts(list).contains(second.username));
    }

    @Test
    public void anIdleBoxShowsPosts() throws Exception {
        Account poster = newAccount("Poster Five", "Female");
        serviceApi api = serviceGenerator.getRetrofit().create(serviceApi.class);
        okhttp3.MediaType text = okhttp3.MediaType.parse("text/plain");
        api.uploadedPhoto(okhttp3.MultipartBody.Part.createFormData("uploaded_files", "p.jpg",
                        okhttp3.RequestBody.create(okhttp3.MediaType.parse("image/jpeg"), new byte[]{1, 2, 3})),
                okhttp3.RequestBody.create(text, String.valueOf(poster.id)), okhttp3.RequestBody.create(text, "0"),
                okhttp3.RequestBody.create(text, "0"), okhttp3.RequestBody.create(text, "magic"),
                okhttp3.RequestBody.create(text, "hello from five"), new ArrayList<>(), new ArrayList<>(),
                okhttp3.RequestBody.create(text, String.valueOf(System.currentTimeMillis()))).execute();
        MainActivity main = logIn(newAccount("Seeker Five", "Male"));
        search_box box = openSearch(main);
        waitUntil("the post", () -> box.getChildFragmentManager().findFragmentByTag("profileViews").getView() != null
                && visibleTexts(box.getView()).contains(poster.name));
    }

    /** Focuses the box as a tap would, and lets the history it loads (on its own thread) arrive. */
    static void focus(EditText edit) throws Exception {
        edit.requestFocus();
        waitUntil("the history load", () -> {
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
                for (StackTraceElement e : stack) if (e.getClassName().startsWith(search_box.class.getName())) return false;
            return true;
        });
        waitUntil("its rows", () -> true);
    }

    static void back(MainActivity main) {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    static search_box openSearch(MainActivity main) throws Exception {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.search_button);
        waitUntil("search tab", () -> main.getSupportFragmentManager().findFragmentByTag("search") != null
                && main.getSupportFragmentManager().findFragmentByTag("search").getChildFragmentManager().findFragmentByTag("search_box") != null
                && main.getSupportFragmentManager().findFragmentByTag("search").getChildFragmentManager().findFragmentByTag("search_box").getView() != null);
        return (search_box) main.getSupportFragmentManager().findFragmentByTag("search").getChildFragmentManager().findFragmentByTag("search_box");
    }

    static List<String> rowTexts(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.addAll(visibleTexts(list.getChildAt(i)));
        return out;
    }

    static View rowOf(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) if (visibleTexts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        throw new AssertionError("no row " + text + " in " + rowTexts(list));
    }

    /** A tap on a RippleView: its listener runs when the ripple animation has been drawn to the end. */
    static void ripple(View view) {
        RippleView ripple = (RippleView) view;
        ripple.animateRipple(1, 1);
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, ripple.getWidth()), Math.max(1, ripple.getHeight()), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 100; i++) ripple.draw(canvas);
    }
}

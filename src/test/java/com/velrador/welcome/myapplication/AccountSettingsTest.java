/*
 * Robolectric tests that drive the board tab's settings pages as a user would, through
 * AppTestBase's helpers and against the backend started there. Each test makes its own account
 * with newAccount, logs in, opens the board and taps into one page. It then checks either what
 * reached the server (bug files on disk, a page-name lookup) or what the app shows (toasts,
 * dialogs, started activities). Server failures are forced by adding a form field name to failing,
 * and the set is cleared before the call that is expected to succeed.
 */
package com.velrador.welcome.myapplication;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The board's settings pages: bug report, phone number, password, pages, feedback, data policy, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest extends AppTestBase {

    /**
     * Lists the files the backend saved for that account's bug reports, in a bugs folder beside
     * the uploads folder. listFiles gives null when the folder does not exist; that becomes an
     * empty array, so a test can count zero uploads.
     */
    static File[] bugFiles(Account a) {
        File[] files = new File(server.getUploadsDir().getParentFile(), "bugs/" + a.id).listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void aBugReportSendsThePicturesLeftAfterOneIsRemoved() throws Exception {
        Account a = newAccount("Bug Finder", "Male");
        MainActivity main = logIn(a);
        Dashbord board = openBoard(main);
        tapRipple(board.getView().findViewById(R.id.ReportIcon));
        Fragment page = opened(board, "custom_report");
        grantStorage();
        page.getView().findViewById(R.id.screenShot).performClick();
        pickPictures(main, picture("one.png", 8, 8), picture("two.png", 8, 8), picture("three.png", 8, 8));
        View send = page.getView().findViewById(R.id.send_report);
        waitUntil("the pictures to be ready", send::isEnabled);
        RecyclerView cards = page.getView().findViewById(R.id.recycler);
        // Removes the second of the three picked cards, so only one.png and three.png should reach
        // the server.
        cards.getChildAt(1).findViewById(R.id.cancel).performClick();
        waitUntil("the card to go", () -> cards.getChildCount() == 2);
        // settle waits, for up to five seconds, until no call of the app's clients is under way,
        // so typing and sending start from a quiet client.
        settle();
        type(page.getView(), R.id.bugs_text, "the feed does not refresh");
        send.performClick();
        waitUntil("the report to be sent", () -> board.getChildFragmentManager().findFragmentByTag("custom_report") == null);
        List<String> sent = new ArrayList<>();
        // The server prefixes each stored name with digits and an underscore, and the pattern
        // strips them: for example, 12_one.png becomes one.png. Sorting makes the comparison
        // independent of the upload order.
        for (File f : bugFiles(a)) sent.add(f.getName().replaceFirst("^\\d+_", ""));
        Collections.sort(sent);
        assertEquals(Arrays.asList("one.png", "three.png"), sent);
    }

    @Test
    public void aBugReportNeedsItsText() throws Exception {
        Account a = newAccount("Bug Silent", "Female");
        Dashbord board = openBoard(logIn(a));
        tapRipple(board.getView().findViewById(R.id.ReportIcon));
        Fragment page = opened(board, "custom_report");
        // The first tap with no text only shows the toast. The second, with text but no pictures,
        // closes the page, and the server then holds no bug files for the account.
        page.getView().findViewById(R.id.send_report).performClick();
        assertEquals("Define about bugs please", lastToast());
        type(page.getView(), R.id.bugs_text, "only words");
        page.getView().findViewById(R.id.send_report).performClick();
        waitUntil("the report to be sent", () -> board.getChildFragmentManager().findFragmentByTag("custom_report") == null);
        assertEquals(0, bugFiles(a).length);
    }

    @Test
    public void aPageIsCreatedAndItsNameIsThenTaken() throws Exception {
        Account a = newAccount("Page Maker", "Male");
        Dashbord board = openBoard(logIn(a));
        board.getView().findViewById(R.id.createPage).performClick();
        Fragment page = opened(board, "createPages");
        View v = page.getView();
        // A time-based suffix keeps the page name unused across runs against the same server.
        String name = "Garden" + (System.nanoTime() % 100000);
        type(v, R.id.page_name, name);
        waitUntil("the name check", () -> "perfect".equals(lastToast()));
        ShadowToast.reset();
        type(v, R.id.hash_tags, name + "tag");
        waitUntil("the tag check", () -> "perfect".equals(lastToast()) && v.findViewById(R.id.next).isEnabled());
        type(v, R.id.page_details, "flowers");
        // Fails the page-creation call once so the error toast is seen, then clears failing so the
        // second tap goes through.
        failing.add("write_page_name_on_server");
        tapRipple(v.findViewById(R.id.next));
        waitUntil("the error", () -> "something went wrong try again".equals(lastToast()));
        failing.clear();
        tapRipple(v.findViewById(R.id.next));
        Map<String, String> check = new HashMap<>();
        check.put("match_page_name", name);
        // Asks the server directly, through the app's own Retrofit, until match_page_name answers
        // success for the name, which the test takes as the page existing.
        waitUntil("the page", () -> "success".equals(api().match_page_name(check).execute().body().getRename()));

        // After reset the same form is reused, and typing the saved name again must now draw the
        // taken-name toast and leave next disabled.
        tapRipple(v.findViewById(R.id.reset));
        ShadowToast.reset();
        type(v, R.id.page_name, name);
        waitUntil("the name to be taken", () -> "this name is also registered".equals(lastToast()));
        assertFalse(v.findViewById(R.id.next).isEnabled());
        // Free hash tags do not make up for the taken name.
        ShadowToast.reset();
        type(v, R.id.hash_tags, "other" + name);
        waitUntil("the tag check", () -> "perfect".equals(lastToast()));
        assertFalse(v.findViewById(R.id.next).isEnabled());
    }

    @Test
    public void aBugReportIsAnsweredWhenItFailsOrTheAppIsInTheBackground() throws Exception {
        Account a = newAccount("Bug Waiter", "Female");
        MainActivity main = logIn(a);
        Dashbord board = openBoard(main);
        tapRipple(board.getView().findViewById(R.id.ReportIcon));
        Fragment page = opened(board, "custom_report");
        type(page.getView(), R.id.bugs_text, "the server fails");
        // The first send gets HTTP 500. The test waits only for its loading dialog to be hidden,
        // then keeps that dialog to tell it apart from the retry's.
        failing.add("bugs_insert_with_specific_id");
        page.getView().findViewById(R.id.send_report).performClick();
        waitUntil("the loading view to go", () -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        Dialog first = ShadowDialog.getLatestDialog();
        failing.clear();
        page.getView().findViewById(R.id.send_report).performClick();
        // Pausing and stopping the activity while the retry is under way checks that the success
        // toast and the hiding of the new dialog still happen with the app in the background.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        waitUntil("the answer", () -> "success".equals(lastToast()));
        waitUntil("the loading view to go", () -> ShadowDialog.getLatestDialog() != first && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void feedbackIsSent() throws Exception {
        Dashbord board = openBoard(logIn(newAccount("Feedback Giver", "Female")));
        tapRipple(board.getView().findViewById(R.id.feedback));
        note(child(board, "manage_account"), "a lovely app");
        // The thanks toast is the sign that the feedback call has returned.
        waitUntil("the thanks", () -> "Thanks For Feedback! Robin Get you Reply Soon".equals(lastToast()));
    }

    @Test
    public void theDataPolicyOpensTheWebView() throws Exception {
        MainActivity main = logIn(newAccount("Policy Reader", "Male"));
        Dashbord board = openBoard(main);
        board.getView().findViewById(R.id.data_policy).performClick();
        Intent next = nextActivity(main);
        // The policy address travels in the websites extra. The web view must load exactly that
        // address, the browser button must hand it to ACTION_VIEW, and close must finish the
        // activity.
        assertEquals(webviewActivity.class.getName(), next.getComponent().getClassName());
        String address = next.getStringExtra("websites");
        webviewActivity web = launch(next);
        assertEquals(address, shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        web.findViewById(R.id.browser).performClick();
        Intent outside = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(address, outside.getDataString());
        web.findViewById(R.id.close).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void logOutReturnsToTheAccountChooser() throws Exception {
        Account a = newAccount("Leaving User", "Female");
        MainActivity main = logIn(a);
        Dashbord board = openBoard(main);
        tapRipple(board.getView().findViewById(R.id.logout));
        answerAlert(true);
        Intent next = nextActivity(main);
        assertEquals(showLoginUserId.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // SpecialId in the optieagle preferences marks the logged-in user. Log-out removes it,
        // while the stored account still shows in the chooser.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("optieagle", 0);
        assertFalse(prefs.contains("SpecialId"));
        showLoginUserId chooser = launch(next);
        waitUntil("the stored account", () -> visibleTexts(chooser.getWindow().getDecorView()).contains(a.username));
    }
}

package com.velrador.welcome.myapplication;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.andexert.library.RippleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.velrador.welcome.myapplication.SignUpTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The stored accounts: the chooser lists them, opens one, adds or deletes one; log-out returns to it. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends AppTestBase {

    /** Logs in through the log-in screen, which stores the account, without opening the main screen. */
    private static void store(Account account) throws Exception {
        login_activity login = Robolectric.buildActivity(login_activity.class).setup().get();
        LogInTest.logInWith(login, account.username, account.password);
        nextActivity(login);
    }

    private static RecyclerView shownList(showLoginUserId chooser) throws Exception {
        RecyclerView list = chooser.findViewById(R.id.recycler);
        waitUntil("the accounts", () -> list.getChildCount() == list.getAdapter().getItemCount());
        return list;
    }

    private static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(text(list.getChildAt(i), R.id.name));
        return out;
    }

    private static int storedAccounts(Context context) {
        sqliteManager db = new sqliteManager(context);
        int n = db.getId().size();
        db.close();
        return n;
    }

    /** Lets the ripple run to its end, as a tap on it would, and confirms the dialog it opens. */
    private static void rippleAndConfirm(RippleView ripple) throws Exception {
        ripple.animateRipple(1f, 1f);
        final Dialog[] dialog = new Dialog[1];
        waitUntil("the confirmation", () -> {
            // Its end comes in draw(), which restores one canvas state more than it saved.
            Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
            canvas.save();
            ripple.draw(canvas);
            return (dialog[0] = ShadowDialog.getLatestDialog()) != null && dialog[0].isShowing();
        });
        dialog[0].findViewById(R.id.confirm_button).performClick();
    }

    @Test
    public void theChooserListsTheStoredAccountsAndOpensTheChosenOne() throws Exception {
        Account first = newAccount("Arun Pal", "Male"), second = newAccount("Bina Das", "Female");
        store(first);
        store(second);
        showLoginUserId chooser = Robolectric.buildActivity(showLoginUserId.class).setup().get();
        RecyclerView list = shownList(chooser);
        List<String> expected = new ArrayList<>();
        expected.add("Add Account");
        expected.add(first.username);
        expected.add(second.username);
        assertEquals(expected, names(list));
        list.getChildAt(1).performClick();
        Intent next = nextActivity(chooser);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(first.id, linksAddress.getUser_id(launch(next)));
    }

    @Test
    public void theAddEntryGoesToLogIn() throws Exception {
        StartTest.storeAccount(5, "kiran5", "Male");
        showLoginUserId chooser = Robolectric.buildActivity(showLoginUserId.class).setup().get();
        shownList(chooser).getChildAt(0).performClick();
        assertEquals(login_activity.class.getName(), nextActivity(chooser).getComponent().getClassName());
    }

    @Test
    public void deletingAnAccountRemovesIt() throws Exception {
        StartTest.storeAccount(5, "kiran5", "Male");
        StartTest.storeAccount(6, "kiran6", "Male");
        showLoginUserId chooser = Robolectric.buildActivity(showLoginUserId.class).setup().get();
        RecyclerView list = shownList(chooser);
        rippleAndConfirm(list.getChildAt(1).findViewById(R.id.doubleRipple));
        waitUntil("the list without it", () -> list.getChildCount() == 2);
        assertEquals("kiran6", text(list.getChildAt(1), R.id.name));
        assertEquals(1, storedAccounts(chooser));
    }

    @Test
    public void logOutFromTheBoardKeepsTheAccountAndReturnsToTheChooser() throws Exception {
        Account account = newAccount("Chitra Bose", "Female");
        MainActivity main = logIn(account);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_dashboard);
        final Fragment[] manage = new Fragment[1];
        waitUntil("the board", () -> {
            Fragment board = main.getSupportFragmentManager().findFragmentByTag("board");
            return board != null && (manage[0] = board.getChildFragmentManager().findFragmentByTag("manage_account")) != null
                    && manage[0].getView() != null;
        });
        rippleAndConfirm(manage[0].getView().findViewById(R.id.logout));
        Intent next = nextActivity(main);
        assertEquals(showLoginUserId.class.getName(), next.getComponent().getClassName());
        assertEquals(-1, main.getSharedPreferences("optieagle", Context.MODE_PRIVATE).getInt("SpecialId", -1));
        assertEquals(1, storedAccounts(main));
        assertNotNull(launch(next));
    }
}

/*
 * Robolectric tests of the accounts stored on the device: showLoginUserId reads them from
 * sqliteManager and lists them after a fixed "Add Account" row. Accounts are stored either by a
 * real log-in (store) or by writing a row directly (storeAccount). The chooser is then built
 * fresh, so it reads the current table. storedAccounts opens and closes its own sqliteManager, so
 * it counts rows independently of the screen.
 */
package com.velrador.welcome.myapplication;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The stored accounts: the chooser lists them, opens one, adds or deletes one; log-out returns to it. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends AppTestBase {

    /** Logs in through the log-in screen, which stores the account, without opening the main screen. */
    private static void store(Account account) throws Exception {
        login_activity login = Robolectric.buildActivity(login_activity.class).setup().get();
        logInWith(login, account.username, account.password);
        // Waiting for the next activity to start is how the test knows the log-in answer has
        // arrived; that activity is left unlaunched.
        nextActivity(login);
    }

    private static RecyclerView shownList(showLoginUserId chooser) throws Exception {
        RecyclerView list = chooser.findViewById(R.id.recycler);
        // The list counts as laid out when it has as many child views as adapter items. That holds
        // only while every row fits on screen, which the few accounts here do.
        waitUntil("the accounts", () -> list.getChildCount() == list.getAdapter().getItemCount());
        return list;
    }

    private static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Reads the name text of each laid-out row, so the order is the on-screen order, starting
        // with the Add Account row.
        for (int i = 0; i < list.getChildCount(); i++) out.add(text(list.getChildAt(i), R.id.name));
        return out;
    }

    private static int storedAccounts(Context context) {
        sqliteManager db = new sqliteManager(context);
        int n = db.getLoginAccounts().size();
        db.close();
        return n;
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
        View cell = list.getChildAt(1);
        // The name must take more than half the cell's width: 300 of 500 pixels passes, while 250
        // of 500 fails because 500 is not greater than 500.
        assertTrue("the name gets a usable width", cell.findViewById(R.id.name).getWidth() * 2 > cell.getWidth());
        // Index 1 is the first stored account because index 0 is the add entry; the main screen it
        // starts must read that account's id.
        list.getChildAt(1).performClick();
        Intent next = nextActivity(chooser);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(first.id, linksAddress.getUser_id(launch(next)));
    }

    /**
     * Sign-up stores its account without a profile picture (an empty field); the chooser still lists it and
     * the ones after it, also where the AES cipher is Bouncy Castle's, which refuses an empty input.
     */
    @Test
    public void anAccountStoredWithoutAPictureIsListed() throws Exception {
        // Written straight through insertLoginData without setProfile_pic or setString_key,
        // leaving those fields unset as sign-up does.
        loginSqliteTable signedUp = new loginSqliteTable();
        signedUp.setUser_id(7);
        signedUp.setName("Nisha Paul");
        signedUp.setUsername("nisha7");
        signedUp.setGender("Female");
        sqliteManager db = new sqliteManager(RuntimeEnvironment.getApplication());
        db.insertLoginData(signedUp);
        db.close();
        storeAccount(8, "kiran8", "Male");
        // Moves the BC provider to the front so a default AES lookup finds it first. at is its
        // 1-based position (indexOf plus one), used to restore it: for example, index 3 becomes
        // position 4.
        Provider bc = Security.getProvider("BC");
        int at = Arrays.asList(Security.getProviders()).indexOf(bc) + 1;
        Security.removeProvider("BC");
        Security.insertProviderAt(bc, 1);
        try {
            showLoginUserId chooser = Robolectric.buildActivity(showLoginUserId.class).setup().get();
            assertEquals(Arrays.asList("Add Account", "nisha7", "kiran8"), names(shownList(chooser)));
        } finally {
            // The finally block puts BC back where it was even when the assertion fails, because
            // Security providers are shared by the whole JVM and later tests would see the change.
            Security.removeProvider("BC");
            Security.insertProviderAt(bc, at);
        }
    }

    @Test
    public void theAddEntryGoesToLogIn() throws Exception {
        storeAccount(5, "kiran5", "Male");
        showLoginUserId chooser = Robolectric.buildActivity(showLoginUserId.class).setup().get();
        // Row 0 is the add entry, which must start the log-in screen.
        shownList(chooser).getChildAt(0).performClick();
        assertEquals(login_activity.class.getName(), nextActivity(chooser).getComponent().getClassName());
    }

    @Test
    public void deletingAnAccountRemovesIt() throws Exception {
        storeAccount(5, "kiran5", "Male");
        storeAccount(6, "kiran6", "Male");
        showLoginUserId chooser = Robolectric.buildActivity(showLoginUserId.class).setup().get();
        RecyclerView list = shownList(chooser);
        // The delete control on the first stored account's row removes kiran5 once confirmed. That
        // leaves the add row and kiran6 on screen and one row in the table.
        tapRipple(list.getChildAt(1).findViewById(R.id.doubleRipple));
        answerAlert(true);
        waitUntil("the list without it", () -> list.getChildCount() == 2);
        assertEquals("kiran6", text(list.getChildAt(1), R.id.name));
        assertEquals(1, storedAccounts(chooser));
    }

    @Test
    public void logOutFromTheBoardKeepsTheAccountAndReturnsToTheChooser() throws Exception {
        Account account = newAccount("Chitra Bose", "Female");
        MainActivity main = logIn(account);
        tapRipple(child(openBoard(main), "manage_account").getView().findViewById(R.id.logout));
        answerAlert(true);
        Intent next = nextActivity(main);
        assertEquals(showLoginUserId.class.getName(), next.getComponent().getClassName());
        // A getInt default of -1 shows the SpecialId key is gone, while the device table still
        // holds the account.
        assertEquals(-1, main.getSharedPreferences("optieagle", Context.MODE_PRIVATE).getInt("SpecialId", -1));
        assertEquals(1, storedAccounts(main));
        assertNotNull(launch(next));
    }
}

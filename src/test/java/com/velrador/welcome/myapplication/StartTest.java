/*
 * Checks which screen the splash sends the user to, based on what is stored before the splash is
 * built. Each test seeds accounts through storeAccount and the chosen account through the
 * "optieagle" shared preferences. It then builds showName and compares only the class named in the
 * intent it hands over. The fresh-install case also launches the log-in screen and checks that its
 * frame shows. Every write must come before startScreen, because that is where the splash is
 * created and reads the stored state.
 */
package com.velrador.welcome.myapplication;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    /**
     * Takes the splash through setup (create, start, resume), then returns the intent that
     * nextActivity reads from it.
     */
    private static Intent startScreen() throws Exception {
        showName splash = Robolectric.buildActivity(showName.class).setup().get();
        return nextActivity(splash);
    }

    /**
     * The key names the state ("SpecialId" or "NotRegister") and holds the account id. commit
     * writes synchronously, so the values are stored before the splash is built.
     */
    private static void preferences(String key, int id, String gender) {
        RuntimeEnvironment.getApplication().getSharedPreferences("optieagle", Context.MODE_PRIVATE).edit()
                .putInt(key, id).putString("gender", gender).commit();
    }

    @Test
    public void freshInstallOpensTheLogInScreen() throws Exception {
        Intent next = startScreen();
        assertEquals(login_activity.class.getName(), next.getComponent().getClassName());
        login_activity login = launch(next);
        // The failure message is the screen's visible texts, so a failed run shows what appeared
        // instead.
        assertTrue(visibleTexts(login.getWindow().getDecorView()).toString(), login.findViewById(R.id.frameLogin).isShown());
    }

    @Test
    public void storedAccountsWithNoneChosenOpenTheChooser() throws Exception {
        storeAccount(7, "kiran7", "Male");
        assertEquals(showLoginUserId.class.getName(), startScreen().getComponent().getClassName());
    }

    @Test
    public void aChosenAccountOpensTheMainScreen() throws Exception {
        storeAccount(8, "kiran8", "Male");
        // The id 8 matches the account stored just above, making it the chosen one.
        preferences("SpecialId", 8, "Male");
        assertEquals(MainActivity.class.getName(), startScreen().getComponent().getClassName());
    }

    @Test
    public void anAccountStillNotRegisteredOpensTheConnectionChoice() throws Exception {
        storeAccount(9, "kiran9", "Female");
        preferences("NotRegister", 9, "Female");
        Intent next = startScreen();
        assertEquals(chooseConnectionList.class.getName(), next.getComponent().getClassName());
        // The gender travels on as an extra and matches the "Female" written to the preferences.
        assertEquals("Female", next.getStringExtra("gender"));
    }
}

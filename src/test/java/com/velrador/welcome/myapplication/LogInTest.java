/*
 * Checks the log-in screen against the server. A correct mobile or username with its password must
 * open the main screen and store the account locally, and an unfinished registration must lead to
 * the connection choice. Wrong or empty input must show an error and start nothing, as must an
 * answer that arrives after the screen is destroyed. The Facebook button must launch the SDK's
 * activity. Each test builds a fresh login_activity with Robolectric and reads what it started
 * through its shadow.
 */
package com.velrador.welcome.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.facebook.FacebookActivity;
import com.facebook.login.widget.LoginButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log-in with mobile (or username) and password, and the Facebook button. */
@RunWith(RobolectricTestRunner.class)
public class LogInTest extends AppTestBase {

    /**
     * The database and preferences are opened on the application context, not the activity.
     */
    static Context app(Activity activity) {
        return activity.getApplicationContext();
    }

    @Test
    public void logInWithMobileStoresTheAccountAndOpensTheMainScreen() throws Exception {
        Account account = newAccount("Sunil Roy", "Male");
        login_activity login = Robolectric.buildActivity(login_activity.class).setup().get();
        logInWith(login, account.mobile, account.password);
        MainActivity main = launch(nextActivity(login));
        // The logged-in user's id must be the one linksAddress reports for the main screen.
        assertEquals(account.id, linksAddress.getUser_id(main));
        sqliteManager db = new sqliteManager(app(main));
        // The local record is looked up by the id as a string, and the database is closed after
        // the read.
        loginSqliteTable stored = db.getSpecialId(String.valueOf(account.id));
        db.close();
        assertEquals(account.username, stored.getUsername());
        assertEquals(account.name, stored.getName());
    }

    @Test
    public void anAccountStillNotRegisteredGoesToTheConnectionChoice() throws Exception {
        // The account is built by hand with register set to NotRegister, so the server holds it as
        // an unfinished sign-up.
        Account account = new Account();
        account.username = "neha_" + freshNumber();
        account.password = "Pass@12";
        Map<String, String> data = new HashMap<>();
        data.put("name", "Neha Jain");
        data.put("username", account.username);
        data.put("mobileNumber", freshNumber());
        data.put("countryCode", "IN");
        data.put("gender", "Female");
        data.put("register", "NotRegister");
        // The new account's id comes back as the text of getRename and is parsed to an int.
        int id = Integer.parseInt(api().signUp(data, account.password).execute().body().getRename());
        login_activity login = Robolectric.buildActivity(login_activity.class).setup().get();
        logInWith(login, account.username, account.password);
        Intent next = nextActivity(login);
        assertEquals(chooseConnectionList.class.getName(), next.getComponent().getClassName());
        assertEquals("Female", next.getStringExtra("gender"));
        // The id must be stored under the NotRegister key. The default of -1 makes a missing value
        // fail the assert.
        assertEquals(id, app(login).getSharedPreferences("optieagle", Context.MODE_PRIVATE).getInt("NotRegister", -1));
    }

    @Test
    public void anAnswerArrivingAfterTheScreenIsLeftIsDropped() throws Exception {
        Account account = newAccount("Dev Mehta", "Male");
        ActivityController<login_activity> controller = Robolectric.buildActivity(login_activity.class).setup();
        login_activity login = controller.get();
        logInWith(login, account.username, account.password);
        // The activity is destroyed while the log-in request is still running.
        controller.pause().stop().destroy();
        OkHttpClient http = (OkHttpClient) serviceGenerator.getRetrofit().callFactory();
        // Once OkHttp's dispatcher has no running calls, one more pass lets any main-thread
        // callback run before the check that nothing was started.
        waitUntil("the answer", () -> http.dispatcher().runningCallsCount() == 0);
        waitUntil("it to arrive", () -> true);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aWrongPasswordShowsTheError() throws Exception {
        Account account = newAccount("Tara Sen", "Female");
        login_activity login = Robolectric.buildActivity(login_activity.class).setup().get();
        // The appended x turns the right password into a wrong one.
        View form = logInWith(login, account.username, account.password + "x");
        waitUntil("the error", () -> text(form, R.id.error).equals("check username and password then try again"));
        assertNull(shadowOf(login).getNextStartedActivity());
        sqliteManager db = new sqliteManager(app(login));
        // A refused log-in must store no account locally.
        assertTrue(db.getLoginAccounts().isEmpty());
        db.close();
    }

    @Test
    public void anEmptyFieldIsRefused() throws Exception {
        login_activity login = Robolectric.buildActivity(login_activity.class).setup().get();
        // An empty username is reported first and an empty password second. Both are checked
        // without the server, so no wait is needed.
        View form = logInWith(login, "", "Secret@1");
        assertEquals("username is empty", text(form, R.id.error));
        logInWith(login, "somebody", "");
        assertEquals("password is empty", text(form, R.id.error));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void keysOtherThanBackGetTheDefaultHandling() throws Exception {
        login_activity login = Robolectric.buildActivity(login_activity.class).setup().get();
        // false means the activity didn't consume the key.
        assertFalse("the volume key is left to the system", login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    /** The Facebook sign-in service can't be reached here: the button shows and starts the SDK's sign-in for the fragment. */
    @Test
    public void theFacebookButtonStartsTheFacebookSignIn() throws Exception {
        login_activity login = Robolectric.buildActivity(login_activity.class).setup().get();
        Fragment account = shown(login, "loginAccount");
        LoginButton button = account.getView().findViewById(R.id.login_with_facebook);
        assertTrue(button.isShown());
        button.performClick();
        // The SDK starts its sign-in for a result, so the intent is read from the
        // started-for-result queue.
        Intent started = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), started.getComponent().getClassName());
        // A cancelled sign-in comes back through the fragment to its callback manager without harm.
        account.onActivityResult(64206, Activity.RESULT_CANCELED, null);
    }
}

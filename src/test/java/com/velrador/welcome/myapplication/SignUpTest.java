/*
 * Walks the sign-up path from the log-in screen's register link: entering a number, typing the
 * one-time code the test server sent, filling the form, picking a gender in its dialog and
 * choosing connection kinds before MainActivity starts. The static helpers genderDialog,
 * toSignUpForm, fill and loading are shared by the tests, and toSignUpForm must run before the
 * form's helpers have a fragment to act on. Other tests check refusals: bad or taken numbers, a
 * wrong code, form field errors and requests the server fails, each leaving the flow where it was.
 */
package com.velrador.welcome.myapplication;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.roger.catloadinglibrary.CatLoadingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up from the log-in screen's register link: number, one-time password, form, gender, connection kinds. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest extends AppTestBase {

    /** The gender dialog the sign-up form shows. */
    static DialogFragment genderDialog(Fragment signUp) throws Exception {
        // A one-element array lets the waiting lambda store the fragment it finds, since a lambda
        // cannot assign a local variable.
        final DialogFragment[] dialog = new DialogFragment[1];
        // Waits until the child fragment tagged "gender_fragment" exists and its Dialog is
        // showing, not just added.
        waitUntil("the gender dialog", () -> (dialog[0] = (DialogFragment) signUp.getChildFragmentManager().findFragmentByTag("gender_fragment")) != null
                && dialog[0].getDialog() != null && dialog[0].getDialog().isShowing());
        return dialog[0];
    }

    /** From the log-in screen to the sign-up form, with this number verified by its code. */
    static Fragment toSignUpForm(login_activity login, String number) throws Exception {
        // The steps must run in this order because each screen is looked up by the tag the screen
        // before it shows.
        shown(login, "loginAccount").getView().findViewById(R.id.registerLink).performClick();
        putNumber(shown(login, "putNumber"), "India", number);
        Fragment otp = shown(login, "oneTimePassword_create_account");
        // The code is read from what the test server sent to this number, so only a correctly sent
        // code gets to the form.
        typePin(otp, sentCode(number));
        Fragment signUp = shown(login, "signUpAccount");
        // The code screen stays under the form but is hidden, not removed.
        assertFalse("the code screen is hidden under the form", otp.isVisible());
        return signUp;
    }

    /**
     * Retypes all four fields before each register tap, so repeated calls do not carry over text
     * from the call before.
     */
    static void fill(Fragment signUp, String name, String username, String password, String repeat) {
        View v = signUp.getView();
        type(v, R.id.name, name);
        type(v, R.id.username, username);
        type(v, R.id.password, password);
        type(v, R.id.repassword, repeat);
        v.findViewById(R.id.register).performClick();
    }

    @Test
    public void signUpFromTheRegisterLinkToTheMainScreen() throws Exception {
        login_activity login = Robolectric.buildActivity(login_activity.class).setup().get();
        String number = freshNumber();
        Fragment signUp = toSignUpForm(login, number);
        DialogFragment gender = genderDialog(signUp);
        // The second radio button followed by send is expected to produce the "Female" gender
        // extra checked below.
        gender.getDialog().findViewById(R.id.radio_2).performClick();
        gender.getDialog().findViewById(R.id.send).performClick();
        // The fresh number goes into the username, so each run signs up a username no other run
        // has used.
        String username = "asha_" + number;
        fill(signUp, "Asha Rao", username, "Sun%26Moon1", "Sun%26Moon1");

        Intent next = nextActivity(login);
        assertEquals(chooseConnectionList.class.getName(), next.getComponent().getClassName());
        assertEquals("Female", next.getStringExtra("gender"));
        chooseConnectionList choose = launch(next);
        ListView kinds = choose.findViewById(R.id.listView);
        choose.findViewById(R.id.done).performClick();
        // Done with no kind chosen is refused with a toast, and no activity starts.
        assertEquals("choose at least one connection", lastToast());
        // A click on item 0 chooses the first connection kind; a null view is enough for
        // performItemClick.
        kinds.performItemClick(null, 0, 0);
        choose.findViewById(R.id.done).performClick();
        Intent main = nextActivity(choose);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        Context app = login.getApplicationContext();
        // The id is stored under "SpecialId" in the "optieagle" preferences; -1 comes back if it
        // was never stored, and that value would not match the id MainActivity reads through
        // linksAddress.
        int id = app.getSharedPreferences("optieagle", Context.MODE_PRIVATE).getInt("SpecialId", -1);
        assertEquals(id, linksAddress.getUser_id(launch(main)));
        sqliteManager db = new sqliteManager(app);
        // The local database must also hold a row for that id with the username and gender just
        // chosen.
        loginSqliteTable stored = db.getSpecialId(String.valueOf(id));
        db.close();
        assertEquals(username, stored.getUsername());
        assertEquals("Female", stored.getGender());
        // Only the username is set, and logsIn is given the same password string used at sign-up.
        Account asha = new Account();
        asha.username = username;
        assertTrue("logs in with the password it signed up with", ForgotPasswordTest.logsIn(asha, "Sun%26Moon1"));
    }

    @Test
    public void theFormSignsUpAfterTheScreenIsRecreated() throws Exception {
        ActivityController<login_activity> controller = Robolectric.buildActivity(login_activity.class).setup();
        String number = freshNumber();
        toSignUpForm(controller.get(), number);
        // After recreating the activity, the restored form is looked up again, because the
        // fragment from before belongs to the destroyed activity.
        login_activity login = controller.recreate().get();
        Fragment signUp = shown(login, "signUpAccount");
        int forms = 0, dialogs = 0;
        // Recreation must leave exactly one loginAccount and one gender dialog, not copies added
        // on top of the restored ones.
        for (Fragment f : login.getSupportFragmentManager().getFragments()) if (f instanceof loginAccount) forms++;
        for (Fragment f : signUp.getChildFragmentManager().getFragments()) if (f instanceof gender_fragment) dialogs++;
        assertEquals(1, forms);
        assertEquals(1, dialogs);
        DialogFragment gender = genderDialog(signUp);
        gender.getDialog().findViewById(R.id.radio_1).performClick();
        gender.getDialog().findViewById(R.id.send).performClick();
        fill(signUp, "Kabir Sen", "kabir_" + number, "Abc@12", "Abc@12");
        assertEquals(chooseConnectionList.class.getName(), nextActivity(login).getComponent().getClassName());
    }

    @Test
    public void aRegisteredEmptyOrWrongNumberIsRefused() throws Exception {
        Account taken = newAccount("Ravi Kumar", "Male");
        login_activity login = Robolectric.buildActivity(login_activity.class).setup().get();
        shown(login, "loginAccount").getView().findViewById(R.id.registerLink).performClick();
        Fragment put = shown(login, "putNumber");
        // Each number is checked in turn on the same screen: empty, too short, already registered,
        // and then a fresh one whose server check fails.
        putNumber(put, "India", "");
        assertEquals("Enter your phone number please...", text(put.getView(), R.id.error));
        putNumber(put, "India", "12345");
        assertTrue(text(put.getView(), R.id.error).startsWith("Enter valid phone number"));
        putNumber(put, "India", taken.mobile);
        waitUntil("the refusal", () -> text(put.getView(), R.id.error).equals("this number is already registered"));
        // With the number check failing, the loader must close and the code screen must never be
        // shown.
        failing.add("mobileNumber_checker");
        putNumber(put, "India", freshNumber());
        waitUntil("the loader to close", () -> login.getSupportFragmentManager().findFragmentByTag("catLoadingView") == null);
        assertNull(login.getSupportFragmentManager().findFragmentByTag("oneTimePassword_create_account"));
    }

    /**
     * True while any fragment in the activity's manager is a CatLoadingView, which is the loader
     * shown during requests.
     */
    static boolean loading(login_activity login) {
        for (Fragment f : login.getSupportFragmentManager().getFragments()) if (f instanceof CatLoadingView) return true;
        return false;
    }

    @Test
    public void aWrongCodeIsRefusedAndResendCountsDown() throws Exception {
        login_activity login = Robolectric.buildActivity(login_activity.class).setup().get();
        String number = freshNumber();
        shown(login, "loginAccount").getView().findViewById(R.id.registerLink).performClick();
        putNumber(shown(login, "putNumber"), "India", number);
        Fragment otp = shown(login, "oneTimePassword_create_account");
        String code = sentCode(number);
        // A code different from the sent one is refused with a toast, and the form is never added.
        typePin(otp, wrong(code));
        assertEquals("wrong otp", lastToast());
        assertNull(login.getSupportFragmentManager().findFragmentByTag("signUpAccount"));
        assertEquals("Resend In", text(otp.getView(), R.id.resend));
        // The pattern matches a two-digit count from 10 to 29 seconds, which shows the clock is
        // running down.
        waitUntil("the clock to count down", () -> text(otp.getView(), R.id.clock).matches("(1\\d|2\\d) sec"));
        otp.getView().findViewById(R.id.resend).performClick();
        // A tap on resend during the countdown must leave the server's code for this number
        // unchanged.
        assertEquals("no new code while counting", code, server.sentCode("91", number));
    }

    @Test
    public void eachWrongFieldOfTheFormShowsItsError() throws Exception {
        Account taken = newAccount("Meera Nair", "Female");
        login_activity login = Robolectric.buildActivity(login_activity.class).setup().get();
        Fragment signUp = toSignUpForm(login, freshNumber());
        DialogFragment gender = genderDialog(signUp);
        fill(signUp, "Anil Das", "anil_x", "Abc@12", "Abc@12");
        // Registering before a gender is chosen only opens and then closes the loader; it must not
        // go on.
        waitUntil("no gender: the loader closes", () -> !loading(login));
        // Cancel without a choice keeps the dialog open and shows a toast recommending one.
        gender.getDialog().findViewById(R.id.cancel).performClick();
        assertEquals("its recommended to choose a gender", lastToast());
        assertTrue(gender.getDialog().isShowing());
        gender.getDialog().findViewById(R.id.radio_1).performClick();
        gender.getDialog().findViewById(R.id.send).performClick();

        // Each row is name, username, password, repeated password and the error expected; every
        // other field in the row is valid.
        String[][] cases = {
                {"Ann", "anil_x", "Abc@12", "Abc@12", "minimum length 4 digit"},
                {"Anil2", "anil_x", "Abc@12", "Abc@12", "digits,start with spaces or special character are not allowed"},
                {"Anil Das", "an l", "Abc@12", "Abc@12", "minimum length 4 digit"},
                {"Anil Das", "1anil", "Abc@12", "Abc@12", "username can start with alphabet or _"},
                {"Anil Das", "anil_x", "abc@12", "abc@12", "your password is must contain 6 letter,number and special character"},
                {"Anil Das", "anil_x", "Abc@12", "Abc@13", "password does not match!"},
        };
        for (String[] c : cases) {
            fill(signUp, c[0], c[1], c[2], c[3]);
            // The message names the row's name and username, so a failing case can be told from
            // the others.
            assertEquals(c[0] + "/" + c[1], c[4], text(signUp.getView(), R.id.error));
        }
        fill(signUp, "Anil Das", taken.username, "Abc@12", "Abc@12");
        waitUntil("the taken username", () -> text(signUp.getView(), R.id.error).equals("this username is also available! try another username"));
        // Failing "countryCode" makes the sign-up request itself fail after the fields pass, so
        // the error text must show, the loader must close and no activity may start.
        failing.add("countryCode");
        fill(signUp, "Anil Das", "anil_" + System.nanoTime() % 100000, "Abc@12", "Abc@12");
        waitUntil("the refused sign-up", () -> text(signUp.getView(), R.id.error).equals("something went wrong! try sometime") && !loading(login));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}

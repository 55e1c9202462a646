/*
 * Drives the password reset end to end under Robolectric. The log-in screen's link starts the
 * reset activity, a mobile number is verified, the code recorded for that number is typed into the
 * code fragment, and a new password is submitted in the change-password fragment. The helpers run
 * in that order. openFromLogIn yields the activity, verifyNumber and toNewPassword walk its
 * fragments by tag, and setPassword submits. logsIn then asks a fresh log-in screen which password
 * the server accepts. The tests cover success, recreation of the activity mid-flow, and refusal of
 * an empty or unknown number, a wrong code, a weak password and an unrepeated one.
 */
package com.velrador.welcome.myapplication;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Forgotten password: the number finds the account, its code opens the new-password screen. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest extends AppTestBase {

    /** Opens forget_password from the log-in screen's link. */
    private static forget_password openFromLogIn() throws Exception {
        // setup() takes the activity through its creation lifecycle, so the "loginAccount"
        // fragment has a view whose link can be clicked.
        login_activity login = Robolectric.buildActivity(login_activity.class).setup().get();
        shown(login, "loginAccount").getView().findViewById(R.id.forget_password).performClick();
        Intent next = nextActivity(login);
        // The link must start the reset activity by class name. The intent is then launched as a
        // real activity, so the rest of the flow runs inside it.
        assertEquals(forget_password.class.getName(), next.getComponent().getClassName());
        return launch(next);
    }

    /** Types the number on the first screen and taps verify. */
    private static void verifyNumber(forget_password forget, String number) throws Exception {
        View first = shown(forget, "forget_class").getView();
        type(first, R.id.iv_phone, number);
        first.findViewById(R.id.verify).performClick();
    }

    /**
     * Returns the change-password fragment, ready to type into. The two asserts require that the
     * number screen and the code screen are both hidden, not left visible beside the new-password
     * form.
     */
    private static Fragment toNewPassword(forget_password forget, Account account) throws Exception {
        verifyNumber(forget, account.mobile);
        // The code fragment is required to be shown before the sent code is read, so a code is
        // only typed once the number was accepted.
        Fragment otp = shown(forget, "oneTimePassword");
        typePin(otp, sentCode(account.mobile));
        Fragment change = shown(forget, "change_password_in_forget");
        assertFalse("the code screen is hidden", otp.isVisible());
        assertFalse(forget.getSupportFragmentManager().findFragmentByTag("forget_class").isVisible());
        return change;
    }

    private static void setPassword(Fragment change, String password, String repeat) {
        type(change.getView(), R.id.password, password);
        type(change.getView(), R.id.repassword, repeat);
        change.getView().findViewById(R.id.submit).performClick();
    }

    /**
     * Returns true when the log-in starts a next activity and false when the form shows the
     * rejection text. The wait ends on whichever comes first, so a refused password doesn't wait
     * for an activity that never starts.
     */
    static boolean logsIn(Account account, String password) throws Exception {
        login_activity login = Robolectric.buildActivity(login_activity.class).setup().get();
        View form = logInWith(login, account.username, password);
        // A one-element array carries the polled intent out of the lambda, which can only capture
        // effectively final locals.
        final Intent[] next = new Intent[1];
        waitUntil("the log-in answer", () -> (next[0] = org.robolectric.Shadows.shadowOf(login).getNextStartedActivity()) != null
                || text(form, R.id.error).equals("check username and password then try again"));
        return next[0] != null;
    }

    @Test
    public void aForgottenPasswordIsReplacedAfterTheCode() throws Exception {
        Account account = newAccount("Vikram Shah", "Male");
        forget_password forget = openFromLogIn();
        Fragment change = toNewPassword(forget, account);
        // The number must show masked: its first two digits, one or more asterisks, then
        // everything from index 8. For 9876543210 the text must match 98\*+10.
        assertTrue(text(change.getView(), R.id.star_phone).matches(account.mobile.substring(0, 2) + "\\*+" + account.mobile.substring(8)));
        setPassword(change, "Cedar%41x", "Cedar%41x");
        waitUntil("the screen to close", forget::isFinishing);
        assertEquals("password changed! login with your new password", lastToast());
        // The old password must now fail and the new one succeed, so the server replaced the
        // password rather than accepting both.
        assertFalse(logsIn(account, account.password));
        assertTrue(logsIn(account, "Cedar%41x"));
    }

    @Test
    public void theStepsGoOnAfterTheScreenIsRecreated() throws Exception {
        Account account = newAccount("Rohan Das", "Male");
        // The controller is kept so recreate() can later destroy and rebuild the activity with its
        // saved state.
        ActivityController<forget_password> controller = Robolectric.buildActivity(forget_password.class).setup();
        verifyNumber(controller.get(), account.mobile);
        shown(controller.get(), "oneTimePassword");
        sentCode(account.mobile);
        forget_password forget = controller.recreate().get();
        Fragment otp = shown(forget, "oneTimePassword");
        // After recreation the code fragment's otpStore must fill again, showing it asked for a
        // code anew before one is typed.
        waitUntil("the code sent again", () -> !((List<?>) field(otp, "otpStore")).isEmpty());
        int firstSteps = 0;
        // Counting forget_class instances catches recreation adding a second first step on top of
        // the restored one. Exactly one must remain.
        for (Fragment f : forget.getSupportFragmentManager().getFragments()) if (f instanceof forget_class) firstSteps++;
        assertEquals(1, firstSteps);
        typePin(otp, server.sentCode("91", account.mobile));
        setPassword(shown(forget, "change_password_in_forget"), "Maple@22", "Maple@22");
        waitUntil("the screen to close", forget::isFinishing);
        assertTrue(logsIn(account, "Maple@22"));
    }

    @Test
    public void anEmptyOrUnknownNumberIsRefused() throws Exception {
        forget_password forget = openFromLogIn();
        // false means the activity didn't consume the key.
        assertFalse("the volume key is left to the system", forget.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        verifyNumber(forget, "");
        assertEquals("empty value is not acceptable", lastToast());
        // An unknown number is refused only after the server answers, hence the wait, and no code
        // fragment may be added.
        verifyNumber(forget, "9999999999");
        waitUntil("the refusal", () -> "can not find this number".equals(lastToast()));
        assertNull(forget.getSupportFragmentManager().findFragmentByTag("oneTimePassword"));
    }

    @Test
    public void aWrongCodeOrAWeakOrUnrepeatedPasswordIsRefused() throws Exception {
        Account account = newAccount("Lata Iyer", "Female");
        forget_password forget = Robolectric.buildActivity(forget_password.class).setup().get();
        verifyNumber(forget, account.mobile);
        Fragment otp = shown(forget, "oneTimePassword");
        String code = sentCode(account.mobile);
        // The wrong code must give a toast and leave the flow on the code screen.
        typePin(otp, wrong(code));
        assertEquals("wrong otp", lastToast());
        assertNull(forget.getSupportFragmentManager().findFragmentByTag("change_password_in_forget"));
        typePin(otp, code);
        Fragment change = shown(forget, "change_password_in_forget");
        // "weakpass" has no digit or special character, so the strength rule's error shows.
        setPassword(change, "weakpass", "weakpass");
        assertEquals("your password is must contain 6 letter,number and special character", text(change.getView(), R.id.error));
        // These passwords meet the strength rule but differ in the last digit, so only the
        // mismatch error can show.
        setPassword(change, "New@123", "New@124");
        assertEquals("password does not match!", text(change.getView(), R.id.error));
        // The screen stays open and the old password still works: no refused attempt changed
        // anything.
        assertFalse(forget.isFinishing());
        assertTrue(logsIn(account, account.password));
    }
}

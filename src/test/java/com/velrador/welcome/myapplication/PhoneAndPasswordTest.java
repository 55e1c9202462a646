/*
 * Drives the dashboard's phone-number and password pages through their fragments, which are found
 * by tag in the board's child fragment manager. The phone flow goes from the number page to number
 * entry, then to the one-time code, and back to the settings list. The password flow types into
 * three fields and submits. Names in the `failing` set make the matching server calls fail, so the
 * error paths can be reached.
 */
package com.velrador.welcome.myapplication;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The board's phone-number and password pages. */
@RunWith(RobolectricTestRunner.class)
public class PhoneAndPasswordTest extends AppTestBase {

    /**
     * Opens the number page and returns only once its spinner is hidden, which is when the stored
     * number has been loaded into it.
     */
    static Fragment phonePage(Dashbord board) throws Exception {
        tapRipple(board.getView().findViewById(R.id.phone_number_ripple));
        Fragment page = opened(board, "show_fill_phone_number");
        waitUntil("the stored number", () -> !page.getView().findViewById(R.id.round_to_round).isShown());
        return page;
    }

    @Test
    public void thePhoneNumberIsChangedAfterItsCode() throws Exception {
        Account a = newAccount("Number Changer", "Male");
        Dashbord board = openBoard(logIn(a));
        Fragment page = phonePage(board);
        // The number is shown as the dialling prefix, the number and the country in brackets, for
        // example "+91 9812345678 (India)".
        assertEquals("+91 " + a.mobile + " (India)", text(page.getView(), R.id.phone_number));
        assertNotNull("the country's flag", ((ImageView) page.getView().findViewById(R.id.flag)).getDrawable());
        page.getView().findViewById(R.id.verify).performClick();
        Fragment put = opened(board, "putNumber");
        // Ten digits that change from run to run: "98" plus the nanosecond clock modulo 10^8,
        // padded to eight digits. A clock of 123456789012 gives 56789012, so the number is
        // "9856789012".
        String number = "98" + String.format("%08d", System.nanoTime() % 100000000L);
        putNumber(put, "India", number);
        Fragment otp = opened(board, "oneTimePassword");
        // sentCode looks up the code issued for this number, and typePin enters it on the code
        // page.
        typePin(otp, sentCode(number));
        // Done once the back stack is down to a single entry and the settings list is showing
        // again.
        waitUntil("the settings list", () -> board.getChildFragmentManager().getBackStackEntryCount() == 1
                && board.getChildFragmentManager().findFragmentByTag("manage_account").isVisible());
        // Opening the page again reloads the number, which shows the change was stored.
        assertEquals("+91 " + number + " (India)", text(phonePage(board).getView(), R.id.phone_number));
    }

    @Test
    public void aNumberThatFailsToLoadSaysSo() throws Exception {
        Dashbord board = openBoard(logIn(newAccount("Number Hidden", "Female")));
        // Added before the tap, so the page's first fetch of the number fails.
        failing.add("get_mobile_and_country_code_user_id");
        tapRipple(board.getView().findViewById(R.id.phone_number_ripple));
        Fragment page = opened(board, "show_fill_phone_number");
        waitUntil("the error", () -> "something went wrong try again later".equals(lastToast()));
        // The spinner is hidden even though no number arrived.
        assertFalse(page.getView().findViewById(R.id.round_to_round).isShown());
        page.getView().findViewById(R.id.verify).performClick();
        // Verify is refused while no number has loaded, and a toast says the number is still
        // loading.
        assertEquals("wait! loading your phone number", lastToast());
    }

    static Fragment passwordPage(Dashbord board) throws Exception {
        tapRipple(board.getView().findViewById(R.id.password));
        return opened(board, "change_password_in_forget");
    }

    @Test
    public void thePasswordIsChangedAndTheNewOneLogsIn() throws Exception {
        Account a = newAccount("Pass Changer", "Female");
        Dashbord board = openBoard(logIn(a));
        Fragment page = passwordPage(board);
        type(page.getView(), R.id.old_password, a.password);
        type(page.getView(), R.id.password, "Fresh@77");
        type(page.getView(), R.id.repassword, "Fresh@77");
        page.getView().findViewById(R.id.submit).performClick();
        // The form is done once its fragment has left the board's child fragment manager.
        waitUntil("the settings list", () -> board.getChildFragmentManager().findFragmentByTag("change_password_in_forget") == null);
        // The account's saved password is updated, so the login below has to succeed with the new
        // password.
        a.password = "Fresh@77";
        assertNotNull(logIn(a));
    }

    @Test
    public void aWrongOldPasswordOrAMismatchIsRefused() throws Exception {
        Account a = newAccount("Pass Keeper", "Male");
        Dashbord board = openBoard(logIn(a));
        Fragment page = passwordPage(board);
        View v = page.getView();
        type(v, R.id.password, "Fresh@77");
        type(v, R.id.repassword, "Fresh@77");
        // Empty old password: the error is read straight after the click, so this check is made on
        // the page itself.
        v.findViewById(R.id.submit).performClick();
        assertEquals("old password is empty", text(v, R.id.error));
        type(v, R.id.old_password, a.password);
        type(v, R.id.repassword, "Fresh@78");
        // The two new passwords differ, and this check is also made on the page with no wait.
        v.findViewById(R.id.submit).performClick();
        assertEquals("password does not match!", text(v, R.id.error));
        type(v, R.id.old_password, "Wrong@11");
        type(v, R.id.repassword, "Fresh@77");
        // A well-formed but wrong old password only fails once the server answers, so the error is
        // polled for.
        v.findViewById(R.id.submit).performClick();
        waitUntil("the error", () -> "old password is wrong".equals(text(v, R.id.error)) && v.findViewById(R.id.error).isShown());
        // The page stays open after a refusal.
        assertTrue(page.isVisible());
    }

    @Test
    public void aNumberInUseOrAWrongCodeIsRefused() throws Exception {
        Account other = newAccount("Number Owner", "Female"), a = newAccount("Number Taker", "Male");
        Dashbord board = openBoard(logIn(a));
        phonePage(board).getView().findViewById(R.id.verify).performClick();
        Fragment put = opened(board, "putNumber");
        // Another account's number is refused on the number-entry page, before any code is sent.
        putNumber(put, "India", other.mobile);
        waitUntil("the error", () -> put.getView().findViewById(R.id.error).isShown());
        assertEquals("this number is already registered", text(put.getView(), R.id.error));
        // A fresh ten-digit number built like the one in the change test, but starting with "97".
        String number = "97" + String.format("%08d", System.nanoTime() % 100000000L);
        putNumber(put, "India", number);
        Fragment otp = opened(board, "oneTimePassword");
        // wrong turns the real code into a bad one. The toast is read at once, and the code page
        // stays open.
        typePin(otp, wrong(sentCode(number)));
        assertEquals("wrong otp", lastToast());
        assertTrue(otp.isVisible());
    }

}

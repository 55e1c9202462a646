package com.velrador.welcome.myapplication;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.goodiebag.pinview.Pinview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.velrador.welcome.myapplication.AccountSettingsTest.lastToast;
import static com.velrador.welcome.myapplication.AccountSettingsTest.text;
import static com.velrador.welcome.myapplication.AccountSettingsTest.type;
import static com.velrador.welcome.myapplication.BoardTest.openBoard;
import static com.velrador.welcome.myapplication.BoardTest.waitForPage;
import static com.velrador.welcome.myapplication.SearchTest.ripple;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The board's phone-number and password pages. */
@RunWith(RobolectricTestRunner.class)
public class PhoneAndPasswordTest extends AppTestBase {

    /** Picks India in the country picker, types the number and taps next. */
    static void putNumber(Fragment put, String number) {
        Spinner countries = (Spinner) ((ViewGroup) put.getView().findViewById(R.id.ccp)).getChildAt(0);
        for (int i = 0; i < countries.getCount(); i++) if (countries.getItemAtPosition(i).toString().startsWith("India (")) countries.setSelection(i);
        type(put.getView(), R.id.editText_carrierNumber, number);
        put.getView().findViewById(R.id.next).performClick();
    }

    static void typePin(Fragment otp, String code) {
        Pinview pin = otp.getView().findViewById(R.id.iv_phone);
        for (int i = 0; i < code.length(); i++) ((EditText) pin.getChildAt(i)).setText(code.substring(i, i + 1));
    }

    static Fragment phonePage(Dashbord board) throws Exception {
        ripple(board.getView().findViewById(R.id.phone_number_ripple));
        Fragment page = waitForPage(board, "show_fill_phone_number");
        waitUntil("the stored number", () -> !page.getView().findViewById(R.id.round_to_round).isShown());
        return page;
    }

    @Test
    public void thePhoneNumberIsChangedAfterItsCode() throws Exception {
        Account a = newAccount("Number Changer", "Male");
        Dashbord board = openBoard(logIn(a));
        Fragment page = phonePage(board);
        assertEquals("+91 " + a.mobile + " (India)", text(page.getView(), R.id.phone_number));
        page.getView().findViewById(R.id.verify).performClick();
        Fragment put = waitForPage(board, "putNumber");
        String number = "98" + String.format("%08d", System.nanoTime() % 100000000L);
        putNumber(put, number);
        Fragment otp = waitForPage(board, "oneTimePassword");
        waitUntil("the code", () -> server.sentCode("91", number) != null);
        String code = server.sentCode("91", number);
        typePin(otp, code);
        waitUntil("the settings list", () -> board.getChildFragmentManager().getBackStackEntryCount() == 1
                && board.getChildFragmentManager().findFragmentByTag("manage_account").isVisible());
        assertEquals("+91 " + number + " (India)", text(phonePage(board).getView(), R.id.phone_number));
    }

    static Fragment passwordPage(Dashbord board) throws Exception {
        ripple(board.getView().findViewById(R.id.password));
        return waitForPage(board, "change_password_in_forget");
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
        waitUntil("the settings list", () -> board.getChildFragmentManager().findFragmentByTag("change_password_in_forget") == null);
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
        v.findViewById(R.id.submit).performClick();
        assertEquals("old password is empty", text(v, R.id.error));
        type(v, R.id.old_password, a.password);
        type(v, R.id.repassword, "Fresh@78");
        v.findViewById(R.id.submit).performClick();
        assertEquals("password does not match!", text(v, R.id.error));
        type(v, R.id.old_password, "Wrong@11");
        type(v, R.id.repassword, "Fresh@77");
        v.findViewById(R.id.submit).performClick();
        waitUntil("the error", () -> "old password is wrong".equals(text(v, R.id.error)) && v.findViewById(R.id.error).isShown());
        assertTrue(page.isVisible());
    }

    @Test
    public void aNumberInUseOrAWrongCodeIsRefused() throws Exception {
        Account other = newAccount("Number Owner", "Female"), a = newAccount("Number Taker", "Male");
        Dashbord board = openBoard(logIn(a));
        phonePage(board).getView().findViewById(R.id.verify).performClick();
        Fragment put = waitForPage(board, "putNumber");
        putNumber(put, other.mobile);
        waitUntil("the error", () -> put.getView().findViewById(R.id.error).isShown());
        assertEquals("this number is already registered", text(put.getView(), R.id.error));
        String number = "97" + String.format("%08d", System.nanoTime() % 100000000L);
        putNumber(put, number);
        Fragment otp = waitForPage(board, "oneTimePassword");
        waitUntil("the code", () -> server.sentCode("91", number) != null);
        typePin(otp, server.sentCode("91", number).equals("1111") ? "2222" : "1111");
        assertEquals("wrong otp", lastToast());
        assertTrue(otp.isVisible());
    }

}

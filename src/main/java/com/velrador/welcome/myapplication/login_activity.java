/*
 * Activity that hosts the login and sign-up flow as fragments stacked in frameLogin. The order is
 * loginAccount, putPhoneNumber tagged "putNumber", oneTimePassword_create_account, then
 * signUpAccount, each added over the hidden previous one in its own back stack entry. It serves as
 * listener for these fragments and carries the phone number and country code between them in
 * fields kept across recreation through saved state. While resumed it listens for
 * "connectedNetwork" broadcasts from internetCheckerService, shows a red snackbar when offline and
 * sets the putNumber button state. Back is handled according to the visible fragment in onKeyDown.
 */
package com.velrador.welcome.myapplication;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.hbb20.CCPCountry;
import com.hbb20.CountryCodePicker;

import java.util.Objects;

public class login_activity extends AppCompatActivity implements loginAccount.Listener, signUpAccount.Listener,
        putPhoneNumber.Listener

{

    private FrameLayout frameLayout;
    /**
     * Last state received from the broadcast; false until the first one arrives.
     */
    private boolean connection;
    private Snackbar snackbar;
    private Intent serviceIntent;
    /**
     * Country name code, e.g. "PK", as passed to AddSignUp; mobileNumber holds the national number
     * parsed with it.
     */
    private String countryCode;
    private String mobileNumber;
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        frameLayout = findViewById(R.id.frameLogin);
        // Created once; the receiver changes its text, colour and duration rather than making new
        // snackbars.
        snackbar = Snackbar.make(frameLayout, "No connection", BaseTransientBottomBar.LENGTH_INDEFINITE);
        final FragmentManager manager = getSupportFragmentManager();
        loginAccount loginAccount1 = new loginAccount();
        // The login fragment sits on the back stack, but onKeyDown finishes the activity when it
        // is visible instead of popping it. A recreated activity gets it back from the manager,
        // with the number and country code saved below.
        if (manager.findFragmentByTag("loginAccount") == null) {
            manager.beginTransaction().add(R.id.frameLogin, loginAccount1, "loginAccount").addToBackStack(null).commit();
        } else {
            // savedInstanceState is non-null on this path, since the tagged fragment is already
            // present only after a restore.
            mobileNumber = savedInstanceState.getString("getNumber");
            countryCode = savedInstanceState.getString("countryCode");
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("getNumber", mobileNumber);
        outState.putString("countryCode", countryCode);
    }

    @Override
    protected void onPause() {
        // Undoes onResume: the receiver made there is unregistered and the service stopped, so no
        // broadcasts are handled while paused.
        unregisterReceiver(receiver);
        stopService(serviceIntent);
        super.onPause();
    }


    @Override
    protected void onResume() {
        // A new receiver is built on each resume and kept in the field, so onPause unregisters
        // that same instance.
        IntentFilter filter = new IntentFilter("connectedNetwork");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // A missing extra counts as offline.
                connection = intent.getBooleanExtra("connection", false);

                View view = snackbar.getView();

                if (!connection) {
                    view.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
                    snackbar.setText("No Internet connection");
                    view.setMinimumHeight(5);
                    snackbar.setDuration(BaseTransientBottomBar.LENGTH_INDEFINITE);
                    snackbar.show();


                } else {
                    if (snackbar != null) {
                        snackbar.dismiss();
                    }

                }
                // Called for both states, so the putNumber button follows every change.
                ButtonDisable(connection);
            }
        };

        registerReceiver(receiver, filter);
        serviceIntent = new Intent(this, internetCheckerService.class);
        startService(serviceIntent);
        super.onResume();
    }


    @Override
    protected void onDestroy() {

        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaviour depends on which tagged fragment is visible. Back always returns true,
        // so the default Back handling never runs; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // The four checks are separate ifs, not else-if; each tests that the tagged fragment
            // exists and is currently visible.
            if (getSupportFragmentManager().findFragmentByTag("loginAccount") != null &&
                    Objects.requireNonNull(getSupportFragmentManager().
                            findFragmentByTag("loginAccount")).isVisible()) {
                finish();
            }


            if (getSupportFragmentManager().findFragmentByTag("putNumber") != null &&
                    Objects.requireNonNull(getSupportFragmentManager().
                            findFragmentByTag("putNumber")).isVisible()) {
                // Pops the entry that added putNumber and hid loginAccount, so loginAccount shows
                // again.
                getSupportFragmentManager().popBackStack();

            }

            if (getSupportFragmentManager().findFragmentByTag("oneTimePassword_create_account") != null &&
                    Objects.requireNonNull(getSupportFragmentManager().
                            findFragmentByTag("oneTimePassword_create_account")).isVisible()) {
                // Asks before leaving the one-time password screen; "Yes" pops its one entry,
                // returning to putNumber, and the dialog closes only through its buttons.
                final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(login_activity.this, SweetAlertDialog.NORMAL_TYPE)
                        .setTitleText("Go To Back")
                        .setContentText("Are you sure?")
                        .setConfirmText("Yes,Back!")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();

                                getSupportFragmentManager().popBackStack();

                            }
                        })
                        .setCancelButton("cancel", new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {

                                sweetAlertDialog.dismissWithAnimation();
                            }
                        });

                sweetAlertDialog.setCancelable(false);
                sweetAlertDialog.show();


            }
            if (getSupportFragmentManager().findFragmentByTag("signUpAccount") != null &&

                    Objects.requireNonNull(getSupportFragmentManager().
                            findFragmentByTag("signUpAccount")).isVisible()) {
                // With entries login, putNumber, one-time password and sign-up, the two pops on
                // "yes" remove sign-up and one-time password, leaving putNumber visible. "No" only
                // closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("confirmation");
                builder.setCancelable(false);
                builder.setMessage("Are you sure you want to go back?");
                builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getSupportFragmentManager().popBackStack();
                        getSupportFragmentManager().popBackStack();
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }

        }


        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    // interface communication
    @Override
    public void AddLoginAccount(String type) {

        // Type strings are matched exactly; any other value does nothing.
        if (type.equals("clickBack")) {
            getSupportFragmentManager().popBackStack();
            // Same two pops as the sign-up Back dialog; then the current connection state goes to
            // putPhoneNumber.InternetConnection on a new instance with this activity as context.
            getSupportFragmentManager().popBackStack();
            new putPhoneNumber().InternetConnection(connection, login_activity.this);

        }

        if (type.equals("clickSubmit")) {

            signUpAccount signup = (signUpAccount) getSupportFragmentManager().findFragmentByTag("signUpAccount");

            if (null != signup) {
                // Passes the stored national number and country code to the sign-up fragment if it
                // is attached.
                signup.addMobileNumber(mobileNumber, countryCode);
            }


        }


    }

    // show putPhoneNumber
    @Override
    public void putPhoneNumber() {

        FragmentManager supportFragmentManager = getSupportFragmentManager();

        // Hide and add share one transaction and one back stack entry, so a single pop restores
        // loginAccount; requireNonNull throws if loginAccount is missing.
        supportFragmentManager.beginTransaction()
                .hide(Objects.requireNonNull(supportFragmentManager.findFragmentByTag("loginAccount")))
                .add(R.id.frameLogin, new putPhoneNumber(), "putNumber")
                .addToBackStack(null).commit();


    }

    @Override
    public void AddSignUp(String phoneNumber, String countryNameCode) {
        // Stored before parsing, so the country code is kept even when the number fails to parse.
        countryCode = countryNameCode;

        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

        try {
            // The country code is used as the default region. For example, "0300 1234567" with
            // region "PK" gives national number 3001234567, with the leading 0 dropped. If parsing
            // fails, mobileNumber keeps its previous value and no validation runs.
            Phonenumber.PhoneNumber numberProto = phoneNumberUtil.parse(phoneNumber, countryNameCode);
            long nationalNumber = numberProto.getNationalNumber();
            mobileNumber = String.valueOf(nationalNumber);

            // Only a number that parsed reaches the putNumber fragment.
            putNumberValidation(mobileNumber);

        } catch (NumberParseException e) {
            e.printStackTrace();
        }


    }

    // show the one-time password screen
    @Override
    public void CallSignUp() {

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        oneTimePassword_create_account oneTimePassword = new oneTimePassword_create_account();
        // The fragment that the manager returns for frameLogin's id is hidden, and the one-time
        // password screen is added in a new back stack entry.
        supportFragmentManager.beginTransaction()
                .hide(Objects.requireNonNull(supportFragmentManager.findFragmentById(frameLayout.getId())))
                .add(R.id.frameLogin, oneTimePassword, "oneTimePassword_create_account")
                .addToBackStack(null).commit();


        // Turns the stored name code into its dialling code, e.g. "PK" into "92", which is sent to
        // the new fragment along with the number.
        CCPCountry ccpCountry = CCPCountry.getCountryForNameCodeFromLibraryMasterList(getApplicationContext(),
                CountryCodePicker.Language.ENGLISH, countryCode);
        Bundle bundle = new Bundle();
        bundle.putString("phone_number", mobileNumber);
        bundle.putString("phoneCode", ccpCountry.getPhoneCode());
        // Arguments and the verify callback are set right after commit; commit is scheduled rather
        // than run at once, so both are in place before the fragment's lifecycle starts.
        oneTimePassword.setArguments(bundle);
        oneTimePassword.setVerify(new oneTimePassword_create_account.Listener() {
            @Override
            public void verify_password(String masked_phone, String phone) {

                FragmentManager manager = getSupportFragmentManager();
                // On verification the one-time password screen is hidden and signUpAccount is
                // added over it as a new back stack entry.
                manager.beginTransaction().hide(Objects.requireNonNull(manager.
                        findFragmentByTag("oneTimePassword_create_account"))).add(R.id.frameLogin,
                        new signUpAccount(), "signUpAccount").addToBackStack(null).commit();

            }
        });

    }

    // button internet connection
    public void ButtonDisable(boolean connection) {
        // Only a visible putNumber screen is updated; on other screens the state is just kept in
        // the connection field.
        if (getSupportFragmentManager().findFragmentByTag("putNumber") != null &&
                Objects.requireNonNull(getSupportFragmentManager().
                        findFragmentByTag("putNumber")).isVisible()) {
            new putPhoneNumber().InternetConnection(connection, login_activity.this);
        }

    }

    public void putNumberValidation(String phoneNumber) {

        // Hands the number to the putNumber fragment if it is attached; otherwise it stays only in
        // mobileNumber.
        putPhoneNumber putPhoneNumber = (putPhoneNumber) getSupportFragmentManager().findFragmentByTag("putNumber");
        if (putPhoneNumber != null) {
            putPhoneNumber.addMobileNumber(phoneNumber);
        }
    }

}

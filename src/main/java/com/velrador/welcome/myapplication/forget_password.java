/*
 * Runs a three-step password recovery flow in one frame: a number-entry step, an OTP step and a
 * password-change step. Each step is a fragment that is added on top of the previous one, hides
 * it, and is recorded as its own back-stack entry. Each step's listener callback builds the next
 * fragment and passes data on in its argument Bundle. The activity keeps user_id and gender_name
 * between the first and last steps and saves them across recreation. The back key is routed by
 * which step is visible: the first step finishes the activity, and the later two ask for
 * confirmation before popping.
 */
package com.velrador.welcome.myapplication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.Objects;

public class forget_password extends AppCompatActivity {
    private forget_class forget_class;
    private FrameLayout frameLayout;
    /**
     * gender_name and user_id are cached from the first step because the OTP callback only passes
     * the masked and the full phone number, yet the last step needs all four.
     */
    private String gender_name;
    private int user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        frameLayout = findViewById(R.id.frameLayout);
        forget_class = (forget_class) getSupportFragmentManager().findFragmentByTag("forget_class");
        // Added to the back stack under the tag "forget_class". Later steps hide it by this tag,
        // and onKeyDown finishes the activity when it is the visible one. A recreated activity
        // gets its steps back from the fragment manager, with the cached values, and sets their
        // listeners again.
        if (forget_class == null) {
            forget_class = new forget_class();
            getSupportFragmentManager().beginTransaction().add(frameLayout.getId(), forget_class, "forget_class").addToBackStack(null).commit();
        } else {
            user_id = savedInstanceState.getInt("user_id");
            gender_name = savedInstanceState.getString("gender_name");
        }
        listenerOfForgetClass();
        // The OTP step exists only if the user had already reached it. The password-change step
        // gets no listener here; it only receives the arguments that were set when it was created.
        oneTimePassword oneTimePassword = (oneTimePassword) getSupportFragmentManager().findFragmentByTag("oneTimePassword");
        if (oneTimePassword != null) {
            listener_one_time_password(oneTimePassword);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Until the first step reports a verified number, these hold their defaults: 0 for user_id
        // and null for gender_name.
        outState.putInt("user_id", user_id);
        outState.putString("gender_name", gender_name);
    }

    /**
     * Once the OTP step verifies, it is hidden and the password-change step is added. The new step
     * receives the masked number ("star_phone"), the full number, and the user_id and gender
     * cached from the first step.
     */
    private void listener_one_time_password(oneTimePassword oneTimePassword) {
        oneTimePassword.setVerify(new oneTimePassword.Listener() {
            @Override
            public void verify_password(String star_phone_number, String phone_number) {
                change_password_in_forget change_password_in_forget = new change_password_in_forget();
                // requireNonNull throws a NullPointerException if no fragment is tagged
                // "oneTimePassword", rather than passing null to hide().
                getSupportFragmentManager().beginTransaction().hide(Objects.requireNonNull(getSupportFragmentManager().findFragmentByTag("oneTimePassword"))).add(frameLayout.getId(), change_password_in_forget, "change_password_in_forget").addToBackStack(null).commit();
                Bundle args = new Bundle();
                args.putString("star_phone", star_phone_number);
                args.putInt("user_id", user_id);
                args.putString("gender", gender_name);
                args.putString("phone_number", phone_number);
                change_password_in_forget.setArguments(args);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // On the password-change step, "Yes" pops twice. The back stack holds three entries:
            // [add first step], [hide first, add OTP], [hide OTP, add change]. Popping the last
            // two removes the change and OTP steps and shows the number-entry step again.
            if (fragmentManager.findFragmentByTag("change_password_in_forget") != null && Objects.requireNonNull(fragmentManager.findFragmentByTag("change_password_in_forget")).isVisible()) {
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(forget_password.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Go Back")
                        .setContentText("Are you sure?")
                        .setConfirmText("Yes, sure it!")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                fragmentManager.popBackStack();
                                fragmentManager.popBackStack();
                            }
                        })
                        .setCancelButton("cancel", new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                            }
                        });
                // Only the two buttons can close the dialog; touches outside it and the back key
                // do not.
                sweetAlertDialog.setCancelable(false);
                sweetAlertDialog.show();
            } else if (fragmentManager.findFragmentByTag("forget_class") != null && Objects.requireNonNull(fragmentManager.findFragmentByTag("forget_class")).isVisible()) {
                finish();
            } else if (fragmentManager.findFragmentByTag("oneTimePassword") != null && Objects.requireNonNull(fragmentManager.findFragmentByTag("oneTimePassword")).isVisible()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(forget_password.this);
                builder.setTitle("confirmation");
                builder.setMessage("Are you sure you want to quit! unsaved changes");
                builder.setCancelable(false);
                builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fragmentManager.popBackStack();
                    }
                });
                builder.setNegativeButton("no", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
        }
        // Back returns true without calling super, so default back handling never runs; other keys
        // get the default handling. The back stack changes only through the branches above.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Handles the first step's result. It caches user_id and gender_name on the activity for the
     * last step, and gives the OTP step the phone number, id and phoneCode. It then wires the new
     * OTP step's listener, because onCreate wires it only for an OTP step restored by the fragment
     * manager.
     */
    private void listenerOfForgetClass() {
        forget_class.setVerify(new forget_class.Listener() {
            @Override
            public void onNumberVerified(String phone_number, int user_id, String gender_name, String phoneCode) {
                oneTimePassword oneTimePassword = new oneTimePassword();
                getSupportFragmentManager().beginTransaction().hide(Objects.requireNonNull(getSupportFragmentManager().findFragmentByTag("forget_class"))).add(frameLayout.getId(), oneTimePassword, "oneTimePassword").addToBackStack(null).commit();
                forget_password.this.user_id = user_id;
                forget_password.this.gender_name = gender_name;
                Bundle args = new Bundle();
                args.putString("phone_number", phone_number);
                args.putInt("user_id", user_id);
                args.putString("phoneCode", phoneCode);
                oneTimePassword.setArguments(args);
                listener_one_time_password(oneTimePassword);
            }
        });
    }
}

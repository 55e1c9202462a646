/*
 * Validates a new password on the client, then sends it to the server, in one of two modes chosen
 * by whether the parent fragment is a Dashbord. In dashboard mode the old password is checked with
 * check_password_matching before insert_new_password runs; in the forgotten-password mode
 * insert_new_password runs at once. A CatLoadingView is shown for the whole chain and every reply
 * path dismisses it through onDismiss.
 */
package com.velrador.welcome.myapplication;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.roger.catloadinglibrary.CatLoadingView;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sets a new password. Last step of forget_password (arguments star_phone, user_id, gender,
 * phone_number), which ends back on the login screen. Inside a Dashbord (argument user_id only) it
 * is the change-password page: the old password is checked first, and it ends back on the
 * settings list.
 */
public class change_password_in_forget extends Fragment {

    private EditText old_password, password, repassword;
    private TextView error;
    private Button submit;
    /**
     * Set in onAttach and used for toasts, the network check and finish().
     */
    private FragmentActivity fragmentActivity;
    private CatLoadingView catLoadingView;
    /**
     * Read from the arguments with -1 as default, and sent as it is to both server calls.
     */
    private int user_id;
    /**
     * Null in dashboard mode, because Dashbord passes no phone_number argument.
     */
    private String phone_number;
    private boolean isDashbord;

    @Override
    public void onAttach(Context context) {
        // The host must be a FragmentActivity, or this cast throws ClassCastException.
        fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_change_password_in_forget, container, false);
        TextView star_phone = relativeLayout.findViewById(R.id.star_phone);
        old_password = relativeLayout.findViewById(R.id.old_password);
        password = relativeLayout.findViewById(R.id.password);
        repassword = relativeLayout.findViewById(R.id.repassword);
        error = relativeLayout.findViewById(R.id.error);
        submit = relativeLayout.findViewById(R.id.submit);

        // The mode is taken from the parent fragment, not from the arguments, so the same page
        // behaves differently depending only on where it is stacked.
        isDashbord = getParentFragment() instanceof Dashbord;

        Bundle arguments = getArguments();
        if (arguments != null) {
            user_id = arguments.getInt("user_id", -1);
            phone_number = arguments.getString("phone_number");
            // The masked number shown to the user; empty when the argument is missing, as in
            // dashboard mode.
            star_phone.setText(arguments.getString("star_phone", ""));
        }
        // Only the logged-in change asks for the old password; the forgotten one was replaced by
        // the OTP check.
        old_password.setVisibility(isDashbord ? View.VISIBLE : View.GONE);

        submit_listener();
        return relativeLayout;
    }

    private void submit_listener() {
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every click first clears the red borders of the previous attempt, so only the
                // field that fails this time is marked.
                old_password.setBackgroundResource(R.drawable.round_edittext);
                password.setBackgroundResource(R.drawable.round_edittext);
                repassword.setBackgroundResource(R.drawable.round_edittext);
                // The error line is shown up front and hidden again only when all checks pass.
                error.setVisibility(View.VISIBLE);
                String new_password = password.getText().toString();

                // Same rules as sign-up.
                if (isDashbord && old_password.getText().toString().equals("")) {
                    old_password.requestFocus();
                    old_password.setBackgroundResource(R.drawable.error_edittext_round);
                    error.setText("old password is empty");
                } else if (new_password.length() < 6 || !signUpAccount.isValidPassword(new_password)) {
                    password.requestFocus();
                    password.setBackgroundResource(R.drawable.error_edittext_round);
                    error.setText("your password is must contain 6 letter,number and special character");
                } else if (!repassword.getText().toString().equals(new_password)) {
                    repassword.requestFocus();
                    repassword.setBackgroundResource(R.drawable.error_edittext_round);
                    error.setText("password does not match!");
                } else {
                    error.setVisibility(View.GONE);
                    NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);
                    if (networkInfo != null && networkInfo.isConnected()) {
                        catLoadingView = new CatLoadingView();
                        catLoadingView.show(getChildFragmentManager(), "catLoadingView");
                        // The loader cannot be closed by a tap outside, so it stays up until
                        // onDismiss runs on a reply.
                        catLoadingView.setCanceledOnTouchOutside(false);
                        // A single dot is given as the loader text, so it shows no message.
                        catLoadingView.setText(".");
                        if (isDashbord) {
                            check_old_password(old_password.getText().toString(), new_password);
                        } else {
                            insert_new_password(new_password);
                        }
                    } else {
                        // Without a connection no loader is shown and nothing is sent.
                        Toast.makeText(fragmentActivity, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void check_old_password(String old, final String new_password) {
        Map<String, String> map = new HashMap<>();
        map.put("check_password_matching", old);
        map.put("user_id", String.valueOf(user_id));
        serviceGenerator.getRetrofit().create(serviceApi.class).check_password_matching(map).enqueue(new Callback<success>() {
            @Override
            public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                // Only a body whose rename is "success", in any case, counts as a match; an error
                // status, an empty body or another word all show "old password is wrong".
                if (response.isSuccessful() && response.body() != null && response.body().getRename() != null
                        && response.body().getRename().equalsIgnoreCase("success")) {
                    // The loader stays up, because insert_new_password dismisses it when its own
                    // reply comes.
                    insert_new_password(new_password);
                } else {
                    onDismiss();
                    old_password.requestFocus();
                    old_password.setBackgroundResource(R.drawable.error_edittext_round);
                    // The error line was hidden when validation passed, so it is made visible
                    // again before the message is set.
                    error.setVisibility(View.VISIBLE);
                    error.setText("old password is wrong");
                }
            }

            @Override
            public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {
                onDismiss();
                Toast.makeText(fragmentActivity, "something went wrong! try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void insert_new_password(String new_password) {
        Map<String, String> map = new HashMap<>();
        map.put("insert_new_password", new_password);
        map.put("user_id", String.valueOf(user_id));
        // Only the forgotten-password path knows the number the OTP went to.
        if (phone_number != null) {
            map.put("phone_number", phone_number);
        }
        serviceGenerator.getRetrofit().create(serviceApi.class).insert_new_password(map).enqueue(new Callback<success>() {
            @Override
            public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                // Dismissed before the result is handled, so the loader goes away on every reply.
                onDismiss();
                if (response.isSuccessful() && response.body() != null && response.body().getRename() != null
                        && response.body().getRename().equalsIgnoreCase("success")) {
                    if (isDashbord) {
                        Toasty.info(fragmentActivity, "password changed", Toast.LENGTH_SHORT, true).show();
                        Fragment dashbord = getParentFragment();
                        // Popping the parent's child stack removes this page and shows the
                        // settings list beneath it again.
                        if (dashbord != null) dashbord.getChildFragmentManager().popBackStack();
                    } else {
                        Toasty.info(fragmentActivity, "password changed! login with your new password", Toast.LENGTH_LONG, true).show();
                        // forget_password was opened from the login screen, which shows again.
                        fragmentActivity.finish();
                    }
                } else {
                    // On a refused change the page stays open with the typed passwords, so the
                    // user can submit again.
                    Toasty.error(fragmentActivity, "something went wrong! try again", Toast.LENGTH_SHORT, true).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {
                // A transport failure ends the same way as a refused change, with the page left
                // open.
                onDismiss();
                Toast.makeText(fragmentActivity, "something went wrong! try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Safe to call more than once, because the reference is cleared after the first dismiss.
     */
    private void onDismiss() {
        if (catLoadingView != null) {
            catLoadingView.dismiss();
            catLoadingView = null;
        }
    }
}

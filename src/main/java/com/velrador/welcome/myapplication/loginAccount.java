/*
 * Login screen fragment that offers username and password sign-in through a Retrofit service, plus
 * a Facebook login button. Tapping login checks both fields and shows a CatLoadingView, then
 * enqueues getLoginDetails. Each returned row with a positive id is written to SQLite, its id and
 * gender go to the "optieagle" SharedPreferences, and a new task is started on MainActivity or
 * chooseConnectionList. The host activity, captured in onAttach, supplies the fragment manager,
 * the context for storage and the Listener used by the register link. Facebook results reach the
 * callback set up in listener_of_facebook_login_button because onActivityResult forwards them to
 * callbackManager.
 */
package com.velrador.welcome.myapplication;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.roger.catloadinglibrary.CatLoadingView;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class loginAccount extends Fragment {
    private EditText username, password;
    private LinearLayout forget_password;
    private LoginButton loginButton;
    private FragmentActivity fragmentActivity;
    private TextView error;
    private CatLoadingView catLoadingView;
    private Button login;
    private CallbackManager callbackManager;
    /**
     * Host activity cast in onAttach; its putPhoneNumber is called when the register link is
     * tapped.
     */
    private Listener listener;
    /**
     * Facebook read permission name, requested together with public_profile.
     */
    private static final String EMAIL = "email";

    /**
     * login_activity implements this by hiding this fragment and adding a putPhoneNumber fragment
     * on top of it.
     */
    public interface Listener {

        void putPhoneNumber();

    }

    @Override
    public void onAttach(Context context) {
        // Both casts run before super.onAttach, so a host that is not a FragmentActivity
        // implementing Listener fails here with ClassCastException.
        listener = (Listener) context;
        fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root of R.layout.login_account must be a LinearLayout, otherwise this cast fails.
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.login_account, container, false);
        TextView registerLink = view.findViewById(R.id.registerLink);
        username = view.findViewById(R.id.username);
        password = view.findViewById(R.id.password);
        loginButton = view.findViewById(R.id.login_with_facebook);
        forget_password = view.findViewById(R.id.forget_password);
        error = view.findViewById(R.id.error);
        login = view.findViewById(R.id.login);

        loginButton.setReadPermissions(Arrays.asList(
                EMAIL, "public_profile"));
        // With setFragment(this) the button launches login from this fragment, so the result
        // arrives in this fragment's onActivityResult rather than only the activity's.
        loginButton.setFragment(this);
        login.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {

                // Both fields go back to the normal background first, so an error highlight from a
                // previous attempt does not linger.
                username.setBackgroundResource(R.drawable.round_edittext);
                password.setBackgroundResource(R.drawable.round_edittext);
                // A fresh dialog is made on each tap and shown before validation, so every exit
                // path, including the two empty-field returns, closes it through onDismiss.
                catLoadingView = new CatLoadingView();
                if (!catLoadingView.isVisible()) {
                    catLoadingView.show(fragmentActivity.getSupportFragmentManager(), "");
                    catLoadingView.setCanceledOnTouchOutside(false);
                    catLoadingView.setText(".");
                    // The checks run in order, so when both fields are empty only the username
                    // error is shown; whitespace-only input counts as non-empty.
                    if (username.getText().toString().equals("")) {
                        error.setVisibility(View.VISIBLE);
                        error.setText("username is empty");
                        username.setBackgroundResource(R.drawable.error_edittext_round);
                        username.requestFocus();

                        onDismiss();
                        return;
                    }
                    if (password.getText().toString().equals("")) {
                        error.setVisibility(View.VISIBLE);
                        error.setText("password is empty");
                        password.setBackgroundResource(R.drawable.error_edittext_round);
                        password.requestFocus();

                        onDismiss();
                        return;
                    }

                    //get information from server

                    Retrofit retrofit = serviceGenerator.getRetrofit();
                    serviceApi getInfo = retrofit.create(serviceApi.class);
                    // The password is percent-encoded with Uri.encode and the username is passed
                    // as typed; the argument order is password, then username.
                    Call<List<login>> call_login = getInfo.getLoginDetails(android.net.Uri.encode(password.getText().toString()), username.getText().toString());
                    // enqueue runs the request in the background and Retrofit on Android calls
                    // back on the main thread, so the view updates below happen in the callback.
                    call_login.enqueue(new Callback<List<login>>() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onResponse(@NonNull Call<List<login>> call, @NonNull Response<List<login>> response) {
                            // The screen was left or recreated while the request was pending.
                            if (!isAdded()) {
                                return;
                            }
                            // An unsuccessful HTTP status and an empty list are treated the same
                            // way: both fields are highlighted, the error text is shown and the
                            // spinner is closed.
                            if (!response.isSuccessful() || response.body().isEmpty()) {

                                username.setBackgroundResource(R.drawable.error_edittext_round);
                                password.setBackgroundResource(R.drawable.error_edittext_round);
                                error.setVisibility(View.VISIBLE);
                                error.setText("check username and password then try again");
                                username.requestFocus();
                                onDismiss();
                            } else {
                                // Each row is handled on its own; rows with an id of 0 or below
                                // are skipped without any message.
                                for (login value : response.body()) {
                                    if (value.getId() > 0) {

                                        // For example, id 42 gives the key "SpecialId:42", which
                                        // is stored with the row as its string key.
                                        String specialId = "SpecialId" + ":" + value.getId();
                                        error.setVisibility(View.GONE);
                                        onDismiss();
                                        sqliteManager sqliteManager1 = new sqliteManager(fragmentActivity);

                                        //save information in database
                                        loginSqliteTable loginSqliteTable = new loginSqliteTable();
                                        loginSqliteTable.setName(value.getName());
                                        loginSqliteTable.setUser_id(value.getId());
                                        loginSqliteTable.setGender(value.getGender());
                                        loginSqliteTable.setUsername(value.getUsername());
                                        loginSqliteTable.setProfile_pic(value.getProfile_pic());
                                        loginSqliteTable.setString_key(specialId);
                                        // The delete runs before the insert, and its returned
                                        // count is only logged.
                                        int result_delete = sqliteManager1.deleteLoginData(loginSqliteTable);
                                        Log.i("result_delete", String.valueOf(result_delete));
                                        boolean result = false;
                                        // insertLoginData declares crypto and encoding exceptions;
                                        // any of them is printed and leaves result false, and the
                                        // code still saves preferences and navigates.
                                        try {
                                            result = sqliteManager1.insertLoginData(loginSqliteTable);
                                        } catch (NoSuchPaddingException e) {
                                            e.printStackTrace();
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        } catch (NoSuchAlgorithmException e) {
                                            e.printStackTrace();
                                        } catch (IllegalBlockSizeException e) {
                                            e.printStackTrace();
                                        } catch (BadPaddingException e) {
                                            e.printStackTrace();
                                        } catch (InvalidKeyException e) {
                                            e.printStackTrace();
                                        }
                                        Log.i("result", "" + result);
                                        sqliteManager1.close();
                                        SharedPreferences sharedPreferences = fragmentActivity.getSharedPreferences("optieagle", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        Intent intent;
                                        // getRegister decides where to go. "SpecialId" opens
                                        // MainActivity and stores the id under "SpecialId". Any
                                        // other value opens chooseConnectionList, stores the id
                                        // under "NotRegister" and also passes gender as an extra.
                                        // Gender is stored in both cases.
                                        if (value.getRegister().equals("SpecialId")) {

                                            intent = new Intent(fragmentActivity, MainActivity.class);
                                            // NEW_TASK with CLEAR_TASK replaces the whole task, so
                                            // Back from the next screen does not return here.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            editor.putInt("SpecialId", value.getId());
                                            editor.putString("gender", value.getGender());
                                        } else {
                                            intent = new Intent(fragmentActivity, chooseConnectionList.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            intent.putExtra("gender", value.getGender());
                                            editor.putInt("NotRegister", value.getId());
                                            editor.putString("gender", value.getGender());
                                        }
                                        // apply updates the in-memory preferences at once and
                                        // writes to disk in the background, so the started
                                        // activity can read the values.
                                        editor.apply();
                                        startActivity(intent);

                                    }

                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<List<login>> call, Throwable t) {
                            // A network failure only closes the spinner; no error text is shown.
                            onDismiss();
                        }

                    });

                }

            }
        });
        registerLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.putPhoneNumber();
            }
        });
        // Both run on every view creation, so each new view gets a new CallbackManager with its
        // own registered Facebook callback.
        setForgetPassword();
        listener_of_facebook_login_button();
        return view;
    }


    // dismiss catLoadingView
    private void onDismiss() {
        // The null check makes repeat calls do nothing; clearing the field records that no spinner
        // is open.
        if (catLoadingView != null) {
            catLoadingView.dismiss();
            catLoadingView = null;
        }
    }

    // listener of facebook login button
    private void listener_of_facebook_login_button() {


        // This manager is the one onActivityResult forwards to, so it must exist before any
        // Facebook login result comes back.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // After a successful login, a Graph "me" request is built with the access
                        // token and run asynchronously; its callback toasts the raw JSON and
                        // passes it to displayUserInfoMethod.
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(
                                            JSONObject jsonObject,
                                            GraphResponse response) {
                                        Toast.makeText(fragmentActivity, "" + jsonObject, Toast.LENGTH_SHORT).show();
                                        displayUserInfoMethod(jsonObject);
                                    }
                                });

                        Bundle parameters = new Bundle();
                        // Only these profile fields are requested, so only these keys can appear
                        // in the returned object.
                        parameters.putString("fields", "first_name , last_name , email , id , gender");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    // Cancel and error leave the screen unchanged.
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException e) {

                    }
                });
    }

    // read the Facebook profile fields and show the gender
    private void displayUserInfoMethod(JSONObject object) {
        // Each key is read in its own try, so a missing key only prints a trace and leaves that
        // variable at "". name ends as first_name when present, and as last_name only when
        // first_name is missing.
        String name = "";

        try {
            name = object.getString("last_name");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            name = object.getString("first_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String email = "";
        try {
            email = object.getString("email");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String userId = "";
        try {
            userId = object.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String gender = "";
        try {
            // Only gender is shown; when the key is missing, the exception message is toasted
            // instead.
            gender = object.getString("gender");
            Toast.makeText(fragmentActivity, "" + gender, Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(fragmentActivity, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }


    }

    // open the forget password screen
    private void setForgetPassword() {

        forget_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the forget_password activity on top, and this screen stays below it.
                Intent intent = new Intent(fragmentActivity, forget_password.class);
                startActivity(intent);

            }
        });
    }

    @Override
    public void onDestroy() {
        // Only the reference is dropped; a dialog still showing is not dismissed, and later
        // onDismiss calls do nothing.
        catLoadingView = null;
        super.onDestroy();


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding is what lets the Facebook LoginManager callback fire; it relies on
        // callbackManager having been set in onCreateView.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStop() {
        catLoadingView = null;

        super.onStop();


    }

    // enable the login button only while connected
    public void InternetConnection(boolean connection, Context context) {

        // The button is looked up by id in the activity's view tree rather than through this
        // fragment's field, so the method works on any instance whose FragmentActivity context
        // holds the login view.
        Button login = ((FragmentActivity) context).findViewById(R.id.login);
        if (connection)
            login.setEnabled(true);
        else
            login.setEnabled(false);

    }

}

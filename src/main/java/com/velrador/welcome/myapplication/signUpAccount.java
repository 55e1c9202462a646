/*
 * Collects a new user's name, username, password and gender in a fragment, checks them locally,
 * then registers the account through two chained Retrofit calls: a username check, then the
 * sign-up itself. The host activity is cast to both Listener and FragmentActivity on attach, and
 * it is told about submit and back clicks. Gender arrives from the spinner or through
 * sendGenderOnSignupPage from the gender_fragment dialog, and the mobile number and country code
 * arrive through addMobileNumber. On success the returned user id is saved to SharedPreferences
 * and a local SQLite table, and chooseConnectionList starts as a fresh task.
 */
package com.velrador.welcome.myapplication;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.roger.catloadinglibrary.CatLoadingView;

import es.dmoral.toasty.Toasty;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class signUpAccount extends Fragment {

    /**
     * A new loading view is made on each submit click, and it is dismissed by whichever validation
     * branch or network callback ends that attempt.
     */
    private CatLoadingView catLoadingView;
    private LinearLayout change_gender;
    /**
     * Set only by addMobileNumber and sent in the sign-up map; it stays null if that method was
     * never called before registering.
     */
    private String countryCode;
    private TextView error;
    private FragmentActivity fragmentActivity;
    /**
     * Stays null until a gender is picked, and a null value stops registration at the submit
     * checks.
     */
    private String gender;
    private String mobileNumber;
    /**
     * False until the first spinner callback, so the selection the spinner reports for its initial
     * position is ignored.
     */
    private boolean isFirst;
    private Listener listener;
    private EditText name;
    private EditText password;
    private Button register;
    private RelativeLayout relativeLayout;
    private EditText repassword;
    private Spinner spinner;
    private EditText username;
    /**
     * Needs a first run of Unicode letters, then any letters, separators or punctuation, so "Ann
     * Lee" and "Anne-Marie" match, while "1Ann", " Ann" and "Ann2" fail because digits are in none
     * of these classes.
     */
    String regx = "^\\p{L}+[\\p{L}\\p{Z}\\p{P}]{0,}";

    @Override
    public void onAttach(Context context) {
        // Throws ClassCastException if the host activity does not implement Listener or is not a
        // FragmentActivity.
        listener = (Listener) context;
        fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here because the fragment manager adds the returned view to the
        // container itself.
        LinearLayout completeLayout = (LinearLayout) inflater.inflate(R.layout.sign_up_account, container, false);

        name = completeLayout.findViewById(R.id.name);
        username = completeLayout.findViewById(R.id.username);
        password = completeLayout.findViewById(R.id.password);
        repassword = completeLayout.findViewById(R.id.repassword);
        change_gender = completeLayout.findViewById(R.id.change_gender);
        spinner = completeLayout.findViewById(R.id.spinner_gender);
        relativeLayout = completeLayout.findViewById(R.id.relativeLayout);
        register = completeLayout.findViewById(R.id.register);
        error = completeLayout.findViewById(R.id.error);

        //gender selection
        // The dialog opens as soon as the view is built (unless it was restored with it) and
        // cannot be cancelled, so a gender is requested up front.
        if (getChildFragmentManager().findFragmentByTag("gender_fragment") == null) {
            gender_fragment dialogFragment = new gender_fragment();
            dialogFragment.show(getChildFragmentManager(),"gender_fragment");
            dialogFragment.setCancelable(false);
        }


        ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(fragmentActivity,R.array.gender,android.R.layout.simple_spinner_item);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arrayAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first call only flips isFirst, so an initial position 0 shows no toast and
                // leaves gender untouched.
                if(isFirst) {
                    // Position 0 is the prompt entry and never sets gender.
                    if (position == 0)
                        Toasty.info(fragmentActivity, "select your gender", Toast.LENGTH_LONG, true).show();
                    else
                        gender = parent.getItemAtPosition(position).toString();
                }
                isFirst = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        /**
         * register button listener
         */
        register.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {


                // The host is notified before any validation runs, so it hears every click,
                // including ones that fail the checks.
                listener.AddLoginAccount("clickSubmit");

                // Clears the error styling left by a previous attempt, so only the field that
                // fails this time is marked.
                error.setVisibility(View.GONE);
                name.setBackgroundResource(R.drawable.round_edittext);
                username.setBackgroundResource(R.drawable.round_edittext);
                password.setBackgroundResource(R.drawable.round_edittext);
                repassword.setBackgroundResource(R.drawable.round_edittext);
                relativeLayout.setBackgroundResource(R.drawable.spinner_border);

                catLoadingView = new CatLoadingView();
                catLoadingView.show(fragmentActivity.getSupportFragmentManager(), "");
                catLoadingView.setCanceledOnTouchOutside(false);
                catLoadingView.setText(".");

                // Spaces are removed and written back into the field before the checks, so "ab cd"
                // becomes "abcd" and passes the length check with 4 characters.
                username.setText(username.getText().toString().replaceAll(" ", ""));

                // The checks run in order and only the first failure is shown; every failing
                // branch dismisses the loading view it just opened. Names of 3 characters or fewer
                // fail, so "Ann" is rejected and "Anna" goes on.
                if(name.getText().length() <= 3){
                    name.requestFocus();
                    name.setBackgroundResource(R.drawable.error_edittext_round);
                    error.setText("minimum length 4 digit");
                    error.setVisibility(View.VISIBLE);
                    catLoadingView.dismiss();
                }
                else if(!name.getText().toString().matches(regx)){
                    name.requestFocus();
                    name.setBackgroundResource(R.drawable.error_edittext_round);
                    error.setText("digits,start with spaces or special character are not allowed");
                    error.setVisibility(View.VISIBLE);
                    catLoadingView.dismiss();
                }
                else if(username.getText().length() <= 3){
                    username.requestFocus();
                    username.setBackgroundResource(R.drawable.error_edittext_round);
                    error.setText("minimum length 4 digit");
                    error.setVisibility(View.VISIBLE);
                    catLoadingView.dismiss();
                }
                else if(!isValidUsername(username.getText().toString())){
                    username.requestFocus();
                    username.setBackgroundResource(R.drawable.error_edittext_round);
                    error.setText("username can start with alphabet or _");
                    error.setVisibility(View.VISIBLE);
                    catLoadingView.dismiss();
                }
                else if(password.getText().toString().length() < 6 || !isValidPassword(password.getText().toString())){
                    password.requestFocus();
                    password.setBackgroundResource(R.drawable.error_edittext_round);
                    error.setText("your password is must contain 6 letter,number and special character");
                    error.setVisibility(View.VISIBLE);
                    catLoadingView.dismiss();
                }
                else if(!repassword.getText().toString().equals(password.getText().toString())) {
                    repassword.requestFocus();
                    repassword.setBackgroundResource(R.drawable.error_edittext_round);
                    error.setText("password does not match!");
                    error.setVisibility(View.VISIBLE);
                    catLoadingView.dismiss();
                }
                else if(gender == null){
                    catLoadingView.dismiss();
                    gender_fragment dialogFragment = new gender_fragment();
                    dialogFragment.show(getChildFragmentManager(),"gender_fragment");
                    dialogFragment.setCancelable(false);
                }
                else {
                    // The loading view stays up here and is dismissed by the network callbacks
                    // inside registerAccount.
                    registerAccount();
                }

            }
        });

        /**
         * back button
         */
        LinearLayout back = completeLayout.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the confirm button tells the host to go back, through "clickBack"; cancel
                // just closes the dialog.
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(fragmentActivity, SweetAlertDialog.WARNING_TYPE).setTitleText("Go To Back")
                        .setContentText("Are you sure?")
                        .setConfirmText("Yes,Back!")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                listener.AddLoginAccount("clickBack");
                            }
                        })
                        .setCancelButton("cancel", new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                            }
                        });
                // Back presses and taps outside cannot close the dialog, so one of its two buttons
                // must be chosen.
                sweetAlertDialog.setCancelable(false);
                sweetAlertDialog.show();
            }
        });
        change_gender_listener();
        return completeLayout;
    }

    private void change_gender_listener(){
        change_gender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bundle carries the current gender, which is null if none has been chosen
                // yet.
                gender_fragment dialogFragment = new gender_fragment();
                dialogFragment.show(getChildFragmentManager(),"gender_fragment");
                Bundle bundle = new Bundle();
                bundle.putString("gender",gender);
                dialogFragment.setCancelable(false);
                dialogFragment.setArguments(bundle);
            }
        });
    }

    /**
     * First asks the server whether the username can be used; only a "success" reply leads to the
     * sign-up call, so the second request is nested inside the first callback. Each outcome ends
     * by dismissing the loading view made in the submit handler.
     */
    public void registerAccount(){
        serviceApi service = serviceGenerator.getRetrofit().create(serviceApi.class);
        service.MatchUsername(username.getText().toString()).enqueue(new Callback<success>() {
            @Override
            public void onResponse(@NonNull Call<success> call,
                                   @NonNull Response<success> response) {
                success success = response.body();
                // Needs a 2xx status and a non-null body whose rename is "success" before the
                // sign-up data is built.
                if(response.isSuccessful() && success != null && success.getRename().equals("success")){
                    Map<String,String> allData = new HashMap<>();
                    allData.put("name",name.getText().toString());
                    allData.put("username",username.getText().toString());
                    allData.put("mobileNumber",mobileNumber);
                    allData.put("countryCode",countryCode);
                    allData.put("gender",gender);
                    // The "register" entry is always sent as "NotRegister", and the same name is
                    // later used as the key for the stored user id.
                    allData.put("register","NotRegister");

                    serviceApi service = serviceGenerator.getRetrofit().create(serviceApi.class);
                    // The password goes as its own argument, encoded with Uri.encode, so "Abc12#!"
                    // is sent as "Abc12%23!".
                    service.signUp(allData,android.net.Uri.encode(password.getText().toString())).enqueue(new Callback<success>() {
                        @Override
                        public void onResponse(@NonNull Call<success> call,
                                               @NonNull Response<success> response) {
                            if(response.isSuccessful()){
                                success success = response.body();

                                //check server successfully register user or not
                                if(success.getRename().equals("failed")){
                                    catLoadingView.dismiss();
                                    AlertDialog.Builder serverError = new AlertDialog.Builder(fragmentActivity);
                                    serverError.setTitle("pixster says...");
                                    serverError.setMessage("something went wrong...try again later"+response);
                                    serverError.setNegativeButton("ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    serverError.show();
                                }
                                else {
                                    // Any reply other than "failed" is taken to be the numeric
                                    // user id, which is parsed with Integer.parseInt both here and
                                    // for the SQLite row.
                                    SharedPreferences sharedPreferences = fragmentActivity.getSharedPreferences("optieagle", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putInt("NotRegister", Integer.parseInt(success.getRename()));
                                    editor.putString("gender", gender);
                                    // Any "SpecialId" kept from an earlier session is removed
                                    // while the new id and gender are written.
                                    editor.remove("SpecialId");
                                    editor.apply();

                                    //sqlite transaction
                                    loginSqliteTable loginSqliteTable = new loginSqliteTable();
                                    loginSqliteTable.setName(name.getText().toString());
                                    loginSqliteTable.setGender(gender);
                                    loginSqliteTable.setUser_id(Integer.parseInt(success.getRename()));
                                    loginSqliteTable.setUsername(username.getText().toString());

                                    sqliteManager sqliteManager = new sqliteManager(fragmentActivity);
                                    // Each of the six crypto exceptions from the insert is only
                                    // printed, so the flow still closes the database and moves on
                                    // to the next screen.
                                    try {
                                        sqliteManager.insertLoginData(loginSqliteTable);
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
                                    sqliteManager.close();
                                    catLoadingView.dismiss();

                                    Intent intent = new Intent(fragmentActivity,chooseConnectionList.class);
                                    // NEW_TASK with CLEAR_TASK empties the current task, so the
                                    // next screen becomes its root and back does not return to
                                    // sign-up.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.putExtra("gender",gender);
                                    startActivity(intent);
                                }
                            }
                            else {
                                // A non-2xx reply shows the same error as the username check's.
                                error.setText("something went wrong! try sometime");
                                error.setVisibility(View.VISIBLE);
                                catLoadingView.dismiss();
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {
                            catLoadingView.dismiss();
                        }
                    });
                }
                else if(response.isSuccessful() && success != null && success.getRename().equals("failed")){
                    username.requestFocus();
                    username.setBackgroundResource(R.drawable.error_edittext_round);
                    error.setText("this username is also available! try another username");
                    error.setVisibility(View.VISIBLE);
                    catLoadingView.dismiss();
                }
                else {
                    error.setText("something went wrong! try sometime");
                    error.setVisibility(View.VISIBLE);
                    catLoadingView.dismiss();
                }
            }

            // On a network failure the loading view is only dismissed, and no message appears.
            @Override
            public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {
                catLoadingView.dismiss();
            }
        });
    }

    /**
     * Must be called before registration for the mobile number and country code to reach the
     * sign-up map.
     */
    public void addMobileNumber(String number,String countryCode){
        mobileNumber = number;
        this.countryCode = countryCode;
    }

    /**
     * The host activity gets "clickSubmit" on each submit press and "clickBack" after the back
     * dialog is confirmed.
     */
    public interface Listener{
        void AddLoginAccount(String type);
    }

    /**
     * Requires at least one digit, one uppercase letter, one of @#$%^&+=! and no whitespace, with
     * 4 or more characters overall. For example, "Abc12!" matches and "Abc 12!" fails on the
     * space.
     */
    public static boolean isValidPassword(final String password) {

        Pattern pattern;
        Matcher matcher;

        String PASSWORD_PATTERN =
                "^(?=.*[0-9])(?=.*[A-Z])(?=.*[@#$%^&+=!])(?=\\S+$).{4,}$";

        pattern = Pattern.compile(PASSWORD_PATTERN);
        matcher = pattern.matcher(password);

        return matcher.matches();

    }

    /**
     * The first character must be a letter, @ or _, and the last a letter, digit or _. Up to 28
     * letters, digits, underscores or single dots may sit between them, giving 1 to 30 characters,
     * so "a.b_c" matches while "a..b" and "abc." fail.
     */
    public static boolean isValidUsername(final String username){
        Pattern pattern;
        Matcher matcher;
        String USERNAME_PATTERN =
                "^([A-Za-z@_](?:(?:[A-Za-z0-9_]|(?:\\.(?!\\.))){0,28}(?:[A-Za-z0-9_]))?)$";
        pattern = Pattern.compile(USERNAME_PATTERN);
        matcher = pattern.matcher(username);
        return matcher.matches();
    }


    /**
     * Shows the chosen gender in a toast and stores it, which clears the null check that blocks
     * registration in the submit handler.
     */
    public void sendGenderOnSignupPage(String type){
        Toast.makeText(fragmentActivity,""+type,Toast.LENGTH_SHORT).show();
        gender = type;
    }

}

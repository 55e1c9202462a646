/*
 * Builds the list of relation kinds from the fixed relations array, turned for the given gender by
 * female or male, and shows it as a multiple-choice list. On done the checked rows are joined with
 * commas in list order; then either the value goes back to the caller as a result, or it is posted
 * to the server with friend_list and the stored id is moved to SpecialId before MainActivity
 * starts over a cleared task. Cancel and back answer the caller with resetGender in result mode;
 * outside it there is no cancel path.
 */
package com.velrador.welcome.myapplication;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user picks the connection kinds others may send them (their friend_list_value), in the form
 * for their gender (extra "gender"; female and male give the gendered kind, e.g. "Wife" or
 * "Husband").
 * Started for a result (manage_Account with "manage_account", updateInformation), it returns
 * "changeGender": "perfect" with the comma list in "changeGenderValue", or "resetGender" on cancel.
 * Started after sign-up or log-in for an account still "NotRegister", it stores the choice with
 * friend_list and goes on into the app.
 */
public class chooseConnectionList extends AppCompatActivity {

    /**
     * Every relation the mappings know; each is turned into the kind the user is to the other
     * person.
     */
    private static final String[] relations = {"Friend", "BestFriend", "Girlfriend", "Boyfriend",
            "Future wife", "Future husband", "Wife", "Husband", "Father", "Mother", "Brother", "Sister",
            "Uncle", "Aunty", "Teacher", "Business friend", "Collage friend"};

    private ListView listView;
    private ProgressBar progressBar;
    private TextView done;
    private ArrayList<String> arrayList;
    /**
     * Chooses between answering the caller and calling the server; set once in onCreate.
     */
    private boolean forResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_connection_list);
        String gender = getIntent().getStringExtra("gender");
        // getCallingActivity is non-null only when the activity was started for a result, so
        // either condition switches to result mode.
        forResult = getIntent().getBooleanExtra("manage_account", false) || getCallingActivity() != null;

        listView = findViewById(R.id.listView);
        progressBar = findViewById(R.id.progress_bar);
        done = findViewById(R.id.done);
        TextView cancel = findViewById(R.id.cancel);

        // arrayList and the adapter share the same list, so positions from the ListView index
        // straight into it.
        arrayList = new ArrayList<>(kinds(gender));
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // simple_list_item_multiple_choice draws a check mark per row, matching
        // CHOICE_MODE_MULTIPLE.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, arrayList));

        // Only a caller waiting for a result can take a cancel.
        cancel.setVisibility(forResult ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = getChoice();
                // An empty string means no row is checked.
                if (value.isEmpty()) {
                    Toasty.info(chooseConnectionList.this, "choose at least one connection", Toast.LENGTH_SHORT, true).show();
                } else if (forResult) {
                    Intent intent = new Intent();
                    intent.putExtra("changeGender", "perfect");
                    intent.putExtra("changeGenderValue", value);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    send_friend_list(value);
                }
            }
        });
    }

    /**
     * For example "Female" turns "Husband" into "Wife" and "Father" into "Daughter"; kinds that
     * map to the same text are listed once. An unknown gender keeps the plain relations.
     */
    private static LinkedHashSet<String> kinds(String gender) {
        // A LinkedHashSet keeps the order of relations and drops repeats, so two relations that
        // turn into the same kind show as one row.
        LinkedHashSet<String> set = new LinkedHashSet<>();
        for (String relation : relations) {
            String value = relation;
            if (gender != null && gender.equalsIgnoreCase("Female")) {
                female female = new female();
                female.setValue(relation);
                value = female.getCounterpart();
            } else if (gender != null && gender.equalsIgnoreCase("Male")) {
                male male = new male();
                male.setValue(relation);
                value = male.getCounterpart();
            }
            // A relation that the mapping gives no counterpart for, null, is left out.
            if (value != null) set.add(value);
        }
        return set;
    }

    private String getChoice() {
        StringBuilder builder = new StringBuilder();
        // The list order, not the tap order, sets the order of the result: checking row 3 and then
        // row 0 still puts row 0 first.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < arrayList.size(); i++) {
            if (checked != null && checked.get(i)) {
                // A comma goes only between items, so a single choice gives no separator.
                if (builder.length() > 0) builder.append(",");
                builder.append(arrayList.get(i));
            }
        }
        return builder.toString();
    }

    /**
     * The account becomes a full one: the id moves from "NotRegister" to "SpecialId" once the
     * server has stored the list, and MainActivity replaces this screen.
     */
    private void send_friend_list(String value) {
        NetworkInfo networkInfo = linksAddress.networkInfo(this);
        if (networkInfo == null || !networkInfo.isConnected()) {
            Toasty.error(this, "No Internet Connection", Toast.LENGTH_SHORT, true).show();
            return;
        }
        final SharedPreferences sharedPreferences = getSharedPreferences("optieagle", MODE_PRIVATE);
        // The pending account's id is stored under NotRegister; -1 is sent if that key is missing.
        final int user_id = sharedPreferences.getInt("NotRegister", -1);
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("user_id", String.valueOf(user_id));
        hashMap.put("friend_list_value", value);
        // Done is disabled while the request runs so a second tap cannot send it twice; both reply
        // paths enable it again.
        done.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        serviceGenerator.getRetrofit().create(serviceApi.class).friend_list(hashMap).enqueue(new Callback<success>() {
            @Override
            public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                progressBar.setVisibility(View.GONE);
                done.setEnabled(true);
                // Any successful body counts here; its rename value is not inspected.
                if (response.isSuccessful() && response.body() != null) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.remove("NotRegister");
                    editor.putInt("SpecialId", user_id);
                    editor.apply();
                    Intent intent = new Intent(chooseConnectionList.this, MainActivity.class);
                    // NEW_TASK with CLEAR_TASK drops this screen and everything under it, so back
                    // from MainActivity cannot return here.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    Toasty.error(chooseConnectionList.this, "something went wrong! try again", Toast.LENGTH_SHORT, true).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {
                progressBar.setVisibility(View.GONE);
                done.setEnabled(true);
                Toasty.error(chooseConnectionList.this, "something went wrong! try again", Toast.LENGTH_SHORT, true).show();
            }
        });
    }

    /**
     * The callers read the result Intent without a null check, so a cancel also answers RESULT_OK.
     */
    private void reset() {
        Intent intent = new Intent();
        intent.putExtra("changeGender", "resetGender");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Outside result mode back behaves as usual and sends nothing.
        if (forResult) {
            reset();
        } else {
            super.onBackPressed();
        }
    }
}

/*
 * Collects a phone number through a country code picker bound to an edit text. When Next is
 * pressed it checks the number locally and then with the server's validateMobileNumber endpoint
 * while a CatLoadingView dialog is shown. A locally valid number is first passed to the Listener
 * through AddSignUp. A server reply of success then triggers CallSignUp, and any other reply text
 * is shown as the error. Inside a Dashbord parent the listener comes from setListener and the
 * parsed national number is sent; otherwise the host activity is the listener and the number from
 * addMobileNumber is sent.
 */
package com.velrador.welcome.myapplication;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.hbb20.CountryCodePicker;
import com.roger.catloadinglibrary.CatLoadingView;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class putPhoneNumber extends Fragment {
    private CountryCodePicker ccp;
    private FragmentActivity fragmentActivity;
    private CatLoadingView catLoadingView;
    private Listener listener;
    private Call<success> call;
    private TextView error;
    private boolean connection;
    private String mobileNumber;
    private EditText editTextCarrierNumber;
    private boolean isDashboard;

    @Override
    public void onAttach(Context context) {
        // Inside a Dashbord parent the listener is not taken from the activity, so setListener
        // must be called before Next is pressed; otherwise the activity must implement Listener or
        // the cast throws.
        if (getParentFragment() instanceof Dashbord) {
            isDashboard = true;
        } else {
            listener = (Listener) context;
        }
        this.fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.put_phone_number, container, false);
        // Dashboard mode shows the margin view, sets a light grey background and hides the top
        // icon.
        if (isDashboard) {
            ImageView startImageview = linearLayout.findViewById(R.id.icon);
            linearLayout.findViewById(R.id.workAsMargin).setVisibility(View.VISIBLE);
            linearLayout.setBackgroundColor(Color.parseColor("#eeeeee"));
            startImageview.setVisibility(View.GONE);
        }
        error = linearLayout.findViewById(R.id.error);
        Button next = linearLayout.findViewById(R.id.next);
        ccp = linearLayout.findViewById(R.id.ccp);
        editTextCarrierNumber = linearLayout.findViewById(R.id.editText_carrierNumber);
        // Binding lets ccp read and validate the typed digits together with the chosen country.
        ccp.registerCarrierNumberEditText(editTextCarrierNumber);
        next.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {
                // A new dialog is made on each press; a fresh DialogFragment is not yet added, so
                // isVisible is false and this branch runs on every click.
                catLoadingView = new CatLoadingView();
                if (!catLoadingView.isVisible()) {
                    catLoadingView.show(fragmentActivity.getSupportFragmentManager(), "catLoadingView");
                    catLoadingView.setCanceledOnTouchOutside(false);
                    catLoadingView.setText(".");
                    if (ccp.isValidFullNumber()) {
                        editTextCarrierNumber.setBackgroundResource(R.drawable.round_edittext_phone);
                        error.setVisibility(View.GONE);
                        // AddSignUp is called before the server check, with the full number
                        // including the country code and the picker's region code.
                        listener.AddSignUp(ccp.getFullNumber(), ccp.getSelectedCountryNameCode());
                        serviceApi serviceApi = serviceGenerator.getRetrofit().create(serviceApi.class);
                        if (isDashboard){
                            // Parses the full number for the selected region and sends only the
                            // national number, so the country code is dropped; for example,
                            // country code 44 followed by ten digits sends just those ten digits.
                            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                            try {
                                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(ccp.getFullNumber(), ccp.getSelectedCountryNameCode());
                                String number = String.valueOf(phoneNumber.getNationalNumber());
                                call = serviceApi.validateMobileNumber(number);
                            }catch (NumberParseException e){
                                e.printStackTrace();
                            }
                        }else   call = serviceApi.validateMobileNumber(mobileNumber);
                        call.enqueue(new Callback<success>() {
                            @Override
                            public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                                if (response.isSuccessful()) {
                                    success ok = response.body();
                                    // Only an exact, case-sensitive success goes on to CallSignUp;
                                    // any other text is shown to the user as the error.
                                    if (ok.getRename().equals("success")) {
                                        listener.CallSignUp();
                                        onDismiss();
                                    } else {
                                        editTextCarrierNumber.setBackgroundResource(R.drawable.round_edittext_error_phone);
                                        error.setVisibility(View.VISIBLE);
                                        error.setText(ok.getRename());
                                        onDismiss();
                                    }
                                } else onFailure(call, new IOException("HTTP " + response.code()));
                            }

                            @Override
                            public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {
                                Toast.makeText(fragmentActivity, "" + t.getMessage(), Toast.LENGTH_SHORT).show();
                                onDismiss();
                            }
                        });
                    } else {
                        // An empty field and a non-empty but invalid number get different
                        // messages; both set the error background and close the dialog.
                        if (editTextCarrierNumber.getText().toString().equals("")) {
                            editTextCarrierNumber.setBackgroundResource(R.drawable.round_edittext_error_phone);
                            error.setVisibility(View.VISIBLE);
                            error.setText("Enter your phone number please...");
                            editTextCarrierNumber.requestFocus();
                            onDismiss();
                        } else {
                            editTextCarrierNumber.setBackgroundResource(R.drawable.round_edittext_error_phone);
                            error.setVisibility(View.VISIBLE);
                            error.setText("Enter valid phone number...pixster is not reconized your phone number");
                            onDismiss();
                        }
                    }
                }
            }
        });
        return linearLayout;
    }

    public interface Listener {
        void AddSignUp(String phoneNumber, String countryNameCode);
        void CallSignUp();
    }

    /**
     * Enables Next only while connected; the button is found by id in the activity's whole view
     * tree, so this works only while that layout is shown.
     */
    public void InternetConnection(boolean isconnected, Context context) {
        FragmentActivity fragmentActivity = (FragmentActivity) context;
        Button button = fragmentActivity.findViewById(R.id.next);
        connection = isconnected;
        if (connection) {
            button.setEnabled(true);
        } else {
            button.setEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        // Only drops the reference; the dialog itself is not dismissed here.
        catLoadingView = null;
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        catLoadingView = null;
        super.onHiddenChanged(hidden);
    }

    /**
     * Dismisses the dialog at most once, since later calls find null and do nothing.
     */
    private void onDismiss() {
        if (catLoadingView != null) {
            catLoadingView.dismiss();
            catLoadingView = null;
        }
    }

    //addition stuff for dashbord
    public void addMobileNumber(String number) {
        // Stores the number that the non-dashboard path sends for validation; it must be set
        // before Next is pressed.
        mobileNumber = number;
    }
}

/*
 * Looks up a typed phone number on the server and hands a match to the host through Listener. The
 * verify tap checks the input and the connection, shows a loading dialog, and calls
 * verify_phone_number, which sends the trimmed number. The response handler turns each record's
 * country name code into a dialing code and passes it to verify_with_success. There the record's
 * rename text is read as a count, and a positive count clears the input and calls
 * onNumberVerified. The dialog is dismissed on every callback path and when the trimmed number is
 * blank.
 */
package com.velrador.welcome.myapplication;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.hbb20.CCPCountry;
import com.hbb20.CountryCodePicker;
import com.roger.catloadinglibrary.CatLoadingView;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class forget_class extends Fragment {

    private EditText phoneNumber;
    private Button verify;
    private FragmentActivity fragmentActivity;
    /**
     * Set through setVerify, and it must be set before a number matches, since verify_with_success
     * calls it directly.
     */
    private Listener listener;
    /**
     * A new dialog is created on each tap, and the callbacks dismiss whichever one was created
     * last.
     */
    private CatLoadingView catLoadingView;

    public interface Listener {
        void onNumberVerified(String phone_number, int id, String gender, String country_code);
    }

    public void setVerify(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_forget_class, container, false);
        phoneNumber = relativeLayout.findViewById(R.id.iv_phone);

        verify = relativeLayout.findViewById(R.id.verify);
        verify_buttons();

        return relativeLayout;
    }

    private void verify_buttons() {

        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String phoneText = phoneNumber.getText().toString();

                // Only an empty field is refused here; a field of spaces gets through and is
                // handled in verify_phone_number.
                if (TextUtils.isEmpty(phoneText)) {
                    Toasty.info(fragmentActivity, "empty value is not acceptable", Toast.LENGTH_SHORT).show();

                } else {
                    NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);

                    if (networkInfo != null && networkInfo.isConnected()) {


                        catLoadingView = new CatLoadingView();

                        if (!catLoadingView.isVisible()) {

                            catLoadingView.show(getChildFragmentManager(), "catLoadingView");
                            catLoadingView.setText(".");
                            // Tapping outside does not close the dialog; it stays until a response
                            // or a failure dismisses it.
                            catLoadingView.setCanceledOnTouchOutside(false);
                        }


                        // Passes the text untrimmed. It is trimmed only for the request, so the
                        // listener later receives the number as typed.
                        verify_phone_number(phoneText);

                    }else {

                        Toast.makeText(fragmentActivity,"No Internet Connection", Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });
    }

    private void verify_phone_number(final String phone_number) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Example: "  " passed the isEmpty check above but trims to empty, so the dialog
                // is dismissed and no request is sent.
                if (phone_number != null && !TextUtils.isEmpty(phone_number.trim())) {

                    Map<String, String> map = new HashMap<>();
                    map.put("verify_phone_number_with_phone_number", phone_number.trim());

                    serviceApi serviceApi = serviceGenerator.getRetrofit().create(serviceApi.class);

                    serviceApi.fetch_data_of_success(map).enqueue(new Callback<List<success>>() {
                        @Override
                        public void onResponse(@NonNull Call<List<success>> call, @NonNull Response<List<success>> response) {
                            // Dismissed first, so every response path hides the dialog; an
                            // unsuccessful response or a null body then ends without a message.
                            catLoadingView.dismiss();
                            if (response.isSuccessful()) {
                                if (response.body() != null) {
                                    List<success> list_class = response.body();
                                    if (list_class.isEmpty()) {
                                        Toast.makeText(fragmentActivity, "can not find this number", Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    // Records are checked in order. A record without a country
                                    // code shows a toast and stops the loop, after any earlier
                                    // records have already been passed on.
                                    for (success success : list_class) {

                                        String code = success.getCountryCode();
                                        if (code != null && !TextUtils.isEmpty(code.trim())) {


                                            // Looks up the library's country by its name code; the
                                            // listener receives that country's phone code, not the
                                            // name code.
                                            CCPCountry ccpCountry = CCPCountry.getCountryForNameCodeFromLibraryMasterList(fragmentActivity, CountryCodePicker.Language.ENGLISH, code);

                                            verify_with_success(success.getRename(), success.getGender(), success.getId(), phone_number, ccpCountry.getPhoneCode());


                                        } else {
                                            Toast.makeText(fragmentActivity, "can not find this number", Toast.LENGTH_SHORT).show();

                                            return;
                                        }
                                    }


                                }
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<List<success>> call, @NonNull Throwable t) {
                            catLoadingView.dismiss();
                            Toast.makeText(fragmentActivity, "something went wrong! try again", Toast.LENGTH_SHORT).show();
                        }
                    });


                }else {
                    catLoadingView.dismiss();
                }
            }
        }).start();

    }

    private void verify_with_success(String rename, String gender, int id, String phone_number, String countryCode) {

        // The rename text is read as a count; parseInt throws NumberFormatException if the trimmed
        // text is not a whole number. Example: "1" gives 1, which verifies, while "0" shows the
        // error toast.
        int count = Integer.parseInt(rename.trim());

        if (count > 0) {
            // The input is cleared only when the number is verified.
            phoneNumber.setText("");
            listener.onNumberVerified(phone_number, id, gender, countryCode);
        } else {
            Toasty.error(fragmentActivity, "Don't find registered phone number!check and try again", Toast.LENGTH_SHORT, true).show();

        }
    }


}

/*
 * Loads the signed-in user's mobile number and country code from the server and shows them with
 * the matching country flag. When Verify is tapped, the loaded values are handed to the parent
 * Dashbord fragment. setPhoneNumber queues the Retrofit call, and on success it stores mobile and
 * code in fields before formatting them through setServerPhoneNumber. The verify listener reads
 * those fields, so a tap before the reply arrives passes null values.
 */
package com.velrador.welcome.myapplication;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hbb20.CCPCountry;
import com.hbb20.CountryCodePicker;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class show_fill_phone_number extends Fragment {

    private Button verify;
    /**
     * Filled only by a successful server reply; they are read when Verify is clicked.
     */
    private String mobile, code;
    private int user_id;
    private ImageView flag;
    private FragmentActivity fragmentActivity;
    private serviceApi serviceApi;
    private Dashbord dashbord;
    private TextView phone_number;
    private LinearLayout round_linear;

    @Override
    public void onAttach(Context context) {
        fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        FrameLayout frameLayout = (FrameLayout) inflater.inflate(R.layout.show_fill_phone_number, container, false);
        phone_number = (TextView) frameLayout.findViewById(R.id.phone_number);
        serviceApi = linksAddress.retrofitOfService(fragmentActivity);
        flag = (ImageView) frameLayout.findViewById(R.id.flag);
        user_id = linksAddress.getUser_id(fragmentActivity);
        // The parent must be a Dashbord, or this cast throws; the verify button depends on it.
        dashbord = (Dashbord) getParentFragment();
        verify = (Button) frameLayout.findViewById(R.id.verify);
        round_linear = (LinearLayout) frameLayout.findViewById(R.id.round_to_round);
        ProgressWheel progressWheel = (ProgressWheel) frameLayout.findViewById(R.id.pw_spinner);
        progressWheel.spin();
        // The request is started before the click listener is attached, but the reply arrives
        // later, so the fields can still be null when a click comes.
        setPhoneNumber();
        listenerOfVerify();
        return frameLayout;
    }

    private void listenerOfVerify() {
        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes whatever mobile and code hold at click time; both are null if the fetch
                // has not finished or has failed.
                dashbord.open_change_fragment(mobile, code);
            }
        });
    }

    private void setPhoneNumber() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("get_mobile_and_country_code_user_id", String.valueOf(user_id));

                serviceApi.get_mobile_and_country_code(map).enqueue(new Callback<List<success>>() {
                    @Override
                    public void onResponse(@NonNull Call<List<success>> call,@NonNull Response<List<success>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // Each element overwrites the fields and the display, so the last
                            // element wins; an empty list leaves the spinner showing and the
                            // fields null.
                            for (success data : response.body()) {
                                mobile = data.getMobile();
                                code = data.getCountryCode();
                                setServerPhoneNumber(data.getMobile(), data.getCountryCode());
                                round_linear.setVisibility(View.GONE);
                            }
                        } else onFailure(call, new IOException("HTTP " + response.code()));
                    }

                    @Override
                    public void onFailure(@NonNull Call<List<success>> call,@NonNull Throwable t) {
                        round_linear.setVisibility(View.GONE);
                        Toast.makeText(fragmentActivity, "something went wrong try again later", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setServerPhoneNumber(String mobile, String code) {
        // Looks up the country by its name code in the country picker's master list, in English.
        CCPCountry country = CCPCountry.getCountryForNameCodeFromLibraryMasterList(fragmentActivity, CountryCodePicker.Language.ENGLISH, code);
        // Builds text such as "+91 9876543210 (India)" from the country's phone code, the mobile
        // number and the country name.
        String country_code_and_mobile_number = "+" + country.getPhoneCode() + " " + mobile + " " + "(" + country.getName() + ")";
        flag.setImageResource(country.getFlagID());
        phone_number.setText(country_code_and_mobile_number);
    }
}

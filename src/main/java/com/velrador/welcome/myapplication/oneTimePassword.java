/*
 * Verifies a phone number with a one-time code. On creation it masks the number passed in the
 * arguments, asks the server to send a code through Retrofit, and checks each PIN entry against
 * the codes the server has returned. Codes build up in otpStore, so after a resend any code
 * received earlier still matches. A countdown thread controlled by isStart starts on resume and on
 * each Resend click, and unlocks Resend when it reaches zero. A match either asks the parent
 * Dashbord to update the number or hands the masked and raw number to the Listener, which must be
 * set through setVerify first.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.goodiebag.pinview.Pinview;
import com.roger.catloadinglibrary.CatLoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class oneTimePassword extends Fragment {
    private TextView clock, resend;
    /**
     * Controls the countdown thread: onPause and onDestroy set it false so that thread stops
     * updating views.
     */
    private boolean isStart = true;
    private Listener listener;
    private FragmentActivity fragmentActivity;
    /**
     * Holds the masked number; it is built only when a phone_number argument is present and is
     * later passed to the Listener.
     */
    private StringBuilder stringBuilder;
    private String phone_number, phoneCode;
    /**
     * Every code the server has returned for this screen; it is never cleared, so resends add
     * codes and never replace them.
     */
    private ArrayList<String> otpStore;

    @Override
    public void onAttach(Context context) {
        // The cast requires the host to be a FragmentActivity; it is used for toasts, UI-thread
        // posts and toolbar changes.
        fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    public interface Listener {
        void verify_password(String star_phone, String phone_number);
    }

    public void setVerify(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_one_time_password, container, false);

        Pinview pinview = relativeLayout.findViewById(R.id.iv_phone);
        otpStore = new ArrayList<>();
        clock = relativeLayout.findViewById(R.id.clock);

        resend = relativeLayout.findViewById(R.id.resend);
        TextView star_phone = relativeLayout.findViewById(R.id.star_phone);

        // Listeners are wired before the first code request so a quick reply or entry is handled.
        resend_password();
        pinViewListener(pinview);

        // When nested in Dashbord the toolbar is hidden here and shown again in onDestroy.
        if (getParentFragment() instanceof Dashbord) {
            linksAddress.hide_toolbar(fragmentActivity);
        }

        Bundle arguments = getArguments();

        if (arguments != null) {

            phone_number = arguments.getString("phone_number");
            phoneCode = arguments.getString("phoneCode");

            if (phone_number != null) {
                // Keeps the first two and last two characters and masks the rest: "9876543210"
                // becomes "98******10". Numbers of four characters or fewer stay fully visible.
                char[] chars = phone_number.toCharArray();
                stringBuilder = new StringBuilder();

                // keep the first two and last two digits, mask the rest
                for (int i = 0; i < chars.length; i++) {

                    if (i == 0 || i == 1 || i == chars.length - 1 || i == chars.length - 2) {
                        stringBuilder.append(String.valueOf(chars[i]));
                    } else {
                        stringBuilder.append("*");
                    }
                }

                star_phone.setText(stringBuilder.toString());
            }
        }

        // A code is requested every time the view is created, using whatever number and country
        // code the arguments gave, possibly null.
        send_otp_network();


        return relativeLayout;
    }

    private void send_otp_network() {
        NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);

        if (networkInfo != null && networkInfo.isConnected()) {
            send_otp_to_specific_number(phone_number, phoneCode);
        } else {
            Toast.makeText(fragmentActivity, "check your internet connection! then try again", Toast.LENGTH_SHORT).show();
        }
    }

    private void send_otp_to_specific_number(final String phone_number, final String phoneCode) {

        // The thread only builds and enqueues the call; enqueue runs it in the background, and on
        // Android Retrofit delivers the callbacks on the main thread, so the toasts and otpStore
        // updates below run there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("mobileNumber", phone_number);
                map.put("ccode", phoneCode);

                Retrofit retrofit = serviceGenerator.getRetrofit();
                final serviceApi serviceApi = retrofit.create(serviceApi.class);
                Call<success> call = serviceApi.send_otp_to_specific_mobile(map);

                call.enqueue(new Callback<success>() {
                    @Override
                    public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {

                        if (response.isSuccessful()) {
                            if (response.body() == null) {
                                return;
                            }

                            success body = response.body();

                            // A rename of "0" means the server could not send a code; any other
                            // value is stored as a valid code.
                            if (body.getRename().equalsIgnoreCase("0") == false) {
                                otpStore.add(body.getRename());
                            } else {
                                Toast.makeText(fragmentActivity, "something went wrong resend again", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {
                        Toast.makeText(fragmentActivity, "something went wrong try after some time", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        }).start();
    }

    private void pinViewListener(Pinview pinview) {

        pinview.setPinViewEventListener(new Pinview.PinViewEventListener() {
            @Override
            public void onDataEntered(Pinview pinview, boolean b) {
                // Codes are compared only when the Pinview reports true for its flag.
                if (b) {
                    String value = pinview.getValue();
                    boolean isPresent = false;

                    // The loop does not stop at the first match, so a code stored twice runs the
                    // success action twice.
                    for (String otp : otpStore) {

                        if (otp == null) {
                            continue;
                        }

                        if (otp.equalsIgnoreCase(value)) {
                            isPresent = true;

                            if (getParentFragment() instanceof Dashbord) {
                                final CatLoadingView catloadingview = new CatLoadingView();
                                catloadingview.show(getChildFragmentManager(), "catLoadingView");
                                catloadingview.setCanceledOnTouchOutside(false);
                                catloadingview.setText(".");
                                NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);

                                Dashbord parentFragment = (Dashbord) getParentFragment();

                                if (networkInfo != null && networkInfo.isConnected()) {

                                    // The loader is dismissed only when the parent reports
                                    // success; on false it stays on screen.
                                    boolean isSuccess = parentFragment.update_number_successfully();
                                    if (isSuccess) {
                                        catloadingview.dismiss();
                                    }
                                } else {
                                    catloadingview.dismiss();
                                    Toast.makeText(fragmentActivity, "No internet connection", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // Outside Dashbord the Listener receives the masked number for
                                // display and the raw number.
                                listener.verify_password(stringBuilder.toString(), phone_number);
                            }
                        }
                    }

                    // The toast appears only when no stored code matched the entry, including when
                    // no code has arrived yet.
                    if (!isPresent) {
                        Toast.makeText(fragmentActivity, "wrong otp", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void resend_password() {
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String resend_text = resend.getText().toString().trim();

                // Clicks only count while the label reads "Resend"; during the countdown it reads
                // "Resend In", so the user cannot request a new code until the count hits zero.
                if (TextUtils.isEmpty(resend_text) == false && resend_text.equalsIgnoreCase("Resend")) {

                    start_count_down();
                    send_otp_network();
                }
            }
        });
    }

    private void start_count_down() {

        //here we start count-down
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Counts from 30 down to 0, updating the views about once a second; at 0 it hides
                // the clock and sets the label to "Resend", which unlocks the click above.
                for (int i = 30; i >= 0; i--) {

                    // Once isStart is false, the remaining iterations skip both the update and the
                    // sleep, so the thread ends almost at once.
                    if (isStart) {
                        final String set_text = i + " sec";
                        final int finalI = i;
                        fragmentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                String resend_title;
                                if (finalI == 0) {
                                    clock.setVisibility(View.GONE);
                                    resend_title = "Resend";
                                } else {
                                    clock.setVisibility(View.VISIBLE);
                                    resend_title = "Resend In";
                                }

                                resend.setText(resend_title);
                                clock.setText(set_text);
                            }
                        });

                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    @Override
    public void onResume() {
        // Every resume starts a fresh 30-second count, so returning to the screen locks Resend
        // again.
        isStart = true;
        start_count_down();
        super.onResume();
    }

    @Override
    public void onPause() {
        isStart = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        isStart = false;

        if (getParentFragment() instanceof Dashbord) {
            linksAddress.show_toolbar(fragmentActivity);
        }
        super.onDestroy();
    }
}

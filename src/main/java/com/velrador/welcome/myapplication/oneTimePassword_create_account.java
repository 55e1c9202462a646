/*
 * Asks the server to send a one-time code to the phone number passed in the arguments, shows that
 * number masked, and checks the code typed into the pin view against every code the server has
 * returned so far. onCreateView wires the resend button and pin listener, masks the number, then
 * sends the first request, and each successful response appends its code to otpStore. A 30-second
 * countdown thread, started on resume and on resend, drives the clock and the resend label. A
 * match hands the masked and raw number to the Listener given through setVerify.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class oneTimePassword_create_account extends Fragment {
  /**
   * Cleared in onPause and onDestroy; while false, the countdown loop skips its remaining ticks
   * without sleeping, so it ends almost at once.
   */
  private boolean isStart = true;
  private TextView clock;
  /**
   * Holds every code returned so far, so an older code still verifies after a resend; a "0" reply
   * is never stored.
   */
  private ArrayList<String> otpStore;
  private TextView resend;
  private Listener listener;
  private Pinview pinview;
  private StringBuilder stringBuilder;
  private FragmentActivity fragmentActivity;
  private String phone_number,phoneCode;

  @Override
  public void onAttach(Context context) {
    // The host must be a FragmentActivity; this reference is used for toasts, the network check
    // and runOnUiThread.
    fragmentActivity=(FragmentActivity)context;
    super.onAttach(context);
  }
  /**
   * onDataEntered calls this listener without a null check when a code matches, so it must be set
   * before the user can enter a correct code.
   */
  public void setVerify(Listener listener){
    this.listener=listener;
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    RelativeLayout relativeLayout=(RelativeLayout)inflater.inflate(R.layout.fragment_one_time_password_create_account,container,false);
    pinview=relativeLayout.findViewById(R.id.iv_phone);
    otpStore=new ArrayList<>();
    clock=relativeLayout.findViewById(R.id.clock);
    resend=relativeLayout.findViewById(R.id.resend);
    TextView star_phone=relativeLayout.findViewById(R.id.star_phone);
    // Both listeners read phone_number and stringBuilder only when they fire, so wiring them
    // before the arguments are read is fine.
    resend_password();
    pinViewListener();

    Bundle bundle=getArguments();
    if(bundle!=null){
      phone_number=bundle.getString("phone_number");
      phoneCode=bundle.getString("phoneCode");
      if(phone_number!=null){
        // keep the first two and last two digits, mask the rest
        char[] char_array=phone_number.toCharArray();
        stringBuilder=new StringBuilder();
        for(int i=0;i<char_array.length;i++){
          // Keeps indices 0, 1, length-2 and length-1, so "9876543210" becomes "98******10"; a
          // number of four or fewer digits is shown unmasked.
          if(i==0||i==1||i==char_array.length-1||i==char_array.length-2){
            stringBuilder.append(String.valueOf(char_array[i]));
          }else{
            stringBuilder.append("*");
          }
        }
        star_phone.setText(stringBuilder.toString());
      }
    }
    // The first code request goes out on every view creation, independent of the countdown started
    // in onResume.
    send_otp_network();
    return relativeLayout;
  }

  private void send_otp_network(){
    // check internet and send otp
    NetworkInfo networkInfo=linksAddress.networkInfo(fragmentActivity);
    if(networkInfo!=null&&networkInfo.isConnected()){
      send_otp_to_specific_number(phone_number,phoneCode);
    }else{
      Toast.makeText(fragmentActivity,"check your internet connection! then try again",Toast.LENGTH_SHORT).show();
    }
  }

  private void send_otp_to_specific_number(final String phone_number, final String phoneCode) {
    // send otp to specific mobile
    new Thread(new Runnable() {
      @Override
      public void run() {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("mobileNumber", phone_number);
        hashMap.put("ccode",phoneCode);
        // enqueue already runs the call asynchronously; Retrofit delivers the callbacks on the
        // main thread on Android, which is why they can show toasts directly.
        serviceGenerator.getRetrofit().create(serviceApi.class).send_otp_to_specific_mobile(hashMap).enqueue(new Callback<success>() {
          @Override
          public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
            if (response.isSuccessful()&&response.body()!=null) {
              success success = response.body();
              // A reply of "0" signals failure; any other value is taken as the code itself.
              if (!success.getRename().equalsIgnoreCase("0")) {
                otpStore.add(success.getRename());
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

  private void pinViewListener(){
    pinview.setPinViewEventListener(new Pinview.PinViewEventListener() {
      @Override
      public void onDataEntered(Pinview pinview, boolean fromUser) {
        if(fromUser){
          String text_otp=pinview.getValue();
          boolean verify=false;
          for(String otp_phone:otpStore){
            // Comparison ignores case and checks every stored code.
            if(otp_phone!=null&&otp_phone.equalsIgnoreCase(text_otp)){
              verify=true;
              listener.verify_password(stringBuilder.toString(),phone_number);
            }
          }
          if(!verify){
            Toast.makeText(fragmentActivity,"wrong otp",Toast.LENGTH_SHORT).show();
          }
        }
      }
    });
  }

  private void resend_password(){
    resend.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String message=resend.getText().toString().trim();
        // The countdown sets the label to "Resend" only when it reaches zero and to "Resend In"
        // otherwise, so clicks during the countdown do nothing.
        if(!TextUtils.isEmpty(message)&&message.equalsIgnoreCase("Resend")){
          start_count_down();
          //send otp to specific account
          send_otp_network();
        }
      }
    });

  }

  private void start_count_down(){
    // count down
      new Thread(new Runnable() {
        @Override
        public void run() {
          // Runs 31 ticks from 30 down to 0, one second apart; at 0 the clock is hidden and the
          // label switches to "Resend".
          for(int i=30;i>=0;i--) {
            if(isStart) {
              final String count = i + " sec";
              final int finalI = i;
              fragmentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  if (finalI == 0) {
                    clock.setVisibility(View.GONE);
                  } else {
                    clock.setVisibility(View.VISIBLE);
                  }
                  if (finalI == 0) {
                    resend.setText("Resend");
                  } else {
                    resend.setText("Resend In");
                  }
                  clock.setText(count);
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
    isStart=true;
    // Each resume starts a fresh countdown from 30, so returning to the screen restarts the resend
    // wait.
    start_count_down();
    super.onResume();
  }

  @Override
  public void onPause() {
    isStart=false;
    super.onPause();
  }

  @Override
  public void onDestroy() {
    isStart=false;
    super.onDestroy();
  }

  public interface Listener{
    void verify_password(String masked_phone,String phone);
  }
}

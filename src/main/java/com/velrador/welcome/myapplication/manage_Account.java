/*
 * Account settings screen shown as a child of the Dashbord fragment. onAttach stores the host
 * activity, which is used as the Context everywhere and must also implement Listener. onCreateView
 * inflates the layout, finds each row, and sends each tap to the Listener, to a Dashbord method or
 * to a new activity. The header's name, username and picture are read from SQLite on a worker
 * thread and posted back to the UI. The name and username are kept in fields so the profile tap
 * can pass them on. A connection-list choice returned from the chooser activity is sent to the
 * server through Retrofit, but only when a network is connected.
 */
package com.velrador.welcome.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andexert.library.RippleView;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.hdodenhof.circleimageview.CircleImageView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class manage_Account extends Fragment {

    private TextView username,name;
    private Dashbord dashbord;
    private CircleImageView profile_pic;
    private String username_text,name_text;
    private RippleView logout,profile,phone_number_change,feedback,change_password,connection_list,block,pending_ripple;
    private RippleView people_ripple,report_a_problem,hide_ripple;
    private ImageView loginAccount,data_policy;
    private RelativeLayout create_page;
    private FragmentActivity fragmentActivity;
    private serviceApi serviceApi;
    private int user_id;
    /**
     * Request code for the connection-list chooser; onActivityResult acts only on results that
     * carry this code.
     */
    private final int REQUEST_CODE_GENDER =20;
    private LinearLayout linearLayout;
    private Listener listener;

    /**
     * The host activity implements this. The page string picks the screen it opens: this fragment
     * sends "password" from the password row and "block" from the block row.
     */
    public interface Listener{
        void change_password(String page);
    }

    @Override
    public void onAttach(Context context) {
        // Both casts run on attach, so a host that is not a FragmentActivity implementing Listener
        // fails here with ClassCastException. These fields are set before onCreateView, which
        // relies on them.
        this.fragmentActivity = (FragmentActivity)context;
        this.listener = (Listener) context;
        super.onAttach(context);
    }

    /**
     * Forwards the text to connection_request_action.sendFeedBackOnServer with the attached
     * activity as its context.
     */
    public void  sendFeedBackOnAccount(String feed_back){
        connection_request_action.sendFeedBackOnServer(feed_back,fragmentActivity);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_manage__account,container,false);

        block = linearLayout.findViewById(R.id.block);

        // Assumes this fragment is nested in a Dashbord. If it has no parent, dashbord is null and
        // every tap that calls into it throws NullPointerException.
        dashbord = (Dashbord) getParentFragment();

        username = linearLayout.findViewById(R.id.username);
        name = linearLayout.findViewById(R.id.name);
        pending_ripple =linearLayout.findViewById(R.id.pending_ripple);
        profile_pic = linearLayout.findViewById(R.id.profile_pic);
        data_policy = linearLayout.findViewById(R.id.data_policy);
        serviceApi = linksAddress.retrofitOfService(fragmentActivity);

        profile = linearLayout.findViewById(R.id.profile);
        loginAccount = linearLayout.findViewById(R.id.loginAccounts);
        // The user id is read once per view creation. The profile tap, the SQLite lookup, the
        // server upload and the Glide URL all use this value.
        user_id = linksAddress.getUser_id(fragmentActivity);

        people_ripple = linearLayout.findViewById(R.id.people_ripple);
        report_a_problem = linearLayout.findViewById(R.id.ReportIcon);
        hide_ripple = linearLayout.findViewById(R.id.hide_ripple);

        feedback = linearLayout.findViewById(R.id.feedback);

        change_password = linearLayout.findViewById(R.id.password);

        phone_number_change = linearLayout.findViewById(R.id.phone_number_ripple);

        connection_list = linearLayout.findViewById(R.id.connection_list);

        create_page = linearLayout.findViewById(R.id.createPage);

        logout = linearLayout.findViewById(R.id.logout);
        logout.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {

                // The dialog is made non-cancelable further down, so only its two buttons can
                // close it.
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(fragmentActivity, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Logout")
                        .setContentText("Are you sure?")
                        .setConfirmText("Yes,sure!")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();


                                SharedPreferences sharedPreferences = fragmentActivity.getSharedPreferences("optieagle",Context.MODE_PRIVATE);

                                sqliteManager sqliteManager = new sqliteManager(fragmentActivity);
                                // The saved logins are read before the key is removed; whether
                                // this list is empty decides where the user goes after logout.
                                ArrayList<loginSqliteTable> loginSqliteTables = sqliteManager.getLoginAccounts();
                                sqliteManager.close();

                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                // Logout removes only the SpecialId key from the "optieagle"
                                // preferences. Other preference keys and the saved login rows in
                                // SQLite stay in place.
                                editor.remove("SpecialId");
                                editor.apply();

                                Intent intent;

                                //with no saved logins go to the login screen, otherwise to the account chooser

                                if (loginSqliteTables.isEmpty()){
                                    intent = new Intent(fragmentActivity, login_activity.class);
                                }else  {
                                    intent = new Intent(fragmentActivity, showLoginUserId.class);
                                }
                                startActivity(intent);
                                // Finishing the host means Back from the next screen does not
                                // return to this account screen.
                                fragmentActivity.finish();
                            }
                        })
                        .setCancelButton("cancel", new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                            }
                        });
                sweetAlertDialog.setCancelable(false);
                sweetAlertDialog.show();
            }
        });

        loginAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(fragmentActivity, showLoginUserId.class);
                startActivity(intent);
            }
        });

        feedback.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Feedback feedback = new Feedback();
                feedback.show(getChildFragmentManager(),"feedback");
                Bundle bundle = new Bundle();
                bundle.putString("layout_name","feedback");
                bundle.putInt("layout",R.layout.feedback);
                feedback.setArguments(bundle);
            }
        });

        change_password.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // The password and block rows share one callback; only the page string differs.
                listener.change_password("password");
            }
        });

        block.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                listener.change_password("block");
            }
        });

        // Each helper below wires one row. setSqliteData also starts the background load that
        // fills the header.
        load_pages();

        setSqliteData();
        setProfile();
        check_connection_list();
        function_of_phone_number();
        setSpotlightListener();
        setBugReport();
        people_ripple_active();
        hide_all_private_data();
        pending_request();
        data_policy_listener();
        return linearLayout;
    }

    private void data_policy_listener() {
        data_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(fragmentActivity,webviewActivity.class);
                intent.putExtra("websites","https://photoapp.example/about/privacy_policy.html");
                startActivity(intent);
            }
        });
    }

    private void pending_request() {
        pending_ripple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                dashbord.openPendingRequest();
            }
        });
    }

    private void hide_all_private_data() {
        hide_ripple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                dashbord.open_private_info();
            }
        });
    }

    private void people_ripple_active() {
        people_ripple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                dashbord.manage_connect_people();
            }
        });
    }

    private void setBugReport() {
        report_a_problem.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                dashbord.setBugReport();
            }
        });
    }

    private void setSpotlightListener() {
        linksAddress linksAddress = new linksAddress();
        // Puts a spotlight on the data policy icon under id "3". The click callback registered
        // next is empty, so a tap on the spotlight triggers nothing here.
        linksAddress.spotLightOnProfile(data_policy,"3",fragmentActivity,"show apps data policy","data policy");
        linksAddress.setListener(new linksAddress.listener() {
            @Override
            public void clickedSpotlight(String id) {

            }
        });
    }

    private void function_of_phone_number() {
        phone_number_change.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                dashbord.setChangePhoneNumber();
            }
        });
    }

    private void check_connection_list() {
        connection_list.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                Intent intent = new Intent(fragmentActivity,chooseConnectionList.class);
                // Sends the current gender and a manage_account flag. The chooser's answer comes
                // back through onActivityResult with REQUEST_CODE_GENDER.
                intent.putExtra("gender",linksAddress.getGender(fragmentActivity));
                intent.putExtra("manage_account",true);
                startActivityForResult(intent,REQUEST_CODE_GENDER);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and other request codes are ignored. With RESULT_OK the chooser is
        // expected to return a non-null data Intent.
        if (requestCode == REQUEST_CODE_GENDER && resultCode == Activity.RESULT_OK) {
            String result = data.getStringExtra("changeGender");
            String connection_list = data.getStringExtra("changeGenderValue");
            // The upload happens only when changeGender equals "perfect", ignoring case.
            // changeGenderValue is forwarded unchanged, even when it is null.
            if (result!=null && result.equalsIgnoreCase("perfect")){

                NetworkInfo networkInfo = linksAddress.networkInfo(fragmentActivity);
                // With no connection the user sees a toast and the choice is dropped, with no
                // retry.
                if (networkInfo !=null && networkInfo.isConnected()) {
                    send_gender_connection_on_server(connection_list);
                }else {
                    Toasty.error(fragmentActivity,"No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void send_gender_connection_on_server(final String connection_list) {
        // enqueue already runs the request off the main thread, so this worker thread only builds
        // the map and queues the call. Neither the response nor a failure is reported to the user.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String,String> hashMap = new HashMap<>();
                hashMap.put("user_id",String.valueOf(user_id));
                hashMap.put("friend_list_value",connection_list);

                Call<success> successCall = serviceApi.friend_list(hashMap);
                successCall.enqueue(new Callback<success>() {
                    @Override
                    public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {

                        if (response.isSuccessful() && response.body()!=null){
                            success success = response.body();
                        }

                    }

                    @Override
                    public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {

                    }
                });
            }
        }).start();
    }

    private void setProfile() {
        profile.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // name_text and username_text stay null until the SQLite load posts back, so an
                // early tap passes nulls to openProfile.
                dashbord.openProfile(user_id,username_text,name_text);
            }
        });
    }

    private void setSqliteData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sqliteManager sqliteManager = new sqliteManager(fragmentActivity);
                // The row is looked up by the user id as a string. It is dereferenced on the UI
                // thread, so a missing row would throw a NullPointerException there.
                final loginSqliteTable loginSqliteTable = sqliteManager.getSpecialId(String.valueOf(user_id));
                // Views may only be changed on the main thread, so the row is handed over through
                // runOnUiThread.
                fragmentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        name_text = loginSqliteTable.getName();
                        username_text = loginSqliteTable.getUsername();
                        setNameAndUsername_with_profile(name_text,
                                username_text,loginSqliteTable.getProfile_pic());
                    }
                });
                // Closing here is fine because the posted runnable uses the row object already
                // read, not the database.
                sqliteManager.close();
            }
        }).start();
    }

    private void setNameAndUsername_with_profile(String name_text, String username_text, String profile_pic) {
        this.name.setText(name_text);
        username.setText(username_text);

        // "noProfileImage", in any letter case, is a sentinel that returns early and leaves the
        // current picture in place. A null path does not stop here and goes on to Glide.
        if (profile_pic!=null && profile_pic.equalsIgnoreCase("noProfileImage")){
            return;
        }

        // Using the application context ties the request to the app's lifetime rather than this
        // fragment's. The image is center-cropped to 150x150, and DATA caches the downloaded
        // source data on disk.
        GlideApp.with(fragmentActivity.getApplicationContext())
                .load(linksAddress.getAddressLinks(user_id,profile_pic))
                .centerCrop().override(150,150)
                .placeholder(R.drawable.default_male)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .into(this.profile_pic);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void load_pages() {

        create_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dashbord.loadCreatePages();
            }
        });
    }

    /**
     * Refreshes the header views but not name_text or username_text, so a later profile tap still
     * passes the values loaded from SQLite. Returns isVisible(), which lets the caller tell
     * whether the change is on screen right now.
     */
    public boolean update_UI(String name, String username, String image_path){
        setNameAndUsername_with_profile(name,username,image_path);
        if (isVisible()){
            return true;
        }else {
            return false;
        }
    }
}

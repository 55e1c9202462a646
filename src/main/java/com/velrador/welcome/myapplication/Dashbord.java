/*
 * Hosts the settings tab as a stack of child fragments in one FrameLayout. Each public open method
 * hides the page on top and adds a new one, all on the child back stack, so the host drives back
 * navigation through pressedBack and returns to the list with reselectOption. The phone-number
 * change is a three-step chain held together by new_mobile and new_country_code:
 * open_change_fragment shows putPhoneNumber, its listener parses and stores the number and opens
 * oneTimePassword, and that screen then calls update_number_successfully.
 */
package com.velrador.welcome.myapplication;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Board tab. manage_Account is the bottom entry of the child back stack, and every settings screen
 * it opens (and any profile or upload page) is stacked over it in frameLayout, hiding the current
 * one.
 */
public class Dashbord extends Fragment {

    private FragmentActivity fragmentActivity;
    private FrameLayout frameLayout;
    /**
     * The new number typed in putPhoneNumber: national digits and the ISO country code. They are
     * sent by update_number_successfully once the OTP matches.
     */
    private String new_mobile, new_country_code;

    public Dashbord() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        // Kept for toasts and the linksAddress helpers; the cast throws ClassCastException if the
        // host is not a FragmentActivity.
        fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        frameLayout = (FrameLayout) inflater.inflate(R.layout.fragment_dashbord, container, false);
        // Restores the toolbar that onHiddenChanged may have hidden for a profile or upload page.
        linksAddress.show_toolbar(fragmentActivity);
        // The settings list is itself on the back stack, so a count of 1 means only it is left.
        getChildFragmentManager().beginTransaction().add(frameLayout.getId(), new manage_Account(), "manage_account").addToBackStack(null).commit();
        return frameLayout;
    }

    /**
     * Hides the page on top and stacks the given one over it.
     */
    private void openFragment(Fragment fragment, String tag) {
        // The frame holds manage_Account from onCreateView onward, so requireNonNull only throws
        // if this runs before that first transaction has taken effect.
        getChildFragmentManager().beginTransaction().hide(Objects.requireNonNull(getChildFragmentManager().findFragmentById(frameLayout.getId()))).add(frameLayout.getId(), fragment, tag).addToBackStack(null).commit();
    }

    /**
     * Keys from manage_Account through MainActivity: "password" opens the change-password page,
     * "block" the blocked-users list.
     */
    public void dashBoard(String page) {
        // Any other key, or null, does nothing.
        if (page != null && page.equalsIgnoreCase("password")) {
            change_password_in_forget change_password = new change_password_in_forget();
            Bundle bundle = new Bundle();
            // Only user_id is passed; change_password_in_forget recognises this mode by its parent
            // being a Dashbord, not by the arguments.
            bundle.putInt("user_id", linksAddress.getUser_id(fragmentActivity));
            change_password.setArguments(bundle);
            openFragment(change_password, "change_password_in_forget");
        } else if (page != null && page.equalsIgnoreCase("block")) {
            openFragment(new blockPerson(), "blockPerson");
        }
    }

    /**
     * The user id is handed on under the key search_id, beside username and name.
     */
    public void openProfile(int user_id, String username, String name) {
        parent_of_profile parent_of_profile = new parent_of_profile();
        openFragment(parent_of_profile, "parent_of_profile");
        // Arguments are set after the transaction is committed; this works because commit only
        // schedules it, so the page is created later with the bundle in place.
        Bundle bundle = new Bundle();
        bundle.putInt("search_id", user_id);
        bundle.putString("username", username);
        bundle.putString("name", name);
        parent_of_profile.setArguments(bundle);
    }

    public void openPendingRequest() {
        openFragment(new pendingRequest(), "pendingRequest");
    }

    public void open_private_info() {
        openFragment(new hide_private_fragment(), "hide_private_fragment");
    }

    public void manage_connect_people() {
        openFragment(new find_connect(), "find_connect");
    }

    public void setBugReport() {
        openFragment(new custom_report(), "custom_report");
    }

    public void setChangePhoneNumber() {
        openFragment(new show_fill_phone_number(), "show_fill_phone_number");
    }

    public void loadCreatePages() {
        openFragment(new createPages(), "createPages");
    }

    /**
     * Verify on show_fill_phone_number: the new number is typed in putPhoneNumber (dashboard mode),
     * checked by the server, and then confirmed by an OTP sent to it.
     */
    public void open_change_fragment(String mobile, String countryCode) {
        // Both stay null until show_fill_phone_number has loaded the stored number.
        if (mobile == null || countryCode == null) {
            Toasty.info(fragmentActivity, "wait! loading your phone number", Toast.LENGTH_SHORT, true).show();
            return;
        }
        putPhoneNumber putPhoneNumber = new putPhoneNumber();
        putPhoneNumber.setListener(new putPhoneNumber.Listener() {
            // The dial code lives only in this listener, since oneTimePassword needs it but
            // update_number_successfully does not.
            private String phoneCode;

            @Override
            public void AddSignUp(String phoneNumber, String CountryCodeiso) {
                // For example "919876543210" with "IN" gives 9876543210 and dial code 91.
                try {
                    Phonenumber.PhoneNumber numberProto = PhoneNumberUtil.getInstance().parse(phoneNumber, CountryCodeiso);
                    new_mobile = String.valueOf(numberProto.getNationalNumber());
                    new_country_code = CountryCodeiso;
                    phoneCode = String.valueOf(numberProto.getCountryCode());
                } catch (NumberParseException e) {
                    // On a parse failure the fields keep their earlier values, which are null on a
                    // first attempt and make update_number_successfully return false.
                    e.printStackTrace();
                }
            }

            @Override
            public void CallSignUp() {
                // Stacked over putPhoneNumber, so a back press from the OTP screen returns to the
                // number entry.
                oneTimePassword oneTimePassword = new oneTimePassword();
                openFragment(oneTimePassword, "oneTimePassword");
                Bundle bundle = new Bundle();
                bundle.putString("phone_number", new_mobile);
                bundle.putString("phoneCode", phoneCode);
                oneTimePassword.setArguments(bundle);
            }
        });
        // The entry screen is stacked over show_fill_phone_number, so back returns to it.
        openFragment(putPhoneNumber, "putNumber");
    }

    /**
     * Called by oneTimePassword once the OTP matches. Sends the new number and returns true once
     * the request is on its way (the OTP screen then closes its loader); the reply is shown here,
     * and on success the stack goes back to the settings list.
     */
    public boolean update_number_successfully() {
        // Nothing is sent unless AddSignUp parsed a number during this fragment's life; false
        // tells the caller no request went out.
        if (new_mobile == null || new_country_code == null) {
            return false;
        }
        Map<String, String> map = new HashMap<>();
        map.put("update_phone_number", new_mobile);
        map.put("countryCode", new_country_code);
        // The account being changed is the logged-in one, read from linksAddress rather than taken
        // from the new number.
        map.put("user_id", String.valueOf(linksAddress.getUser_id(fragmentActivity)));
        serviceGenerator.getRetrofit().create(serviceApi.class).update_phone_number(map).enqueue(new Callback<success>() {
            @Override
            public void onResponse(@NonNull Call<success> call, @NonNull Response<success> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getRename() != null
                        && response.body().getRename().equalsIgnoreCase("success")) {
                    Toasty.info(fragmentActivity, "phone number changed", Toast.LENGTH_SHORT, true).show();
                    // The reply can arrive after the tab was removed, and the child manager is
                    // only touched while the fragment is still added.
                    if (isAdded()) reselectOption();
                } else {
                    Toasty.error(fragmentActivity, "something went wrong! try again", Toast.LENGTH_SHORT, true).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<success> call, @NonNull Throwable t) {
                Toasty.error(fragmentActivity, "something went wrong! try again", Toast.LENGTH_SHORT, true).show();
            }
        });
        return true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        FragmentManager fragmentManager = getChildFragmentManager();
        linksAddress.show_toolbar(fragmentActivity);
        // The toolbar is hidden only while this tab is shown and a profile or upload page is
        // visible.
        boolean other_page = (fragmentManager.findFragmentByTag("parent_of_profile") != null && Objects.requireNonNull(fragmentManager.findFragmentByTag("parent_of_profile")).isVisible()) ||
                (fragmentManager.findFragmentByTag("upload") != null && Objects.requireNonNull(fragmentManager.findFragmentByTag("upload")).isVisible());
        if (other_page && !hidden)
            linksAddress.hide_toolbar(fragmentActivity);
        else
            linksAddress.show_toolbar(fragmentActivity);
        super.onHiddenChanged(hidden);
    }

    /**
     * Returns the child back stack count, read before any queued pop takes effect.
     */
    public int pressedBack() {
        FragmentManager fragmentManager = getChildFragmentManager();
        // A profile page handles back itself through getBackLayout, which is left to decide
        // whether anything is popped.
        if (fragmentManager.findFragmentByTag("parent_of_profile") != null && Objects.requireNonNull(fragmentManager.findFragmentByTag("parent_of_profile")).isVisible()) {
            parent_of_profile parent_of_profile = (parent_of_profile) fragmentManager.findFragmentByTag("parent_of_profile");
            if (parent_of_profile != null)
                parent_of_profile.getBackLayout();
        } else if (fragmentManager.findFragmentByTag("upload") != null && Objects.requireNonNull(fragmentManager.findFragmentByTag("upload")).isVisible()) {
            uploadFragmentPage uploadFragmentPage = (uploadFragmentPage) fragmentManager.findFragmentByTag("upload");
            // The upload page's own pressedBack decides: only an answer of 1 pops it, and a
            // missing page counts as 0.
            int value = uploadFragmentPage != null ? uploadFragmentPage.pressedBack() : 0;
            if (value == 1)
                fragmentManager.popBackStack();
        } else if (fragmentManager.getBackStackEntryCount() > 1) {
            // Never pops the settings list.
            fragmentManager.popBackStack();
        }
        // For example, with the list and one settings page stacked, the pop above is queued and 2
        // is still returned.
        return fragmentManager.getBackStackEntryCount();
    }

    /**
     * Pops everything above the settings list.
     */
    public void reselectOption() {
        FragmentManager fragmentManager = getChildFragmentManager();
        // popBackStack is asynchronous, so the count does not drop during the loop: with four
        // entries the bound stays 3 and three pops are queued, leaving only manage_Account.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount() - 1; i++)
            fragmentManager.popBackStack();
    }
}

/*
 * Dialog that lets the user pick one of two genders with radio buttons and hands the chosen
 * button's label to the parent signUpAccount through sendGenderOnSignupPage. If arguments are
 * present, it preselects the button whose label matches the stored gender and enables send at
 * once. Without arguments, cancel will not close the dialog and shows a warning toast instead.
 */
package com.velrador.welcome.myapplication;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

public class gender_fragment extends DialogFragment {
    private FragmentActivity fragmentActivity;
    private String gender;
    private Bundle bundle;
    private signUpAccount signUpAccount;

    @Override
    public void onAttach(Context context) {
        fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
        LayoutInflater inflater = fragmentActivity.getLayoutInflater();
        final LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_gender_fragment, null);
        TextView send = linearLayout.findViewById(R.id.send);
        // Must be shown from a signUpAccount's child fragment manager; the cast fails for any
        // other parent fragment type.
        signUpAccount = (signUpAccount) getParentFragment();
        bundle = getArguments();
        TextView cancel = linearLayout.findViewById(R.id.cancel);
        RadioGroup radioGroup = linearLayout.findViewById(R.id.radioGroup);
        // Arguments mean a gender was chosen before. The match ignores case, so a stored "male"
        // checks a button labelled "Male". If neither label matches, no button is checked.
        if (bundle != null) {
            gender = bundle.getString("gender");
            RadioButton radio_1 = linearLayout.findViewById(R.id.radio_1);
            RadioButton radio_2 = linearLayout.findViewById(R.id.radio_2);
            if (gender != null && radio_1.getText().toString().equalsIgnoreCase(gender)) {
                radio_1.setChecked(true);
            } else if (gender != null && radio_2.getText().toString().equalsIgnoreCase(gender)) {
                radio_2.setChecked(true);
            }
            send.setTextColor(ContextCompat.getColor(fragmentActivity, R.color.light_red));
            send.setEnabled(true);
            Typeface typeface = ResourcesCompat.getFont(fragmentActivity, R.font.baumans);
            send.setTypeface(typeface, Typeface.BOLD);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Enables send and colours it red when the group has a checked button, and greys
                // it out otherwise. The bold font is applied again on both paths.
                int radioId = group.getCheckedRadioButtonId();
                RadioButton button = linearLayout.findViewById(radioId);
                if (button.isChecked()) {
                    send.setTextColor(ContextCompat.getColor(fragmentActivity, R.color.light_red));
                    send.setEnabled(true);
                } else {
                    send.setTextColor(ContextCompat.getColor(fragmentActivity, R.color.light_gray));
                    send.setEnabled(false);
                }
                Typeface typeface = ResourcesCompat.getFont(fragmentActivity, R.font.baumans);
                send.setTypeface(typeface, Typeface.BOLD);
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = radioGroup.getCheckedRadioButtonId();
                RadioButton button = linearLayout.findViewById(id);
                // The label text itself is what gets sent. Reopening the dialog with that value in
                // "gender" checks the same button again.
                String gender = button.getText().toString();
                signUpAccount.sendGenderOnSignupPage(gender);
                gender_fragment.this.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no earlier choice, the dialog stays open until send is pressed.
                if (bundle != null) {
                    gender_fragment.this.dismiss();
                } else {
                    Toasty.warning(fragmentActivity, "its recommended to choose a gender", Toast.LENGTH_SHORT, true).show();
                }
            }
        });
        builder.setView(linearLayout);
        return builder.create();
    }
}

/*
 * Shows a two-option dialog for one privacy setting (connection, tags or saved) and returns the
 * chosen option's label to the parent hide_private_fragment. onCreateDialog reads one argument
 * string and pre-checks the radio button whose label matches it. It also records which setting is
 * being edited. When the user picks an option, the listener sends that button's text to the
 * matching setter on the parent and closes the dialog.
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
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class show_hide_fragment extends DialogFragment {

    private TextView send, cancel;
    private RadioGroup radioGroup;
    private RadioButton radioButton, radioButton1;
    /**
     * Current value of the one setting passed in the arguments; only the matching field is set.
     */
    private String connection, tags, saved;
    /**
     * Exactly one of these flags is set, the one for the first key found in the order connection,
     * tags, saved; it picks the parent setter used later.
     */
    private boolean isConnection, isTags, isSaved;
    private FragmentActivity fragmentActivity;


    @Override
    public void onAttach(Context context) {
        // The host must be a FragmentActivity; it is kept for inflating views and resolving colors
        // and fonts.
        fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
        final LinearLayout linearLayout = (LinearLayout) fragmentActivity.getLayoutInflater().inflate(R.layout.fragment_show_hide_fragment, null);
        send = (TextView) linearLayout.findViewById(R.id.send);
        cancel = (TextView) linearLayout.findViewById(R.id.cancel);
        radioGroup = (RadioGroup) linearLayout.findViewById(R.id.radioGroup);
        radioButton = (RadioButton) linearLayout.findViewById(R.id.radio_1);
        radioButton1 = (RadioButton) linearLayout.findViewById(R.id.radio_2);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Keys are checked in a fixed order, so if several are present only the first one
            // found is used.
            if (bundle.getString("hide_show_connection") != null) {
                connection = bundle.getString("hide_show_connection");
                checked_radio_button(connection);
                isConnection = true;
            }else if (bundle.getString("hide_show_tags") != null) {
                tags = bundle.getString("hide_show_tags");
                checked_radio_button(tags);
                isTags = true;
            }else if (bundle.getString("hide_show_saved") != null) {
                saved = bundle.getString("hide_show_saved");
                checked_radio_button(saved);
                isSaved = true;
            }
        }
        // Registered after the pre-check, so selecting the saved value does not itself send a
        // result or close the dialog.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                hide_private_fragment hide_private_fragment = (hide_private_fragment) show_hide_fragment.this.getParentFragment();
                // The checked id is read again from the group before it is used to find the
                // selected button.
                checkedId = radioGroup.getCheckedRadioButtonId();
                RadioButton button = (RadioButton) linearLayout.findViewById(checkedId);
                // Without a hide_private_fragment parent, the dialog stays open and nothing is
                // reported.
                if (hide_private_fragment == null) { return; }
                if (isConnection) {
                    hide_private_fragment.setConnection(button.getText().toString());
                }else if (isTags) {
                    hide_private_fragment.setTags(button.getText().toString());
                }else if (isSaved) {
                    hide_private_fragment.setSaved(button.getText().toString());
                }
                // Closes after every choice; when no argument key was found, no setter is called
                // and the dialog simply closes.
                dismiss();
            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (show_hide_fragment.this.getArguments() != null) {
                    dismiss();
                }else {
                    dismiss();
                }
            }
        });
        builder.setView(linearLayout);
        return builder.create();
    }


    private void checked_radio_button(String value) {
        // The match ignores case, and a value that matches neither label leaves both buttons
        // unchecked.
        if (value != null && radioButton.getText().toString().equalsIgnoreCase(value)) {
            radioButton.setChecked(true);
        }else if (value != null && radioButton1.getText().toString().equalsIgnoreCase(value)) {
            radioButton1.setChecked(true);
        }
        // The send button is styled and enabled whether or not a button matched.
        send.setTextColor(ContextCompat.getColor(fragmentActivity, R.color.light_gray));
        send.setEnabled(true);
        Typeface myCustomFont = ResourcesCompat.getFont(fragmentActivity, R.font.baumans);
        send.setTypeface(myCustomFont, Typeface.BOLD);
    }
}

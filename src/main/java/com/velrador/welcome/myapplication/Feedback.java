/*
 * Shows an alert dialog whose text box edits the note on a starred profile, removes that note, or
 * collects account feedback, and passes the result back to the parent fragment that opened it.
 * onCreateDialog reads the mode and layout from the arguments and finds the parent: a profile or
 * savedProfileLoved page for the star modes, or a manage_Account page for feedback. It then wires
 * up two or three buttons. The button handlers share the parent references and the text box set up
 * there. In the star modes they also call the parent's set_checked_star or set_unchecked_star so
 * the star matches the user's choice.
 */
package com.velrador.welcome.myapplication;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

/**
 * Dialog for the text attached to a star or to account feedback. The "layout_name" argument picks
 * the mode, and the "layout" argument is the layout resource inflated as the body. That layout
 * must have a LinearLayout root containing R.id.feedback.
 */
public class Feedback extends DialogFragment {

    private int layout;
    private EditText feedback;
    /**
     * button_label is the positive button's text: "change" when editing an existing note, "send"
     * otherwise.
     */
    private String layout_name, button_label;
    private FragmentActivity fragmentActivity;
    /**
     * At most one of these three parent references is set per dialog, and the handlers test them
     * in this order.
     */
    private profile profile;
    private savedProfileLoved savedProfileLoved;
    private manage_Account manage_account;

    @Override
    public void onAttach(Context context) {
        // The host must be a FragmentActivity or this cast throws; it is kept to build the dialog,
        // inflate the body and show toasts.
        fragmentActivity = (FragmentActivity) context;
        super.onAttach(context);
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // A missing "layout_name" becomes "false", which matches none of the modes below.
        layout_name = bundle.getString("layout_name", "false");
        layout = bundle.getInt("layout");

        AlertDialog.Builder alert = new AlertDialog.Builder(fragmentActivity);

        // Inflating with a null parent means the root's own layout params are not applied.
        LinearLayout linearLayout = (LinearLayout) fragmentActivity.getLayoutInflater().inflate(layout, null);
        alert.setView(linearLayout);

        // In feedback mode the parent is cast unchecked, so a parent that is not a manage_Account
        // throws here.
        if(layout_name.equalsIgnoreCase("star_profile") || layout_name.equalsIgnoreCase("star_profile_delete")) {
            // profile is tested first; if the parent is neither type, both stay null and the star
            // calls in the handlers are skipped.
            if((getParentFragment() instanceof profile))
                profile = (profile) getParentFragment();
            else if((getParentFragment() instanceof savedProfileLoved))
                savedProfileLoved = (savedProfileLoved) getParentFragment();
        }
        else if(layout_name.equalsIgnoreCase("feedback"))
            manage_account = (manage_Account) getParentFragment();


        // Editing mode pre-fills the box with the current note from "sub_title" and puts the
        // cursor after it; a 5-character note gives selection 5.
        if(layout_name.equalsIgnoreCase("star_profile")) {
            String user_feedback = bundle.getString("sub_title","");
            feedback = linearLayout.findViewById(R.id.feedback);
            button_label = "change";
            feedback.setText(user_feedback);
            feedback.setSelection(user_feedback.length());
        }
        else if(layout_name.equalsIgnoreCase("star_profile_delete")) {
            feedback = linearLayout.findViewById(R.id.feedback);
            button_label = "send";
        }
        else if(layout_name.equalsIgnoreCase("feedback")) {
            feedback = linearLayout.findViewById(R.id.feedback);
            button_label = "send";
        }

        alert.setPositiveButton(button_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Whitespace-only input counts as empty. Only the profile path sends the trimmed
                // text; the other two send it as typed.
                if(!feedback.getText().toString().trim().equalsIgnoreCase("")) {
                    if (profile != null)
                        profile.sendStarWithMap(feedback.getText().toString().trim(), "update");
                    else if (savedProfileLoved != null)
                        savedProfileLoved.sendStarWithMap(feedback.getText().toString(), "update");
                    else if(manage_account != null)
                        manage_account.sendFeedBackOnAccount(feedback.getText().toString());
                }
                else {
                    // An empty send leaves the star unchecked, since no note was stored.
                    Toasty.error(fragmentActivity, "editBox is empty", Toast.LENGTH_SHORT, true).show();
                    if (profile != null)
                        profile.set_unchecked_star();
                    else if (savedProfileLoved != null)
                        savedProfileLoved.set_unchecked_star();
                }

            }
        });

        alert.setNeutralButton("Later on", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // In star_profile mode the star is set checked, in star_profile_delete mode
                // unchecked; in feedback mode nothing happens.
                if(layout_name.equalsIgnoreCase("star_profile")) {
                    if (profile != null)
                        profile.set_checked_star();
                    else if (savedProfileLoved != null)
                        savedProfileLoved.set_checked_star();
                }
                else if(layout_name.equalsIgnoreCase("star_profile_delete")) {
                    if (profile != null)
                        profile.set_unchecked_star();
                    else if (savedProfileLoved != null)
                        savedProfileLoved.set_unchecked_star();
                }
            }
        });

        // The delete button exists only in editing mode; it sends the box's current text with
        // "delete".
        if(layout_name.equalsIgnoreCase("star_profile")) {
            alert.setNegativeButton("delete", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (profile != null)
                        profile.sendStarWithMap(feedback.getText().toString(), "delete");
                    else if (savedProfileLoved != null)
                        savedProfileLoved.sendStarWithMap(feedback.getText().toString(), "delete");
                }
            });
        }


        return alert.create();
    }
}

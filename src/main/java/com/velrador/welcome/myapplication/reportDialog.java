/*
 * Lets the user pick a report reason from a radio group and passes the chosen button's label to
 * the parent fragment that opened the dialog. onCreateDialog checks the parent's type and keeps a
 * typed reference in one of six fields. For four of those types it also reads image_id from the
 * arguments. The report click then calls that parent's sendReportOnServer. Report stays grey and
 * disabled until a reason is checked. reportForProfile, called before the dialog is created,
 * chooses the profile group of reasons, and that choice is kept across recreation through
 * onSaveInstanceState.
 */
package com.velrador.welcome.myapplication;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class reportDialog extends DialogFragment
{

    private FragmentActivity fragmentActivity;
    private RadioGroup radioGroup;
    private TextView cancel,report;
    private PhotoOrVideoView photoOrVideoView;
    private home_feed home_feed;
    private profile profile;
    private expandFragmentProfile expandFragmentProfile;
    private trending_in_viewpager trending_in_viewpager;
    private profileViews profileViews;
    /**
     * Read from the "image_id" argument only for parents whose sendReportOnServer takes an id; it
     * stays 0 for the others or when there are no arguments.
     */
    private int image_id;
    /**
     * Set through reportForProfile before the dialog is created, and kept in the saved state when
     * the dialog is recreated. It chooses which radio group is used.
     */
    private boolean isProfile;

    /**
     * The framework recreates the fragment through this public no-argument constructor, so its
     * state has to come from arguments or saved state.
     */
    public reportDialog()
    {

    }

    @Override
    public void onAttach(Context context)
    {
        fragmentActivity=(FragmentActivity)context;
        super.onAttach(context);
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder alert=new AlertDialog.Builder(fragmentActivity);
        if (savedInstanceState!=null)
        {
            // Restores the choice made by reportForProfile, because a recreated instance never
            // receives that call.
            isProfile=savedInstanceState.getBoolean("isProfile");
        }

        LayoutInflater layoutInflater =fragmentActivity.getLayoutInflater();

        // The first matching type wins. If the parent is of none of these types, every reference
        // stays null and report only dismisses.
        if (getParentFragment() instanceof PhotoOrVideoView)
        {
            photoOrVideoView=(PhotoOrVideoView)getParentFragment();
        }
        else if (getParentFragment() instanceof home_feed)
        {
            home_feed=(home_feed)getParentFragment();

            Bundle bundle=getArguments();
            if (bundle!=null)
            {
                image_id=bundle.getInt("image_id");
            }

        }
        else if (getParentFragment() instanceof profile)
        {
            profile=(profile)getParentFragment();
        }
        else if (getParentFragment() instanceof expandFragmentProfile)
        {
            expandFragmentProfile=(expandFragmentProfile)getParentFragment();

            Bundle bundle=getArguments();
            if (bundle!=null)
            {
                image_id=bundle.getInt("image_id");
            }

        }
        else if (getParentFragment() instanceof trending_in_viewpager)
        {
            trending_in_viewpager=(trending_in_viewpager) getParentFragment();

            Bundle bundle=getArguments();
            if (bundle!=null)
            {
                image_id=bundle.getInt("image_id");
            }

        }
        else if (getParentFragment() instanceof profileViews)
        {
            profileViews=(profileViews)getParentFragment();

            Bundle bundle=getArguments();
            if (bundle!=null)
            {
                image_id=bundle.getInt("image_id");
            }

        }


        // Inflated with a null root because AlertDialog supplies the parent, hence the suppressed
        // InflateParams warning.
        final LinearLayout linearLayout=(LinearLayout) layoutInflater.inflate(R.layout.report_dialog,null);

        cancel=linearLayout.findViewById(R.id.cancel);
        report=linearLayout.findViewById(R.id.report);

        // Only the chosen group is made visible; the other keeps whatever visibility the layout
        // gives it.
        if(isProfile)
        {
            radioGroup=linearLayout.findViewById(R.id.radioGroup_profile);
            radioGroup.setVisibility(View.VISIBLE);
        }
        else
        {
            radioGroup=linearLayout.findViewById(R.id.radioGroup);
            radioGroup.setVisibility(View.VISIBLE);
        }


        alert.setView(linearLayout);

        // Report starts disabled so it can only be clicked once a reason is checked.
        report.setTextColor(ContextCompat.getColor(fragmentActivity,R.color.light_gray));
        report.setEnabled(false);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {

                // The button is looked up by its id in the inflated layout to read whether it is
                // checked.
                RadioButton radioButton= linearLayout.findViewById(checkedId);

                if (radioButton.isChecked())
                {
                    report.setTextColor(ContextCompat.getColor(fragmentActivity,R.color.light_red));
                    report.setEnabled(true);
                }
                else
                {
                    report.setTextColor(ContextCompat.getColor(fragmentActivity,R.color.light_gray));
                    report.setEnabled(false);
                }

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportDialog.this.dismiss();

            }
        });

        report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Report is enabled only after a check, so radioId names a button in this layout,
                // and that button's label becomes the reason sent.
                int radioId=radioGroup.getCheckedRadioButtonId();
                RadioButton radioButton=linearLayout.findViewById(radioId);

                // Follows the same order as onCreateDialog, which sets at most one reference, so
                // at most one parent receives the report.
                if (photoOrVideoView!=null)
                {

                    photoOrVideoView.sendReportOnServer(radioButton.getText().toString());

                }
                else if (home_feed!=null)
                {
                    home_feed.sendReportOnServer(radioButton.getText().toString(),image_id);

                }
                else if (profile!=null)
                {
                    profile.sendReportOnServer(radioButton.getText().toString());
                }
                else if (expandFragmentProfile!=null)
                {
                    expandFragmentProfile.sendReportOnServer(radioButton.getText().toString(),image_id);
                }
                else if (trending_in_viewpager!=null)
                {
                    trending_in_viewpager.sendReportOnServer(radioButton.getText().toString(),image_id);
                }
                else if (profileViews!=null)
                {
                    profileViews.sendReportOnServer(radioButton.getText().toString(),image_id);
                }


                // Dismisses whether or not a parent received the report.
                reportDialog.this.dismiss();

            }
        });

        return alert.create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        // Stores the group choice so onCreateDialog can restore it when the dialog is recreated.
        outState.putBoolean("isProfile",isProfile);
        super.onSaveInstanceState(outState);
    }

    /**
     * Must be called before the dialog is created; after onCreateDialog has run, the group already
     * on screen does not change until the dialog is recreated.
     */
    public void reportForProfile(boolean isProfile)
    {
        this.isProfile=isProfile;
    }
}

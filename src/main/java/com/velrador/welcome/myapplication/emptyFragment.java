/*
 * Shows a screen with a username from the "username" argument and a back button that returns the
 * parent_of_profile fragment to its previous layout. With no arguments the username stays null,
 * and the text view shows nothing.
 */
package com.velrador.welcome.myapplication;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class emptyFragment extends Fragment {
    private String username;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_empty , container , false);
        Bundle bundle = getArguments();
        if(bundle != null) {
            username = bundle.getString("username");
        }
        TextView textView = relativeLayout.findViewById(R.id.username);
        textView.setText(username);
        ImageView goBack = relativeLayout.findViewById(R.id.goBack);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parent is looked up on each click and null-checked, so a tap does nothing if
                // this fragment is not nested in a parent_of_profile.
                parent_of_profile fragment = (parent_of_profile) getParentFragment();
                if(fragment != null)
                    fragment.getBackLayout();
            }
        });
        return relativeLayout;
    }
}

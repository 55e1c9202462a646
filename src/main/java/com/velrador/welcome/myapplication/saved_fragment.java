/*
 * A fragment with no logic of its own: it only inflates R.layout.saved_fragment into the given
 * container without attaching it, and holds no state.
 */
package com.velrador.welcome.myapplication;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class saved_fragment extends Fragment {


    public saved_fragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.saved_fragment, container, false);
    }

}

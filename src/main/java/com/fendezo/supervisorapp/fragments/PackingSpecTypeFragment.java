/*
 * Shows two buttons that pass the choice of packing specification to the host activity: the local
 * button calls addLocalSpec and the intercity button calls addIntercitySpec. The toolbar title
 * comes from a string resource, and the fragment keeps no state of its own.
 */
package com.fendezo.supervisorapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendezo.supervisorapp.R;
import com.fendezo.supervisorapp.activity.HomeActivity;

/**
 * The packing bible's first screen: choose the local or the intercity packing specification. The
 * host must be HomeActivity.
 */
public class PackingSpecTypeFragment extends GuideParentFragment {

    public static PackingSpecTypeFragment newInstance() {
        return new PackingSpecTypeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_packing_spec_type, container, false);
        initToolBar(view, getString(R.string.packing_spec_type));
        // The activity is cast to HomeActivity inside each click handler, not when the fragment
        // attaches, so the host's type is checked only when a button is pressed and on every
        // press.
        view.findViewById(R.id.btn_local_spec).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).addLocalSpec();
            }
        });
        view.findViewById(R.id.btn_intercity_spec).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).addIntercitySpec();
            }
        });
        return view;
    }
}

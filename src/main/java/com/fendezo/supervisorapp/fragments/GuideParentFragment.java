/*
 * Base class for guide screens that sets up the layout's toolbar with a title and a back arrow
 * wired to the host activity's back handling. onAttach stores the host, which must be an
 * AppCompatActivity, and onDetach clears it. initToolBar must be called with the inflated layout
 * before getToolbar returns anything but null.
 */
package com.fendezo.supervisorapp.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.fendezo.supervisorapp.R;

public class GuideParentFragment extends Fragment {

    private AppCompatActivity mParentActivity;
    private Toolbar toolbar;
    /**
     * Package-level argument keys shared with the guide fragments.
     */
    static final String GUIDE_DETAILS_JSON = "guideDetailJSON";
    static final String ORDER_ID = "orderId";

    Toolbar initToolBar(View view, String title) {
        toolbar = view.findViewById(R.id.toolbar);
        // Layouts without a view whose id is toolbar fail at once here.
        if (toolbar == null) {
            throw new RuntimeException(getClass().getSimpleName() + "Must include toolbar with id:toolbar in fragment layout");
        }
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mParentActivity is set in onAttach, so the arrow works while the fragment is
                // attached.
                mParentActivity.onBackPressed();
            }
        });

        return toolbar;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AppCompatActivity) {

            mParentActivity = (AppCompatActivity) context;
        } else {
            throw new RuntimeException(context.toString() + " must extend AppCompatActivity");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mParentActivity = null;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }
}

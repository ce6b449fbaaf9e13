/*
 * Lists a service request's services in an expandable list with two groups, pre-move and
 * post-move, or shows a placeholder when there are none. onCreate keeps the JSON array string from
 * the arguments, and onCreateView parses it with Gson. initServiceRequests then groups the names,
 * builds the header list and the header-to-children map the adapter reads, and keeps both groups
 * expanded.
 */
package com.fendezo.supervisorapp.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fendezo.supervisorapp.R;
import com.fendezo.supervisorapp.adapters.ExpandableListViews;
import com.fendezo.supervisorapp.model.ServiceRequest;
import com.fendezo.supervisorapp.utils.AppController;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServiceRequestFragment extends Fragment {

    private static final String SERVICE_REQUEST_JSON = "service_request_json";
    private Toolbar toolbar;
    private TextView errorTextView;
    private String mServiceRequestJson;
    //vars for expandableListView
    private ExpandableListView expListView;
    private ExpandableListViews listAdapter;
    private List<String> listDataHeader;
    private HashMap<String, List<String>> listDataChild;

    public static ServiceRequestFragment newInstance(String serviceRequestJson) {
        ServiceRequestFragment fragment = new ServiceRequestFragment();
        Bundle args = new Bundle();
        args.putString(SERVICE_REQUEST_JSON, serviceRequestJson);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mServiceRequestJson = getArguments().getString(SERVICE_REQUEST_JSON);
        }
    }

    private void initToolBar(View parentView) {
        toolbar = (Toolbar) parentView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View parentView = inflater.inflate(R.layout.fragment_service_request, container, false);

        initToolBar(parentView);
        parentView.setBackgroundColor(AppController.getColorWrapper(getActivity(), R.color.white));
        // The title is set after initToolBar because that method assigns the toolbar field.
        toolbar.setTitle("Service Request");
        errorTextView = (TextView) parentView.findViewById(R.id.tv_error_placeholder);
        expListView = (ExpandableListView) parentView.findViewById(R.id.lvExp);
        Gson gson = new Gson();
        // TypeToken keeps the generic element type that erasure would otherwise lose, so Gson
        // builds ServiceRequest objects rather than maps.
        Type type = new TypeToken<ArrayList<ServiceRequest>>() { }.getType();
        List<ServiceRequest> serviceRequests = gson.fromJson(mServiceRequestJson, type);
        // An empty array, e.g. [], goes to the placeholder. Any non-empty array fills the list
        // even if no entry has a known type, which leaves both groups empty.
        if (serviceRequests.size() > 0) {
            showErrorView(false);
            initServiceRequests(serviceRequests);
        } else {
            showErrorView(true);
        }

        return parentView;
    }

    /**
     * Only true changes visibility, hiding the list and showing the placeholder; false leaves both
     * views as the layout set them.
     */
    private void showErrorView(boolean hide) {
        if (hide) {
            expListView.setVisibility(View.GONE);
            errorTextView.setVisibility(View.VISIBLE);
        }
    }

    private void initServiceRequests(List<ServiceRequest> serviceRequests) {
        //Service names grouped by move phase
        List<String> preMoveServices = new ArrayList<>();
        List<String> postMoveServices = new ArrayList<>();

        // A request whose type is neither pre_move nor post_move is dropped; names keep their
        // array order and duplicates are kept.
        for (ServiceRequest serviceRequest : serviceRequests) {
            if (serviceRequest.getServiceType().equals("pre_move")) {
                preMoveServices.add(serviceRequest.getServiceName());
            }
            if (serviceRequest.getServiceType().equals("post_move")) {
                postMoveServices.add(serviceRequest.getServiceName());
            }
        }

        listDataHeader = new ArrayList<>();
        listDataHeader.add("PRE-MOVE-SERVICES");
        listDataHeader.add("POST-MOVE-SERVICES");


        // Each header string is the key of its child list, so the header list and the map stay
        // paired by that exact text.
        listDataChild = new HashMap<>();

        listDataChild.put(listDataHeader.get(0), preMoveServices);
        listDataChild.put(listDataHeader.get(1), postMoveServices);

        listAdapter = new ExpandableListViews(getActivity(), listDataHeader, listDataChild);

        // setting list adapter
        expListView.setAdapter(listAdapter);

        //Expand both groups
        expListView.expandGroup(0);
        expListView.expandGroup(1);

        // Listview on child click listener
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Returning false leaves child clicks unconsumed, so the list's default handling
                // still applies.
                return false;
            }
        });

        //Consume group clicks so the groups stay expanded
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // With no way to collapse a group, the expandGroup calls above fix the final
                // state.
                return true;
            }
        });

        //Place the group indicator near the right edge
        expListView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("NewApi")
                    @SuppressWarnings("deprecation")
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
                    @Override
                    public void onGlobalLayout() {
                        // The listener is never removed, so it runs on every layout pass and
                        // follows width changes. The bounds span the last 40 pixels: with left 0
                        // and width 1080, the indicator is drawn from 1040 to 1080. Below API 18
                        // absolute bounds are used; otherwise start and end bounds follow the
                        // layout direction.
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
                            expListView.setIndicatorBounds(expListView.getRight() - 40, expListView.getWidth());
                        else
                            expListView.setIndicatorBoundsRelative(expListView.getRight() - 40, expListView.getWidth());
                    }
                });
    }
}

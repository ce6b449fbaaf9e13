/*
 * Lists packing specification items from a Firebase snapshot cached in AppController, turning each
 * child into a JSONObject with four fields, and filters them through a search box in the toolbar.
 * originalData holds every parsed item, while list, which the adapter shows, holds the current
 * filter result; searching rebuilds list from originalData and closing the search restores it. The
 * spec source, its error, its reload and the title come from four protected methods that a
 * subclass can override to list a different spec. The host must be a HomeActivity, since the
 * toolbar is installed as its support action bar.
 */
package com.fendezo.supervisorapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.fendezo.supervisorapp.R;
import com.fendezo.supervisorapp.activity.HomeActivity;
import com.fendezo.supervisorapp.adapters.IntercityRecyclerViewAdapter;
import com.fendezo.supervisorapp.utils.AppController;
import com.fendezo.supervisorapp.utils.ErrorViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IntercityPackingSpec extends Fragment  {

    private ErrorViewUtils mErrorViewUtils;
    private Toolbar toolbar;
    private List<JSONObject> originalData;
    private List<JSONObject> list;
    private IntercityRecyclerViewAdapter adapter;
    private View errorView;

    public static IntercityPackingSpec newInstance() {
        return new IntercityPackingSpec();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so that onCreateOptionsMenu and onPrepareOptionsMenu are called for this
        // fragment.
        setHasOptionsMenu(true);
        FirebaseDatabase.getInstance();
        // Both lists live for the fragment's lifetime and are filled by initDataView; list is the
        // instance handed to the adapter, so it is only changed in place and then notified.
        list = new ArrayList<>();
        originalData = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intercity_item_list, container, false);
        initToolBar(view);
        Context context = view.getContext();
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.interccity_packing_list);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        adapter = new IntercityRecyclerViewAdapter(getActivity(), list);
        errorView = view.findViewById(R.id.frame_layout_no_data);


        List<View> viewsToBeHidden=new ArrayList<>();
        viewsToBeHidden.add(recyclerView);
        mErrorViewUtils =new ErrorViewUtils(errorView,viewsToBeHidden);
        recyclerView.setAdapter(adapter);

        initDataView();
        return view;
    }

    private void initDataView() {

        if (getSpec() != null) {

            try {
                // Both lists are cleared first, so recreating the view does not duplicate items.
                list.clear();
                originalData.clear();
                for (DataSnapshot itemSnapShot :
                        getSpec().getChildren()) {
                    // Each item object is shared by both lists, so filtering only copies
                    // references. An absent child field gives null, and JSONObject.put with null
                    // stores no key, so such an item lacks that field.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ITEMS", itemSnapShot.child("ITEMS").getValue());
                    jsonObject.put("PACKING MATERIAL", itemSnapShot.child("PACKING MATERIAL").getValue());
                    jsonObject.put("SPECIAL INSTRUCTION", itemSnapShot.child("SPECIAL INSTRUCTION").getValue());
                    jsonObject.put("VIDEO_TUTORIAL", itemSnapShot.child("VIDEO_TUTORIAL").getValue());
                    list.add(jsonObject);
                    originalData.add(jsonObject);
                }
                // A single notify after the loop redraws the list with all items.
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
                mErrorViewUtils.showGeneralError();
            }


        } else {
            // When there is no snapshot yet, a stored load error triggers a reload and shows its
            // message; otherwise the internet error is shown when offline and the general error
            // when online.
            if (getSpecError() != null) {
                reloadSpec();
                mErrorViewUtils.showCustomError(getSpecError().getMessage());
            } else if (!AppController.isConnected(getActivity())) {
                mErrorViewUtils.showInternetError();
            } else {
                mErrorViewUtils.showGeneralError();
            }
        }
    }

    /**
     * The cached specification this screen lists, its last load error, its reload and its title;
     * LocalPackingSpec lists the local one.
     */
    protected DataSnapshot getSpec() {
        return AppController.intercityParkingSpec;
    }

    protected DatabaseError getSpecError() {
        return AppController.intercityParkingSpecError;
    }

    protected void reloadSpec() {
        AppController.getIntercityPackingSpec();
    }

    protected int getTitle() {
        return R.string.intercity_spec;
    }

    private void initToolBar(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((HomeActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();

            }
        });
        // The title comes from getTitle so that a subclass can change it.
        toolbar.setTitle(getString(getTitle()));

    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((HomeActivity) getActivity()).setSupportActionBar(null);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        final SearchView searchView = new SearchView(((HomeActivity) getActivity()).getSupportActionBar().getThemedContext());
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                performSearchOperation(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                performSearchOperation(newText);
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                clearFilter();
                return false;
            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu drops items added by the activity or other fragments, leaving only the
        // search action.
        menu.clear();
        inflater.inflate(R.menu.search_option_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = new SearchView(((HomeActivity) getActivity()).getSupportActionBar().getThemedContext());
        // The action view stays collapsed into the icon until tapped, and the SearchView is built
        // from the action bar's themed context.
        MenuItemCompat.setShowAsAction(searchItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(searchItem, searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                performSearchOperation(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering runs on every keystroke as well as on submit.
                performSearchOperation(newText);
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search restores the full list.
                clearFilter();
                return false;
            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }


    private void clearFilter() {
        // Restores list from originalData in the order it was loaded.
        list.clear();
        list.addAll(originalData);
        adapter.notifyDataSetChanged();
    }

    private boolean performSearchOperation(String query) {
        list.clear();
        for (JSONObject object : originalData) {
            try {
                // The match is a case-insensitive substring test on ITEMS only; for example,
                // "sofa" matches "Sofa Cover". An empty query matches every item, because any
                // string contains the empty string. Items with no ITEMS key throw JSONException
                // here and are left out.
                if (object.getString("ITEMS").toLowerCase().contains(query.toLowerCase())) {
                    list.add(object);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        adapter.notifyDataSetChanged();
        return false;
    }


}

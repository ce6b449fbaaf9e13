/*
 * Lists the packing material an order needs, picked from a material table by the order's CFT.
 * onCreate shows a progress dialog and reads the order id. onCreateView binds a RecyclerView to
 * the shared list and starts OrderDetailFetch with this fragment as listener.
 * onOrderDetailsFetched parses the result into OrderDetails, and setPackingMaterial then picks the
 * local or intercity table cached in AppController. getMaterialRequirement refills the list from
 * the first CFT band that fits and notifies the adapter. Fetch errors are shown through
 * ErrorUtils, and missing tables through ErrorViewUtils.
 */
package com.fendezo.supervisorapp.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.gson.Gson;
import com.fendezo.supervisorapp.R;
import com.fendezo.supervisorapp.activity.HomeActivity;
import com.fendezo.supervisorapp.adapters.LocalMaterialRecyclerViewAdapter;
import com.fendezo.supervisorapp.db.DBSupervisorAction;
import com.fendezo.supervisorapp.model.OrderDetails;
import com.fendezo.supervisorapp.utils.AppController;
import com.fendezo.supervisorapp.utils.DividerItemDecoration;
import com.fendezo.supervisorapp.utils.ErrorListener;
import com.fendezo.supervisorapp.utils.ErrorUtils;
import com.fendezo.supervisorapp.utils.ErrorViewUtils;
import com.fendezo.supervisorapp.utils.OrderDetailFetch;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link VerifyPackingMaterialFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class VerifyPackingMaterialFragment extends GuideParentFragment
        implements OrderDetailFetch.OnOrderDetailsFetchedListener {
    /**
     * Argument key for the step JSON. This class reads only "orderId" from its arguments.
     */
    private static final String ARG_PARAM1 = "param1";
    /**
     * The adapter holds the same list object that getMaterialRequirement clears and refills in
     * place. Replacing list would leave the adapter showing the old one.
     */
    private LocalMaterialRecyclerViewAdapter adapter;
    private View errorView;
    private View mainView;
    private ProgressDialog progressDialog;
    private List<JSONObject> list;
    /**
     * Whichever material table, local or intercity, was chosen for this order's move type.
     */
    private DataSnapshot dataSnapshots;
    /**
     * Order CFT compared against each band's upper bound in getMaterialRequirement, for both table
     * kinds.
     */
    private double localCFT;
    private String movetype;
    /**
     * Stays "" if reading the arguments throws in onCreate, and that value is passed on to
     * OrderDetailFetch.
     */
    private String order_id = "";
    private OrderDetails orderDetails;
    private ErrorViewUtils mErrorViewUtils;

    private ErrorListener mErrorListener;


    public static VerifyPackingMaterialFragment newInstance(String param1, String orderId) {
        VerifyPackingMaterialFragment fragment = new VerifyPackingMaterialFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString("orderId", orderId);
        fragment.setArguments(args);
        return fragment;
    }

    public VerifyPackingMaterialFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new ArrayList<>();
        try {
            // The dialog is shown before any view exists. It is dismissed in onOrderDetailsFetched
            // and in getMaterialRequirement. Any exception here, such as missing arguments, is
            // only logged.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("Please Wait");
            progressDialog.setMessage("Fetching Packing Material Required for the Order");
            progressDialog.setCancelable(false);
            progressDialog.show();
            order_id = getArguments().getString("orderId");
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void getLocalMaterialRequirements() {
        // Uses the table AppController already holds. If there is none but an error was recorded,
        // a new load is started and that error's message is shown. With neither, an internet or a
        // general error is shown, depending on connectivity. In these cases the list is not
        // filled.
        if (AppController.localMaterialRequirements != null) {
            dataSnapshots = AppController.localMaterialRequirements;
            getMaterialRequirement(true);
        } else {
            if (AppController.localMaterialRequirementsError != null) {
                AppController.getLocalMaterialRequirements();
                mErrorViewUtils.showCustomError(
                        AppController.localMaterialRequirementsError.getMessage()
                );
            } else {
                if (!AppController.isConnected(getActivity())) {
                    mErrorViewUtils.showInternetError();
                } else {
                    mErrorViewUtils.showGeneralError();
                }
            }
        }
    }

    private void getIntercityMaterialRequirements() {
        // Same decision as the local case for the intercity table. It passes false, so within the
        // "UPTO 150" band quantities are read from APPROXQUANTITY.
        if (AppController.intercityMaterialRequirements != null) {
            dataSnapshots = AppController.intercityMaterialRequirements;
            getMaterialRequirement(false);
        } else {
            if (AppController.intercityMaterialRequirementsError != null) {
                AppController.getIntercityMaterialRequirements();
                mErrorViewUtils.showCustomError(
                        AppController.intercityMaterialRequirementsError.getMessage()
                );
            } else {
                if (!AppController.isConnected(getActivity())) {
                    mErrorViewUtils.showInternetError();
                } else {
                    mErrorViewUtils.showGeneralError();
                }
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_verify_packing_material, container, false);
        String name = "Verify Packing Material";
        // The title is fixed text, not taken from the arguments.
        initToolBar(rootView,name);
        errorView = rootView.findViewById(R.id.frame_layout_no_data);
        // Uses the list made in onCreate, so onCreate must run before this.
        adapter = new LocalMaterialRecyclerViewAdapter(getActivity(), list);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.packing_material_recycler);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider));
        recyclerView.setAdapter(adapter);
        // The recycler is the content view given, together with errorView, to ErrorViewUtils here
        // and to ErrorUtils in showErrors.
        mainView = recyclerView;
        List<View> views = new ArrayList<>();
        views.add(mainView);
        mErrorViewUtils = new ErrorViewUtils(errorView, views);
        // Started last because the callback chain uses the adapter and mErrorViewUtils built
        // above.
        getOrderDetails();

        return rootView;
    }

    private void setPackingMaterial(OrderDetails orderDetails) {
        this.orderDetails = orderDetails;
        /*
        read the local cft and movetype from the order details.
        */
        localCFT = this.orderDetails.getCFT();
        // "local", in any letter case, selects the local table. Every other value, "vehicle"
        // included, goes to the intercity table.
        movetype = this.orderDetails.getMoveType();

        if(movetype.equalsIgnoreCase("local")){
            getLocalMaterialRequirements();
        }
        else{
            getIntercityMaterialRequirements();
        }
    }

    /**
     * Refills the list: scans the table rows in order and uses the first band whose upper bound is
     * at least localCFT. The "UPTO 150" row ends the scan only when it matched; otherwise the scan
     * goes on to the "start-end" rows.
     */
    private void getMaterialRequirement(boolean isLocal){
        // A "vehicle" move type matches no band. The list is emptied and a general-error toast is
        // shown.
        if(!movetype.equalsIgnoreCase("vehicle")) {
            list.clear();
            // Rows are scanned in table order and the first match wins, so the order of the bands
            // decides the result.
            for (DataSnapshot data:dataSnapshots.getChildren()){
                // The CFT column holds either "UPTO 150" or a "start-end" range.
                String key = data.child("CFT").getValue().toString();
                data.child("VEHICLE").getValue().toString();
                if(key.equalsIgnoreCase("UPTO 150")){

                    // Example: with localCFT 120 this row matches, its materials are copied and
                    // the scan stops. With localCFT 200 the continue skips to a row such as
                    // "151-300", whose end 300 is at least 200, so that band is used.
                    if (localCFT <= 150) {
                        for (DataSnapshot ds : data.child("data").getChildren()) {
                            String count;
                            // Local tables name the quantity column "QUANTITY (approx)" and
                            // intercity tables name it "APPROXQUANTITY".
                            if(isLocal) {
                                count = ds.child("QUANTITY (approx)").getValue().toString();
                            }else{
                                count = ds.child("APPROXQUANTITY").getValue().toString();
                            }
                            String item = ds.child("MATERIAL NEEDED").getValue().toString();
                            String unit = ds.child("UNIT").getValue().toString();
                            try {
                                JSONObject json = new JSONObject();
                                json.put("quantity", count);
                                json.put("material", item);
                                json.put("unit",unit);
                                list.add(json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                    continue;
                }

                // ranges are written as "start-end"; only the upper bound is checked
                String values[] = key.split("-");

                // Example: "151-300" splits into "151" and "300", so end is 300.0.
                double end = Double.parseDouble(values[1]);

                if (localCFT <= end) {

                    for (DataSnapshot ds : data.child("data").getChildren()) {
                        String count;
                        // Prefers "QUANTITY (approx)". If that child has no value, toString throws
                        // NullPointerException and count falls back to "APPROXQUANTITY", so both
                        // table kinds work without isLocal.
                        if(ds.child("QUANTITY (approx)") != null){

                            try{
                                count = ds.child("QUANTITY (approx)").getValue().toString();
                            }
                            catch(NullPointerException e){
                                e.printStackTrace();
                                count = ds.child("APPROXQUANTITY").getValue().toString();
                            }

                        }else{
                            count = ds.child("APPROXQUANTITY").getValue().toString();
                        }
                        String item = ds.child("MATERIAL NEEDED").getValue().toString();
                        String unit = ds.child("UNIT").getValue().toString();
                        try {

                            // Each material row becomes a JSON object with quantity, material and
                            // unit keys, the shape the list passes to the adapter.
                            JSONObject json = new JSONObject();
                            json.put("quantity", count);
                            json.put("material", item);
                            json.put("unit",unit);
                            list.add(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                }
            }
            // Runs after the scan. If localCFT is above every upper bound, no band matches and the
            // list stays empty.
            adapter.notifyDataSetChanged();

        } else{
            list.clear();
            adapter.notifyDataSetChanged();
            Toast.makeText(getActivity(), getString(R.string.snackbar_general_error),Toast.LENGTH_LONG).show();
        }
        // Dismisses the dialog from onCreate on both branches.
        progressDialog.dismiss();
    }

    private void getOrderDetails(){
        // The host must be HomeActivity with loginResponse set, because the supervisor is read
        // from it. Results come back in onOrderDetailsFetched.
        OrderDetailFetch orderDetailFetch = new OrderDetailFetch(
                getActivity(),
                order_id,
                new DBSupervisorAction(AppController.getSupervisorDao()),
                ((HomeActivity) getActivity()).loginResponse.getSupervisor(),
                this
        );
        orderDetailFetch.fetchOrderDetails();
    }

    @Override
    public void onOrderDetailsFetched(String result, boolean isCacheData, String errorMessage, int errorType) {
        // A null result skips parsing and the table lookup. The dialog is still dismissed and the
        // error is still reported.
        if (result != null){
            Gson gson = new Gson();
            orderDetails = gson.fromJson(result, OrderDetails.class);
            setPackingMaterial(orderDetails);
        }
        progressDialog.dismiss();
        showErrors(isCacheData, errorMessage, errorType);
    }

    private void showErrors(boolean isCacheData, String errorMessage, int errorType){
        List<View> views = new ArrayList<>();
        views.add(mainView);
        // A fresh view list is built on each call. isCacheData and mErrorListener decide the
        // ErrorUtils that AppController returns.
        ErrorUtils errorUtils = AppController.getErrorUtils(isCacheData, errorView, views, mErrorListener);
        // 0: general error, 1: custom message, 2: no internet
        switch (errorType){
            case ErrorUtils.GENERAL_ERROR:
                errorUtils.showGeneralError();
                break;
            case ErrorUtils.CUSTOM_ERROR:
                errorUtils.showCustomError(errorMessage);
                break;
            case ErrorUtils.INTERNET_ERROR:
                errorUtils.showInternetError();
                break;
            // Any other errorType shows nothing.
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement ErrorListener, or attaching throws.
        if (context instanceof ErrorListener){
            mErrorListener = (ErrorListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement ErrorListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mErrorListener = null;
    }
}

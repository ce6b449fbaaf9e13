/*
 * Loads one order's details for a supervisor, preferring the server and falling back to the local
 * store. fetchOrderDetails checks connectivity, then either sends an asynchronous request or goes
 * straight to the store. Each outcome ends in one listener call, made from a store callback,
 * carrying the details string, whether a stored copy existed, any server error message and an
 * ErrorUtils code. A 200 response is serialised with Gson and written to the store before the
 * listener hears of it. Every failure path records its error code first and then reads the stored
 * copy.
 */
package com.fendezo.supervisorapp.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.fendezo.supervisorapp.db.DBSupervisorAction;
import com.fendezo.supervisorapp.model.APIError;
import com.fendezo.supervisorapp.model.ApiClient;
import com.fendezo.supervisorapp.model.ApiInterface;
import com.fendezo.supervisorapp.model.OrderDetails;
import com.fendezo.supervisorapp.model.ResponseOrderDetails;
import com.fendezo.supervisorapp.model.login.LoginResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderDetailFetch {

    private final Context mContext;
    private final DBSupervisorAction mDbSupervisorAction;
    private final String mOrderID;
    private final LoginResponse.SupervisorResponse mSupervisor;
    private final OnOrderDetailsFetchedListener mListener;

    /**
     * These three fields carry state from the request callbacks into the listener call.
     * fetchOrderDetails does not reset them, so a second call on the same object starts from the
     * values the first one left.
     */
    private String apiErrorMsg;
    private int errorType = ErrorUtils.NO_ERROR;
    private boolean cacheAvailable;

    public OrderDetailFetch(Context context, String orderId, DBSupervisorAction dbSupervisorAction, LoginResponse.SupervisorResponse supervisor, OnOrderDetailsFetchedListener onOrderDetailsFetchedListener) {
        this.mContext = context;
        this.mDbSupervisorAction = dbSupervisorAction;
        this.mOrderID = orderId;
        this.mSupervisor = supervisor;
        this.mListener = onOrderDetailsFetchedListener;
    }

    public void fetchOrderDetails() {
        if (AppController.isConnected(mContext)) {

            ApiInterface clientFendezo = ApiClient.getLoginClient();

            // Example: supervisor id 7 and order id A12 give CONTEXT_ORDER_URL +
            // "7/get_assigned_order_details.json?&order_id=A12". The order id is appended as is,
            // without encoding.
            String fetch_url = ConstantsURL.CONTEXT_ORDER_URL + mSupervisor.getId() + "/get_assigned_order_details.json?&order_id=" + mOrderID;

            Call<ResponseOrderDetails> call = clientFendezo.getOrderDetailsOfThisID(mSupervisor.getAuthenticationToken(), mSupervisor.getPhoneNumber(), fetch_url);

            call.enqueue(new Callback<ResponseOrderDetails>() {
                @Override
                public void onResponse(Call<ResponseOrderDetails> call, Response<ResponseOrderDetails> response) {
                    // Only status 200 counts as success. Any other code, 201 or 204 included, is
                    // parsed as an API error and answered from the stored copy.
                    if (response.code() == 200) {
                        updateDBAndReflect(response.body().getResult());
                    } else {
                        APIError error = APIErrorUtils.parseError(response);
                        apiErrorMsg = error.getError();
                        errorType = ErrorUtils.CUSTOM_ERROR;
                        fetchLocalCopy();
                    }
                }

                @Override
                public void onFailure(Call<ResponseOrderDetails> call, Throwable t) {
                    errorType = ErrorUtils.GENERAL_ERROR;
                    fetchLocalCopy();
                }
            });

        } else {
            errorType = ErrorUtils.INTERNET_ERROR;
            fetchLocalCopy();
        }
    }

    private void updateDBAndReflect(OrderDetails orderDetails) {
        Gson gson = new Gson();
        String json = gson.toJson(orderDetails);

        // On success, errorType stays as it was and cacheAvailable keeps its current value, since
        // only fetchLocalCopy sets it.
        mDbSupervisorAction.updateOrderDetails(mOrderID, json, new DBSupervisorAction.OnOrderDetailsRetrievedListener() {
            @Override
            public void onOrderDetailsRetrieved(String orderDetails) {
                mListener.onOrderDetailsFetched(orderDetails, cacheAvailable, apiErrorMsg, errorType);
            }
        });
    }

    private void fetchLocalCopy() {
        mDbSupervisorAction.getOrderDetails(mOrderID, new DBSupervisorAction.OnOrderDetailsRetrievedListener() {
            @Override
            public void onOrderDetailsRetrieved(String orderDetails) {
                cacheAvailable = orderDetails != null;
                mListener.onOrderDetailsFetched(orderDetails, cacheAvailable, apiErrorMsg, errorType);
            }
        });
    }

    public interface OnOrderDetailsFetchedListener {
        void onOrderDetailsFetched(String orderDetails, boolean cacheAvailable, String apiErrorMessage, int errorType);
    }
}

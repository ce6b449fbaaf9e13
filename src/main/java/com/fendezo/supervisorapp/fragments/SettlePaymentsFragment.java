/*
 * Shows the payment dues of one order and lets a supervisor either confirm that the payment was
 * received or send the customer a payment link. onCreate reads the order id and a JSON argument
 * whose main_text becomes the toolbar title. onCreateView then wires the views and fetches the
 * dues at once: a non-empty list shows the rounded pending total, while an empty list, a non-200
 * reply, a network failure or no connection shows the error view with the send-link card. Ticking
 * the checkbox opens AcknowledgePaymentDialogFragment, which calls back into onDialogPositiveClick
 * or onDialogNegativeClick. The host must implement ErrorListener and
 * OnNewComponentCalledListener, and every request casts it to HomeActivity to reach the login
 * response.
 */
package com.fendezo.supervisorapp.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fendezo.supervisorapp.R;
import com.fendezo.supervisorapp.activity.HomeActivity;
import com.fendezo.supervisorapp.callback.OnNewComponentCalledListener;
import com.fendezo.supervisorapp.model.APIError;
import com.fendezo.supervisorapp.model.ApiClient;
import com.fendezo.supervisorapp.model.ApiInterface;
import com.fendezo.supervisorapp.model.PaymentDetails;
import com.fendezo.supervisorapp.model.PaymentDue;
import com.fendezo.supervisorapp.model.PaymentDues;
import com.fendezo.supervisorapp.model.login.LoginResponse;
import com.fendezo.supervisorapp.utils.APIErrorUtils;
import com.fendezo.supervisorapp.utils.AppController;
import com.fendezo.supervisorapp.utils.ErrorListener;
import com.fendezo.supervisorapp.utils.ErrorSnackBarUtils;
import com.fendezo.supervisorapp.utils.GalleryArgumentsUtil;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SettlePaymentsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SettlePaymentsFragment extends GuideParentFragment implements AcknowledgePaymentDialogFragment
        .SupervisorActionDialogListener{
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";

    /**
     * Toolbar title, taken from the main_text key of the JSON argument in onCreate; it stays null
     * if that JSON fails to parse.
     */
    private String name;
    /**
     * Built in onCreate and shown only while the dues request of getPaymentDues is running.
     */
    private ProgressDialog progressDialog;
    /**
     * Gets its change listener only after dues are loaded, so before that, ticking it opens no
     * dialog.
     */
    private CheckBox acknowledgePaymentCheckBox;
    private View errorPaymentView;
    private View paymentDuesView;
    private TextView pendingAmountTextView;
    /**
     * Order id read from the arguments in onCreate; it goes into both request URLs, the
     * confirmation body (through Long.parseLong) and the gallery fragment.
     */
    private String orderId;
    /**
     * The dues list currently on screen; onDialogPositiveClick sends it back as the confirmation
     * body, and it is null until setPaymentView runs.
     */
    private List<PaymentDue> mPaymentDues;
    private View mSendLinkView;
    /**
     * Set from the host in onAttach and cleared in onDetach; navigateToGallery uses it to push the
     * next fragment.
     */
    private OnNewComponentCalledListener mNewFragmentCallListener;
    private ErrorListener mErrorListener;
    /**
     * Built in onCreateView from mErrorListener, so it depends on onAttach having already run.
     */
    private ErrorSnackBarUtils mErrorSnackBarUtils;

    public SettlePaymentsFragment(){
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     * @param param1 Parameter 1.
     * @param orderId Parameter 2
     * @return A new instance of fragment SettlePaymentsFragment.
     */
    public static SettlePaymentsFragment newInstance(String param1, String orderId) {
        // The JSON text goes under ARG_PARAM1 and the id under "orderId"; onCreate reads both keys
        // back, so this factory is the expected way to create the fragment.
        SettlePaymentsFragment fragment = new SettlePaymentsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString("orderId",orderId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settle_payments, container, false);
        // Uses name, which onCreate has already parsed because onCreate runs before onCreateView.
        setToolbar(view);
        // Created here, not in onAttach, and handed the listener that onAttach stored.
        mErrorSnackBarUtils = new ErrorSnackBarUtils(mErrorListener);

        paymentDuesView = view.findViewById(R.id.rl_pending_payment);
        errorPaymentView = view.findViewById(R.id.ll_no_payment);
        acknowledgePaymentCheckBox = (CheckBox )view.findViewById(R.id.checkbox_payment_acknowledge);
        pendingAmountTextView = (TextView)view.findViewById(R.id.tv_pending_price);

        mSendLinkView = view.findViewById(R.id.cv_payment_link);
        // A tap on the card passes the card itself, so sendPaymentLink can find the progress bar
        // nested inside it.
        mSendLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPaymentLink(orderId, v);
            }
        });
        // Called last, after every view is looked up, because the callbacks switch those views
        // between the dues and error states.
        getPaymentDues(orderId);
        return view;
    }

    /**
     * Shows the spinner inside the tapped card and asks the server to send a payment link for the
     * order. The callback holds the spinner and the snackbar helper only through weak references
     * and checks each for null, so a late reply does not keep them alive and does nothing with
     * them once they are collected.
     */
    private void sendPaymentLink(String orderId, View linkSentView) {
        ProgressBar progressBar = (ProgressBar)linkSentView.findViewById(R.id.progressBar_payment_link);
        progressBar.setVisibility(View.VISIBLE);
        final WeakReference<ProgressBar> progressViewWeakReference =
                new WeakReference<>(progressBar);
        final WeakReference<ErrorSnackBarUtils> snackBarUtilsWeakReference =
                new WeakReference<>(mErrorSnackBarUtils);
        // Resolved now, while the fragment is attached, instead of inside the asynchronous
        // callback.
        final String successfullMessage = getString(R.string.payment_link_successfull);
        if(AppController.isConnected(getActivity())) {

            ApiInterface apiService =
                    ApiClient.getLoginClient();
            LoginResponse.SupervisorResponse supervisor = ((HomeActivity) getActivity()).loginResponse.getSupervisor();
            // The endpoint path is built from the supervisor id and the order id; the token and
            // phone number go in the call arguments below.
            String url = "https://api.supervisor-service.example/supervisors/" + supervisor.getId()
                    + "/send_payment_link?&order_id=" + orderId;

            // Reuses the dues call shape with this URL; the reply body is never read, only its
            // status code.
            Call<PaymentDues> call = apiService.getPaymentDuesForId(supervisor.getAuthenticationToken(), supervisor.getPhoneNumber(), url);
            call.enqueue(new Callback<PaymentDues>() {
                @Override
                public void onResponse(Call<PaymentDues> call, Response<PaymentDues> response) {
                    if (snackBarUtilsWeakReference.get() != null) {
                        // Only HTTP 200 counts as success; any other code shows the error text
                        // that APIErrorUtils parses from the response.
                        if (response.code() == 200) {
                            snackBarUtilsWeakReference.get().notify(successfullMessage);
                        }else{
                            snackBarUtilsWeakReference.get().showCustomError(APIErrorUtils.parseError(response).getError());
                        }
                    }
                    // The spinner is hidden on both outcomes; INVISIBLE keeps its space, whereas
                    // the offline branch below uses GONE.
                    hideProgressView();
                }
                private void hideProgressView(){
                    if(progressViewWeakReference.get()!=null){
                        progressViewWeakReference.get().setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onFailure(Call<PaymentDues> call, Throwable t) {
                    if (snackBarUtilsWeakReference.get() != null) {
                        snackBarUtilsWeakReference.get().showGeneralError();
                    }
                    hideProgressView();
                }
            });
        }else{
            // With no connection, no request is made: the spinner is removed at once and the
            // internet error is shown instead.
            if(progressViewWeakReference.get()!=null){
                progressViewWeakReference.get().setVisibility(View.GONE);
            }
            if(snackBarUtilsWeakReference.get()!=null){
                snackBarUtilsWeakReference.get().showInternetError();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read without a null check on the arguments, so the fragment must carry the Bundle built
        // by newInstance.
        orderId = getArguments().getString("orderId");
        try {
            // A parse failure is only logged, leaving name null and the toolbar without a title.
            JSONObject jsonObject = new JSONObject(getArguments().getString(ARG_PARAM1));
            this.name = jsonObject.getString("main_text");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Must exist before onCreateView, because getPaymentDues, called from there, shows it
        // straight away.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("Please Wait!!");
        progressDialog.setMessage("Getting Payment Dues...    ");

    }
    /**
     * Loads the dues for the order and routes them to the dues view or the error view. Every
     * branch dismisses the dialog shown at the start.
     */
    private void getPaymentDues(final String orderId) {
        // Shown before the connectivity check, which is why the offline branch must dismiss it
        // too.
        progressDialog.show();
        if(AppController.isConnected(getActivity())) {

            ApiInterface apiService =
                    ApiClient.getLoginClient();
            LoginResponse.SupervisorResponse supervisor = ((HomeActivity) getActivity()).loginResponse.getSupervisor();
            String url = "https://api.supervisor-service.example/supervisors/" + supervisor.getId() + "/get_order_payment_dues.json?&order_id=" + orderId;
            Call<PaymentDues> call = apiService.getPaymentDuesForId(supervisor.getAuthenticationToken(), supervisor.getPhoneNumber(), url);
            call.enqueue(new Callback<PaymentDues>() {
                @Override
                public void onResponse(Call<PaymentDues> call, Response<PaymentDues> response) {
                    // Only a 200 reply reads the body; setPaymentDues then decides between the
                    // dues view and the error view.
                    if (response.code() == 200) {
                        setPaymentDues(response.body().getPaymentDues());
                        progressDialog.dismiss();
                    } else {
                        progressDialog.dismiss();
                        // Any non-200 code falls back to the error view, so the send-link card
                        // becomes reachable.
                        setErrorView();
                    }
                }

                @Override
                public void onFailure(Call<PaymentDues> call, Throwable t) {
                    progressDialog.dismiss();
                    setErrorView();
                }
            });
        }else{
            progressDialog.dismiss();
            // Offline, the snackbar warning is shown along with the error view, unlike the request
            // failures above.
            mErrorSnackBarUtils.showInternetError();
            setErrorView();
        }
    }

    /**
     * A null or empty list is treated like a failed request. Only a list with at least one due
     * shows the payment view.
     */
    private void setPaymentDues(List<PaymentDue> paymentDues) {
        if(paymentDues!=null && paymentDues.size()!=0) {
            showPaymentView();
            setPaymentView(paymentDues);
        }else{
            setErrorView();
        }
    }

    /**
     * Sums amount plus tax over every due and rounds to the nearest whole number. For example,
     * dues of (1000.4, 180.0) and (250.0, 45.3) give 1180.4 + 295.3 = 1475.7, which rounds to
     * 1476, and the label shows the currency prefix followed by 1476.
     */
    private void setPaymentView(List<PaymentDue> paymentDues){
        mPaymentDues = paymentDues;
        Double totalPendingAmount = 0d;
        // The currency prefix is set first so that the total can be appended after it.
        pendingAmountTextView.setText(getResources().getString(R.string.Rs));
        for(PaymentDue paymentDue:paymentDues){
            totalPendingAmount = totalPendingAmount + paymentDue.getAmount() + paymentDue.getTax();
        }
        // Final so the listener can capture it; the same rounded value is shown on screen and
        // passed to the dialog.
        final long finalTotalPendingAmount = Math.round(totalPendingAmount);
        pendingAmountTextView.append(String.valueOf(finalTotalPendingAmount));
        // Each call replaces the previous listener. Only a change to checked opens the dialog;
        // unchecking does nothing here.
        acknowledgePaymentCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    showAcknowledgePaymentFragmentDialog(finalTotalPendingAmount);
                }
            }
        });
    }

    /**
     * This and setErrorView keep the dues view and the error view mutually exclusive, and the
     * send-link card is visible only together with the error view.
     */
    private void showPaymentView(){
        errorPaymentView.setVisibility(View.GONE);
        paymentDuesView.setVisibility(View.VISIBLE);
        mSendLinkView.setVisibility(View.GONE);
    }

    private void setErrorView(){
        errorPaymentView.setVisibility(View.VISIBLE);
        paymentDuesView.setVisibility(View.GONE);
        mSendLinkView.setVisibility(View.VISIBLE);
    }

    /**
     * Passes the total under a key read from the pending_amount string resource, so the dialog
     * must read the argument with that same key.
     */
    private void showAcknowledgePaymentFragmentDialog(long totalPendingAmount) {
        // Create an instance of the dialog fragment and show it
        AcknowledgePaymentDialogFragment acknowledgePaymentDialogFragment = new AcknowledgePaymentDialogFragment();
        Bundle bundlePendingAmount = new Bundle();
        bundlePendingAmount.putLong(getResources().getString(R.string.pending_amount),totalPendingAmount);
        acknowledgePaymentDialogFragment.setArguments(bundlePendingAmount);
        acknowledgePaymentDialogFragment.show(getFragmentManager(), acknowledgePaymentDialogFragment.getClass().getSimpleName());
    }

    /**
     * Posts the order id and the dues currently shown as a payment confirmation. On success the
     * dialog is closed; on each failure path the dialog's onNetworkResponseError is called and a
     * toast explains the cause.
     */
    @Override
    public void onDialogPositiveClick(final AcknowledgePaymentDialogFragment acknowledgePaymentDialogFragment) {

        if(AppController.isConnected(getActivity())) {
            ApiInterface apiService =
                    ApiClient.getLoginClient();
            final LoginResponse.SupervisorResponse supervisor = ((HomeActivity) getActivity()).loginResponse.getSupervisor();
            String url = "https://api.supervisor-service.example/supervisors/" + supervisor.getId()
                    + "/payment_confirmation.json";
            // orderId must be a decimal number for Long.parseLong, which throws
            // NumberFormatException otherwise; mPaymentDues was set by setPaymentView before the
            // checkbox could open this dialog.
            PaymentDues paymentDues = new PaymentDues(Long.parseLong(orderId), mPaymentDues);
            PaymentDetails requestBody = new PaymentDetails(paymentDues);
            Call<APIError> call = apiService.acknowledgePaymentReceived(supervisor.getAuthenticationToken(),
                    supervisor.getPhoneNumber(), url, requestBody);
            call.enqueue(new Callback<APIError>() {
                @Override
                public void onResponse(Call<APIError> call, Response<APIError> response) {
                    if (response.code() == 200) {
                        updatePaymentView(acknowledgePaymentDialogFragment);
                    } else {
                        // parseError may return null, in which case the general error text is
                        // shown instead of the server message.
                        APIError apiError = APIErrorUtils.parseError(response);
                        if (apiError != null) {
                            Toast.makeText(getActivity(), apiError.getError(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.snackbar_general_error),
                                    Toast.LENGTH_SHORT).show();
                        }
                        acknowledgePaymentDialogFragment.onNetworkResponseError();
                    }
                }

                @Override
                public void onFailure(Call<APIError> call, Throwable t) {
                    acknowledgePaymentDialogFragment.onNetworkResponseError();
                    Toast.makeText(getActivity(), getString(R.string.snackbar_general_error),
                            Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            acknowledgePaymentDialogFragment.onNetworkResponseError();
            Toast.makeText(getActivity(),getString(R.string.general_internet_error),Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Cancels the dialog and disables the checkbox while leaving it checked, so a second
     * confirmation cannot be started.
     */
    private void updatePaymentView(AcknowledgePaymentDialogFragment acknowledgePaymentDialogFragment){
        acknowledgePaymentDialogFragment.getDialog().cancel();
        acknowledgePaymentCheckBox.setEnabled(false);
    }

    @Override
    public void onDialogNegativeClick(AcknowledgePaymentDialogFragment acknowledgePaymentDialogFragment) {
        // Unticking the box lets the supervisor tick it again to reopen the dialog.
        acknowledgePaymentCheckBox.setChecked(false);
    }

    @Override
    public void onAttach(Context context) {
        // Throws if the host lacks either callback interface, so a wrong host fails at attach time
        // and not later inside a callback.
        super.onAttach(context);
        if (!(context instanceof ErrorListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement ErrorListener");
        }
        mErrorListener = (ErrorListener) context;
        if (!(context instanceof OnNewComponentCalledListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnNewComponentCalledListener");
        }
        mNewFragmentCallListener = (OnNewComponentCalledListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host references after detach keeps the fragment from holding on to the
        // activity.
        mErrorListener = null;
        mNewFragmentCallListener = null;
    }

    /**
     * Retitles the first item of the tasks menu; any item click, not just that one, opens the
     * gallery.
     */
    private void setToolbar(View view) {
        Toolbar toolbar = initToolBar(view, name);
        toolbar.inflateMenu(R.menu.menu_tasks);
        toolbar.getMenu().getItem(0).setTitle(getString(R.string.MOVE_DOCUMENTS));
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                navigateToGallery();
                return true;
            }
        });
    }

    private void navigateToGallery(){
        // Skipped when the fragment has no context. Otherwise it builds the gallery for the
        // move-documents media tag and this order, and the host pushes it.
        if(getContext()!=null) {
            GalleryFragment galleryFragment = GalleryFragment.newInstance(GalleryArgumentsUtil.getMediaTag(R.string.MOVE_DOCUMENTS,
                    getContext()), orderId);
            mNewFragmentCallListener.onNewFragmentCalled(galleryFragment);
        }
    }
}

/*
 * Asks the supervisor to confirm cash collection by typing the pending amount, which must equal a
 * long in the fragment arguments stored under a key taken from string resources. Confirm validates
 * the input, then locks both buttons, shows the progress view and notifies the listener. The
 * listener can later call onNetworkResponseError to unlock the dialog. Cancel closes the dialog
 * and notifies the listener. The listener is the fragment tagged with SettlePaymentsFragment's
 * simple name.
 */
package com.fendezo.supervisorapp.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fendezo.supervisorapp.R;

public class AcknowledgePaymentDialogFragment extends android.support.v4.app.DialogFragment {

    //    DATA MEMBERS
    private int dialogAction;

    /*
        VIEWS
     */
    private EditText pendingAmountEditText;
    /**
     * Shown while a confirmed request is pending and hidden again on error.
     */
    private LinearLayout mProgressBar;
    /**
     * Both button fields stay null until the dialog is first shown, because they are fetched in
     * onShow.
     */
    private Button posButton;
    private Button negButton;


    //    COMMUNICATION
    private SupervisorActionDialogListener mListener;
    /*
        LIFECYCLE METHODS
     */

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_acknowledge_payment, null);
        pendingAmountEditText = dialogView.findViewById(R.id.et_pending_payment);
        mProgressBar = dialogView.findViewById(R.id.progressBar_acknowledge_payment);


        // The null listeners are replaced in onShow, because listeners given to the builder close
        // the dialog after any click, even when validation fails.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
                .setTitle("Confirm Cash Collection")
                .setPositiveButton(R.string.confirm, null)
                .setNegativeButton(R.string.cancel, null)
                .setView(dialogView);

        // Back presses and touches outside the dialog do not close it.
        setCancelable(false);

        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                posButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                negButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

                posButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // validateFields returns true when there is an error, so the request goes
                        // ahead only on false.
                        boolean error = validateFields();
                        if (!error) {
                            // The buttons stay disabled until onNetworkResponseError enables them
                            // again, so a second confirm cannot start another request while one is
                            // running.
                            posButton.setEnabled(false);
                            negButton.setEnabled(false);
                            mProgressBar.setVisibility(View.VISIBLE);
                            mListener.onDialogPositiveClick(AcknowledgePaymentDialogFragment.this);
                        }
                    }
                });

                negButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getDialog().cancel();
                        mListener.onDialogNegativeClick(AcknowledgePaymentDialogFragment.this);
                    }
                });
            }
        });

        return dialog;
    }

    /**
     * Example: with 500 as the pending amount in the arguments, "" gives the blank error, "450"
     * gives the mismatch error, and "500" returns false; text that is not a plain long makes
     * Long.parseLong throw.
     */
    private boolean validateFields() {
        boolean error = true;
        if (pendingAmountEditText.getText().length() <= 0) {
            pendingAmountEditText.setError("Cannot be blank");
        } else if (Long.parseLong(pendingAmountEditText.getText().toString()) != getArguments().getLong(getResources().getString(R.string.pending_amount))) {
            pendingAmountEditText.setError("Does not match the total pending amount");
        } else {
            error = false;
        }
        return error;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The listener is looked up by tag, not taken from the context, so it is null when no
            // fragment has that tag; the cast fails only if the fragment found does not implement
            // the interface.
            mListener = (SupervisorActionDialogListener) getFragmentManager().findFragmentByTag(SettlePaymentsFragment.class.getSimpleName());
        } catch (ClassCastException e) {
            throw new ClassCastException(" must implement Acknowledge Action listener");
        }
    }

    public void onNetworkResponseError() {
        // Re-enables both buttons after a failed request, unless the dialog is already gone.
        if(negButton != null && posButton != null){
            negButton.setEnabled(true);
            posButton.setEnabled(true);
            mProgressBar.setVisibility(View.GONE);
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the dialog no longer holds the listener once it leaves its host.
        mListener = null;
    }


    /**
     * Implemented by the tagged fragment; both callbacks pass this dialog so the receiver can act
     * on it.
     */
    public interface SupervisorActionDialogListener {
        void onDialogPositiveClick(AcknowledgePaymentDialogFragment dialog);

        void onDialogNegativeClick(AcknowledgePaymentDialogFragment dialog);
    }
}

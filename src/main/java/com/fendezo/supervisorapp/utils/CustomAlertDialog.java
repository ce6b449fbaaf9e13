/*
 * Builds and at once shows a password prompt that back presses and outside taps cannot close.
 * Submit is the only way out: it saves the typed text to AppController's shared preferences, calls
 * ApiClient.getLocusClient(), opens HomeActivity and finishes the calling screen.
 */
package com.fendezo.supervisorapp.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.fendezo.supervisorapp.R;
import com.fendezo.supervisorapp.activity.HomeActivity;
import com.fendezo.supervisorapp.activity.MainActivity;
import com.fendezo.supervisorapp.model.ApiClient;

public class CustomAlertDialog {

    public CustomAlertDialog(final @NonNull Context context) {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The layout is inflated with no parent because the dialog hosts it. custom_dialog must
        // contain an EditText with id pwd, or userInput is null and Submit throws.
        final View promptView = layoutInflater.inflate(R.layout.custom_dialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Enter Your Rider Password");
        alertDialogBuilder.setView(promptView);

        final EditText userInput = promptView.findViewById(R.id.pwd);

        // setup a dialog window
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("Submit",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                SharedPreferences.Editor editor = AppController.sharedPreferences.edit();
                                // The text is stored under the key locus_pwd. apply() makes it
                                // readable in this process at once, even though the disk write
                                // happens later.
                                editor.putString("locus_pwd", userInput.getText().toString());
                                editor.apply();
                                ApiClient.getLocusClient();
                                Intent intent = new Intent(context, HomeActivity.class);
                                // The context must be a MainActivity, because it is cast to one on
                                // the next line. Any other context throws ClassCastException after
                                // HomeActivity has already been started.
                                context.startActivity(intent);
                                ((MainActivity) context).finish();
                            }
                        });

        // create an alert dialog
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

}

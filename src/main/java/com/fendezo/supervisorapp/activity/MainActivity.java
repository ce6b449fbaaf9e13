/*
 * Shows the login screen unless a saved login response marks the user as signed in, in which case
 * it goes straight to HomeActivity. Phone and password are first checked on the device, then sent
 * through ApiClient's login client. On an HTTP 200 whose body reports success, the whole response
 * is saved as JSON in shared preferences. The supervisor is then tagged in Crashlytics, the FCM
 * token is registered with the server, and HomeActivity is opened. That saved JSON under the
 * "LoginResponse" key is the state that lets later launches skip this form.
 */
package com.fendezo.supervisorapp.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.fendezo.supervisorapp.R;
import com.fendezo.supervisorapp.model.APIError;
import com.fendezo.supervisorapp.model.ApiClient;
import com.fendezo.supervisorapp.model.TargetID;
import com.fendezo.supervisorapp.model.TargetResponse;
import com.fendezo.supervisorapp.model.login.LoginModel;
import com.fendezo.supervisorapp.model.login.LoginResponse;
import com.fendezo.supervisorapp.utils.APIErrorUtils;
import com.fendezo.supervisorapp.utils.AppController;
import com.fendezo.supervisorapp.utils.CustomAlertDialog;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {

    /**
     * Opened in onCreate and written to from the login callback, so doLogIn must only run after
     * onCreate has set it.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Hold the values last typed into the form, captured again on each login tap.
     */
    private String userName, pass;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.setContentView(R.layout.activity_main);

        sharedPreferences = getSharedPreferences("Fendezo_Supervisor", Context.MODE_PRIVATE);
        // "no" is the sentinel meaning no login has been saved yet.
        String responseDetail = sharedPreferences.getString("LoginResponse", "no");

        // A saved response whose success flag is false neither leaves the screen nor reaches the
        // else branch, so the form's listeners are not wired in that case.
        if (!responseDetail.equalsIgnoreCase("no")) {
            Gson gson = new Gson();
            LoginResponse response = gson.fromJson(responseDetail, LoginResponse.class);
            if (response.isSuccess()) {
                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
                // finish removes this screen from the back stack, so pressing Back in HomeActivity
                // does not return to the login form.
                finish();
            }
        } else {
            final EditText phone = findViewById(R.id.phone);
            final EditText password = findViewById(R.id.password);
            final Button login = findViewById(R.id.login);

            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    userName = phone.getText().toString();
                    pass = password.getText().toString();

                    // No request is sent unless both fields pass; a failing field only gets an
                    // inline error.
                    if (isCredentialInValidFormat(userName, pass, phone, password)) {
                        LoginModel loginModel = new LoginModel(pass,userName);
                        doLogIn(loginModel);
                    }
                }
            });


            // The keyboard's Done action on the password field takes the same path as tapping
            // login. Other actions return false so the default handling still runs.
            password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    if (i == EditorInfo.IME_ACTION_DONE) {
                        login.performClick();
                        return true;
                    }
                    return false;
                }
            });
        }
    }


    /**
     * Returns true only if the phone has at least 10 characters and the password at least 6. Both
     * checks always run, so a 9-character phone with a 5-character password marks both fields at
     * once. Only length is checked, not content.
     */
    private boolean isCredentialInValidFormat(String phone, String password,
                                              EditText phoneView, EditText passwordView) {
        boolean isValidFormat = true;

        if (phone.length() < 10) {
            phoneView.setError(getString(R.string.error_phone_number));
            isValidFormat = false;
        }

        if (password.length() < 6) {
            passwordView.setError(getString(R.string.error_password));
            isValidFormat = false;
        }
        return isValidFormat;
    }

    /**
     * With no connection, only a toast is shown and no request is made. Otherwise a non-cancelable
     * progress dialog blocks input until the asynchronous login returns, and each callback branch
     * dismisses it before showing a message or leaving the screen.
     */
    private void doLogIn(final LoginModel loginModel) {
        if (AppController.isConnected(this)) {

            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("Please Wait");
            progressDialog.setMessage("Fetching your account details");
            progressDialog.setCancelable(false);
            progressDialog.show();

            Call<LoginResponse> response = ApiClient.getLoginClient().login("https://api.fieldapp.example/supervisors/sign_in.json",loginModel);
            response.enqueue(new Callback<LoginResponse>() {
                @Override
                public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                    // Only HTTP 200 is read as a login body. Any other code, for example 401, is
                    // parsed into an APIError whose message is shown, with a generic message when
                    // parsing yields null.
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        LoginResponse loginResponse = response.body();
                        if (loginResponse.isSuccess()) {
                            LoginResponse.SupervisorResponse supervisorResponse = loginResponse.getSupervisor();

                            SharedPreferences.Editor sharedPrefEditor = sharedPreferences.edit();
                            Gson gson = new Gson();
                            // The whole response is serialized so onCreate can restore it on the
                            // next launch and skip the form.
                            String login = gson.toJson(loginResponse);
                            sharedPrefEditor.putString("LoginResponse", login);
                            // apply updates the in-memory preferences at once and writes to disk
                            // in the background, so the next screen can already read the saved
                            // login.
                            sharedPrefEditor.apply();

                            logUser(supervisorResponse);
                            // Token registration runs on its own asynchronous call and does not
                            // hold back opening HomeActivity.
                            sendFCMTokenToServer(loginResponse.getSupervisor());
                            progressDialog.dismiss();
                            loginUser();
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(MainActivity.this, getString(R.string.error_fendezo_general),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        progressDialog.dismiss();
                        APIError error = APIErrorUtils.parseError(response);
                        if (error != null)
                            Toast.makeText(MainActivity.this, error.getError(), Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(MainActivity.this, getString(R.string.snackbar_general_error),
                                    Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<LoginResponse> call, Throwable t) {
                    // Network or conversion failures end here with the generic error message.
                    progressDialog.dismiss();
                    Toast.makeText(MainActivity.this, getString(R.string.snackbar_general_error),
                            Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(this, getString(R.string.general_internet_error),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reached only after a successful login has been saved; finish keeps the login screen out of
     * the back stack.
     */
    private void loginUser() {
        Intent intent = new Intent(this,HomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Tags later crash reports with the signed-in supervisor so they can be traced to an account.
     */
    private void logUser(LoginResponse.SupervisorResponse supervisorResponse) {
        Crashlytics.setUserIdentifier(supervisorResponse.getLocus_id());
        Crashlytics.setUserEmail(supervisorResponse.getEmail());
        Crashlytics.setUserName(supervisorResponse.getName());
    }

    private void getLocusData() {
        CustomAlertDialog customAlertDialog = new CustomAlertDialog(this);
    }

    /**
     * Posts the stored FCM token, or "nil" when none is stored, to the supervisor's own
     * registration endpoint. It authenticates with the token and phone number from the login
     * response and does nothing when offline.
     */
    private void sendFCMTokenToServer(LoginResponse.SupervisorResponse response) {

        if (AppController.isConnected(this)) {
            String fcmToken = AppController.sharedPreferences.getString("FCM_Token","nil");
            TargetID targetID = new TargetID(fcmToken);
            String url = "https://api.fieldapp.example/supervisors/"+response.getId()+"/register_target_id.json?";
            Call<TargetResponse> fcmTokenResponse = ApiClient.getLoginClient().sendFCMToken(response.getAuthenticationToken(),
                    response.getPhoneNumber(),url,targetID);
            fcmTokenResponse.enqueue(new Callback<TargetResponse>() {
                @Override
                public void onResponse(Call<TargetResponse> call, Response<TargetResponse> response) {
                        // Only a 200 reply whose registerStatus is false gathers its errors, one
                        // per line; other codes and failures are ignored.
                        if (response.code() == HttpURLConnection.HTTP_OK) {
                            TargetResponse targetResponse = response.body();
                            if (!targetResponse.registerStatus) {
                                StringBuilder errorStringBuilder = new StringBuilder();
                                for (String errors : targetResponse.errors) {
                                    errorStringBuilder.append(errors).append("\n");
                                }
                            }
                        }
                }

                @Override
                public void onFailure(Call<TargetResponse> call, Throwable t) {

                }
            });

        }

    }

}

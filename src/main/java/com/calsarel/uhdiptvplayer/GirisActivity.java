/*
 * Signs a user in with two chained backend calls, the second sent only after the first returns
 * status "success", and keeps the result in the "loginPref" preferences that other screens read.
 * The saved "loginBoolean" flag decides at start whether the form is built at all. Each way a
 * sign-in can end badly (empty fields, a refusal or no connection) ends in a toast while the form
 * stays open.
 */
package com.calsarel.uhdiptvplayer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.calsarel.uhdiptvplayer.api.ApiClient;
import com.calsarel.uhdiptvplayer.api.ApiService;
import com.calsarel.uhdiptvplayer.api.model.AuthResponse;
import com.calsarel.uhdiptvplayer.api.model.UserInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Login. A stored login goes straight to MainActivity. Otherwise the form sends authenticate (which
 * binds this device's MAC), then loginWithEmail, stores the user in "loginPref" and opens
 * MainActivity. The "appDialog" extra (set by App when the session was closed) shows a notice first.
 */
public class GirisActivity extends AppCompatActivity {

    /**
     * Set first in onCreate, before the early return, so openMain and the callbacks can rely on
     * it.
     */
    private SharedPreferences prefs;
    /**
     * Bound only when the form is shown; login runs only from the button, so they are set whenever
     * it reads them.
     */
    private EditText emailInput, passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("loginPref", Context.MODE_PRIVATE);
        // A stored login skips the layout; the return keeps the view lookups below from running on
        // an activity with no content.
        if (prefs.getBoolean("loginBoolean", false)) {
            openMain();
            return;
        }

        setContentView(R.layout.activity_giris);
        emailInput = findViewById(R.id.girisEmail);
        passwordInput = findViewById(R.id.girisPassword);
        Button loginButton = findViewById(R.id.girisButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });

        // Shown over the form, so the user reads the notice before signing in again.
        if (getIntent().getBooleanExtra("appDialog", false)) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.oturumKapandiBaslik))
                    .setMessage(getString(R.string.oturumKapandiMesaj))
                    .setPositiveButton(getString(R.string.dialogOkey), null)
                    .create().show();
        }
    }

    /**
     * The email is trimmed but the password is sent exactly as typed, so spaces around a password
     * count.
     */
    private void login() {
        final String email = emailInput.getText().toString().trim();
        final String password = passwordInput.getText().toString();
        // Neither call is sent with an empty field.
        if (email.isEmpty() || password.isEmpty()) {
            say(R.string.girisBosAlan);
            return;
        }
        final ApiService apiService = ApiClient.createApiService(this);
        // The device's MAC address travels with the credentials, so the account is tied to this
        // device before the login call.
        apiService.authenticate("api/v1/", "authenticate", email, password, ApiClient.getMacAddress(this)).enqueue(new Callback<AuthResponse>() {
            @Override
            public void onResponse(Call<AuthResponse> call, Response<AuthResponse> response) {
                // An HTTP success is not enough: the body must exist and its status must be
                // exactly "success", otherwise the login is refused.
                if (!response.isSuccessful() || response.body() == null || !"success".equals(response.body().status)) {
                    say(R.string.girisReddedildi);
                    return;
                }
                // Sent only from inside the first callback, so the login never runs for a device
                // that authenticate rejected.
                apiService.loginWithEmail("api/v1/", "login", email, password).enqueue(new Callback<UserInfo>() {
                    @Override
                    public void onResponse(Call<UserInfo> call, Response<UserInfo> response) {
                        if (!response.isSuccessful() || response.body() == null || !"success".equals(response.body().status)) {
                            say(R.string.girisReddedildi);
                            return;
                        }
                        UserInfo user = response.body();
                        // The flag written here is what onCreate checks next time, so later starts
                        // skip this screen.
                        prefs.edit()
                                .putBoolean("loginBoolean", true)
                                .putString("selectedEmail", user.email)
                                .putString("selectedName", user.fullName)
                                .putString("selectedImage", user.image)
                                .apply();
                        openMain();
                    }

                    @Override
                    public void onFailure(Call<UserInfo> call, Throwable t) {
                        say(R.string.girisBaglantiHatasi);
                    }
                });
            }

            @Override
            public void onFailure(Call<AuthResponse> call, Throwable t) {
                say(R.string.girisBaglantiHatasi);
            }
        });
    }

    /**
     * finish removes the login screen from the back stack, so Back from the home screen does not
     * return here.
     */
    private void openMain() {
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

    private void say(int message) {
        Toast.makeText(this, getString(message), Toast.LENGTH_LONG).show();
    }
}

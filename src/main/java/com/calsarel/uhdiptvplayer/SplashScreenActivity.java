/*
 * Decides whether the app may continue on this device. It hides the system bars, classifies the
 * device from Build's serial, model, board and manufacturer, and shows a non-cancelable exit
 * dialog for rejected devices. If the package name matches R.string.paket and the device passed,
 * it rejects a JVM proxy or an active VPN with their own dialogs, and otherwise asks the server
 * for its status and version. An online server with an accepted version opens GirisActivity; every
 * other outcome ends at a dialog whose button closes the screen.
 */
package com.calsarel.uhdiptvplayer;

import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.calsarel.uhdiptvplayer.api.ApiClient;
import com.calsarel.uhdiptvplayer.response.CheckVersionResponse;

import java.util.Locale;

public class SplashScreenActivity extends AppCompatActivity
{
    private boolean deviceAccepted = false;
    /**
     * Compared with Build.SERIAL and Build.BOARD; "unknown" is the text of Build.UNKNOWN, which
     * these fields hold when the platform does not supply a value.
     */
    private String unknownMarker = "unknown";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        // Only logs whether the UI mode is television; nothing below depends on it.
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION)
            Log.d("DeviceTypeRuntimeCheck", "Running on a TV Device");
        else
            Log.d("DeviceTypeRuntimeCheck", "Running on a non-TV Device");

        // Immersive sticky fullscreen: status and navigation bars are hidden, an edge swipe shows
        // them briefly before they hide again, and the LAYOUT flags lay content out as if the bars
        // were absent so it does not jump when they appear.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        setContentView(R.layout.activity_splash_screen);

        // Build.SERIAL is restricted on newer Android versions and commonly reads "unknown" there,
        // which the first branch below handles.
        String serial = Build.SERIAL;
        String model = Build.MODEL;
        String board = Build.BOARD;
        String manufacturer = Build.MANUFACTURER;

        // Each flag is a case-insensitive substring test on the model, both sides lowercased with
        // Locale.ENGLISH so locale rules cannot change the letters; a model "SDK Phone" becomes
        // "sdk phone" and sets isSdk.
        Boolean isSdk = model.toLowerCase(Locale.ENGLISH).contains("sdk".toLowerCase(Locale.ENGLISH))
                || model.toLowerCase(Locale.ENGLISH).contains("sdk".toLowerCase(Locale.ENGLISH));

        Boolean isEmulator = model.toLowerCase(Locale.ENGLISH).contains(("emulator").toLowerCase(Locale.ENGLISH))
                || model.toLowerCase(Locale.ENGLISH).contains(("emulator").toLowerCase(Locale.ENGLISH));

        Boolean isOneplus = model.toLowerCase(Locale.ENGLISH).contains("oneplus".toLowerCase(Locale.ENGLISH))
                || model.toLowerCase(Locale.ENGLISH).contains("oneplus".toLowerCase(Locale.ENGLISH));

        // deviceAccepted ends true only on paths that show no exit dialog, and the network checks
        // below run only when it is true. If both serial and board are "unknown", only the one
        // manufacturer named below passes.
        if (serial.equals(unknownMarker)) {
            // The model tests come first, so a matching model is refused even from the accepted
            // manufacturer; the manufacturer comparison is exact and case-sensitive.
            if (board.equals(unknownMarker)) {
                if (isSdk)
                    showExitDialog(this);
                else if (isEmulator)
                    showExitDialog(this);
                else if (isOneplus)
                    showExitDialog(this);
                else {
                    if (manufacturer.equals("General Mobile"))
                        deviceAccepted = true;
                    else
                        showExitDialog(this);
                }
            } else {
                // Board known but serial "unknown": a model matching any of the three tests is
                // refused; the last condition compares one exact board and serial pair.
                if (isSdk)
                    showExitDialog(this);
                else if (isEmulator)
                    showExitDialog(this);
                else if (isOneplus)
                    showExitDialog(this);
                else if (board.equals("universal8890") && serial.equals("e92a6676672dc85d"))
                    showExitDialog(this);
                else
                    deviceAccepted = true;
            }
        } else {
            // Serial available: the same model tests, then one exact board and serial pair is
            // refused; every other device is accepted.
            if (isSdk)
                showExitDialog(this);
            else if (isEmulator)
                showExitDialog(this);
            else if (isOneplus)
                showExitDialog(this);
            else if (board.equals("universal8890") && serial.equals("e92a6676672dc85d"))
                showExitDialog(this);
            else
                deviceAccepted = true;
        }

        // The package check runs regardless of deviceAccepted, so on a mismatch the blocked dialog
        // appears even when an exit dialog is already up.
        if (getResources().getString(R.string.paket).equals(getPackageName())) {
            if (deviceAccepted) {
                // A missing proxy port falls back to "-1"; the parsed value is not kept, and only
                // the host decides.
                String host = System.getProperty("http.proxyHost");
                String port = System.getProperty("http.proxyPort");
                Integer.parseInt(port != null ? port : "-1");
                // A blank host covers a missing property, whitespace and the text "null"; only
                // then is the VPN test made, and only with no VPN does the server request go out.
                if (StringValidator.isNullOrBlank(host)) {
                    if (!ApiClient.isVpnActive())
                        checkServerStatus();
                    else
                        showRestrictedDialog(this);
                } else
                    showProxyDialog(this);
            }
        } else {
            showBlockedDialog(this);
        }
    }

    private void checkServerStatus() {
        // Asks the "server" endpoint under "api/v1/" asynchronously; Retrofit on Android delivers
        // the callbacks on the main thread, so they can show dialogs and start activities
        // directly.
        ApiClient.createApiService(this).checkVersion("api/v1/", "server").enqueue(new Callback<CheckVersionResponse>() {
            @Override
            public void onResponse(Call<CheckVersionResponse> call, Response<CheckVersionResponse> response) {
                if (response.isSuccessful()) {
                    // Status "online" goes on to the version check; "offline" and any other text
                    // end at a dialog.
                    if (response.body().status.equals("online")) {
                        // The server's apkVersion is compared with 16: 16 or lower opens
                        // GirisActivity and finishes this screen so Back does not return here; 17
                        // or higher asks the user to update.
                        if (response.body().apkVersion <= 16) {
                            Intent intent = new Intent(getApplicationContext(), GirisActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            AlertDialog.Builder girisDialog = new AlertDialog.Builder(SplashScreenActivity.this);
                            girisDialog.setTitle(getResources().getString(R.string.loginDialogTitle))
                                    .setIcon(R.mipmap.ic_launcher_round)
                                    .setCancelable(false)
                                    .setMessage(getResources().getString(R.string.splashDialogMessage))
                                    .setNegativeButton(getResources().getString(R.string.loginDialogButtonIptal), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // finishAndRemoveTask also drops the task from
                                            // recents, unlike finish.
                                            finishAndRemoveTask();
                                        }
                                    })
                                    .setPositiveButton(getResources().getString(R.string.splashDialogButtonUptade), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Tries the market: scheme first; if no app handles
                                                    // it, the ActivityNotFoundException path opens the
                                                    // web store page instead. Either way this screen
                                                    // finishes.
                                                    final String appPackageName = getPackageName();
                                                    try {
                                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                                        finish();
                                                    } catch (ActivityNotFoundException anfe) {
                                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                                        finish();
                                                    }
                                                }
                                            }
                                    );
                            girisDialog.create().show();
                        }
                    } else if (response.body().status.equals("offline")) {
                        AlertDialog.Builder girisDialog = new AlertDialog.Builder(SplashScreenActivity.this);
                        girisDialog.setTitle(getResources().getString(R.string.loginDialogTitle))
                                .setIcon(R.mipmap.ic_launcher_round)
                                .setCancelable(false)
                                .setMessage(getResources().getString(R.string.splashDialogMessage2))
                                .setPositiveButton(getResources().getString(R.string.dialogOkey), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finishAndRemoveTask();
                                    }
                                });
                        girisDialog.create().show();
                    } else {
                        // Unrecognised status: the same message as offline but with no title or
                        // icon.
                        AlertDialog.Builder girisDialog = new AlertDialog.Builder(SplashScreenActivity.this);
                        girisDialog.setCancelable(false)
                                .setMessage(getResources().getString(R.string.splashDialogMessage2))
                                .setPositiveButton(getResources().getString(R.string.dialogOkey), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finishAndRemoveTask();
                                    }
                                });
                        girisDialog.create().show();
                    }
                } else {
                    // HTTP error status: the same untitled dialog as an unknown status.
                    call.cancel();

                    AlertDialog.Builder girisDialog = new AlertDialog.Builder(SplashScreenActivity.this);
                    girisDialog.setCancelable(false)
                            .setMessage(getResources().getString(R.string.splashDialogMessage2))
                            .setPositiveButton(getResources().getString(R.string.dialogOkey), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishAndRemoveTask();
                                }
                            });
                    girisDialog.create().show();
                }
            }

            @Override
            public void onFailure(Call<CheckVersionResponse> call, Throwable t) {
                // Network failure or unreadable body: the same untitled dialog, so the user cannot
                // go on without a successful online reply.
                call.cancel();

                AlertDialog.Builder girisDialog = new AlertDialog.Builder(SplashScreenActivity.this);
                girisDialog.setCancelable(false)
                        .setMessage(getResources().getString(R.string.splashDialogMessage2))
                        .setPositiveButton(getResources().getString(R.string.dialogOkey), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finishAndRemoveTask();
                            }
                        });
                girisDialog.create().show();
            }
        });
    }

    /**
     * Shown for rejected devices; not cancelable, so Back and outside taps do nothing, and its
     * button calls finish rather than the finishAndRemoveTask the other dialogs use.
     */
    private void showExitDialog(Context context) {
        AlertDialog.Builder girisDialog = new AlertDialog.Builder(context);
        girisDialog.setTitle(getResources().getString(R.string.loginDialogTitle1))
                .setIcon(R.drawable.ic_error_red)
                .setCancelable(false)
                .setMessage(getResources().getString(R.string.loginDialogMessage1))
                .setPositiveButton(getResources().getString(R.string.loginDialogButtonCikis), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        girisDialog.create().show();
    }

    /**
     * Shown when the package name differs from R.string.paket; its button removes the task.
     */
    private void showBlockedDialog(Context context) {
        AlertDialog.Builder girisDialog = new AlertDialog.Builder(context);
        girisDialog.setTitle(getResources().getString(R.string.loginDialogTitle4))
                .setIcon(R.drawable.ic_error_red)
                .setCancelable(false)
                .setMessage(getResources().getString(R.string.loginDialogMessage4))
                .setPositiveButton(getResources().getString(R.string.loginDialogButtonCikis), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishAndRemoveTask();
                    }
                });
        girisDialog.create().show();
    }

    /**
     * Shown when http.proxyHost holds a non-blank value.
     */
    private void showProxyDialog(Context context) {
        AlertDialog.Builder girisDialog = new AlertDialog.Builder(context);
        girisDialog.setTitle(getResources().getString(R.string.loginDialogTitle2))
                .setIcon(R.drawable.ic_error_red)
                .setCancelable(false)
                .setMessage(getResources().getString(R.string.loginDialogMessage2))
                .setPositiveButton(getResources().getString(R.string.loginDialogButtonCikis), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishAndRemoveTask();
                    }
                });
        girisDialog.create().show();
    }

    /**
     * Shown when ApiClient.isVpnActive reports an active VPN.
     */
    private void showRestrictedDialog(Context context) {
        AlertDialog.Builder girisDialog = new AlertDialog.Builder(context);
        girisDialog.setTitle(getResources().getString(R.string.loginDialogTitle3))
                .setIcon(R.drawable.ic_error_red)
                .setCancelable(false)
                .setMessage(getResources().getString(R.string.loginDialogMessage3))
                .setPositiveButton(getResources().getString(R.string.loginDialogButtonCikis), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishAndRemoveTask();
                    }
                });
        girisDialog.create().show();
    }
}

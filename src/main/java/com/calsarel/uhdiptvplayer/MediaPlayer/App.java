package com.calsarel.uhdiptvplayer.MediaPlayer;

import a.c.a.a_2;
import a.c.b.g;
import a.c.b.h;
import a.c_2;
import a.d_2;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.StrictMode;

import c.d;
import c.l;

import com.devbrackets.android.exomedia.b_2;
import com.google.android.exoplayer2.k.a.e;
import com.google.android.exoplayer2.k.a.f;
import com.google.android.exoplayer2.k.a.p;
import com.google.android.exoplayer2.k.a.q;
import com.google.android.exoplayer2.k.ad;
import com.google.android.exoplayer2.k.i;
import com.calsarel.uhdiptvplayer.GirisActivity;
import com.calsarel.uhdiptvplayer.MainActivity;
import com.calsarel.uhdiptvplayer.MediaPlayer.presenter.PlayerPresenter;
import com.calsarel.uhdiptvplayer.R;
import com.calsarel.uhdiptvplayer.SplashScreenActivity;
import com.calsarel.uhdiptvplayer.StringValidator;
import com.calsarel.uhdiptvplayer.api.ApiClient;
import com.calsarel.uhdiptvplayer.response.StatusResponse;
import com.onesignal.bd;

import io.realm.aa;
import io.realm.x;

import java.io.File;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Reads the login state, sets up the player data source with an on-disk cache, and lifts
 * StrictMode thread checks.
 */
public final class App extends Application {
    private final c_2 mediaComponent = d_2.a((a_2) (new PresenterFactory()));
    private MainActivity mainActivity;
    private Boolean loginFlag = false;
    private SharedPreferences.Editor editor;

    /**
     * Filled through String.valueOf, so a missing property becomes the text "null". isNullOrBlank
     * treats that text as no proxy.
     */
    private String proxyHost = "";
    private int proxyPort;

    public final void setEditor(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    public final SharedPreferences.Editor getEditor() {
        return this.editor;
    }

    public final Boolean getLoginFlag() {
        return this.loginFlag;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Context context = this;

        x.a(context);
        x.b(new aa.a_2().a(1L).a().b());

        this.checkLoginState();
        this.initPlayerCache();
        bd.b(context).a();

        // permitAll turns off StrictMode thread checks, so disk and network work on the main
        // thread is not reported.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);

    }

    private final void initPlayerCache() {
        b_2.a((b_2.b_3) (new b_2.b_3() {
            private e cacheFactory;

            @Override
            public i.a_2 a(String userAgent, ad transferListener) {
                g.b(userAgent, "userAgent");
                e factory;
                // The factory is built on the first call and returned on every later call. The
                // userAgent and transferListener of later calls are therefore never used.
                if (this.cacheFactory == null) {
                    com.google.android.exoplayer2.ext.okhttp.b_2 httpFactory = new com.google.android.exoplayer2.ext.okhttp.b_2(
                            (okhttp3.e.a_2) new okhttp3.x(), userAgent, transferListener);
                    // Cached media lives under getCacheDir()/ExoMediaCache, which the system may
                    // clear when storage runs low.
                    q cache = new q(new File(App.this.getCacheDir(), "ExoMediaCache"), (f) (new p(52428800)));
                    this.cacheFactory = new e((com.google.android.exoplayer2.k.a.a_2) cache, (i.a_2) httpFactory, 2);
                }

                factory = this.cacheFactory;
                if (factory == null) {
                    g.a();
                }

                return (i.a_2) factory;
            }
        }));
    }

    /**
     * Each pass re-reads the preferences and replaces editor. When the package matches and no
     * proxy is set, the server permission check runs after 3 s. runSessionCheck calls this method
     * again, so the check repeats for as long as the process lives. The proxy, VPN and
     * package-mismatch paths do not schedule another pass.
     */
    private final void checkLoginState() {
        SharedPreferences loginPref;
        try {

            loginPref = App.this.getSharedPreferences("loginPref",
                    Context.MODE_PRIVATE);
            editor = loginPref.edit();

            // If the key is absent, loginFlag keeps its previous value, which is false on first
            // run.
            if (loginPref.contains("loginBoolean"))
                loginFlag = loginPref.getBoolean("loginBoolean", false);

            if (App.this.getResources().getString(R.string.paket).equals(App.this.getPackageName())) {
                proxyHost = String.valueOf(System.getProperty("http.proxyHost"));
                String port = System.getProperty("http.proxyPort");
                // A missing port gives -1. A non-numeric port throws, and the outer catch then
                // skips the rest of this pass, so no further check is scheduled.
                proxyPort = Integer.parseInt(port != null ? port : "-1");

                if (StringValidator.isNullOrBlank(proxyHost)) {
                    // onFinish runs once, 3000 ms after start(). The ticks are ignored. The timer
                    // must be started on a thread with a Looper; here that is the thread running
                    // Application.onCreate.
                    CountDownTimer wait = new CountDownTimer(3000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // ignore
                        }

                        @Override
                        public void onFinish() {
                            c.b_2<StatusResponse> statusCall = ApiClient.createApiService(getApplicationContext())
                                    .checkPermission("api/v1/permission.php?", ApiClient.getMacAddress(getApplicationContext()));
                            // The VPN check looks for an up interface named exactly "tun0".
                            if (!App.isVpnActive(App.this)) {
                                statusCall.a(new d<StatusResponse>() {
                                    @Override
                                    public void a(c.b_2<StatusResponse> call, l<StatusResponse> response) {
                                        g.b(call, "call");
                                        g.b(response, "response");
                                        if (response.c()) {
                                            StatusResponse status = response.d();
                                            // "success" only schedules the next pass. Any other
                                            // status while logged in clears the login and returns
                                            // to GirisActivity. When logged out, nothing is
                                            // cleared.
                                            if (g.a(status != null ? status.status : null, "success")) {
                                                runSessionCheck(App.this);
                                            } else if (g.a(getLoginFlag(), Boolean.valueOf(true))) {
                                                // Both flags are cleared and then written with a
                                                // single apply(), which saves to disk
                                                // asynchronously.
                                                setEditor(loginPref.edit());
                                                SharedPreferences.Editor editor3 = getEditor();
                                                if (editor3 != null) {
                                                    editor3.putBoolean("loginBoolean", false);
                                                }
                                                SharedPreferences.Editor editor2 = getEditor();
                                                if (editor2 != null) {
                                                    editor2.putBoolean("selectedBoolean", false);
                                                }
                                                SharedPreferences.Editor editor1 = getEditor();
                                                if (editor1 != null) {
                                                    editor1.apply();
                                                }
                                                Intent intent = new Intent(getApplicationContext(), GirisActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                // 32768 is FLAG_ACTIVITY_CLEAR_TASK and 268435456 is
                                                // FLAG_ACTIVITY_NEW_TASK. NEW_TASK is required when
                                                // an activity is started from the Application
                                                // context. CLEAR_TASK drops the activities already
                                                // in that task.
                                                intent.addFlags(32768);
                                                intent.addFlags(268435456);
                                                intent.putExtra("appDialog", true);
                                                App.this.startActivity(intent);
                                                try {
                                                    // Any exception around the transition is logged and
                                                    // ignored, so the session check below still runs.
                                                    MainActivity activity = App.getActivity(App.this);
                                                    if (activity == null) {
                                                        g.a();
                                                    }
                                                    activity.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                runSessionCheck(App.this);
                                            } else {
                                                runSessionCheck(App.this);
                                            }
                                        } else {
                                            // A failed response still schedules the next pass, so
                                            // server errors do not stop the repeat.
                                            call.a();
                                            runSessionCheck(App.this);
                                        }
                                    }

                                    @Override
                                    public void a(c.b_2<StatusResponse> call, Throwable t) {
                                        g.b(call, "call");
                                        g.b(t, "t");
                                        // Network failures also reschedule, so the check keeps
                                        // running while offline.
                                        call.a();
                                        runSessionCheck(App.this);
                                    }
                                });
                            } else {
                                // With a VPN the login is cleared and the app restarts at
                                // SplashScreenActivity, which shows the restricted dialog. No
                                // further pass is scheduled on this path.
                                App.this.setEditor(loginPref.edit());
                                SharedPreferences.Editor editor3 = getEditor();
                                if (editor3 != null) {
                                    editor3.putBoolean("loginBoolean", false);
                                }
                                SharedPreferences.Editor editor2 = getEditor();
                                if (editor2 != null) {
                                    editor2.putBoolean("selectedBoolean", false);
                                }
                                SharedPreferences.Editor editor1 = getEditor();
                                if (editor1 != null) {
                                    editor1.apply();
                                }

                                Intent intent = new Intent(getApplicationContext(), SplashScreenActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(32768);
                                intent.addFlags(268435456);
                                intent.putExtra("appDialog", true);
                                App.this.startActivity(intent);

                                try {
                                    MainActivity activity = App.getActivity(App.this);
                                    if (activity == null) {
                                        g.a();
                                    }
                                    activity.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }.start();
                } else {
                    // proxy var
                    editor = loginPref.edit();
                    // A proxy clears the login and restarts at SplashScreenActivity, which then
                    // shows the proxy dialog.
                    SharedPreferences.Editor editor3 = getEditor();
                    if (editor3 != null) {
                        editor3.putBoolean("loginBoolean", false);
                    }
                    SharedPreferences.Editor editor2 = getEditor();
                    if (editor2 != null) {
                        editor2.putBoolean("selectedBoolean", false);
                    }
                    SharedPreferences.Editor editor1 = getEditor();
                    if (editor1 != null) {
                        editor1.apply();
                    }

                    Intent intent = new Intent(getApplicationContext(), SplashScreenActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(32768);
                    intent.addFlags(268435456);
                    intent.putExtra("appDialog", true);
                    App.this.startActivity(intent);

                    try {
                        MainActivity activity = this.mainActivity;
                        if (activity == null) {
                            g.a();
                        }
                        activity.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } else {
                // package name does not match the expected one
                editor = loginPref.edit();
                // A package-name mismatch clears the login and restarts at SplashScreenActivity,
                // which then shows the blocked dialog.
                SharedPreferences.Editor editor3 = getEditor();
                if (editor3 != null) {
                    editor3.putBoolean("loginBoolean", false);
                }
                SharedPreferences.Editor editor2 = getEditor();
                if (editor2 != null) {
                    editor2.putBoolean("selectedBoolean", false);
                }
                SharedPreferences.Editor editor1 = getEditor();
                if (editor1 != null) {
                    editor1.apply();
                }

                Intent intent = new Intent(getApplicationContext(), SplashScreenActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(32768);
                intent.addFlags(268435456);
                intent.putExtra("appDialog", true);
                App.this.startActivity(intent);

                try {
                    MainActivity activity = this.mainActivity;
                    if (activity == null) {
                        g.a();
                    }
                    activity.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the names of interfaces that are up. Any exception leaves the list partial or
     * empty, which gives false.
     */
    private final boolean isTunnelUp() {
        ArrayList interfaces = new ArrayList();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                g.a(networkInterface, "networkInterface");
                if (networkInterface.isUp()) {
                    interfaces.add(networkInterface.getName());
                }
            }
        } catch (Exception e) {
        }
        // Only the exact name counts, so "tun1" or "ppp0" read as no VPN.
        return interfaces.contains("tun0");
    }

    public final PlayerPresenter getMediaComponent() {
        return (PlayerPresenter) this.mediaComponent.a();
    }

    public static final boolean isVpnActive(App app) {
        return app.isTunnelUp();
    }

    public static final void runSessionCheck(App app) {
        app.checkLoginState();
    }

    public static final MainActivity getActivity(App app) {
        return app.mainActivity;
    }

    /**
     * Supplies mediaComponent with a new PlayerPresenter bound to this App. getMediaComponent
     * relies on a() returning that type.
     */
    private final class PresenterFactory extends h implements a_2 {
        @Override
        public Object a() {
            return createPresenter();
        }

        public final PlayerPresenter createPresenter() {
            return new PlayerPresenter((Application) App.this);
        }

        PresenterFactory() {
            super(0);
        }
    }
}

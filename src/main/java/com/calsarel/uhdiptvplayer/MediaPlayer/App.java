/*
 * Sets up process-wide state when the application starts: Realm's default configuration, the
 * persisted login flag, a gate that can sign the user out and restart the UI, a shared HTTP disk
 * cache for ExoMedia, and OneSignal. The gate in checkLoginState compares the package name, the
 * JVM proxy properties, an up tun0 interface and a server permission reply. After each server
 * reply or failure it calls itself again through runSessionCheck, so while no proxy, tunnel or
 * package mismatch turns up it keeps polling, one pass about every three seconds plus request
 * time. The login SharedPreferences editor and loginFlag are shared between onCreate and those
 * callbacks. getMediaComponent hands out one PlayerPresenter built on first use.
 */
package com.calsarel.uhdiptvplayer.MediaPlayer;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.StrictMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.devbrackets.android.exomedia.ExoMedia;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.DataSource;
import com.calsarel.uhdiptvplayer.GirisActivity;
import com.calsarel.uhdiptvplayer.MainActivity;
import com.calsarel.uhdiptvplayer.MediaPlayer.presenter.PlayerPresenter;
import com.calsarel.uhdiptvplayer.R;
import com.calsarel.uhdiptvplayer.SplashScreenActivity;
import com.calsarel.uhdiptvplayer.StringValidator;
import com.calsarel.uhdiptvplayer.api.ApiClient;
import com.calsarel.uhdiptvplayer.response.StatusResponse;
import com.onesignal.OneSignal;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import okhttp3.OkHttpClient;

import java.io.File;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;

public final class App extends Application {
    /**
     * Kotlin lazy around PresenterFactory; LazyKt.lazy with only an initializer is synchronized,
     * so the first getMediaComponent call builds the PlayerPresenter once and every later call
     * gets that same instance.
     */
    private final Lazy mediaComponent = LazyKt.lazy(new PresenterFactory());
    private MainActivity mainActivity;
    /**
     * Mirrors the persisted "loginBoolean" and is overwritten only when that key exists, so it
     * stays false on a fresh install; it decides whether a non-success permission reply sends the
     * user back to GirisActivity.
     */
    private Boolean loginFlag = false;
    /**
     * Shared editor for the "loginPref" file; each sign-out path replaces it with a fresh edit()
     * before putting the two false flags and applying them.
     */
    private SharedPreferences.Editor editor;

    /**
     * Filled from the http.proxyHost system property; String.valueOf turns a missing property into
     * the text "null", which StringValidator.isNullOrBlank counts as blank.
     */
    private String proxyHost = "";
    /**
     * Becomes -1 when http.proxyPort is missing; only proxyHost decides which branch runs.
     */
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

        Realm.init(this);
        // Schema version 1 with deleteRealmIfMigrationNeeded: if the stored schema differs, the
        // local database file is deleted and recreated instead of migrated, so stored data is lost
        // rather than raising a migration error.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().schemaVersion(1L).deleteRealmIfMigrationNeeded().build());

        this.checkLoginState();
        this.initPlayerCache();
        OneSignal.startInit(this).init();

        // permitAll lifts StrictMode checks on the main thread, so disk and network calls made
        // there are not reported or penalized; it is in place before the gate's timer fires three
        // seconds later.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);

    }

    private final void initPlayerCache() {
        // ExoMedia asks this provider for its DataSource.Factory; the cache factory is built on
        // the first call and that same object is returned afterwards, so the userAgent and
        // transferListener of later calls are not used.
        ExoMedia.setDataSourceFactoryProvider(new ExoMedia.DataSourceFactoryProvider() {
            private CacheDataSourceFactory cacheFactory;

            @Override
            public DataSource.Factory provide(String userAgent, TransferListener transferListener) {
                Intrinsics.checkParameterIsNotNull(userAgent, "userAgent");
                if (this.cacheFactory == null) {
                    OkHttpDataSourceFactory httpFactory = new OkHttpDataSourceFactory(new OkHttpClient(), userAgent, transferListener);
                    // Cache folder under getCacheDir with least-recently-used eviction once it
                    // holds 52428800 bytes, that is 50 × 1024 × 1024 = 50 MiB; building it only
                    // once also keeps a single SimpleCache over that folder.
                    SimpleCache cache = new SimpleCache(new File(App.this.getCacheDir(), "ExoMediaCache"), new LeastRecentlyUsedCacheEvictor(52428800));
                    // Reads go through the cache and use the OkHttp factory on a miss; flag 2 is
                    // CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, so a cache error sends reads to
                    // the network instead.
                    this.cacheFactory = new CacheDataSourceFactory(cache, httpFactory, 2);
                }

                return this.cacheFactory;
            }
        });
    }

    /**
     * Reads the login flag, then takes one of four routes: package mismatch, proxy set, tunnel up,
     * or a server permission call after a 3 s delay. The first three clear "loginBoolean" and
     * "selectedBoolean" and restart at SplashScreenActivity with "appDialog" set; the server route
     * reschedules this method after every reply. Any exception, such as a non-numeric proxy port,
     * lands in the final catch and only prints, which ends the gate for this pass.
     */
    private final void checkLoginState() {
        SharedPreferences loginPref;
        try {

            loginPref = App.this.getSharedPreferences("loginPref",
                    Context.MODE_PRIVATE);
            editor = loginPref.edit();

            // Without the key, loginFlag keeps its previous value, which is false on first run.
            if (loginPref.contains("loginBoolean"))
                loginFlag = loginPref.getBoolean("loginBoolean", false);

            // R.string.paket holds the expected package name; the proxy and server checks run only
            // when the running package equals it.
            if (App.this.getResources().getString(R.string.paket).equals(App.this.getPackageName())) {
                proxyHost = String.valueOf(System.getProperty("http.proxyHost"));
                String port = System.getProperty("http.proxyPort");
                // A missing port falls back to "-1", so proxyPort becomes -1; "8080" would parse
                // to 8080, while a non-numeric value throws into the outer catch.
                proxyPort = Integer.parseInt(port != null ? port : "-1");

                // Blank here covers no property at all (stored as "null"), an empty string and
                // whitespace.
                if (StringValidator.isNullOrBlank(proxyHost)) {
                    // onFinish fires once after 3000 ms; the 1000 ms ticks are ignored, so the
                    // timer only delays the check by three seconds.
                    CountDownTimer wait = new CountDownTimer(3000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // ignore
                        }

                        @Override
                        public void onFinish() {
                            // The call is built before the tunnel test but only enqueued when no
                            // tunnel is up; ApiClient's MAC address for this device is passed as
                            // the query value.
                            Call<StatusResponse> statusCall = ApiClient.createApiService(getApplicationContext())
                                    .checkStatus("api/v1/permission.php?", ApiClient.getMacAddress(getApplicationContext()));
                            // isVpnActive looks for an up interface named tun0; when found, the
                            // else branch signs out and restarts at SplashScreenActivity without
                            // calling runSessionCheck, which ends the polling.
                            if (!App.isVpnActive(App.this)) {
                                statusCall.enqueue(new Callback<StatusResponse>() {
                                    @Override
                                    public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                                        Intrinsics.checkParameterIsNotNull(call, "call");
                                        Intrinsics.checkParameterIsNotNull(response, "response");
                                        if (response.isSuccessful()) {
                                            StatusResponse status = response.body();
                                            // A body whose status is "success" keeps the session
                                            // and schedules the next pass; a null body counts as
                                            // not success.
                                            if (Intrinsics.areEqual(status != null ? status.status : null, "success")) {
                                                runSessionCheck(App.this);
                                            } else if (Intrinsics.areEqual(getLoginFlag(), Boolean.valueOf(true))) {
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
                                                // NEW_TASK is required when an activity is started
                                                // from the Application context. CLEAR_TASK drops the
                                                // activities already in that task.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intent.putExtra("appDialog", true);
                                                App.this.startActivity(intent);
                                                try {
                                                    // getActivity returns the mainActivity field; a null
                                                    // value goes through throwNpe into the catch, so the
                                                    // transition override is skipped and only a stack
                                                    // trace is printed.
                                                    MainActivity activity = App.getActivity(App.this);
                                                    if (activity == null) {
                                                        Intrinsics.throwNpe();
                                                    }
                                                    activity.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                runSessionCheck(App.this);
                                            } else {
                                                // Not success and not logged in: nothing to clear,
                                                // just poll again.
                                                runSessionCheck(App.this);
                                            }
                                        } else {
                                            // HTTP error status: cancel the call and schedule the
                                            // next pass, the same as a network failure below.
                                            call.cancel();
                                            runSessionCheck(App.this);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<StatusResponse> call, Throwable t) {
                                        Intrinsics.checkParameterIsNotNull(call, "call");
                                        Intrinsics.checkParameterIsNotNull(t, "t");
                                        // A network or parsing failure is not treated as a denial;
                                        // the session stays and the check repeats.
                                        call.cancel();
                                        runSessionCheck(App.this);
                                    }
                                });
                            } else {
                                // Tunnel found: the same sign-out as the proxy branch, and no
                                // runSessionCheck here, so polling stops.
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
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("appDialog", true);
                                App.this.startActivity(intent);

                                try {
                                    MainActivity activity = App.getActivity(App.this);
                                    if (activity == null) {
                                        Intrinsics.throwNpe();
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
                    // A system proxy is set: sign out at once, without the timer or server call,
                    // and restart at SplashScreenActivity, which runs its own proxy check.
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
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("appDialog", true);
                    App.this.startActivity(intent);

                    try {
                        MainActivity activity = this.mainActivity;
                        if (activity == null) {
                            Intrinsics.throwNpe();
                        }
                        activity.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } else {
                // package name does not match the expected one
                editor = loginPref.edit();
                // Package name mismatch: sign out and restart at SplashScreenActivity, which makes
                // the same package comparison and shows its blocked dialog.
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
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("appDialog", true);
                App.this.startActivity(intent);

                try {
                    MainActivity activity = this.mainActivity;
                    if (activity == null) {
                        Intrinsics.throwNpe();
                    }
                    activity.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            // Catches anything thrown above, including from resource or preference access; the
            // pass ends without scheduling another.
            e.printStackTrace();
        }
    }

    /**
     * Collects the names of interfaces that report isUp and returns true only if one is "tun0";
     * other interface names do not count. If enumeration throws, the names gathered so far are
     * used, so a failure before any were added gives false.
     */
    private final boolean isTunnelUp() {
        ArrayList interfaces = new ArrayList();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                Intrinsics.checkExpressionValueIsNotNull(networkInterface, "networkInterface");
                if (networkInterface.isUp()) {
                    interfaces.add(networkInterface.getName());
                }
            }
        } catch (Exception e) {
        }
        return interfaces.contains("tun0");
    }

    public final PlayerPresenter getMediaComponent() {
        return (PlayerPresenter) this.mediaComponent.getValue();
    }

    /**
     * Static bridges let the anonymous timer and callback classes reach private members;
     * isVpnActive delegates to isTunnelUp.
     */
    public static final boolean isVpnActive(App app) {
        return app.isTunnelUp();
    }

    /**
     * Re-enters checkLoginState from the server callbacks, which rereads preferences and starts a
     * new three-second timer, closing the polling loop.
     */
    public static final void runSessionCheck(App app) {
        app.checkLoginState();
    }

    /**
     * Returns the mainActivity field as it stands; it can be null, and callers handle that inside
     * their catch.
     */
    public static final MainActivity getActivity(App app) {
        return app.mainActivity;
    }

    /**
     * Supplies mediaComponent with a new PlayerPresenter bound to this App. getMediaComponent
     * relies on invoke() returning that type.
     */
    private final class PresenterFactory extends Lambda implements Function0 {
        @Override
        public Object invoke() {
            return createPresenter();
        }

        public final PlayerPresenter createPresenter() {
            return new PlayerPresenter(App.this);
        }

        PresenterFactory() {
            // Arity 0 matches Function0, whose invoke takes no arguments.
            super(0);
        }
    }
}

// A stand-in for com.facebook.FacebookSdk (a sign-in and ads SDK), because its SDK is not available
// here and the app uses it for nothing but the application context. No network. Only the members the
// app calls are here.
package com.facebook;

import android.app.ActivityThread;
import android.content.Context;

public final class FacebookSdk {

    // The real SDK starts itself with the app and keeps its context; this one asks the framework.
    public static Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }
}

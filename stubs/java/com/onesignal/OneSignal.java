// A stand-in for OneSignal (a push notification service), because its SDK is not available here and
// the app needs no push messages in its host. It does nothing. Only the members the app calls are here.
package com.onesignal;

import android.content.Context;

public class OneSignal {

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        public void init() {
        }
    }
}

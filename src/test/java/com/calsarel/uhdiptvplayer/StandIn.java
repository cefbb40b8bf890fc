package com.calsarel.uhdiptvplayer;

import android.os.Build;
import android.os.Looper;

import com.calsarel.uhdiptvplayer.standin.StandInServer;

import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests and the start command: the stand-in servers, started once, with the app's
 * backend pointed at them, a device that passes the splash's device check, and a wait that lets
 * the main looper deliver Retrofit's callbacks.
 */
public final class StandIn {
    public static final StandInServer SERVER = StandInServer.start();

    static {
        System.setProperty("uhdiptv.api.base", SERVER.baseUrl());
    }

    private StandIn() {
    }

    /** A phone that is neither an emulator nor one of the models the splash turns away. */
    public static void phone() {
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "Pixel 4");
        ReflectionHelpers.setStaticField(Build.class, "BOARD", "sm8150");
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "R58M10AB12C");
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Google");
    }

    /** Runs the main looper until the condition holds; false after the timeout. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}

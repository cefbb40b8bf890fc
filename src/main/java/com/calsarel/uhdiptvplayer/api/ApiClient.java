/*
 * Builds Retrofit ApiService proxies on OkHttp and Gson, and reads the device's network
 * interfaces. Every ApiService method takes its full target through @Url, so a builder's base URL
 * only resolves relative URLs passed to those calls. All three factories use the same Gson setup,
 * which reads only @Expose fields; that is why every model field carries the annotation. Both
 * interface helpers swallow any exception and return a fixed fallback or false.
 */
package com.calsarel.uhdiptvplayer.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Uses the base URL from the uhdiptv.api.base system property, else the built-in default.
     * Retrofit rejects a base URL whose path does not end in a slash, so an overriding value must
     * keep one.
     */
    public static ApiService createApiService(Context context) {
        // HTTP client
        OkHttpClient client = new OkHttpClient();

        // Gson builder
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

        // Retrofit instance
        return (new Retrofit.Builder()).client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(System.getProperty("uhdiptv.api.base", "https://service.example/"))
                .build()
                .create(ApiService.class);
    }

    public static ApiService createApiServiceNoRedirect(Context context, String baseUrl) {
        // HTTP client
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // With redirects off, a 3xx reply reaches the caller as an unsuccessful Response. Its
        // Location header can then be read, and the request is not followed to the new target.
        builder.followRedirects(false);
        // Each factory call builds its own client, with its own connection pool.
        OkHttpClient client = builder.build();

        // Gson builder
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

        // Creates retrofit instance
        return (new Retrofit.Builder()).client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(baseUrl)
                .build()
                .create(ApiService.class);
    }

    public static ApiService createApiServiceForUrl(Context context, String baseUrl) {
        // HTTP client
        OkHttpClient client = new OkHttpClient();

        // Gson builder
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

        // Creates retrofit instance
        return (new Retrofit.Builder()).client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(baseUrl)
                .build()
                .create(ApiService.class);
    }

    // Returns the Android ID once a wlan0 interface with a hardware address is found
    @SuppressLint("HardwareIds")
    public static String getMacAddress(Context context){
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named wlan0, in any letter case, is examined. The first match
                // ends the method with a return.
                if (!nif.getName().equalsIgnoreCase("wlan0"))
                    continue;

                byte[] macBytes = nif.getHardwareAddress();
                // A wlan0 interface without a readable hardware address yields an empty string,
                // not the fallback below.
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Exception ignored) {
        }
        // Reached when no interface is named wlan0 or when listing the interfaces threw.
        return "02:00:00:00:00:00";
    }

    public static boolean isVpnActive(){
        // Collects the names of interfaces that are up. An exception part way through keeps the
        // names gathered before it.
        List<String> interfaceNames = new ArrayList<>();
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (intf.isUp())
                    interfaceNames.add(intf.getName());
            }
        } catch (Exception ignored) {
        }
        // Only an interface that is up and named exactly tun0 (case-sensitive) counts. A failure
        // before any name was added yields false.
        return interfaceNames.contains("tun0");
    }
}

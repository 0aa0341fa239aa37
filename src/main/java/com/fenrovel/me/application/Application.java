/*
 * Runs once at process start. It records itself as the static instance, restores UserSettings from
 * the private file named after that class, and configures the global ImageLoader. It then owns one
 * Volley RequestQueue, created on first use and shared by all requests.
 */
package com.fenrovel.me.application;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.fenrovel.me.model.UserSettings;
import com.fenrovel.me.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.FileNotFoundException;

/**
 * Restores the saved user settings, sets up the image loader and holds the Volley queue.
 */
public class Application extends android.app.Application {

    /** Base of every backend call; ends in "/". */
    public static String serverURL = "https://backend.example/api/";

    private static Application instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance and getAppContext already work for code that runs while the
        // settings are being restored.
        instance = this;
        try {
            UserSettings.initialize(openFileInput(UserSettings.class.getName()));
        } catch (FileNotFoundException e) {
            UserSettings.initialize(null);
        }
        // Pictures the server has none of keep the placeholder.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.photo_placeholder).build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).build());
    }

    public static Application getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        // Valid only after onCreate has set instance.
        return instance.getApplicationContext();
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // Built lazily on the first request and reused after that.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(request);
    }
}

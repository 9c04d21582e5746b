/*
 * Application entry point. It keeps the application context in a static field for the static
 * helpers, then parses assets/config.json into the global Config and stores the root URL's host in
 * preferences. readConfig registers IntegerDeserializer for both Integer and int, so boxed and
 * primitive fields parse the same way.
 */
package com.zalverel.application;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalverel.config.Config;
import com.zalverel.config.deserializer.IntegerDeserializer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class BaseApplication extends Application {
    @SuppressLint("StaticFieldLeak")
    private static Context context;

    public static Context getContext() {
        return context;
    }

    /** The settings that a config.json holds, with defaults for what it leaves out. */
    public static Config readConfig(Reader reader) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Integer.class, new IntegerDeserializer())
                .registerTypeAdapter(int.class, new IntegerDeserializer())
                .create();
        // validateFields runs right after parsing, so missing sections and fields get defaults
        // before any other code reads Config.
        Config config = gson.fromJson(reader, Config.class);
        config.validateFields();
        return config;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because the preferences write below and every static helper depend on it.
        context = getApplicationContext();

        try (Reader reader = new InputStreamReader(getAssets().open("config.json"), "UTF-8")) {
            Config.setConfig(readConfig(reader));
        } catch (IOException e) {
            // A missing or unreadable config stops the app at start.
            throw new IllegalStateException("assets/config.json can not be read", e);
        }
        // LinkUtil.isInternalUri compares hosts with this value.
        AppPreferences.setValue("root_url", Uri.parse(Config.instance().getRootUrl()).getHost());
    }
}

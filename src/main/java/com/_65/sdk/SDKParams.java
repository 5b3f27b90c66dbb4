/*
 * Loads key/value settings from an asset file once, in the constructor, and then serves them by
 * key. _65SDK builds one instance when the application starts.
 */
package com._65.sdk;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The SDK's settings, read from the properties file in the app's assets.
 */
public class SDKParams {
    private static final String CONFIG_FILE = "_65sdk_config.properties";

    private final Properties properties = new Properties();

    public SDKParams(Context context) {
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            // Reads the file as UTF-8, so non-ASCII values keep their characters.
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            android.util.Log.e("SDKParams", "cannot read " + CONFIG_FILE, e);
        }
    }

    public boolean contains(String key) {
        return properties.containsKey(key);
    }

    public String getString(String key) {
        return properties.getProperty(key);
    }

    public boolean getBoolean(String key) {
        // True only for "true" in any case; a missing key gives false.
        return Boolean.parseBoolean(getString(key));
    }
}

/*
 * Reads and writes three values in one private preferences file, through a lazily created
 * singleton. AsynTaskDelegateBase stores the channel and server user ids after a login; the
 * privacy answer has its own getter and setter.
 */
package com._65.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the SDK keeps across starts: the privacy answer and the logged-in channel user.
 */
public class SharedPreferencesHelper {
    /**
     * File name shared by every key, opened in private mode on each call.
     */
    private static final String FILE = "_65sdk";
    private static final String PRIVACY_AGREE = "privacy_agree";
    private static final String USER_CHANNEL_ID = "user_channel_id";
    private static final String USER_UID = "user_uid";

    private static SharedPreferencesHelper instance;

    public static SharedPreferencesHelper getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesHelper();
        }
        return instance;
    }

    /**
     * Fetched from whichever context is passed, so any context of the same app reaches the same
     * file.
     */
    private SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public boolean getShowPrivacyAgreeStatus(Context context) {
        // Stays false until an answer is stored.
        return preferences(context).getBoolean(PRIVACY_AGREE, false);
    }

    public void setShowPrivacyAgreeStatus(Context context, boolean agreed) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // this already sees the new value.
        preferences(context).edit().putBoolean(PRIVACY_AGREE, agreed).apply();
    }

    public String getUserChannelId(Context context) {
        // Gives "" when no login has been stored.
        return preferences(context).getString(USER_CHANNEL_ID, "");
    }

    public void setUserChannelId(Context context, String channelId) {
        preferences(context).edit().putString(USER_CHANNEL_ID, channelId).apply();
    }

    public String getUserUId(Context context) {
        return preferences(context).getString(USER_UID, "");
    }

    public void setUserUId(Context context, String uid) {
        preferences(context).edit().putString(USER_UID, uid).apply();
    }
}

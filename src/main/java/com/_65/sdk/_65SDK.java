/*
 * Holds the SDK's process-wide state in one lazily created instance: the application and settings
 * from onAppCreate, the activity from init, the game's listener and the channel user id. Plugins
 * are built by reflection from class names in the settings. Channel results go through the
 * on*Result methods to the listener, and the activity's lifecycle calls go to the registered
 * ActivityCallbackAdapter. onAppCreate must run before init, because newPlugin reads sdkParams.
 */
package com._65.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com._65.sdk.log.Log;
import com._65.sdk.plugin._65Pay;
import com._65.sdk.plugin._65User;

/**
 * The SDK's core: holds the params and the channel user, loads the plugins, hands the channel's
 * results on to the game's listener and the game activity's lifecycle on to the channel.
 */
public class _65SDK {
    private static final String TAG = "_65SDK";

    private static _65SDK instance;

    /**
     * Bound to the main looper, so a runnable passed to runOnMainThread runs on the main thread
     * later, even when the caller is already on it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Application application;
    private SDKParams sdkParams;
    private I65SDKListener listener;
    /**
     * Starts as the empty base adapter, so lifecycle calls can be forwarded before a channel
     * registers its own.
     */
    private ActivityCallbackAdapter activityCallback = new ActivityCallbackAdapter();
    /**
     * Set by init. The parameterless lifecycle methods and onActivityResult pass this stored
     * activity, which is null before init.
     */
    private Activity activity;
    /**
     * Set by AsynTaskDelegateBase after a successful server login, and read by subRoleMsg as the
     * form's "uid".
     */
    private String channelUserId;

    private _65SDK() {
    }

    public static _65SDK getInstance() {
        if (instance == null) {
            instance = new _65SDK();
        }
        return instance;
    }

    /** The base startup of _65Application. */
    public void onAppCreate(Application application) {
        this.application = application;
        sdkParams = new SDKParams(application);
    }

    public Application getApplication() {
        return application;
    }

    /** Creates the user plugin, which inits the channel, then the pay plugin. */
    public void init(Activity activity) {
        // Stored first because newPlugin passes it to each plugin's constructor. The user plugin
        // is built before the pay plugin.
        this.activity = activity;
        _65User.getInstance().init();
        _65Pay.getInstance().init();
    }

    /** A new instance of the plugin class that the params name under the key, made with the activity. */
    public Object newPlugin(String key) {
        // For example, "PayPlugin" is looked up as a class name; a missing key returns null and no
        // class is loaded.
        String className = sdkParams.getString(key);
        if (className == null) {
            return null;
        }
        try {
            // The class needs a public constructor that takes an Activity. A missing class, a
            // missing constructor or a throwing constructor is logged and gives null.
            return Class.forName(className).getConstructor(Activity.class).newInstance(activity);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "cannot load " + key + " " + className + ": " + e);
            return null;
        }
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    /**
     * Each on*Result method calls this listener with no check, so it must be set before the first
     * result arrives.
     */
    public void setSDKListener(I65SDKListener listener) {
        this.listener = listener;
    }

    public void setActivityCallback(ActivityCallbackAdapter callback) {
        this.activityCallback = callback;
    }

    public void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public String getChannelUserId() {
        return channelUserId;
    }

    public void setChannelUserId(String channelUserId) {
        this.channelUserId = channelUserId;
    }

    public void onInitResult(int code, String msg) {
        Log.i(TAG, "onInitResult " + code + " " + msg);
        listener.onInitResult(code, msg);
    }

    public void onLoginResult(int code, String msg) {
        // Logs only the code, unlike the init and pay results, which also log the message.
        Log.i(TAG, "onLoginResult " + code);
        listener.onLoginResult(code, msg);
    }

    public void onLogoutResult(int code, String msg) {
        Log.i(TAG, "onLogoutResult " + code);
        listener.onLogoutResult(code, msg);
    }

    public void onPayResult(int code, String msg) {
        Log.i(TAG, "onPayResult " + code + " " + msg);
        listener.onPayResult(code, msg);
    }

    public void onExit(int code, String msg) {
        Log.i(TAG, "onExit " + code);
        listener.onExit(code, msg);
    }

    public void onResult(int code, String msg) {
        Log.i(TAG, "onResult " + code + " " + msg);
        listener.onResult(code, msg);
    }

    public void onSwitchAccount(int code, String msg) {
        Log.i(TAG, "onSwitchAccount " + code);
        listener.onSwitchAccount(code, msg);
    }

    /**
     * onCreate, onNewIntent and onConfigurationChanged pass their own activity argument instead of
     * the stored one.
     */
    public void onCreate(Bundle savedInstanceState, Activity activity) {
        activityCallback.onCreate(savedInstanceState, activity);
    }

    public void onStart() {
        activityCallback.onStart(activity);
    }

    public void onRestart() {
        activityCallback.onRestart(activity);
    }

    public void onResume() {
        activityCallback.onResume(activity);
    }

    public void onPause() {
        activityCallback.onPause(activity);
    }

    public void onStop() {
        activityCallback.onStop(activity);
    }

    public void onDestroy() {
        activityCallback.onDestroy(activity);
    }

    public void onNewIntent(Intent intent, Activity activity) {
        activityCallback.onNewIntent(intent, activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        activityCallback.onActivityResult(requestCode, resultCode, data, activity);
    }

    public void onConfigurationChanged(Configuration newConfig, Activity activity) {
        activityCallback.onConfigurationChanged(newConfig, activity);
    }
}

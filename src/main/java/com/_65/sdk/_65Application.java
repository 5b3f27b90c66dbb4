package com._65.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * The SDK's application. Android's calls reach the channel's IApplicationListener (the subclass
 * itself); the listener's super.onCreate() then runs the base startup, which loads the SDK params.
 */
public class _65Application extends Application {
    private boolean proxyCreated;

    @Override
    public void onCreate() {
        if (!proxyCreated && this instanceof IApplicationListener) {
            proxyCreated = true;
            ((IApplicationListener) this).onProxyCreate(this);
            return;
        }
        super.onCreate();
        _65SDK.getInstance().onAppCreate(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        if (this instanceof IApplicationListener) {
            ((IApplicationListener) this).onProxyAttachBaseContext(base);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this instanceof IApplicationListener) {
            ((IApplicationListener) this).onProxyConfigurationChanged(newConfig);
        }
    }
}

/*
 * Application proxy for this channel that runs the inherited _65Application onCreate only when
 * SDKHelper.isBackground reports false for the application; the attach and configuration hooks do
 * nothing.
 */
package com._65.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import cn.uc.gamesdk.SDKHelper;

public class AliApplication extends _65Application implements IApplicationListener {
	@Override
	public void onProxyCreate(Application application) {
		if(!SDKHelper.isBackground(application)){
			super.onCreate();
		}
	}

	@Override
	public void onProxyAttachBaseContext(Context context) {
	}

	@Override
	public void onProxyConfigurationChanged(Configuration configuration) {
    }
}

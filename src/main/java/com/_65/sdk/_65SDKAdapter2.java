/*
 * Base class for a channel integration. The public initSDK fills the settings every channel
 * shares, then calls the subclass's parseSDKParams and initSDK in that order, so both see the
 * fields already set. subRoleMsg reports a role to the server at "roleUrl" through ReqTask.
 */
package com._65.sdk;

import android.app.Activity;
import android.content.res.Configuration;

import com._65.sdk.log.Log;
import com._65.sdk.utils.AsynTaskDelegate;
import com._65.sdk.utils.ReqTask;

import java.util.HashMap;
import java.util.Map;

/**
 * The base of a channel's SDK: the game settings that every channel reads, the role report to the
 * 65 server, and what each channel must do.
 */
public abstract class _65SDKAdapter2 {
    protected boolean isLandscape;
    protected String cver;
    protected String gid;
    protected String ctype;

    public void initSDK(Activity activity, SDKParams params) {
        // Taken from the configuration at the moment initSDK runs.
        isLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // A missing key leaves the field null.
        cver = params.getString("cver");
        gid = params.getString("GameID");
        ctype = params.getString("ctype");
        // Runs before the subclass's initSDK, so the values parsed here are ready when the channel
        // is initialised.
        parseSDKParams(params);
        initSDK(activity);
    }

    /** Sends the role to the 65 server's "roleUrl". */
    protected void subRoleMsg(UserExtraData data) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("gid", gid);
        map.put("ctype", ctype);
        // The channel user id is set only after a successful login; before that it is null, and
        // ReqTask sends it as the text "null".
        map.put("uid", _65SDK.getInstance().getChannelUserId());
        map.put("datatype", String.valueOf(data.getDataType()));
        map.put("serverid", String.valueOf(data.getServerID()));
        map.put("servername", data.getServerName());
        map.put("roleid", data.getRoleID());
        map.put("rolename", data.getRoleName());
        map.put("rolelevel", data.getRoleLevel());
        map.put("createtime", String.valueOf(data.getCreateRoleTime()));
        // The reply is only logged. It arrives on the main thread, and it is "" when the request
        // failed.
        new ReqTask(new AsynTaskDelegate() {
            @Override
            public void execute(String result) {
                Log.i("subRoleMsg", "role report: " + result);
            }
        }, map, _65SDK.getInstance().getSDKParams().getString("roleUrl")).execute();
    }

    protected abstract void parseSDKParams(SDKParams params);

    protected abstract void initSDK(Activity activity);

    public abstract void login(Activity activity);

    public abstract void pay(Activity activity, PayParams params);

    public abstract void logout(Activity activity);

    public abstract void switchLogin();

    public abstract void submitExtraData(UserExtraData data);

    public abstract void onAntiAddiction();

    public abstract void exit();

    public abstract void showSdkFloatWindow();

    public abstract void hideSdkFloatWindow();
}

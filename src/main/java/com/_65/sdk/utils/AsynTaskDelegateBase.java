/*
 * Runs on the main thread as the delegate for the login request. It parses the server's JSON
 * reply, stores the ids in preferences and in _65SDK, then reports the result to the game's
 * listener.
 */
package com._65.sdk.utils;

import android.content.Context;

import com._65.sdk._65SDK;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the 65 server's login reply: code 0 keeps the channel user and reports the login data
 * with code 4; anything else reports code 5.
 */
public class AsynTaskDelegateBase implements AsynTaskDelegate {
    @Override
    public void execute(String result) {
        try {
            JSONObject reply = new JSONObject(result);
            // A missing code defaults to -1, so it counts as a failure.
            if (reply.optInt("code", -1) != 0) {
                _65SDK.getInstance().onLoginResult(5, reply.optString("msg"));
                return;
            }
            // A missing "data", "c_uid" or "s_uid" throws JSONException and ends in code 5. So
            // does an unreachable server, whose "" is not JSON.
            JSONObject data = reply.getJSONObject("data");
            String cUid = data.getString("c_uid");
            Context context = _65SDK.getInstance().getApplication();
            SharedPreferencesHelper.getInstance().setUserChannelId(context, cUid);
            SharedPreferencesHelper.getInstance().setUserUId(context, data.getString("s_uid"));
            // Set before the login result is reported, so the listener and later role reports
            // already see the user id.
            _65SDK.getInstance().setChannelUserId(cUid);
            _65SDK.getInstance().onLoginResult(4, data.toString());
        } catch (JSONException e) {
            _65SDK.getInstance().onLoginResult(5, result);
        }
    }
}

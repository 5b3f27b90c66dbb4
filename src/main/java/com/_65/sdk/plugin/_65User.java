package com._65.sdk.plugin;

import com._65.sdk.UserExtraData;
import com._65.sdk._65SDK;
import com._65.sdk._65UserAdapter;

/**
 * The game's entry to the channel's user plugin, named by the "UserPlugin" param.
 */
public class _65User {
    private static _65User instance;

    private _65UserAdapter userPlugin;

    private _65User() {
    }

    public static _65User getInstance() {
        if (instance == null) {
            instance = new _65User();
        }
        return instance;
    }

    public void init() {
        userPlugin = (_65UserAdapter) _65SDK.getInstance().newPlugin("UserPlugin");
    }

    public void login() {
        if (userPlugin != null) {
            userPlugin.login();
        }
    }

    /** The channel's exit where it has one; else code 42: the game shows its own exit dialog. */
    public void exit() {
        if (userPlugin != null && userPlugin.isSupportMethod("exit")) {
            userPlugin.exit();
        } else {
            _65SDK.getInstance().onExit(42, "exit");
        }
    }

    public void submitExtraData(UserExtraData data) {
        userPlugin.submitExtraData(data);
    }
}

package com._65.sdk.plugin;

import com._65.sdk.IPay;
import com._65.sdk.PayParams;
import com._65.sdk._65SDK;

/**
 * The game's entry to the channel's pay plugin, named by the "PayPlugin" param.
 */
public class _65Pay {
    private static _65Pay instance;

    private IPay payPlugin;

    private _65Pay() {
    }

    public static _65Pay getInstance() {
        if (instance == null) {
            instance = new _65Pay();
        }
        return instance;
    }

    public void init() {
        payPlugin = (IPay) _65SDK.getInstance().newPlugin("PayPlugin");
    }

    public void pay(PayParams data) {
        payPlugin.pay(data);
    }
}

package com._65.sdk;

import android.app.Activity;

public class AliPay implements IPay{
    Activity mActivity;

    public AliPay(Activity mActivity) {
        this.mActivity = mActivity;
    }

    @Override
    public boolean isSupportMethod(String name) {
        // Only "pay" is reported as supported. The name must not be null.
        if (name.equals("pay"))
            return true;
        return false;
    }

    @Override
    public void pay(PayParams data) {
        AliSDK.getInstance().pay(mActivity,data);
    }
}

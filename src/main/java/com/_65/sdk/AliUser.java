/*
 * User adapter that initialises the shared AliSDK as soon as it is constructed and forwards login,
 * logout, exit, account switching and role data to that singleton. exit and submitExtraData also
 * run the base adapter's version afterwards.
 */
package com._65.sdk;

import android.app.Activity;

import com._65.sdk.utils.Arrays;

public class AliUser extends _65UserAdapter {

    Activity context;
    /**
     * Method names this adapter reports through isSupportMethod.
     */
    private String[] supportedMethods = new String[]{
            "login", "submitExtraData", "switchLogin", "createRole", "exit"
    };

    public AliUser(Activity context) {
        this.context = context;
        // Runs SDK init at construction, so an AliUser must exist before login or exit.
        AliSDK.getInstance().initSDK(context,_65SDK.getInstance().getSDKParams());
    }

    @Override
    public String get65Uid() {
        // Returns an empty string instead of a user id.
        return "";
    }

    @Override
    public void login() {
        AliSDK.getInstance().login(context);
    }

    @Override
    public boolean isSupportMethod(String name) {
        return Arrays.contain(supportedMethods, name);
    }

    @Override
    public void exit() {
        AliSDK.getInstance().exit();
        super.exit();
    }

    @Override
    public void submitExtraData(UserExtraData data) {
        AliSDK.getInstance().submitExtraData(data);
        super.submitExtraData(data);
    }

    @Override
    public void switchLogin() {
        AliSDK.getInstance().switchLogin();
    }

    @Override
    public void logout() {
        AliSDK.getInstance().logout(context);
    }

}

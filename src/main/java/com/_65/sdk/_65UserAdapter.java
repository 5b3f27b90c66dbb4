/*
 * Base class for a channel's user plugin, built through _65SDK.newPlugin. Every method does
 * nothing by default.
 */
package com._65.sdk;

/**
 * A channel's user plugin. Empty defaults, for overriding.
 */
public class _65UserAdapter {
    public String get65Uid() {
        return "";
    }

    public void login() {
    }

    /**
     * Returns false unless overridden, so _65User.exit sends code 42 to the game.
     */
    public boolean isSupportMethod(String name) {
        return false;
    }

    public void exit() {
    }

    public void submitExtraData(UserExtraData data) {
    }

    public void switchLogin() {
    }

    public void logout() {
    }
}

package com._65.sdk;

/**
 * The game's side of the SDK: every result of the channel reaches it through _65SDK.
 */
public interface I65SDKListener {
    void onInitResult(int code, String message);

    void onLoginResult(int code, String message);

    void onLogoutResult(int code, String message);

    void onPayResult(int code, String message);

    void onExit(int code, String message);

    void onAntiAddiction(int code, String message);

    void onResult(int code, String message);

    void onSwitchAccount(int code, String message);
}

package com._65.sdk;

/**
 * A channel's pay plugin.
 */
public interface IPay {
    boolean isSupportMethod(String name);

    void pay(PayParams data);
}

package com._65.sdk.utils;

/**
 * Receives a ReqTask's reply body on the main thread ("" when the server could not be reached).
 */
public interface AsynTaskDelegate {
    void execute(String result);
}

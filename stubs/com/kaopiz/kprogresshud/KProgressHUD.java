/*
 * Stand-in for KProgressHUD (a progress dialog library that no registry here serves): the app only
 * declares a field of this type, so the type alone.
 */
package com.kaopiz.kprogresshud;

public class KProgressHUD {
}

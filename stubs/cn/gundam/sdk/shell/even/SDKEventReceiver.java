/*
 * Stand-in for the UC game SDK (a sign-in and billing service that cannot be had here): only what
 * this app calls. A receiver's @Subscribe methods get the SDK's events.
 */
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}

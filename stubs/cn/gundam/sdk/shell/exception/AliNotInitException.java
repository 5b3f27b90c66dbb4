/*
 * Stand-in for the UC game SDK (a sign-in and billing service that cannot be had here): thrown when
 * a call comes before the SDK has been initialised.
 */
package cn.gundam.sdk.shell.exception;

public class AliNotInitException extends Exception {
}

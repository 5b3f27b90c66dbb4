/*
 * Stand-in for the UC game SDK (a sign-in and billing service that cannot be had here): thrown when
 * a call is given no activity.
 */
package cn.gundam.sdk.shell.exception;

public class AliLackActivityException extends Exception {
}

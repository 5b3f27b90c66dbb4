/*
 * Stand-in for the UC game SDK (a sign-in and billing service that cannot be had here): marks the
 * method of an SDKEventReceiver that gets the event with this number.
 */
package cn.gundam.sdk.shell.even;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    int event();
}

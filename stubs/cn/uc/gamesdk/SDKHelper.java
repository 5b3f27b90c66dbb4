/*
 * Stand-in for the UC game SDK (a sign-in and billing service that cannot be had here): only what
 * this app calls.
 */
package cn.uc.gamesdk;

import android.app.Application;
import android.content.Context;

public class SDKHelper {
    /** True when this process is not the app's main process (a background service's). */
    public static boolean isBackground(Context context) {
        return !context.getPackageName().equals(Application.getProcessName());
    }
}

package com.example.sumxuyangsdk;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start (not a test): a first start in Robolectric with the 65 platform server stand-in,
 * the privacy agreement answered as a user would, then init and login; prints the app's log and
 * the URL that the WebView loaded. Run: mvn -q test -Dtest=AppStart
 */
public class AppStart extends AppHarness {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        start(false);
        View agree = ShadowDialog.getLatestDialog().findViewById(
                activity.getResources().getIdentifier("privacy_agree", "id", activity.getPackageName()));
        System.out.println("== privacy agreement shown; tapping agree");
        agree.performClick();
        waitUntil(() -> loadedUrl() != null);
        System.out.println("== the WebView loaded: " + loadedUrl());
    }
}

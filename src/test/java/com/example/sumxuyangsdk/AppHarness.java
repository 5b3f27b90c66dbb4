package com.example.sumxuyangsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com._65.sdk.AliSDK;
import com._65.sdk._65SDK;
import com._65.sdk.plugin._65Pay;
import com._65.sdk.plugin._65User;
import com._65.sdk.utils.SharedPreferencesHelper;

import cn.uc.gamesdk.UCGameSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.net.URI;
import java.security.Permission;
import java.util.function.BooleanSupplier;

import platform.PlatformServer;

/**
 * Runs the app from its manifest in Robolectric, with the 65 platform server stand-in on the port
 * that the app's config names. Each test is a new start of the app's process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected PlatformServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        server = new PlatformServer(serverPort(), "test-sign-key");
    }

    @After
    public void endProcess() throws Exception {
        server.stop();
        // The SDK's singletons live as long as the process: the next test starts a new one.
        for (Class<?> type : new Class<?>[]{_65SDK.class, _65User.class, _65Pay.class, AliSDK.class,
                UCGameSdk.class, WebViewManager.class}) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    protected int serverPort() {
        return URI.create(_65SDK.getInstance().getSDKParams().getString("loginUrl")).getPort();
    }

    /** Starts MainActivity as the launcher does; agreed: the privacy agreement was answered before. */
    protected MainActivity start(boolean agreed) {
        if (agreed) {
            SharedPreferencesHelper.getInstance().setShowPrivacyAgreeStatus(RuntimeEnvironment.getApplication(), true);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /** Starts the app after an earlier agreement and waits for the login to load the game. */
    protected MainActivity startLoggedIn() {
        start(true);
        waitUntil(() -> loadedUrl() != null);
        return activity;
    }

    protected WebView webView() {
        return WebViewManager.getInstance(activity).getWebView(activity);
    }

    protected String loadedUrl() {
        return shadowOf(webView()).getLastLoadedUrl();
    }

    /** Runs the main thread, with the server's replies arriving in between, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    protected static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg != null && item.msg.contains(text));
    }

    /** Asserts that the action ends the process (System.exit, trapped here). */
    protected static void assertExits(Runnable action) {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            fail("the app did not exit");
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(null);
        }
    }
}

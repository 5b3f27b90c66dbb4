/*
 * Robolectric tests that start MainActivity through the inherited harness, either on a first start
 * where the privacy agreement is still pending (start(false)) or on a later one (start(true)),
 * then act as the user, the UC game SDK and the page's JavaScript would. They check dialogs,
 * toasts, log lines, the URL loaded into the WebView and what PlatformServer recorded. Tests that
 * need a logged-in game call startLoggedIn. SDK events are posted to the main looper and the
 * server answers on its own thread, so most checks poll with waitUntil rather than asserting at
 * once. Tests read server maps only while holding the server's lock.
 */
package com.example.sumxuyangsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com._65.sdk.AliApplication;
import com._65.sdk.AliPay;
import com._65.sdk.AliUser;
import com._65.sdk.plugin._65Pay;
import com._65.sdk.plugin._65User;
import com._65.sdk.utils.AsynTaskDelegateBase;
import com._65.sdk.utils.SharedPreferencesHelper;

import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Map;

import platform.PlatformServer;

public class MainActivityTest extends AppHarness {

    /**
     * Resolves a view id from its resource name at run time; getIdentifier gives 0 for an unknown
     * name, so a misspelt name makes the lookups below return null.
     */
    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /**
     * Searches only the most recently created dialog, which may already be dismissed, so callers
     * check isShowing themselves where it matters.
     */
    private View inLatestDialog(String name) {
        return ShadowDialog.getLatestDialog().findViewById(id(name));
    }

    /**
     * getDeclaredField finds only fields declared on the holder's own runtime class, not inherited
     * ones, and throws NoSuchFieldException otherwise.
     */
    private static Object plugin(Object holder, String field) throws Exception {
        Field plugin = holder.getClass().getDeclaredField(field);
        plugin.setAccessible(true);
        return plugin.get(holder);
    }

    private AliUser userPlugin() throws Exception {
        return (AliUser) plugin(_65User.getInstance(), "userPlugin");
    }

    /**
     * Returns the object the activity registered with addJavascriptInterface under "control";
     * calling its methods directly does what the page's script would.
     */
    private MainActivity.RedJavascriptInterface control() {
        return (MainActivity.RedJavascriptInterface) shadowOf(webView()).getJavascriptInterface("control");
    }

    private MainActivity.JiashuJavascriptInterface webViewJs() {
        return (MainActivity.JiashuJavascriptInterface) shadowOf(webView()).getJavascriptInterface("WebViewJs");
    }

    /**
     * Only the latest toast counts; getTextOfLatestToast gives null when none was shown, so this
     * is then false rather than throwing.
     */
    private static boolean toasted(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Posts a purchaseAction message with the order nested two levels under "json"; only the
     * transaction id varies, so each distinct id makes a new server order, and gameOther "ext"
     * reaches the server as other = "uc20001__ext".
     */
    private void purchase(String orderId) {
        control().postMessage("{\"body\":\"purchaseAction\",\"json\":{\"json\":{\"transactionId\":\"" + orderId
                + "\",\"price\":\"6.0\",\"apId\":\"p6\",\"productName\":\"钻石\",\"serverId\":\"7\","
                + "\"serverName\":\"七区\",\"roleId\":\"r1\",\"roleName\":\"勇者\",\"gameOther\":\"ext\"}}}");
    }

    @Test
    public void startShowsTheMainScreenWithTheLoadingDialog() {
        start(false);
        assertTrue(RuntimeEnvironment.getApplication() instanceof AliApplication);
        assertNotNull(activity.findViewById(id("relative_layout")));
        // The loading dialog is the first dialog shown, so index 0 of the shown dialogs, not the
        // latest dialog, is checked.
        Dialog loading = ShadowDialog.getShownDialogs().get(0);
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        // The dialog's content frame holds a LinearLayout whose child at index 1 is the label
        // carrying the status text.
        LinearLayout content = (LinearLayout) ((ViewGroup) loading.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("初始化中...", ((TextView) content.getChildAt(1)).getText().toString());
    }

    @Test
    public void privacyAgreementIsAskedOnceAndAgreeStartsTheSdk() {
        start(false);
        assertTrue(ShadowDialog.getLatestDialog() instanceof xyPrivacyAgreementButtomDialog);
        inLatestDialog("privacy_agree").performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(SharedPreferencesHelper.getInstance().getShowPrivacyAgreeStatus(activity));
        waitUntil(() -> loadedUrl() != null);
    }

    @Test
    public void privacyDisagreeIsSavedAndExits() {
        start(false);
        // The click runs inside assertExits because the disagree path ends by exiting; afterwards
        // no onInitResult line shows that the SDK was never initialised.
        assertExits(() -> inLatestDialog("privacy_disagree").performClick());
        assertTrue(activity.isFinishing());
        assertFalse(SharedPreferencesHelper.getInstance().getShowPrivacyAgreeStatus(activity));
        assertFalse(logged("onInitResult"));
    }

    @Test
    public void laterStartInitsAtOnceAndLogsIn() {
        start(true);
        // With the agreement already stored no privacy dialog appears; init event 1 and login
        // event 4 follow, and the loading dialog is closed by then.
        assertFalse(ShadowDialog.getLatestDialog() instanceof xyPrivacyAgreementButtomDialog);
        waitUntil(() -> logged("onLoginResult 4"));
        assertTrue(logged("onInitResult 1"));
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
    }

    @Test
    public void initFailureAsksToConnectAgain() throws Exception {
        start(true);
        // A ParamInfo whose game id is left at 0 makes initSdk post event 2 instead of 1, which
        // the activity answers with this toast.
        SDKParams params = new SDKParams();
        params.put("gameParams", new ParamInfo());
        UCGameSdk.defaultSdk().initSdk(activity, params);
        waitUntil(() -> toasted("初始化失败，请再次连接游戏"));
    }

    @Test
    public void loginLoadsTheGameWithThePlatformUser() {
        startLoggedIn();
        // The SDK sid "uc20001.<uuid>" becomes c_uid uc20001, and as the first account this server
        // sees it gets s_uid 100001 (100001 plus 0 known uids); s_token is new on each login, so
        // only the prefix and suffix are compared.
        assertTrue(loadedUrl().startsWith("https://api.example/xyoffical-android/login?s_uid=100001&c_uid=uc20001&s_token="));
        assertTrue(loadedUrl().endsWith("&gid=101&ctype=aligame&package_link_id=1"));
        assertEquals("uc20001", SharedPreferencesHelper.getInstance().getUserChannelId(activity));
    }

    @Test
    public void failedLoginToastsAndATapLogsInAgain() throws Exception {
        server.stop();
        start(true);
        waitUntil(() -> toasted("登陆失败"));
        ShadowToast.reset();
        // Feeding a failure reply straight to the login task shows that it too toasts and loads no
        // URL.
        new AsynTaskDelegateBase().execute("{\"code\":1,\"msg\":\"sid is empty\"}");
        assertTrue(toasted("登陆失败"));
        assertNull(loadedUrl());

        // stop() closed the old socket, so a new server must bind the same port before the retry
        // can reach it.
        server = new PlatformServer(serverPort(), "test-sign-key");
        // An ACTION_UP at 0,0 with zero times on the main layout is the tap that starts a new
        // login.
        activity.findViewById(id("relative_layout")).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        waitUntil(() -> loadedUrl() != null);
    }

    @Test
    public void roleReportReachesThePlatform() {
        startLoggedIn();
        control().postMessage("{\"body\":\"serviceAction\",\"json\":{\"json\":{\"serverId\":\"7\",\"serverName\":\"七区\","
                + "\"roleId\":\"r1\",\"roleName\":\"勇者\",\"roleLevel\":\"12\",\"roleType\":\"2\"}}}");
        waitUntil(() -> logged("role report"));
        // The server thread writes roles inside its synchronized reply method, so reading under
        // the same lock sees complete entries.
        synchronized (server) {
            // Roles are keyed "uid:roleid" and keep the app's raw form fields, so roleType 2
            // arrives as datatype.
            Map<String, String> role = server.roles.get("uc20001:r1");
            assertEquals("勇者", role.get("rolename"));
            assertEquals("12", role.get("rolelevel"));
            assertEquals("2", role.get("datatype"));
        }
    }

    @Test
    public void purchaseEndsUnpaidUnlessTheUserPays() {
        startLoggedIn();
        purchase("A1");
        // By default the SDK posts pay event 8 (left unpaid), logged as result 33 with toast
        // "sss"; after answerPaid(true) it posts event 7, logged as result 10.
        waitUntil(() -> logged("onPayResult 33 'orderId':'A1'"));
        assertTrue(toasted("sss"));
        synchronized (server) {
            assertEquals("uc20001__ext", server.orders.get("A1").get("other"));
        }
        // answerPaid sets a flag on the static UCGameSdk instance, so the flag stays set for every
        // later pay call made through it.
        UCGameSdk.defaultSdk().answerPaid(true);
        purchase("A2");
        waitUntil(() -> logged("onPayResult 10 'orderId':'A2'"));
        assertTrue(logged("onResult 10 'orderId':'A2'"));
    }

    @Test
    public void closedPayAndARepeatedOrderAreRefused() {
        startLoggedIn();
        // With pay closed, check_pay.php fails and the app refuses before creating an order; the
        // first B1 after reopening is stored, and the repeat is refused because B1 is already a
        // key in the orders map.
        server.setPayOpen(false);
        purchase("B1");
        waitUntil(() -> toasted("当前已经禁止支付,请联系客服"));
        server.setPayOpen(true);
        purchase("B1");
        waitUntil(() -> logged("onPayResult 33 'orderId':'B1'"));
        purchase("B1");
        waitUntil(() -> toasted("创建订单失败,请重新下单"));
    }

    @Test
    public void speedUpCodeReachesThePageAndANonNumberIsIgnored() {
        startLoggedIn();
        webViewJs().sendSpeedUpCode("2");
        // Code "2" reaches the page as 'changeSpeed:0.5'.
        waitUntil(() -> String.valueOf(shadowOf(webView()).getLastEvaluatedJavascript()).contains("'changeSpeed:0.5'"));
        webViewJs().sendSpeedUpCode("fast");
        // Running all posted main-looper work proves that the non-number "fast" evaluated no new
        // script, since the last one still holds 0.5.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(webView()).getLastEvaluatedJavascript().contains("'changeSpeed:0.5'"));
    }

    @Test
    public void caseNumberOpensTheBrowser() {
        startLoggedIn();
        webViewJs().sendCaseNumber("https://case.example/123");
        // The case URL is opened with an ACTION_VIEW intent carrying the URL as its data.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://case.example/123", intent.getDataString());
    }

    /** The page has fully loaded whenever it is asked; remote debugging is recorded. */
    @Implements(WebView.class)
    public static class ShadowLoadedWebView extends ShadowWebView {
        /**
         * A Boolean rather than boolean, so null tells apart "never called" from an explicit
         * false.
         */
        static Boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }

        /**
         * Always reports 100, so any progress check in the app sees the page as finished.
         */
        @Implementation
        protected int getProgress() {
            return 100;
        }
    }

    @Test
    @Config(shadows = ShadowLoadedWebView.class)
    public void pageStartShowsThePlaceholderUntilThePageHasLoaded() {
        startLoggedIn();
        assertEquals(false, ShadowLoadedWebView.debugging); // not a debuggable build
        WebView web = webView();
        ViewGroup layout = activity.findViewById(id("relative_layout"));
        // A page start hides the WebView behind a placeholder (two layout children); after one
        // second of main-looper time the WebView is visible again and the placeholder removed.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://game.example/redirect", null);
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        web.loadUrl("https://game.example/");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(2, layout.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(1, layout.getChildCount());
    }

    @Test
    public void linksAssetsSslErrorsAndDownloadsAreHandled() {
        startLoggedIn();
        WebView web = webView();
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "https://game.example/next"));
        assertEquals("https://game.example/next", loadedUrl());
        assertFalse(client.shouldOverrideUrlLoading(web, "weixin://pay"));

        // The bundled config file is served from the app's own files; an unknown asset gets null
        // so the WebView fetches it normally.
        assertNotNull(client.shouldInterceptRequest(web, request("https://game.example/_65sdk_config.properties")));
        assertNull(client.shouldInterceptRequest(web, request("https://game.example/missing.js")));

        // A one-element array because the anonymous handler may only capture effectively final
        // locals yet must record the call.
        boolean[] cancelled = {false};
        client.onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);

        // A download starts an activity whose data is the download URL.
        shadowOf(web).getDownloadListener().onDownloadStart("https://dl.example/game.apk", "", "", "application/octet-stream", 1);
        assertEquals("https://dl.example/game.apk", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    private static WebResourceRequest request(String url) {
        // The proxy answers every method with the parsed Uri, so only getUrl may be called on it;
        // a method with another return type would throw ClassCastException.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    @Test
    public void backKeyExitsThroughTheChannel() {
        startLoggedIn();
        activity.onBackPressed();
        // The channel exit is posted to the main looper as event 15, so idling inside assertExits
        // delivers it and the exit it leads to.
        assertExits(() -> shadowOf(Looper.getMainLooper()).idle());
        assertTrue(logged("onExit 34"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAUserPluginBackOpensTheGamesOwnExitDialog() {
        // Without agreeing, back opens the game's own dialog: "remain_game" only dismisses it,
        // while "exit_game" exits.
        start(false);
        activity.onBackPressed();
        Dialog exitDialog = ShadowDialog.getLatestDialog();
        inLatestDialog("remain_game").performClick();
        assertFalse(exitDialog.isShowing());
        activity.onBackPressed();
        assertExits(() -> inLatestDialog("exit_game").performClick());
    }

    @Test
    public void logoutReportsTheLogout() throws Exception {
        startLoggedIn();
        // Logout posts event 13, which the activity logs as a logout result.
        userPlugin().logout();
        waitUntil(() -> logged("loginOutSuccess  onLogoutResult"));
    }

    @Test
    public void switchAccountLogsInAgain() throws Exception {
        startLoggedIn();
        String first = loadedUrl();
        userPlugin().switchLogin();
        assertTrue(logged("onSwitchAccount  login"));
        // A new login gets a new s_token, so the loaded URL changes.
        waitUntil(() -> !first.equals(loadedUrl()));
    }

    @Test
    public void destroyUnregistersTheChannelEvents() throws Exception {
        startLoggedIn();
        AliUser user = userPlugin();
        // Destroy unregisters the activity's receiver, so the logout event posted afterwards
        // reaches nobody once the looper is idled.
        controller.pause().stop().destroy();
        user.logout();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(logged("onLogoutResult"));
    }

    @Test
    public void aDuplicateIsFinishedAndTheLiveActivityKeepsItsEvents() throws Exception {
        startLoggedIn();
        ActivityController<MainActivity> live = controller;
        // Stopping the server keeps the duplicate's own login from loading anything.
        server.stop(); // the duplicate's own login goes nowhere
        Intent front = new Intent(activity, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // An activity started with FLAG_ACTIVITY_BROUGHT_TO_FRONT finishes itself during create.
        ActivityController<MainActivity> duplicate = Robolectric.buildActivity(MainActivity.class, front).create();
        assertTrue(duplicate.get().isFinishing());
        duplicate.destroy();

        live.pause().stop().restart().start().resume().newIntent(new Intent());
        activity.onActivityResult(1, 0, null);
        for (String step : new String[]{"onPause", "onStop", "onRestart", "onStart", "onResume", "onNewIntent", "onActivityResult"}) {
            // The callback name is the assertion message, so a failure names the callback that
            // logged nothing.
            assertTrue(step, logged(step + " is repeat activity!"));
        }
        userPlugin().logout();
        waitUntil(() -> logged("onLogoutResult 8"));
    }

    @Test
    public void pluginsReportWhatTheySupport() throws Exception {
        start(true);
        // The user plugin reports "exit" supported but not "logout"; the pay plugin reports "pay"
        // but not "login".
        assertTrue(userPlugin().isSupportMethod("exit"));
        assertFalse(userPlugin().isSupportMethod("logout"));
        AliPay pay = (AliPay) plugin(_65Pay.getInstance(), "payPlugin");
        assertTrue(pay.isSupportMethod("pay"));
        assertFalse(pay.isSupportMethod("login"));
    }
}

/*
 * Hosts a web game in a WebView and connects it to the _65SDK for initialization, login, role
 * reporting, payment, exit and lifecycle events. onCreate either shows a privacy dialog first or
 * initializes the SDK directly. The SDK listener's successful init starts login, and a successful
 * login builds a login URL that loadUrl opens, creating and configuring the WebView on first use.
 * Pages call back through two JavaScript bridges: "control" sends role data and purchase requests
 * to the SDK, and "WebViewJs" changes game speed and opens external links. loginStatus is shared
 * between the listener and both touch handlers, so a finger lift while not logged in opens login
 * again.
 */
package com.example.sumxuyangsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com._65.sdk.I65SDKListener;
import com._65.sdk.PayParams;
import com._65.sdk.SDKParams;
import com._65.sdk.UserExtraData;
import com._65.sdk._65SDK;
import com._65.sdk.plugin._65Pay;
import com._65.sdk.plugin._65User;
import com._65.sdk.utils.Phoneuitl;
import com._65.sdk.utils.SharedPreferencesHelper;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    /**
     * Secure-settings key read in initWebView, with 0 used when the setting is absent; the value
     * read is only logged.
     */
    public static final String DISPLAY_NOTCH_STATUS = "display_notch_status";
    /**
     * Read only by initFinish, as the URL it passes to loadUrl.
     */
    private String loginUrl;
    private KProgressHUD progressHUD;
    /**
     * Fallback timer that each loadUrl call starts; initFinish cancels it and clears the field.
     */
    private CountDownTimer timer;
    /**
     * Set to true by initFinish.
     */
    protected boolean isTbsInit = false;
    /**
     * Holds milliseconds despite its name: loadUrl's CountDownTimer runs for 3000 ms with a 1000
     * ms tick interval, so its onFinish dismisses the loading dialog 3 s after the load starts.
     */
    protected int totalSecond = 3000;
    /**
     * Bound to the looper of the thread that constructs the activity, which is the main thread for
     * an Activity; onPageFinished uses it for the delayed reveal of the WebView.
     */
    private Handler mHandler = new Handler(Looper.myLooper());
    private final String TAG = getClass().getSimpleName();
    /**
     * -1 means not logged in. It becomes 4 on login success and returns to -1 on failure; both
     * touch handlers call login again only while it is -1.
     */
    private int loginStatus = -1;
    /**
     * Cover view shown while a page loads. It is kept in a field so the next onPageStarted can
     * remove the previous cover before adding a new one, and so onPageFinished can remove it.
     */
    private View mMv;
    /**
     * Kept so loadUrl can unregister the listener it added last before it registers a new one;
     * without this, each load would add another keyboard listener.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;
    /**
     * Container from the layout that receives the WebView and the cover view, and also takes the
     * not-logged-in touch handling.
     */
    private RelativeLayout mRelativeLayout;
    /**
     * Replaced by initView and again by every loadUrl call; showLoading and dismissLoading always
     * act on the latest instance.
     */
    private LoadingDialog mLoadingDialog;
    private Activity mLoadActivity;
    /**
     * Written when the page reports a role (serviceAction) and read when PayParams is built; if no
     * role was reported before a purchase, it is null and the pay role level falls back to 1.
     */
    private String mRoleLevel;//角色等级
    /**
     * Stays null until the first loadUrl call runs initWebView.
     */
    private WebView mWebView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The window feature is requested before super.onCreate and setContentView, because window
        // features must be set before the window content is created.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // If this instance is not the task root and was started by a launcher MAIN intent, the
        // game is already running in an existing task; finishing here returns the user to that
        // task instead of starting a second game.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        // Keeps the screen from dimming or locking while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The layout is looked up by name at runtime; a name missing from the package resolves to
        // 0 and setContentView then fails.
        setContentView(getResources().getIdentifier("xy_activity_main","layout",getPackageName()));
        // Runs before the SDK is initialized, so the "initializing" dialog is visible and the
        // container's touch handler is in place before any SDK callback arrives.
        initView();
        // The listener is registered before either init call below, so the init result always has
        // a receiver.
        _65SDK.getInstance().setSDKListener(new I65SDKListener() {
            @Override
            public void onInitResult(int code, String message) {

                // The UI work here (dismissing the dialog, showing a toast) is posted through
                // runOnMainThread so it runs on the UI thread whichever thread reports the result.
                _65SDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // On code 1 the "initializing" dialog is closed and startInit opens login.
                        // Any other code only shows a toast, so the dialog stays up and nothing
                        // retries init here.
                        if (code == 1) { //初始化成功，看自己业务，直接login，或者放到业务选择登录后再去login
                            dismissLoading();
                            startInit();
                        } else { //初始化失败 可以再次初始化，直到成功，或者提示用户失败关闭游戏
                            Toast.makeText(MainActivity.this, "初始化失败，请再次连接游戏", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onLoginResult(int code, String message) {
                // loginStatus is set to 4 before parsing. getString throws JSONException if any of
                // the five keys is missing; the catch only prints the trace, so no page is loaded
                // in that case.
                if (code == 4) { //登录成功
                    try {
                        loginStatus = 4;
                        JSONObject loginJson = new JSONObject(message);
                        String sTokenString = loginJson.getString("s_token");
                        String cUID = loginJson.getString("c_uid");
                        String sUid = loginJson.getString("s_uid");
                        String channel = loginJson.getString("appchannel");
                        String app = loginJson.getString("app_project");
                        if ("xy".equals(app)) {
                            //喜游
                        } else if ("jf".equals(app)) {
                            //自返
                        }
                        // OldGameID takes priority whenever it is non-empty. For example, with
                        // OldGameID "" and GameID "123", gid becomes 123.
                        SDKParams params = _65SDK.getInstance().getSDKParams();
                        String cpOldGameID = params.getString("OldGameID");
                        String gameId;
                        if (!TextUtils.isEmpty(cpOldGameID)) {
                            //官方
                            gameId = cpOldGameID;
                        } else {
                            gameId = params.getString("GameID");
                        }
                        String package_link_id = params.getString("package_link_id");
                        // s_uid, c_uid and s_token come from the login JSON; gid, ctype (from
                        // appchannel) and package_link_id come from the login JSON and the SDK
                        // params.
                        String loginHtmlUrl = "https://api.example/xyoffical-android/login?s_uid=" + sUid + "&c_uid=" + cUID + "&s_token=" + sTokenString + "&gid=" + gameId + "&ctype=" + channel + "&package_link_id=" + package_link_id;
                        Log.e(TAG, "登陆成功");
                        // loadUrl creates and configures the WebView on its first call, so this is
                        // the point where the game page first appears.
                        loadUrl(MainActivity.this, loginHtmlUrl);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else { //登录失败 需要再次登录，或者提示失败 关闭游戏
                    // Resetting to -1 lets the next finger lift on the container or the activity
                    // open the login dialog again.
                    loginStatus = -1;
                    Log.e(TAG, "登陆失败");
                    Toast.makeText(MainActivity.this, "登陆失败", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onLogoutResult(int code, String message) {
                // Logout success (code 8) is only logged; the page and login state stay as they
                // are.
                if (code == 8) { //登出成功，显示登录页面，或者隐藏游戏界面相关，显示登录相关
                    Log.e(TAG, "loginOutSuccess  onLogoutResult");
                }
            }

            @Override
            public void onPayResult(int code, String message) {

                // Every pay result shows the same toast, whatever its code or message.
                ToastUtil.showToast(MainActivity.this, "sss");
            }

            @Override
            public void onExit(int code, String message) {
                // Code 42 shows the app's own exit dialog. The layout, the dialog style and both
                // button ids are all looked up by name.
                if (code == 42) {//这里展示自己的弹框
                    View exitDialogView = getLayoutInflater().inflate(getResources().getIdentifier("xy_exit_dialog","layout",getPackageName()), null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, getResources().getIdentifier("AlertDialog","style",getPackageName()));
                    final AlertDialog alert = builder.create();
                    if (exitDialogView != null) {
                        alert.setView(exitDialogView);
                    }
                    // The exit_game button ends the process with System.exit.
                    exitDialogView.findViewById(getResources().getIdentifier("exit_game","id",getPackageName())).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //退游戏 code 42
                            System.exit(0);
                            MainActivity.this.finish();
                        }
                    });
                    // The remain_game button only closes the dialog, and the game continues.
                    exitDialogView.findViewById(getResources().getIdentifier("remain_game","id",getPackageName())).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    });
                    alert.show();
                } else if (code == 8 || code == 34) {
                    MainActivity.this.finish();
                    System.exit(0);
                }
            }

            @Override
            public void onAntiAddiction(int code, String message) {
            }

            @Override
            public void onResult(int code, String message) {

            }

            @Override
            public void onSwitchAccount(int code, String message) {
                // Code 35 opens login for the new account. loginStatus changes only when
                // onLoginResult reports the outcome.
                if (code == 35) {
                    Log.e(TAG, "onSwitchAccount  login");
                    _65User.getInstance().login();
                }
            }
        });

        // On first run, SDK init waits until the user accepts the privacy agreement. Accepting
        // stores the status, so later launches go straight to the else branch.
        if (!SharedPreferencesHelper.getInstance().getShowPrivacyAgreeStatus(this)) {
            final xyPrivacyAgreementButtomDialog privacyDialog = new xyPrivacyAgreementButtomDialog(MainActivity.this);
            privacyDialog.show();
            privacyDialog.setOnButtonClickListener(new xyPrivacyAgreementButtomDialog.OnDialogButtonClickListener() {
                @Override
                public void okButtonClick() {
                    // init runs before onCreate, in the same order as the else branch.
                    // savedInstanceState is final so that this listener can capture it.
                    _65SDK.getInstance().init(MainActivity.this);
                    _65SDK.getInstance().onCreate(savedInstanceState, MainActivity.this);
                    SharedPreferencesHelper.getInstance().setShowPrivacyAgreeStatus(MainActivity.this,true);
                    privacyDialog.dismiss();
                }

                @Override
                public void cancelButtonClick() {
                    // Declining stores false, so the dialog appears again next launch. The app
                    // then ends through finish, System.exit and killProcess.
                    SharedPreferencesHelper.getInstance().setShowPrivacyAgreeStatus(MainActivity.this,false);
                    // 退出App
                    privacyDialog.dismiss();
                    MainActivity.this.finish();
                    System.exit(0);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
        }else {
            // The agreement was accepted earlier, so the SDK starts right away.
            _65SDK.getInstance().init(MainActivity.this);
            _65SDK.getInstance().onCreate(savedInstanceState, MainActivity.this);
        }


    }

    /**
     * 初始化UI
     */
    private void initView() {
        // If creating or showing the dialog throws, the error is only printed. showLoading and
        // dismissLoading also swallow exceptions, so a missing dialog never crashes the later
        // calls.
        try {
            mLoadingDialog = new LoadingDialog(MainActivity.this, "初始化中...", ResourceUtil.getDrawableId(this, "xy_ic_dialog_loading"));
            showLoading();
        }catch (Exception e){
            e.printStackTrace();
        }
        mRelativeLayout = findViewById(getResources().getIdentifier("relative_layout","id",getPackageName()));
        // Returning false leaves the touch unconsumed, so it keeps travelling to other handlers;
        // MainActivity.onTouchEvent applies the same loginStatus check.
        mRelativeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e(TAG, "mRelativeLayout onTouchEvent: =" + event.getAction());
                if (loginStatus == -1 && event.getAction() == MotionEvent.ACTION_UP) { //未登录时，抬起手指重新弹登录框
                    Log.e(TAG, "mRelativeLayout onTouchEvent: = cancel login after relogin");
                    _65User.getInstance().login();
                }
                return false;
            }
        });
    }


    /**
     * 显示loading
     */
    public void showLoading() {
       // Any exception from show is swallowed, for example when mLoadingDialog is null.
       try {
           mLoadingDialog.show();
       }catch (Exception e){
           e.printStackTrace();
       }
    }

    /**
     * 关闭loading
     */
    public void dismissLoading() {
        try {
            mLoadingDialog.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 获取statusheight
     *
     * @param context
     * @return
     */
    public int getStatusBarHeight(Context context) {
        // Looks up the framework dimen "status_bar_height" in the "android" package. If it is not
        // found, the id is 0 and the method returns 0 instead of throwing.
        int statusBarHeightId = context.getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        return statusBarHeightId > 0 ? context.getResources().getDimensionPixelSize(statusBarHeightId) : 0;
    }


    /**
     * webView信息初始化
     *
     * @param activity 上下文
     */
    protected void initWebView(final Activity activity) {
        // Clears the layout's own children so that the WebView added below fills the container.
        if (mRelativeLayout != null) {
            mRelativeLayout.removeAllViews();
        }
        // The WebView is taken from WebViewManager rather than created here.
        mWebView = WebViewManager.getInstance(MainActivity.this).getWebView(MainActivity.this);
        Log.e(TAG, "mWebView not null=" + mWebView.toString());
        int state = Settings.Secure.getInt(getContentResolver(), DISPLAY_NOTCH_STATUS, 0);
        Log.e(TAG, "" + state);
        // 设置 WebView 的宽高
        LinearLayout.LayoutParams wvLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // 将 WebView 加入父容器
        if (mRelativeLayout != null) {
            Log.e(TAG, "mWebView is add success");
            // MATCH_PARENT on both axes makes the WebView fill the container.
            mRelativeLayout.addView(mWebView, wvLayoutParams);
        }

        // 设置相关属性
        WebSettings settings = mWebView.getSettings();

        settings.getUserAgentString();
        // Fixes text zoom at 100%, so the user's system font size does not rescale the game page.
        settings.setTextZoom(100);
        //设置支持缩放
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);//显示放大缩小 controler
        // With a wide viewport and overview mode, the page is laid out at the width set by its
        // viewport meta tag and then zoomed out to fit the screen.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        //******************************************

        settings.setDefaultTextEncodingName("utf-8");
        settings.setLoadsImagesAutomatically(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        settings.setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true
        // LOAD_NO_CACHE makes every resource come from the network, except those
        // shouldInterceptRequest serves from WebResourceResponseOwn.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        //解决 HTML5（JS）storage问题
        settings.setDatabaseEnabled(true);
        //解决缓存问题
        settings.setAppCacheEnabled(true);
        settings.setAllowFileAccess(true); // 启用或禁用 WebView 访问文件数据 默认 true

        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        activity.getFilesDir().getAbsolutePath();
        // getDir creates app-private directories as needed, keeping the app cache, web databases
        // and geolocation data inside the app's own storage.
        settings.setAppCachePath(getDir("appcache", Context.MODE_PRIVATE).getPath());
        settings.setDatabasePath(getDir("databases", Context.MODE_PRIVATE).getPath());
        settings.setGeolocationDatabasePath(getDir("geolocation", Context.MODE_PRIVATE).getPath());
        // JavaScript is required by both bridges and by the evaluateJavascript calls in
        // onPageFinished, loadUrl and startSpeedUp.
        settings.setJavaScriptEnabled(true);

        // Pages reach these objects as window.control and window.WebViewJs. @JavascriptInterface
        // methods run on a WebView background thread, not the UI thread, which is why the bridge
        // code posts its UI and pay work.
        mWebView.addJavascriptInterface(new RedJavascriptInterface(), "control");
        mWebView.addJavascriptInterface(new JiashuJavascriptInterface(), "WebViewJs");
        // Downloads are not saved by the app; FileDownLoadListener passes the URL to whichever app
        // handles it.
        mWebView.setDownloadListener(new FileDownLoadListener());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setAllowFileAccessFromFileURLs(false);
        }

        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();

        settings.setBlockNetworkImage(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.setSafeBrowsingEnabled(false);
        }
        // =============================================================================================
        // 禁止 file URL 的跨域访问
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setMediaPlaybackRequiresUserGesture(false);
        //根据dpi 设置缩放比例
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int densityDpi = dm.densityDpi;
        if (densityDpi == DisplayMetrics.DENSITY_LOW) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setNeedInitialFocus(false);
        // 是否显示水平滚动条
        mWebView.setHorizontalScrollBarEnabled(false);

        // 是否显示垂直滚动条
        mWebView.setVerticalScrollBarEnabled(false);
        // Lets pages in this WebView set and send cookies for other domains.
        CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        } else {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // Enables remote debugging of WebView contents only when the app is built debuggable, by
        // masking FLAG_DEBUGGABLE from the flags. The method is static, so it is invoked on null.
        // Any reflection failure is ignored and debugging stays off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Class<?> clazz = Class.forName("android.webkit.WebView");
                Method method = clazz.getMethod("setWebContentsDebuggingEnabled", Boolean.TYPE);
                if (method != null) {
                    method.setAccessible(true);
                    method.invoke(null, (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                }
            } catch (Exception e) {


            }
        }
        // =============================================================================================

        mWebView.setWebChromeClient(new WebChromeClient() {
            // Alerts are confirmed at once without showing any UI. Returning true tells the
            // WebView the alert was handled, so the page script continues.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.e(TAG, "onJsAlert url=" + url);
                Log.e(TAG, "onJsAlert message=" + message);
                Log.e(TAG, "onJsAlert result=" + result.toString());
                result.confirm();
                return true;
            }

            // beforeunload prompts are confirmed without asking, so the page can navigate away
            // freely.
            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                result.confirm();
                Log.e(TAG, "onJsBeforeUnload url=" + url);
                Log.e(TAG, "onJsBeforeUnload message=" + message);
                Log.e(TAG, "onJsBeforeUnload result=" + result.toString());
                return true;
            }

            // Returning false lets the WebView show its own default confirm dialog.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                Log.e(TAG, "onJsConfirm url=" + url);
                Log.e(TAG, "onJsConfirm message=" + message);
                Log.e(TAG, "onJsConfirm result=" + result.toString());
                return false;
            }

            // Returning false lets the WebView show its own default prompt dialog.
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                Log.e(TAG, "onJsPrompt url=" + url);
                Log.e(TAG, "onJsPrompt message=" + message);
                Log.e(TAG, "onJsPrompt result=" + result.toString());
                return false;
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            // http and https links load inside this WebView. For other schemes, returning false
            // leaves the load to the WebView's own handling.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e(TAG, "shouldOverrideUrlLoading url=" + url);
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                    return true;
                }
                return false;
            }

            /**
             * 获取网页中的资源加载
             * @param view
             * @param url
             * @return
             */
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            /**
             * 网页拦截资源请求加载
             * @param view
             * @param request
             * @return
             */
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Every request is first offered to WebResourceResponseOwn; a non-null response is
                // served in place of the network one, and null falls back to the normal load.
                WebResourceResponse response = new WebResourceResponseOwn(view.getContext()).getAssetResponse(request.getUrl().toString());
                if (response != null) {
                    return response;
                }
                return super.shouldInterceptRequest(view, request);
            }

            // Each page start hides the WebView and places a newly inflated main layout over it as
            // a cover, after removing the previous cover, so the half-loaded page is never shown.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e(TAG, "webview url=" + "onPageStarted");
                mWebView.setVisibility(View.GONE);
                mRelativeLayout.removeView(mMv);
                mMv = View.inflate(MainActivity.this, getResources().getIdentifier("xy_activity_main","layout",getPackageName()), null);
                mRelativeLayout.addView(mMv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                // Load errors are only logged; the cover and the hidden WebView stay as they were.
                Log.e(TAG, "onReceivedError webResourceRequest=" + webResourceRequest);
                Log.e(TAG, "onReceivedError webResourceRequest=" + webResourceError);
                super.onReceivedError(view, webResourceRequest, webResourceError);
            }

            /**
             * 对HTTPS请求进行校验，证书错误时取消加载
             * @param view
             * @param sslErrorHandler
             * @param sslError
             */
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Cancelling stops the load of any resource with a certificate error.
                sslErrorHandler.cancel();
                Log.e(TAG, "onReceivedSslError sslError=" + sslError);
                Log.e(TAG, "onReceivedSslError sslErrorHandler=" + sslErrorHandler.toString());
            }

            // The WebView is shown only when progress is 100 at finish time, and then only after a
            // 1 s delay. If a finish arrives below 100, a later onPageFinished has to do the
            // reveal. The loadUrl timer can close the dialog earlier, but the WebView stays GONE
            // until this runs.
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e(TAG, "webview url=" + " onPageFinished " + view.getProgress());
                if (view.getProgress() == 100) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.e(TAG, "webview url=" + " onPageFinished " + "delayed 1s" + view.getProgress());
                            mWebView.setVisibility(View.VISIBLE);
                            // Moving the revealed WebView to a hardware layer speeds up drawing
                            // the game.
                            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                            mRelativeLayout.removeView(mMv);
                            dismissLoading();
                        }
                    }, 1000);
                }
                /**
                 * js注入调整
                 * js根据输入法键盘弹出调整适应
                 */
                String js = "window.addEventListener('resize', function() {" +
                        "var activeElement = document.activeElement;" +
                        "if (activeElement) {" +
                        "   activeElement.scrollIntoView({ behavior: 'smooth', block: 'center' });" +
                        "}" +
                        "});";
                // The injected script scrolls the focused element to the middle of the view
                // whenever the window resizes, so an input stays visible when the keyboard shrinks
                // the viewport.
                view.evaluateJavascript(js, null);
                super.onPageFinished(view, url);
            }
        });
    }

    //自定义下载功能
    private class FileDownLoadListener implements DownloadListener {

        /**
         * Opens the download URL with ACTION_VIEW in the BROWSABLE category. Clearing the
         * component and selector means the intent resolves only through the normal intent filters
         * of installed apps.
         */
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Log.e(TAG, "FileDownLoadListener");
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            startActivity(intent);
        }
    }

    /**
     * Exposed to pages as window.WebViewJs; both methods receive their strings from page script.
     */
    public class JiashuJavascriptInterface {
        @JavascriptInterface
        public void sendSpeedUpCode(String speed) {
            Log.e(TAG, "jiasu " + "sendSpeedUpCode=" + speed);
            startSpeedUp(speed);
        }

        @JavascriptInterface
        public void sendCaseNumber(String urlString) {
            Log.e(TAG, "start sendCaseNumber="+urlString);
            Uri uri = Uri.parse(urlString);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            startActivity(intent);
        }
    }

    // 开启信道
    private void startInit() {
        // Runs only after a successful init result, and it shows the SDK login; the outcome
        // arrives in onLoginResult.
        _65User.getInstance().login();
    }


    /**
     * 加速操作
     *
     * @param speedUpCode
     */
    private void startSpeedUp(final String speedUpCode) {
        // The page sends a speed multiplier, and the game frame receives its inverse. For example,
        // "2" posts "changeSpeed:0.5" and "0.5" posts "changeSpeed:2.0". A non-numeric string
        // throws NumberFormatException, which the catch swallows. Double division means "0" gives
        // Infinity, not an exception.
        try {
            Log.e(TAG, "startSpeedUp=" + speedUpCode);
            final double speedUpValue = Double.parseDouble(speedUpCode);
            final WebView webView = WebViewManager.getInstance(MainActivity.this).getWebView(MainActivity.this);
            Log.e(TAG, "mWebView not null=" + (1.0000 / speedUpValue));
            // The bridge call arrives off the UI thread, while evaluateJavascript must run on the
            // WebView's thread, so the script is posted to the view.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        Log.e(TAG, "mWebView not null=" + speedUpCode);
                        // Posts the message to the content window of the element with id "game",
                        // with target origin "*".
                        webView.evaluateJavascript("document.getElementById('game').contentWindow.postMessage('changeSpeed:" + (1.0000 / speedUpValue) + "','*')", null);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Forwarded to the SDK so it can handle intents that reach this existing instance.
        _65SDK.getInstance().onNewIntent(intent, MainActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities started by the SDK are forwarded to it.
        _65SDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        _65SDK.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        Log.e(TAG, "onResume");
        if (mWebView != null) {
            // Resumes this WebView and the WebView timers before the SDK and the framework resume.
            // resumeTimers affects every WebView in the process, and the null check skips both
            // calls before the first loadUrl.
            mWebView.onResume();
            mWebView.resumeTimers();
        }
        _65SDK.getInstance().onResume();
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(TAG, "onConfigurationChanged:");
        _65SDK.getInstance().onConfigurationChanged(newConfig, this);
    }

    @Override
    protected void onPause() {
        Log.e(TAG, "onPause:");
        // The SDK is told before the framework pause runs.
        _65SDK.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "onStop:");
        _65SDK.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy:");
        _65SDK.getInstance().onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        _65SDK.getInstance().onRestart();
    }

    @Override
    public void onBackPressed() {
        //  交给SDK触发游戏退出逻辑，结果通过I65SDKListener的onExit返回
        _65User.getInstance().exit();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Log.e(TAG, "onWindowFocusChanged:true");
        } else {
            Log.e(TAG, "onWindowFocusChanged:false");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.e(TAG, "onTouchEvent: =" + event.getAction());
        if (loginStatus == -1 && event.getAction() == MotionEvent.ACTION_UP) { //未登录时，抬起手指重新弹登录框
            Log.e(TAG, "onTouchEvent: = cancel login after relogin");
            _65User.getInstance().login();
        }
        return false;
    }


    /**
     * Clears WebView data through deleteCache, but only after a WebView has been created.
     */
    private void deleteWebView() {
        if (mWebView != null) {
            deleteCache();
        }
    }

    /**
     * Cancels any running fallback timer, marks isTbsInit and loads loginUrl.
     */
    private void initFinish() {
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        isTbsInit = true;
        loadUrl(MainActivity.this, loginUrl);
    }

    /**
     * Each call creates and shows a new loading dialog, creates the WebView on first use, starts
     * the 3 s fallback timer, loads the URL and then replaces the keyboard layout listener.
     */
    public void loadUrl(Activity activity, String url) {
        try {
            mLoadingDialog = new LoadingDialog(activity, "游戏加载中...", ResourceUtil.getDrawableId(activity, "xy_ic_dialog_loading"));
            showLoading();
        }catch (Exception e){
            e.printStackTrace();
        }

        if (mWebView == null) {
            Log.e(TAG, "初始化webview，请稍后");
            initWebView(activity);
        }
        // Every call starts a new timer. Its onFinish closes the dialog after totalSecond ms even
        // when the page has not finished, while the WebView itself stays hidden until
        // onPageFinished reveals it.
        timer = new CountDownTimer(totalSecond, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Log.e(TAG, " 强制加载");
                dismissLoading();
            }
        }.start();

        // 日志中去掉查询参数，避免输出登录凭据
        Log.e(TAG, "开始加载网页 url = " + (url != null && url.indexOf('?') >= 0 ? url.substring(0, url.indexOf('?')) : url));
        // 加载一个 URL
        mWebView.loadUrl(url);
        // Unregisters the previous listener before adding a new one, so repeated loads keep only
        // one keyboard listener.
        mRelativeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        mRelativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        Rect rect = new Rect();
                        mRelativeLayout.getWindowVisibleDisplayFrame(rect);
                        // The height difference is the container height minus the visible window
                        // frame, in raw pixels. For example, a container of 1920 and a visible
                        // frame of 1100 give 820, which is above 100, so the keyboard is treated
                        // as open and the focused element is centred. Otherwise, after 100 ms,
                        // both the view and the page scroll back to the top.
                        int heightDifference = mRelativeLayout.getHeight() - (rect.bottom - rect.top);

                        // 根据 heightDifference 判断键盘状态
                        if (heightDifference > 100) {
                            mWebView.evaluateJavascript("(function() { document.activeElement.scrollIntoView({ block: 'center' }); })();", null);
                        } else {
                            mWebView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mWebView.scrollTo(0, 0);
                                    String js = "window.scrollTo(0, 0);";
                                    mWebView.evaluateJavascript(js, null);
                                }
                            }, 100); // 延迟100毫秒执行
                        }
                    }
                });
    }

    /**
     * Clears data only when a WebView exists: it stops loading, then clears form data, the cache
     * including disk files, history, all cookies, the icon database and the webview.db and
     * webviewCache.db databases.
     */
    private void deleteCache() {
        if (mWebView != null) {

            mWebView.stopLoading();
            mWebView.clearFormData();
            mWebView.clearCache(true);
            mWebView.clearHistory();
            mWebView.clearView();
            mWebView.removeAllViews();
            CookieSyncManager.createInstance(this);
            CookieManager.getInstance().removeAllCookie();
            WebIconDatabase.getInstance().close();
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");

        }
    }


    /**
     * Exposed to pages as window.control. postMessage expects a JSON string whose "body" picks the
     * action and whose "json" object holds another "json" object with the fields.
     */
    public class RedJavascriptInterface {
        @JavascriptInterface
        public void postMessage(String text) {
            Log.e("sss", text);
            try {
                // A missing body or nested json object throws JSONException, which is only
                // printed. Any body other than the two handled below is ignored.
                JSONObject result = new JSONObject(text);
                String body = result.getString("body");
                if (body.equals("serviceAction")) {
                    JSONObject json = result.getJSONObject("json").getJSONObject("json");

                    // optString supplies a default for each missing field, so a report with no
                    // fields still submits server 101, role 666666 at level 1.
                    String serverId = json.optString("serverId", "101");
                    final String serverName = json.optString("serverName", "1区");
                    String roleId = json.optString("roleId", "666666");
                    String roleName = json.optString("roleName", "天下无贼");
                    String roleType = json.optString("roleType", "1");
                    mRoleLevel = json.optString("roleLevel", "1");
                    final UserExtraData userExtraData = new UserExtraData();
                    // roleType becomes the data type, and serverId is converted to an int for the
                    // server ID.
                    userExtraData.setDataType(Integer.valueOf(roleType));
                    userExtraData.setRoleLevel(mRoleLevel);
                    userExtraData.setRoleName(roleName);
                    userExtraData.setServerID(Integer.valueOf(serverId));
                    userExtraData.setRoleID(roleId);
                    userExtraData.setServerName(serverName);
                    // The create time is the current epoch time in seconds, recorded on every
                    // report.
                    userExtraData.setCreateRoleTime(System.currentTimeMillis() / 1000);
                    _65User.getInstance().submitExtraData(userExtraData);
                } else if (body.equals("purchaseAction")) {
                    JSONObject json = result.getJSONObject("json").getJSONObject("json");

                    // Missing purchase fields become empty strings through optString.
                    final String gameOther = json.optString("gameOther");
                    final String transactionId = json.optString("transactionId");
                    final String sid = json.optString("serverId");
                    final String apid = json.optString("apId");
                    final String price = json.optString("price");
                    Log.e("price", price);
                    final String role = json.optString("roleId");
                    final String roleName = json.optString("roleName");
                    final String produceName = json.optString("productName");
                    final String produceDesc = json.optString("productDesc");
                    final String sname = json.optString("serverName");
                    // PayParams is built and pay is called on the main thread, because this bridge
                    // method runs on a WebView background thread.
                    _65SDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            PayParams payParams = new PayParams();
                            // Buy count 1, coin count 100, VIP "1" and ratio 1 are fixed for every
                            // purchase.
                            payParams.setBuyNum(1);
                            payParams.setCoinNum(100);
                            payParams.setExtension(gameOther);
                            // The price is parsed as a float and truncated toward zero: "6.99"
                            // becomes 6 and "6" stays 6.
                            payParams.setPrice((int) Float.parseFloat(price));
                            payParams.setProductName(produceName);
                            payParams.setProductDesc(produceDesc);
                            payParams.setRoleId(role);
                            // Uses the level from the latest role report, and falls back to 1 when
                            // no report has set it.
                            if (!TextUtils.isEmpty(mRoleLevel)) {
                                payParams.setRoleLevel(Integer.valueOf(mRoleLevel));
                            } else {
                                payParams.setRoleLevel(1);
                            }
                            payParams.setRoleName(roleName);
                            payParams.setServerId(sid);
                            payParams.setServerName(sname);
                            payParams.setVip("1");
                            // apId becomes the product id, transactionId the order id and
                            // gameOther the extension, so the page's own identifiers travel with
                            // the payment.
                            payParams.setProductId(apid);
                            payParams.setRatio(1);
                            payParams.setOrderID(transactionId);
                            payParams.setAppName(Phoneuitl.getAppName(getApplicationContext(), getPackageName()));
                            _65Pay.getInstance().pay(payParams);
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}

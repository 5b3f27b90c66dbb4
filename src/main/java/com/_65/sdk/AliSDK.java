/*
 * Connects the game framework singleton _65SDK to UCGameSdk for init, login, payment, logout and
 * exit. parseSDKParams must run before initSDK, because initSDK parses appID as the game id.
 * initSDK registers eventReceiver, whose handlers turn each channel SDK event into a _65SDK
 * callback carrying the framework's own result code. Payment goes through three chained server
 * requests before the channel pay screen opens. submitExtraData caches server and role data that
 * pay falls back on when PayParams lacks it, and every activity lifecycle hook returns early once
 * a duplicate launch has been seen.
 */
package com._65.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCLogLevel;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.uc.gamesdk.UCGameSdk;

import com._65.sdk.log.Log;
import com._65.sdk.utils.AsynTaskDelegate;
import com._65.sdk.utils.AsynTaskDelegateBase;
import com._65.sdk.utils.OtherUtil;
import com._65.sdk.utils.ParamsUtil;
import com._65.sdk.utils.ReqTask;
import com._65.sdk.utils.SharedPreferencesHelper;

import java.lang.reflect.UndeclaredThrowableException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AliSDK extends _65SDKAdapter2 {
	/**
	 * Built from the runtime class name and used as the tag for most log lines.
	 */
	private final String TAG = getClass().getSimpleName();

	/**
	 * The one shared instance; AliPay and AliUser reach all of this state through getInstance.
	 */
	private static AliSDK aliSDK = null;

	String appID;
	String accountId;
	/**
	 * Activity passed to initSDK; exit uses it, so exit depends on initSDK having run.
	 */
	Activity mActivity;

	/**
	 * Set in initSDK from UCGameSdk.defaultSdk(); login, pay, logout and exit all call through it,
	 * so each of them needs initSDK first.
	 */
	UCGameSdk gameSDK;
	/**
	 * Sent to the channel SDK as debugMode; it stays false unless the DebugMode key is present.
	 */
	boolean isDebug = false;

	/**
	 * Set only in onCreate when a duplicate activity is finished. Nothing in this class resets it,
	 * so from then on every lifecycle hook returns early and onDestroy no longer unregisters the
	 * receiver.
	 */
	boolean mRepeatCreate;

	/**
	 * Cached by submitExtraData and used by pay when PayParams has no server or role value. Before
	 * any submit, the id is 0 and the strings are null.
	 */
	private int mServerID;
	private String mServerName;
	private String mRoleID;
	private String mRoleName;
	private String mRoleLevel;

	/**
	 * Base for every payment request URL, cut from activeUrl so that it ends with a slash.
	 */
	private String hostUrl;
	//聚合登录请求地址
	private String loginjhUrl;

	private AliSDK() {
	}

	/**
	 * Creates the instance lazily on the first call and returns that same object afterwards.
	 */
	public static AliSDK getInstance() {
		if (aliSDK == null) {
			aliSDK = new AliSDK();
		}
		return aliSDK;
	}

	/**
	 * Each key is read only when present, so a missing key leaves the field at its earlier value.
	 */
	@Override
	protected void parseSDKParams(SDKParams params) {
		if (params.contains("DebugMode"))
			isDebug = params.getBoolean("DebugMode");
		if (params.contains("AppID"))
			appID = params.getString("AppID");
		if (params.contains("activeUrl")){
			hostUrl = params.getString("activeUrl");
			// Keeps everything up to and including the last slash, so "a/b/active" becomes "a/b/".
			// With no slash, lastIndexOf gives -1 and the result is empty.
			hostUrl = hostUrl.substring( 0, hostUrl.lastIndexOf("/") + 1);
		}
		if (params.contains("loginUrl"))
			loginjhUrl = params.getString("loginUrl");
	}

	/**
	 * Needs appID to be set and numeric. Integer.parseInt throws NumberFormatException otherwise,
	 * and only AliLackActivityException is caught below.
	 */
	@Override
	protected void initSDK(Activity activity) {
		mActivity = activity;
		gameSDK = UCGameSdk.defaultSdk();
		try {
			ParamInfo gpi = new ParamInfo();
			gpi.setGameId(Integer.parseInt(appID));
			gpi.setEnablePayHistory(true);
			gpi.setEnableUserChange(true);

			// isLandscape is inherited, so the orientation of the SDK screens follows the
			// adapter's setting.
			if (isLandscape) {
				gpi.setOrientation(UCOrientation.LANDSCAPE);
			} else {
				gpi.setOrientation(UCOrientation.PORTRAIT);
			}

			cn.gundam.sdk.shell.param.SDKParams sdkParams = new cn.gundam.sdk.shell.param.SDKParams();
			// The log level is always DEBUG; only debugMode follows isDebug. The receiver is
			// registered before initSdk, so it is already in place when the init success or
			// failure event arrives.
			sdkParams.put("logLevel", UCLogLevel.DEBUG);
			//设置是否打开debug模式
			sdkParams.put("debugMode", isDebug);

			sdkParams.put("gameParams", gpi);

			//注册SDK事件监听器，监听Init、login、logout、pay等事件
			gameSDK.registerSDKEventReceiver(eventReceiver);

			//初始化阿里SDK
			gameSDK.initSdk(activity, sdkParams);

			//activity回调
			_65SDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
				// uriString is taken from the intent data, or from the "data" extra when the data
				// is empty. An activity brought to the front is treated as a duplicate: it is
				// marked in mRepeatCreate and finished at once.
				@Override
				public void onCreate(Bundle savedInstanceState, Activity activity) {
					//从Activity中获取ACTION_VIEW携带的data
					Intent intent = activity.getIntent();

					String uriString = intent.getDataString();
                    if (TextUtils.isEmpty(uriString)) {
                        uriString = intent.getStringExtra("data");
                    }

                    //被带到前台的重复实例直接结束
                    if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
						Log.i(TAG, "onCreate with flag FLAG_ACTIVITY_BROUGHT_TO_FRONT");
						mRepeatCreate = true;
						activity.finish();
						return;
					}
                }

				// Like the other hooks below, this only returns early for a duplicate instance.
				// onRestart and onNewIntent call the adapter's default first.
				@Override
				public void onStart(Activity activity) {
					if (mRepeatCreate) {
						Log.i(TAG, "onStart is repeat activity!");
						return;
					}
				}

				@Override
				public void onRestart(Activity activity) {
					super.onRestart(activity);
					if (mRepeatCreate) {
						Log.i(TAG, "onRestart is repeat activity!");
						return;
					}
				}

				@Override
				public void onStop(Activity activity) {
					if (mRepeatCreate) {
						Log.i(TAG, "onStop is repeat activity!");
						return;
					}
				}

				@Override
				public void onNewIntent(Intent intent, Activity activity) {
					super.onNewIntent(intent, activity);
					if (mRepeatCreate) {
						Log.i(TAG, "onNewIntent is repeat activity!");
						return;
					}
				}

				@Override
				public void onActivityResult(int requestCode, int resultCode,
						Intent data, Activity activity) {
					if (mRepeatCreate) {
						Log.i(TAG, "onActivityResult is repeat activity!");
						return;
					}
				}

				@Override
				public void onResume(Activity activity) {

					if (mRepeatCreate) {
						Log.i("onResume", "onResume is repeat activity!");
						return;
					}

				}

				@Override
				public void onPause(Activity activity) {
					if (mRepeatCreate) {
						Log.i(TAG, "onPause is repeat activity!");
						return;
					}
				}

				@Override
				public void onDestroy(Activity activity) {
					// The repeat check comes first, so destroying a finished duplicate activity
					// leaves the SDK events registered for the live one.
					if (mRepeatCreate) {
						Log.i(TAG, "onDestroy is repeat activity!");
						return;
					}
					gameSDK.unregisterSDKEventReceiver(eventReceiver);//注销SDK事件监听器
				}
			});

		} catch (AliLackActivityException e) {
			// Only the stack trace and a log line result, and no init result is sent to _65SDK on
			// this path.
			e.printStackTrace();
			Log.e(TAG, "初始化异常原因：传入的activity为空");
		}
	}

	private SDKEventReceiver eventReceiver = new SDKEventReceiver() {
		//初始化成功回调
		@Subscribe(event = 1)
		private void onInitSucc() {
			// Init success is reported with code 1; init failure is reported with code 2 and
			// passes on the SDK's message.
			_65SDK.getInstance().onInitResult(
					1, "init_success");
		}

		//初始化失败回调
		@Subscribe(event = 2)
		private void onInitFailed(String msg) {
			_65SDK.getInstance().onInitResult(2,
					msg);
		}

		//登录成功回调
		@Subscribe(event = 4)
		private void onLoginSucc(String sid) {
            // The sid is wrapped as {"sid": sid}, merged with the framework SDK params by
            // ParamsUtil.loginMap and posted to loginjhUrl. No onLoginResult is called here, so
            // the game learns the login outcome only through AsynTaskDelegateBase.
            try {
                //接入登录
                JSONObject sidObj = new JSONObject();
                sidObj.put("sid", sid);
                ReqTask loginReqTask = new ReqTask(new AsynTaskDelegateBase(),ParamsUtil.loginMap(sidObj.toString(),_65SDK.getInstance().getSDKParams()),loginjhUrl);
                loginReqTask.execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (UndeclaredThrowableException e) {
                e.getUndeclaredThrowable();
            }
        }

		//登录失败，回调
		@Subscribe(event = 5)
		private void onLoginFailed(String msg) {
			_65SDK.getInstance().onLoginResult(5,
					msg);
		}

		//支付成功回调
		@Subscribe(event = 7)
		private void onPaySucc(OrderInfo orderInfo){
			// The four fields are concatenated with no separator, so order "A1" at 6.0 gives
			// "'orderId':'A1''orderAmount':'6.0'..." and so on. The same text goes to both
			// onResult and onPayResult with code 10, and a null order reports nothing.
			if (orderInfo != null) {
				StringBuilder sb = new StringBuilder();
				sb.append(String.format("'orderId':'%s'", orderInfo.getOrderId()));
				sb.append(String.format("'orderAmount':'%s'", orderInfo.getOrderAmount()));
				sb.append(String.format("'payWay':'%s'", orderInfo.getPayWay()));
				sb.append(String.format("'payWayName':'%s'", orderInfo.getPayWayName()));
				_65SDK.getInstance().onResult(10, sb.toString());
				_65SDK.getInstance().onPayResult(10, sb.toString());
			}
		}

		//支付界面用户退出，回调
		@Subscribe(event = 8)
		private void onPayUserExit(OrderInfo orderInfo){
			// Builds the same four-field text as pay success but reports it only through
			// onPayResult, with code 33.
			if (orderInfo != null) {
				String orderId = String.format("'orderId':'%s'", orderInfo.getOrderId());
				String orderAmount = String.format("'orderAmount':'%s'", orderInfo.getOrderAmount());
				String payWay = String.format("'payWay':'%s'",  orderInfo.getPayWay());
				String payWayName = String.format("'payWayName':'%s'", orderInfo.getPayWayName());
				_65SDK.getInstance().onPayResult(33, orderId + orderAmount + payWay + payWayName);
			}
		}

		//登出成功，回调
		@Subscribe(event = 13)
		private void onLogoutSucc() {
			// Logout success and failure carry no message and differ only in code, 8 or 9.
			_65SDK.getInstance().onLogoutResult(8,
					null);
		}

		//登出失败，回调
		@Subscribe(event = 14)
		private void onLogoutFailed() {
			_65SDK.getInstance().onLogoutResult(
					9, null);
		}

		//退出SDK成功，回调
		@Subscribe(event = 15)
		private void onExitSucc(){
			// A confirmed exit is sent to both onResult and onExit with code 34, while a cancelled
			// exit forwards nothing.
			_65SDK.getInstance().onResult(34, "exit");
			_65SDK.getInstance().onExit(34, "exit");
		}

		//退出时用户取消
		@Subscribe(event = 16)
		private void onExitCanceled() {
		}

	};

	//登录
	@Override
	public void login(final Activity context) {
		// Each failure is reported to the game as a login failure (code 5).
		try {
			// An empty SDKParams is passed. Each exception is reported the same way as the
			// login-failed event, so the game sees one failure path.
			gameSDK.login(context, new cn.gundam.sdk.shell.param.SDKParams());
		} catch (AliNotInitException e) {
			Log.e(TAG, "登录异常原因：未初始化或正在初始化");
			_65SDK.getInstance().onLoginResult(5, e.getMessage());
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "登录异常原因：SDKParams为空");
			_65SDK.getInstance().onLoginResult(5, e.getMessage());
		} catch (AliLackActivityException e) {
			Log.e(TAG, "登录异常原因：传入的activity为空");
			_65SDK.getInstance().onLoginResult(5, e.getMessage());
		}
	}	

	//支付界面
	@Override
	public void pay(final Activity context, final PayParams params) {
		// Payment runs as three chained requests: check_pay, then create_order (both with
		// infoMap), then createSign (with signInfoMap). gameSDK.pay is called only after all three
		// succeed.
		try {
			cn.gundam.sdk.shell.param.SDKParams sdkParams = new cn.gundam.sdk.shell.param.SDKParams();
			sdkParams.put("roleId", params.getRoleId());
			sdkParams.put("roleName", params.getRoleName());
			// Grade and amount are turned into strings by concatenation, so a price of 6.0 is sent
			// as "6.0".
			sdkParams.put("grade", "" + params.getRoleLevel());
			sdkParams.put("callbackInfo", params.getExtension());
			sdkParams.put("amount", "" + params.getPrice());
			// An empty server id is sent as "0". signInfoMap uses the same default so both maps
			// describe the same order.
			sdkParams.put("serverId", TextUtils.isEmpty(params.getServerId())?"0":params.getServerId());
			// Built from hostUrl plus the inherited cver and gid, for example "x/" with "v1" and
			// "9" gives "x/api/aligame/v1/index.php?gid=9". signInfoMap builds the identical
			// value.
			sdkParams.put("notifyUrl", hostUrl+"api/aligame/" + cver+"/index.php?gid="+gid);
			sdkParams.put("cpOrderId", params.getOrderID());
			sdkParams.put("accountId", _65SDK.getInstance().getChannelUserId());
			sdkParams.put("signType", "MD5");

			// Mirrors the order fields in sdkParams and adds gid. It is posted to createSign.php,
			// and the returned sign is stored back into sdkParams.
			Map<String, String> signInfoMap = new HashMap<String, String>();
			signInfoMap.put("accountId",_65SDK.getInstance().getChannelUserId());
			signInfoMap.put("amount", "" + params.getPrice());
			signInfoMap.put("callbackInfo",params.getExtension());
			signInfoMap.put("notifyUrl", hostUrl+"api/aligame/" +cver+"/index.php?gid="+gid);
			signInfoMap.put("cpOrderId", params.getOrderID());
			signInfoMap.put("grade", "" + params.getRoleLevel());
			signInfoMap.put("roleId", params.getRoleId());
			try {
				// In this map only, roleName is URL-encoded. Any exception, such as one from a
				// null name, is swallowed and the roleName key is then missing.
				signInfoMap.put("roleName", URLEncoder.encode(params.getRoleName(), "utf-8"));
			}catch (Exception e){

			}
			signInfoMap.put("serverId", TextUtils.isEmpty(params.getServerId())?"0":params.getServerId());
			signInfoMap.put("gid",gid);


			// Request body for both check_pay.php and create_order.php; it uses the framework's
			// own user ids from SharedPreferencesHelper, not the channel account id.
			Map<String,String> infoMap = new HashMap<String,String>();
			infoMap.put("ctype",ctype);
			infoMap.put("gid", gid);
			infoMap.put("orderId", params.getOrderID());
			// Joins the stored channel user id and the extension with "__", so "123" and "ext"
			// give "123__ext".
			infoMap.put("other", SharedPreferencesHelper.getInstance().getUserChannelId(context)+"__"+params.getExtension());
			infoMap.put("productID", params.getProductId());
			infoMap.put("price", ""+params.getPrice());
			infoMap.put("s_uid",SharedPreferencesHelper.getInstance().getUserUId(context));
		    infoMap.put("uid", SharedPreferencesHelper.getInstance().getUserChannelId(context));
			try{
				// The product name falls back from name to description to a fixed default, and the
				// same value fills both keys. An exception anywhere in this block skips the rest
				// of it, so serverid and servername can be missing.
				if(!TextUtils.isEmpty(params.getProductName())){
					infoMap.put("productName", URLEncoder.encode(params.getProductName(),"utf-8"));
					infoMap.put("productDesc", URLEncoder.encode(params.getProductName(),"utf-8"));
				}else if(!TextUtils.isEmpty(params.getProductDesc())){
					infoMap.put("productName", URLEncoder.encode(params.getProductDesc(),"utf-8"));
					infoMap.put("productDesc",URLEncoder.encode(params.getProductDesc(),"utf-8"));
				}else{
					infoMap.put("productName", URLEncoder.encode("钻石","utf-8"));
					infoMap.put("productDesc",URLEncoder.encode("钻石","utf-8"));
				}
				//服务器id优先传入
				if(!TextUtils.isEmpty(params.getServerId())){
					infoMap.put("serverid", params.getServerId());
				}else{
					// Falls back to the id cached by submitExtraData, which is sent as "0" if none
					// was ever submitted.
					infoMap.put("serverid", mServerID+"");
				}

				// A server name is URL-encoded only when OtherUtil.isChinese reports true;
				// otherwise it is sent as is.
				if(!TextUtils.isEmpty(params.getServerName())){
					if (OtherUtil.isChinese(params.getServerName()))
						infoMap.put("servername", URLEncoder.encode(params.getServerName(),"utf-8"));
					else
						infoMap.put("servername",  params.getServerName());

				}else{
					if (OtherUtil.isChinese(mServerName))
						infoMap.put("servername", URLEncoder.encode(mServerName,"utf-8"));
					else
						infoMap.put("servername", mServerName+"");
				}
			}catch (Exception e){
				e.printStackTrace();
			}

			//角色信息优先传入
			if(!TextUtils.isEmpty(params.getRoleId())){
				// Falls back to mRoleID. If submitExtraData never ran, string concatenation turns
				// the null into the text "null".
				infoMap.put("roleid", params.getRoleId());
			}else{
				infoMap.put("roleid", mRoleID+"");
			}

			try{
				// Uses the same rule as servername: encode only when OtherUtil.isChinese is true,
				// and fall back to the cached mRoleName.
				if(!TextUtils.isEmpty(params.getRoleName())){
					if (OtherUtil.isChinese(params.getRoleName()))
						infoMap.put("rolename", URLEncoder.encode(params.getRoleName(),"utf-8"));
					else
						infoMap.put("rolename", params.getRoleName());
				}else{
					if (OtherUtil.isChinese(mRoleName))
						infoMap.put("rolename", URLEncoder.encode(mRoleName,"utf-8"));
					else
						infoMap.put("rolename", mRoleName+"");
				}
			}catch (Exception e){
				e.printStackTrace();
			}

			// Only a check_pay reply whose code is "0" lets payment go on; any other code shows a
			// toast and stops the chain.
			ReqTask checkPayReqTask = new ReqTask(new AsynTaskDelegate() {
				@Override
				public void execute(String result) {
					try {
						JSONObject json = new JSONObject(result);
						String code = json.optString("code");
						//code为0时允许支付，依次创建订单、获取签名
						if("0".equals(code)){
								// An exception while building or starting the create-order request
								// is swallowed, so the user gets no feedback.
								try {
									ReqTask createOrderReqTask = new ReqTask(new AsynTaskDelegate() {
										@Override
										public void execute(String result) {
											try {
												JSONObject json = new JSONObject(result);

												String code = json.optString("code");
												// The order was created. Now request the sign over
												// signInfoMap.
												if (TextUtils.equals("0", code)) {
													ReqTask createSignReqTask = new ReqTask(new AsynTaskDelegate() {
														@Override
														public void execute(String result) {
															try {
																android.util.Log.e("result",result);
																JSONObject json = new JSONObject(result);
																String sign = json.optString("sign");
																// sdkParams is captured from the enclosing method
																// and changed here, after the outer pay call has
																// already returned, and it is then handed to
																// gameSDK.pay.
																sdkParams.put("sign",sign);
																android.util.Log.e("sign=",sign);
																gameSDK.pay(context,sdkParams);
																android.util.Log.e("SDK参数",sdkParams.toString());
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													},signInfoMap,hostUrl +"api/aligame/"+cver+"/createSign.php");
													createSignReqTask.execute();
												}else{
													// A failed order creation ends the chain before any
													// sign is requested.
													Toast.makeText(context,"创建订单失败,请重新下单",Toast.LENGTH_LONG).show();
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									},infoMap,hostUrl +"api/aligame/"+cver+"/create_order.php");
									createOrderReqTask.execute();
								}catch (Exception e){
								}
						}else{
							// The server refused payment, so nothing is sent to create_order and
							// the game gets no pay result.
							Toast.makeText(context,"当前已经禁止支付,请联系客服",Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						// An unparsable check_pay reply is only printed; no toast or callback
						// follows.
						e.printStackTrace();
						return;
					}
				}
			},infoMap,hostUrl+"/check_pay.php");
			// Only this first request is started here. Each later step starts from the callback of
			// the one before.
			checkPayReqTask.execute();
		} catch (IllegalArgumentException e) {
			// Thrown when a value put into the channel SDKParams is rejected. It is logged, and no
			// request is started.
			Log.e(TAG, "支付异常原因：SDKParams为空");
		}catch (UndeclaredThrowableException e) {
			e.getUndeclaredThrowable();
		}

	}


	//登出
	@Override
	public void logout(Activity activity) {
		try {
			// The logout result comes through events 13 and 14. The exceptions caught here are
			// only printed, so no callback reaches the game for them.
			gameSDK.logout(activity, null);
		} catch (AliLackActivityException e) {
			e.printStackTrace();
		} catch (AliNotInitException e) {
			e.printStackTrace();
		}	
	}
	
	@Override
	public void switchLogin() {
		// Does not call the channel SDK; it only tells the game, with code 35 and "switch", to
		// switch accounts.
		_65SDK.getInstance().onSwitchAccount(
				35, "switch");
	}	

	//提交角色信息
	@Override
	public void submitExtraData(UserExtraData data) {
		// Role data goes to the adapter's subRoleMsg first, and is then cached for pay's
		// fallbacks.
		subRoleMsg(data);

		this.mRoleID = data.getRoleID();
		this.mRoleName = data.getRoleName();
		this.mServerName = data.getServerName();
		// The numeric server id wins when it is nonzero. Otherwise the string id is parsed, so 0
		// and "12" give 12, and with both missing the id stays 0.
		if (data.getServerID() != 0) {
			this.mServerID = data.getServerID();
		} else if (!TextUtils.isEmpty(data.getServerIDStr())) {
			// A non-numeric string throws NumberFormatException here, after the role and server
			// names are cached but before mRoleLevel is.
			this.mServerID = Integer.valueOf(data.getServerIDStr());
		} else {
			this.mServerID = data.getServerID();
		}
		this.mRoleLevel = data.getRoleLevel();
	}

	/**
	 * Anti-addiction is not handled for this channel.
	 */
	@Override
	public void onAntiAddiction() {
	}

	@Override
	public void exit() {
		try {
			// Uses the activity saved by initSDK. Success arrives as event 15, and any exception
			// is only printed.
			gameSDK.exit(mActivity, null);
		} catch (AliLackActivityException e) {
			e.printStackTrace();
		} catch (AliNotInitException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The floating window show and hide calls do nothing for this channel.
	 */
	@Override
	public void showSdkFloatWindow() {}
	
	@Override
	public void hideSdkFloatWindow() {}
}

/*
 * Connects a JavaScript call to the credit SDK's user authorization and sends its outcome back to
 * the calling page. initialize stores the activity, the app id from the web view's "zmxy_app_id"
 * property, and the CreditApp instance. execute keeps the callback and, for "queryUserAuthReq",
 * queryUserAuthReq registers this plugin for activity results and calls authenticate with the
 * shared listener. onActivityResult passes results to CreditApp.onActivityResult. Each listener
 * method builds a JSON object with a "msg" entry and replies through the stored callback.
 */
package com.tortalio.cordova.plugin.zmxy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.moblie.zmxy.antgroup.creditsdk.app.CreditApp;
import com.android.moblie.zmxy.antgroup.creditsdk.app.ICreditListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Native implementation of the Zmxy Cordova plugin. It starts the credit SDK
 * user authorization and reports the result back to the web view.
 */
public class Zmxy extends CordovaPlugin {
	/**
	 * LOG TAG.
	 */
	public static final String TAG = Zmxy.class.getName();

	private Context mContext;
	// 商户APP_ID
	private String appId;
	private CreditApp creditApp;

	/**
	 * Holds the callback from the most recent execute call. A second call made before the first
	 * one finishes takes over the reply.
	 */
	CallbackContext currentCallbackContext;

	
	ICreditListener iCreditListener = new ICreditListener() {
		@Override
		public void onComplete(Bundle mrResultBundle) {
			try{
				JSONObject jo = new JSONObject();
				if (mrResultBundle != null) {
					jo.put("msg", "请求完成");
					// The Bundle keys are copied after "msg" is set, so a Bundle key named "msg"
					// overwrites that message.
					Set<String> keys = mrResultBundle.keySet();
					Iterator<String> it = keys.iterator();
					while (it.hasNext()) {
						String key = it.next();
						jo.put(key, mrResultBundle.getString(key));
					}
					// Only a completed request with a non-null Bundle gets OK; onError sends ERROR
					// even when it has a Bundle.
					currentCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jo));
				} else {
					jo.put("msg", "系统错误");
					currentCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, jo));
				}
			}catch(Exception e){
				// A JSONException from put ends up here, and the reply then carries a bare false
				// instead of an object.
				currentCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, false));
			}
		}

		@Override
		public void onError(Bundle mrResultBundle) {
			try{
				JSONObject jo = new JSONObject();
				if (mrResultBundle != null) {
					jo.put("msg", "请求错误");
					Set<String> keys = mrResultBundle.keySet();
					Iterator<String> it = keys.iterator();
					while (it.hasNext()) {
						String key = it.next();
						jo.put(key, mrResultBundle.getString(key));
					}
					currentCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, jo));
				} else {
					jo.put("msg", "系统错误");
					currentCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, jo));
				}
			}catch(Exception e){
				currentCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, false));
			}
		}	
		@Override
		public void onCancel() {
			try{
				JSONObject jo = new JSONObject();
				jo.put("msg", "请求被取消");
				currentCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, jo));
			}catch(Exception e){
				currentCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, false));
			}
		}

	};
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		mContext = cordova.getActivity();
		// An absent property gives an empty app id rather than null.
		appId = webView.getProperty("zmxy_app_id", "");
		creditApp = CreditApp.getOrCreateInstance(this.mContext);
	}


	@Override
	public void onResume(boolean multitasking) {
		super.onResume(multitasking);
	}

	@Override
	public void onPause(boolean multitasking) {
		super.onPause(multitasking);
	}

	@Override
	public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext)
			throws JSONException {
		// This is stored before the action check, so even an unknown action replaces the callback.
		// execute returns true for every action, and an unknown action gets no reply from here.
		this.currentCallbackContext = callbackContext;
		if (action.equals("queryUserAuthReq")){
			this.queryUserAuthReq(args);
		}	
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Gives the result to the SDK, then detaches this plugin as the result callback that
		// queryUserAuthReq set.
		CreditApp.onActivityResult(requestCode, resultCode, intent);
		((CordovaActivity)this.mContext).setActivityResultCallback(null);
	}

	/**
	 * The arguments are scene, params and sign, at indices 0 to 2. Any exception, such as a
	 * missing argument, is printed and answered with ERROR and a plain false payload.
	 */
	void queryUserAuthReq(CordovaArgs args){
		try{
			String scene = args.getString(0);
			String params= args.getString(1);				
			String sign = args.getString(2);
			CordovaActivity ca = ((CordovaActivity)this.mContext);
			// This has to be set before authenticate so that activity results reach
			// onActivityResult here.
			ca.setActivityResultCallback(this);
			// Always empty, so no extra parameters are passed.
			Map<String,String> extParams = new HashMap<String, String>();
			creditApp.authenticate((Activity)this.mContext, appId, scene, params, sign, extParams, iCreditListener);
			
		}catch(Exception e){
			e.printStackTrace();
			currentCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, false));
		}
	}

}

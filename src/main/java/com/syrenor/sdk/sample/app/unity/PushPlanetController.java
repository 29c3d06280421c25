package com.syrenor.sdk.sample.app.unity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.skp.pushplanet.sdk.MessageCenter;
import com.skp.pushplanet.sdk.OnErrorHandler;
import com.skp.pushplanet.sdk.OnMessageHandler;
import com.skp.pushplanet.sdk.OnRegisteredHandler;
import com.skp.pushplanet.sdk.OnUnregisteredHandler;

public class PushPlanetController {

	private static final String TAG = "PushPlanetController";

	/**
	 * Filled from manifest metadata in the constructor and read by ApplicationKeyManager. Each
	 * stays null when its key is absent.
	 */
	public static String PP_APP_KEY;
	public static String PP_GCM_SENDER_ID;

	private static String gameObjectName;

	private static PushPlanetController _instance = null;

	/**
	 * Creates the single instance on the first call. Later calls ignore currentActivity, reuse the
	 * instance and adopt a changed gameObjectName.
	 */
	public static PushPlanetController getInstance(Activity currentActivity, String gameObjectName) {

		if(_instance == null) {
			_instance = new PushPlanetController(currentActivity);
			PushPlanetController.gameObjectName = gameObjectName;
		}

		if(!PushPlanetController.gameObjectName.equals(gameObjectName)) {
			PushPlanetController.gameObjectName = gameObjectName;
		}
		return _instance;
	}

	private Activity activity;

	public PushPlanetController(Activity currentActivity) {
		Log.i("AndroidAPI", "Constructor called with currentActivity = " + currentActivity);

		activity = currentActivity;

		// A numeric manifest value arrives as an Integer rather than a String, hence the
		// String.valueOf conversions below.
		Object appKey = getMetaData(this.activity, "com.syrenor.pp_app_key");
		Object senderId = getMetaData(this.activity, "com.syrenor.pp_gcm_app_key");

		if(appKey != null) {
			PP_APP_KEY = String.valueOf(appKey);
		}

		if(senderId != null) {
			PP_GCM_SENDER_ID = String.valueOf(senderId);
		}

	}

	/**
	 * Returns null when the key is absent or the package lookup fails; the failure is only logged.
	 */
	public Object getMetaData(Context context, String key) {
		Object result = null;

		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA 
					);
			Bundle aBundle = ai.metaData;
			if(aBundle != null) {
				result = aBundle.get(key);
			}
		} catch(PackageManager.NameNotFoundException e) {
			Log.e(TAG, "An application with the given package name can not be found on the system");
		}

		return result;
	}

	/******************************************************************************************************************
	 * Main
	 ******************************************************************************************************************/

	/**
	 * 기본 Callback 핸들러입니다. 등록된 Unity 콜백으로 메시지를 전송하는 역할을 합니다.
	 */
	/* 단말등록 콜백 핸들러 : 단말을 서버에 등록한 이후 callback됩니다. */
	private OnRegisteredHandler onRegisteredHandler = new OnRegisteredHandler() {
		public void onRegistered(Context context, String endpointId) {
			final String callbackType = "R";
			final String title = "Registered Success";
			// Unity receives three fields joined by <split>: type letter, title and payload. For
			// example, "R<split>Registered Success<split>" followed by the endpoint id.
			String message = callbackType + "<split>" + title + "<split>" + endpointId;
			PushPlanetController.sendMessageToUnity("PNCallbackReceived", message);
		}
	};

	/* Unit 등록 취소 콜백 핸들러 : 단말을 서버에 등록취소 시 callback됩니다. */
	private OnUnregisteredHandler onUnregisteredHandler = new OnUnregisteredHandler() {
		public void onUnregistered(Context context, String endpointId) {
			final String callbackType = "U";
			final String title = "Unregistered Success";
			String message = callbackType + "<split>" + title + "<split>" + endpointId;
			PushPlanetController.sendMessageToUnity("PNCallbackReceived", message);
		}
	};

	/* 에러 콜백 핸들러 */
	private OnErrorHandler onErrorHandler = new OnErrorHandler() {
		public void onPpnError(Context context, int resultCode, String messageId) {
			final String callbackType = "E";
			// resultCode and messageId are joined with no separator, so 500 and "abc" give
			// "500abc", sent as both title and payload.
			final String title = resultCode + messageId;
			String message = callbackType + "<split>" + title + "<split>" + title;
			PushPlanetController.sendMessageToUnity("PNCallbackReceived", message);
		}
	};

	/* 메시지 수신 콜백 핸들러 */
	private OnMessageHandler messageHandler = new OnMessageHandler() {
		public void onMessage(Context context, Intent in) {
			final String callbackType = "M";
			// A missing extra is sent as the text "null", because string concatenation converts
			// it.
			String message = callbackType + "<split>" + in.getStringExtra("message") + "<split>" + in.getStringExtra("messageId");
			PushPlanetController.sendMessageToUnity("PNCallbackReceived", message);
		}
	};

	/**
	 * 푸시 플래닛 서비스를 위한 메시지 센터 외부변수
	 * 이 핸들러를 통해 원하는 서비스를 제공받을 수 있습니다.
	 */
	private MessageCenter messageCenter;
	
	/**
	 * Builds a new MessageCenter on every call, attaches all four handlers, then registers the
	 * device.
	 */
	public void registerMessageCenter() {

		/** 푸시 플래닛 MessageCenter 오브젝트를 생성 */
		messageCenter = new MessageCenter(activity);
		
		/** 푸시플래닛 Register 관련 콜백 핸들러 설정 */
		messageCenter.setOnRegisteredHandler(onRegisteredHandler);
		
		/** 푸시 에러 관련 콜백 핸들러 설정 */
		messageCenter.setOnErrorHandler(onErrorHandler);
		
		/** Unregister 관련 콜백 핸들러 설정 */
		messageCenter.setOnUnregisteredHandler(onUnregisteredHandler);
		
		/** 메시지 수신 콜백 핸들러 설정 */
		messageCenter.setOnMessageHandler(messageHandler);

		/** 푸시플래닛 서버에 PUSH 단말등록을 수행합니다. */
		registerPushPlanet();
	}


    /**
     * API
     */
	public void unregisterPushMessage() {

		/** 푸시플래닛 서버에 PUSH 단말등록 취소를 수행합니다. */
		unregisterPushPlanet();
	}

	/**
	 * Until registerMessageCenter runs, messageCenter is null and these calls do nothing.
	 */
	public void subscribeToGroup(String topicName) {
		if(messageCenter != null) {
			messageCenter.subscribe(topicName);
		}
	}

	public void unsubscribeFromGroup(String topicName){
		if (messageCenter != null) {
			messageCenter.unsubscribe(topicName);
		}
	}

	public void publishToGroup(String topicName, String message){
		if (messageCenter != null) {
			messageCenter.publish(topicName, message);
		}
	}

	/****************************************************************************************************************** 
	 * PushPlanet Service
	 ******************************************************************************************************************/

	/**
	 * 디바이스를 푸시 플래닛 서버에 등록하고 푸시서버로부터 메시지를 수신받을 수 있는 환경을 설정합니다.
	 */
	private void registerPushPlanet() {
		if(messageCenter != null) {
			messageCenter.register();
		}
	}

	/**
	 * 디바이스를 푸시 플래닛 서버에 등록취소하고 푸시서버로부터 제공되는 서비스를 중지합니다.
	 */
	private void unregisterPushPlanet() {
		if(messageCenter != null) {
			messageCenter.unregister();
		}
	}

	/******************************************************************************************************************
	 * Callback
	 ******************************************************************************************************************/
	/**
	 * Call Unity callback method
	 */
	public static void sendMessageToUnity(String methodname, String msg) {
		// Callbacks go to the object set through UnityBridgeActivity.bridgeInit, not to the name
		// passed to getInstance.
		UnityBridgeActivity.SendMessageToUnity(methodname, msg);
	}
}

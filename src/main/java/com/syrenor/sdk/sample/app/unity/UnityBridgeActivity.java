package com.syrenor.sdk.sample.app.unity;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class UnityBridgeActivity extends UnityPlayerActivity {

	/**
	 * Target game object for every SendMessageToUnity call; it is set by bridgeInit and null until
	 * then.
	 */
	private static String gameObjectName;
	/**
	 * Drawable name tried first for push notifications. A name with no matching drawable falls
	 * back to app_icon.
	 */
	public static String iconName;//pushplanet

	/**
	 * Unity에서 호출되어 연동작업을 진행하기 위해서 사용하는 메소드입니다.
	 * 
	 * @param objectName
	 *                       유니티에서 데이터를 수신받을 게임오브젝트
	 */
	public static void bridgeInit(String objectName) {
		UnityBridgeActivity.gameObjectName = objectName;
	}

	//pushplanet
	public static void SetPushNotificationIcon(String icon) {
		UnityBridgeActivity.iconName = icon;
	}

	public static String getUserAgent() {
		// Value of the http.agent system property; null if it is not set.
		return System.getProperty("http.agent");
	}

	/**
	 * 게임오브젝트 가져오기
	 * 
	 * @return 게임오브젝트
	 */
	public static String GetMyObjName() {
		return gameObjectName;
	}

	/**
	 * 유니티에서 수신받을 콜백함수를 호출합니다.
	 * 
	 * @param callBack
	 *                           유니티에서 수신받을 콜백함수
	 * @param json_arguments
	 *                           콜백함수에서 유니티에게 전달할
	 *                           argument를 json형태로 변환
	 */
	public static void callbackToUnityMethod(String callBack, String json_arguments) {
		SendMessageToUnity(callBack, json_arguments);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 유니티에서 수신받을 콜백함수를 호출하기 위한 base 메소드입니다.
	 *
	 * @param callBack
	 *                           유니티에서 수신받을 콜백함수
	 * @param json_arguments
	 *                           콜백함수에서 유니티에게 전달할
	 *                           argument를 json형태로 변환
	 */
	public static void SendMessageToUnity(String callBack, String json_arguments) {
		// Sends to the object name bridgeInit last stored; callbackToUnityMethod makes the same
		// call.
		UnityPlayer.UnitySendMessage(GetMyObjName(), callBack, json_arguments);
	}
}

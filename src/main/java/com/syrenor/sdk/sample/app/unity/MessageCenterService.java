/*
 * Handles push-service callbacks. A message intent holds a wake lock, posts a status-bar
 * notification after 1.5 s and releases the lock at the same delay. A successful group subscribe
 * or unsubscribe is forwarded to Unity as a split-delimited string. The other overrides only
 * delegate to the base service.
 */
package com.syrenor.sdk.sample.app.unity;

import java.net.HttpURLConnection;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.skp.pushplanet.sdk.BaseMessageCenterService;

/**
 * MessageService 예제 코드 부분 MessageService는 푸시 플래닛 서버 사이드에서 메시지를
 * PUSH하기 위한 콜백을 제공하는 영역입니다. 반드시 이 콜백을 활용하여 메시지 Notification 서비스를 구현하도록 합니다.
 * 
 */
public class MessageCenterService extends BaseMessageCenterService {

	/**
	 * Counter for notification ids, so each notification gets a new id and earlier ones stay
	 * visible.
	 */
	int _ID = 10000;

	/**
	 * The title comes from the app_name string resource when it exists, else the fixed text. The
	 * icon is tried in order: the name set from Unity, then app_icon, then ic_launcher.
	 * getIdentifier returns 0 when nothing matches, which is what moves each step to the next.
	 */
	private void showNotify(String body) {
		String title = "NPNF-SDK";
		int id = getResources().getIdentifier("app_name", "string", getPackageName());
		if(id != 0) {
			title = getResources().getString(id);
		}

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		int icon = 0;

		if(UnityBridgeActivity.iconName != null) {
			icon = getResources().getIdentifier(UnityBridgeActivity.iconName, "drawable", getPackageName());
		}

		// 1. default icon 설정
		if(icon == 0) {
			icon = getResources().getIdentifier("app_icon", "drawable", getPackageName());
		}

		// 2. app_icon이 없는 경우 ic_launcher drawable로 체크
		if(icon == 0) {
			icon = getResources().getIdentifier("ic_launcher", "drawable", getPackageName());
		}

		// The body is used both as ticker text and as the content text below.
		Notification noti = new Notification(icon, body, System.currentTimeMillis());

		noti.setLatestEventInfo(this, title, body, null);

		// Post-increment: the first notification uses 10000, the next 10001, and so on.
		notificationManager.notify(_ID++, noti);
	}

	protected void onPpnMessage(Context context, Intent intent) {
		// The message and QA extras are checked independently, so one intent can trigger both
		// paths.
		if(intent != null) {
			final String message = intent.getStringExtra("message");
			if(!TextUtils.isEmpty(message)) {
				/**
				 * 메시지를 수신하면 화면을 켜거나 가벼운 작업을 해야하는 경우가 있습니다. 이를 위해 WakeLock을 한후 작업을
				 * 진행하고 푸시 메시지 작업이 종료되면 반드시 release합니다.
				 */
				WakeLockController.acquireCpuWakeLock(context.getApplicationContext());

				// Both runnables have the same 1500 ms delay on one Handler, so they run in
				// posting order: the notification is shown before the wake lock is released.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						showNotify(message);
					}
				}, 1500);
				handler.postDelayed(new Runnable() {
					public void run() {
						WakeLockController.releaseCpuLock();
					}
				}, 1500);
			}

			/**
			 * QA 항목이 존재할 경우 WakeLock을 잡고 1.5초 후 release합니다.
			 */
			String messageId = intent.getStringExtra("QA");
			// If the message path already took the lock, this acquire returns early. The first
			// release then clears it and the second release does nothing.
			if(!TextUtils.isEmpty(messageId)) {

				WakeLockController.acquireCpuWakeLock(context.getApplicationContext());

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						//TODO : Push QA 
					}
				}, 1500);

				handler.postDelayed(new Runnable() {
					public void run() {
						WakeLockController.releaseCpuLock();
					}
				}, 1500);
			}
		}
	}

	@Override
	protected void onPpnError(Context context, final int errorCode, final String messageId) {
		super.onPpnError(context, errorCode, messageId);

		if(!TextUtils.isEmpty(messageId)) {
		}
	}

	@Override
	protected void onPpnRegistered(Context context, String endpointId) {
		super.onPpnRegistered(context, endpointId);
	}

	@Override
	protected void onPpnPublish(Context context, Intent intent) {
		super.onPpnPublish(context, intent);
	}

	@Override
	protected void onPpnUnregistered(Context context, String endpointId) {
		super.onPpnUnregistered(context, endpointId);
	}

	@Override
	protected void onPpnGroupSubscribe(Context context, String topicName, int resultCode) {
		super.onPpnGroupSubscribe(context, topicName, resultCode);

		// Only HTTP 200 reaches Unity; other result codes send no callback. The leading S marks a
		// subscribe result.
		if(resultCode == HttpURLConnection.HTTP_OK) {
			String news = "S<split>success<split>success";
			PushPlanetController.sendMessageToUnity("PNCallbackReceived", news);
		}
	}

	@Override
	protected void onPpnGroupUnsubscribe(Context context, String topicName, int resultCode) {
		super.onPpnGroupUnsubscribe(context, topicName, resultCode);

		// G marks an unsubscribe result, in the same three-part format as the subscribe callback.
		if(resultCode == HttpURLConnection.HTTP_OK) {
			String news = "G<split>success<split>success";
			PushPlanetController.sendMessageToUnity("PNCallbackReceived", news);
		}
	}
}

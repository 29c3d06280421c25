// Stand-in for the push SDK's BaseMessageCenterService: the app's message-center service. Each
// event Intent that MessageCenter starts on it is handed to the matching onPpn... method; the
// versions here give the event to the handlers set on the MessageCenter.
package com.skp.pushplanet.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class BaseMessageCenterService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || intent.getStringExtra("event") == null) {
            return START_NOT_STICKY;
        }
        int code = intent.getIntExtra("code", 0);
        String topic = intent.getStringExtra("topic");
        switch (intent.getStringExtra("event")) {
            case "registered":
                onPpnRegistered(this, intent.getStringExtra("endpointId"));
                break;
            case "unregistered":
                onPpnUnregistered(this, intent.getStringExtra("endpointId"));
                break;
            case "error":
                onPpnError(this, code, intent.getStringExtra("messageId"));
                break;
            case "message":
                if (MessageCenter.messageHandler != null) {
                    MessageCenter.messageHandler.onMessage(this, intent);
                }
                onPpnMessage(this, intent);
                break;
            case "publish":
                onPpnPublish(this, intent);
                break;
            case "subscribe":
                onPpnGroupSubscribe(this, topic, code);
                break;
            case "unsubscribe":
                onPpnGroupUnsubscribe(this, topic, code);
                break;
        }
        return START_NOT_STICKY;
    }

    protected void onPpnRegistered(Context context, String endpointId) {
        if (MessageCenter.registeredHandler != null) {
            MessageCenter.registeredHandler.onRegistered(context, endpointId);
        }
    }

    protected void onPpnUnregistered(Context context, String endpointId) {
        if (MessageCenter.unregisteredHandler != null) {
            MessageCenter.unregisteredHandler.onUnregistered(context, endpointId);
        }
    }

    protected void onPpnError(Context context, int errorCode, String messageId) {
        if (MessageCenter.errorHandler != null) {
            MessageCenter.errorHandler.onPpnError(context, errorCode, messageId);
        }
    }

    protected void onPpnMessage(Context context, Intent intent) {
    }

    protected void onPpnPublish(Context context, Intent intent) {
    }

    protected void onPpnGroupSubscribe(Context context, String topicName, int resultCode) {
    }

    protected void onPpnGroupUnsubscribe(Context context, String topicName, int resultCode) {
    }
}

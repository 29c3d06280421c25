// Stand-in for the push SDK's MessageCenter (the push service and its server can't be had here):
// an in-process push service for this one device. The registration and the group subscriptions
// are kept in the app's SharedPreferences; every event reaches the app as an Intent started on its
// message-center service (the one whose intent-filter has ACTION_EVENT), as a push reaches a device.
package com.skp.pushplanet.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class MessageCenter {
    public static final String ACTION_EVENT = "com.skp.pushplanet.sdk.intent.EVENT";
    /** Manifest meta-data that names the app's ApplicationKey implementation. */
    static final String KEY_CLASS = "com.skp.pushplanet.sdk.ApplicationKey";

    static OnRegisteredHandler registeredHandler;
    static OnUnregisteredHandler unregisteredHandler;
    static OnErrorHandler errorHandler;
    static OnMessageHandler messageHandler;

    private final Context context;
    private final SharedPreferences device;

    public MessageCenter(Context context) {
        this.context = context.getApplicationContext();
        device = this.context.getSharedPreferences("pushplanet", Context.MODE_PRIVATE);
    }

    public void setOnRegisteredHandler(OnRegisteredHandler handler) {
        registeredHandler = handler;
    }

    public void setOnUnregisteredHandler(OnUnregisteredHandler handler) {
        unregisteredHandler = handler;
    }

    public void setOnErrorHandler(OnErrorHandler handler) {
        errorHandler = handler;
    }

    public void setOnMessageHandler(OnMessageHandler handler) {
        messageHandler = handler;
    }

    public void register() {
        String appKey = key(ApplicationKey.ApplicationChannelType.APP_KEY);
        String senderId = key(ApplicationKey.ApplicationChannelType.GCM_SENDER_ID);
        if (appKey == null || senderId == null) {
            send(event("error").putExtra("code", HttpURLConnection.HTTP_BAD_REQUEST).putExtra("messageId", "register"));
            return;
        }
        String identity = appKey + "/" + senderId + "/" + context.getPackageName();
        String endpointId = UUID.nameUUIDFromBytes(identity.getBytes(StandardCharsets.UTF_8)).toString();
        device.edit().putString("endpointId", endpointId).apply();
        send(event("registered").putExtra("endpointId", endpointId));
    }

    public void unregister() {
        String endpointId = device.getString("endpointId", null);
        if (endpointId == null) {
            send(event("error").putExtra("code", HttpURLConnection.HTTP_UNAUTHORIZED).putExtra("messageId", "unregister"));
            return;
        }
        device.edit().clear().apply();
        send(event("unregistered").putExtra("endpointId", endpointId));
    }

    public void subscribe(String topic) {
        changeGroup("subscribe", topic, true);
    }

    public void unsubscribe(String topic) {
        changeGroup("unsubscribe", topic, false);
    }

    public void publish(String topic, String message) {
        send(event("publish").putExtra("topic", topic).putExtra("message", message).putExtra("code", resultCode()));
        if (topics().contains(topic)) {
            send(event("message").putExtra("message", message).putExtra("messageId", UUID.randomUUID().toString()));
        }
    }

    private void changeGroup(String name, String topic, boolean join) {
        int code = resultCode();
        if (code == HttpURLConnection.HTTP_OK) {
            Set<String> topics = topics();
            if (join) {
                topics.add(topic);
            } else {
                topics.remove(topic);
            }
            device.edit().putStringSet("topics", topics).apply();
        }
        send(event(name).putExtra("topic", topic).putExtra("code", code));
    }

    private int resultCode() {
        return device.contains("endpointId") ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_UNAUTHORIZED;
    }

    private Set<String> topics() {
        return new HashSet<>(device.getStringSet("topics", Collections.<String>emptySet()));
    }

    private String key(ApplicationKey.ApplicationChannelType type) {
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Class<?> keys = Class.forName(meta.getString(KEY_CLASS));
            return ((ApplicationKey) keys.getDeclaredConstructor().newInstance()).getKey(type);
        } catch (Exception e) {
            return null;
        }
    }

    private Intent event(String name) {
        return new Intent(ACTION_EVENT).setPackage(context.getPackageName()).putExtra("event", name);
    }

    private void send(Intent event) {
        context.startService(event);
    }
}

// Stand-in for the push SDK's ApplicationKey: the app hands its keys to the SDK through it.
package com.skp.pushplanet.sdk;

public interface ApplicationKey {
    enum ApplicationChannelType { APP_KEY, GCM_SENDER_ID }

    String getKey(ApplicationChannelType type);
}

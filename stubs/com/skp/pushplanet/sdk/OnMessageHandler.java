// Stand-in for the push SDK's OnMessageHandler.
package com.skp.pushplanet.sdk;

import android.content.Context;
import android.content.Intent;

public interface OnMessageHandler {
    void onMessage(Context context, Intent intent);
}

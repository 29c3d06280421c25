// Stand-in for the push SDK's OnRegisteredHandler.
package com.skp.pushplanet.sdk;

import android.content.Context;

public interface OnRegisteredHandler {
    void onRegistered(Context context, String endpointId);
}

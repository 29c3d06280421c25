// Stand-in for the push SDK's OnUnregisteredHandler.
package com.skp.pushplanet.sdk;

import android.content.Context;

public interface OnUnregisteredHandler {
    void onUnregistered(Context context, String endpointId);
}

// Stand-in for the push SDK's OnErrorHandler.
package com.skp.pushplanet.sdk;

import android.content.Context;

public interface OnErrorHandler {
    void onPpnError(Context context, int resultCode, String messageId);
}

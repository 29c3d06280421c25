// Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt here): each
// UnitySendMessage call is logged under the tag "UnityPlayer" as "object.method(message)",
// so that tests and the example see what Unity would receive.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "UnityPlayer";

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + "(" + message + ")");
    }
}

/*
 * Robolectric checks that the object name given to bridgeInit is the target of
 * callbackToUnityMethod, read back from the log under UnityPlayer's tag as
 * Object.Method(argument). It also checks that getUserAgent returns the http.agent system
 * property.
 */
package com.syrenor.sdk.sample.app.unity;

import static org.junit.Assert.assertEquals;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeActivityTest {

    @Test
    public void callbackReachesTheObjectNamedInBridgeInit() {
        UnityBridgeActivity.bridgeInit("GameManager");
        UnityBridgeActivity.callbackToUnityMethod("OnLogin", "{\"ok\":true}");

        assertEquals("GameManager", UnityBridgeActivity.GetMyObjName());
        assertEquals("GameManager.OnLogin({\"ok\":true})", ShadowLog.getLogsForTag(UnityPlayer.TAG).get(0).msg);
    }

    @Test
    public void userAgentIsTheHttpAgentProperty() {
        // Set just before reading, so the expected value is the one this test chose, not the
        // runtime's default.
        System.setProperty("http.agent", "TestAgent/1.0");
        assertEquals("TestAgent/1.0", UnityBridgeActivity.getUserAgent());
    }
}

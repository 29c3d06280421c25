/*
 * Robolectric tests of PushPlanetController against the in-process MessageCenter stub, whose
 * events become Intents started on MessageCenterService. Calls on the controller only queue those
 * Intents. deliver then runs them in order on one service instance and returns everything logged
 * under UnityPlayer's tag, where the Unity callbacks show up. The controller is a singleton, and
 * the wake lock, icon name and object name are static, so setUp resets them before each test.
 */
package com.syrenor.sdk.sample.app.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.skp.pushplanet.sdk.MessageCenter;
import com.skplanet.iap.unity.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PushPlanetControllerTest {
    private static final String REGISTERED = "PushObject.PNCallbackReceived(R<split>Registered Success<split>";

    private PushPlanetController push;
    private ServiceController<MessageCenterService> service;
    private int startId;

    @Before
    public void setUp() throws Exception {
        // Clears the singleton by reflection, so getInstance builds a new controller bound to this
        // test's activity and object name.
        Field instance = PushPlanetController.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        WakeLockController.releaseCpuLock();
        UnityBridgeActivity.iconName = null;
        UnityBridgeActivity.bridgeInit("PushObject");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        push = PushPlanetController.getInstance(activity, "PushObject");
    }

    /** Runs the service intents that were started, on one running MessageCenterService. */
    private List<String> deliver() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Each Intent must resolve through the manifest to MessageCenterService, since the
            // stub addresses events only by action and package.
            assertEquals(MessageCenterService.class.getName(), RuntimeEnvironment.getApplication()
                    .getPackageManager().resolveService(intent, 0).serviceInfo.name);
            if (service == null) {
                // One service instance is created and kept, so later Intents reach the same
                // object; startId grows with each command.
                service = Robolectric.buildService(MessageCenterService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
        // Returns the test's whole Unity log so far, not only what this call added, so indexes
        // count from the first callback.
        return ShadowLog.getLogsForTag(UnityPlayer.TAG).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    private Notification notification(int id) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    @Test
    public void registrationSendsTheEndpointIdAndUnregistrationTheSameId() {
        assertEquals("sample-app-key", new ApplicationKeyManager().getKey(com.skp.pushplanet.sdk.ApplicationKey.ApplicationChannelType.APP_KEY));
        push.registerMessageCenter();
        String registered = deliver().get(0);
        // The id must not be empty: the message has to run past the prefix by more than the
        // closing parenthesis.
        assertTrue(registered, registered.startsWith(REGISTERED) && registered.length() > REGISTERED.length() + 1);
        String endpointId = registered.substring(REGISTERED.length(), registered.length() - 1);

        push.unregisterPushMessage();
        // Unregistration must report the id that registration gave, which the stub reads back from
        // its preferences. The index is 1 because the log still holds the registration.
        assertEquals("PushObject.PNCallbackReceived(U<split>Unregistered Success<split>" + endpointId + ")", deliver().get(1));
    }

    @Test
    public void registrationWithoutAppKeyReachesUnityAsError() {
        // Without an app key, the stub's register reports error 400 with message id register. That
        // reaches Unity as 400register in both fields.
        PushPlanetController.PP_APP_KEY = null;
        push.registerMessageCenter();
        assertEquals("PushObject.PNCallbackReceived(E<split>400register<split>400register)", deliver().get(0));
    }

    @Test
    public void groupSubscriptionsReportSuccessOnlyOnceRegistered() {
        push.subscribeToGroup("news");
        // Subscribing before registration gets code 401 from the stub, and nothing reaches Unity.
        assertTrue(deliver().isEmpty());

        push.registerMessageCenter();
        push.unregisterPushMessage();
        push.subscribeToGroup("news");
        push.registerMessageCenter();
        push.subscribeToGroup("news");
        push.unsubscribeFromGroup("news");
        List<String> unity = deliver();
        // The expected log is registered, unregistered, registered, subscribe, unsubscribe. The
        // subscription made between unregistering and registering again fails with 401 and adds
        // nothing, which leaves five entries.
        assertEquals(5, unity.size());
        assertEquals("PushObject.PNCallbackReceived(S<split>success<split>success)", unity.get(3));
        assertEquals("PushObject.PNCallbackReceived(G<split>success<split>success)", unity.get(4));
    }

    @Test
    public void publishedMessageReachesUnityAndShowsNotificationUnderWakeLock() {
        push.registerMessageCenter();
        push.publishToGroup("news", "Before subscribing");
        push.subscribeToGroup("news");
        UnityBridgeActivity.SetPushNotificationIcon("agt_announcements");
        push.publishToGroup("news", "Hello");
        List<String> unity = deliver();
        // Publish events add nothing to the log, and the first publish precedes the subscription,
        // so it brings no message. The log is therefore registered, subscribe, then the Hello
        // message.
        assertEquals(3, unity.size());
        assertTrue(unity.get(2), unity.get(2).startsWith("PushObject.PNCallbackReceived(M<split>Hello<split>"));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The notification is not posted at once. It appears after the main looper advances 1.5 s,
        // which is also when the wake lock is released.
        assertNull(notification(10000));

        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Notification first = notification(10000);
        assertEquals("Arena", first.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hello", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(at.lannefen.AErena.R.drawable.agt_announcements, first.icon);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        UnityBridgeActivity.SetPushNotificationIcon("no_such_icon");
        push.publishToGroup("news", "Again");
        deliver();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // An icon name with no drawable falls back to app_icon, and the second notification takes
        // the next id, 10001.
        assertEquals(at.lannefen.AErena.R.drawable.app_icon, notification(10001).icon);
    }

    @Test
    public void qaExtraAloneHoldsTheWakeLockForOnePointFiveSeconds() {
        // Built without an Intent, the service then receives a message event directly, carrying
        // only a QA extra and no text.
        service = Robolectric.buildService(MessageCenterService.class).create();
        service.withIntent(new Intent(MessageCenter.ACTION_EVENT).putExtra("event", "message").putExtra("QA", "qa-1"))
                .startCommand(0, 1);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        ShadowLooper.idleMainLooper(1499, TimeUnit.MILLISECONDS);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The lock is held for exactly 1500 ms, and a message with only QA posts no notification.
        assertNull(notification(10000));
    }
}

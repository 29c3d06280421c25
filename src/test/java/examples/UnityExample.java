/*
 * Runs the whole plug-in once as a printed sample rather than a check. It starts MainActivity,
 * then drives push registration, a group message, a payment and a command through the entry points
 * Unity's scripts use. Next it sends an analytics session to a local AnalyticsServer and prints
 * what came back. The system properties listed in the class comment pick the object name, icon,
 * topic, message, app id, product id and command method. Non-public analytics classes and members
 * are reached by reflection through create, call and sent.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import analytics.AnalyticsServer;
import com.skplanet.iap.unity.MainActivity;
import com.syrenor.sdk.sample.app.unity.MessageCenterService;
import com.syrenor.sdk.sample.app.unity.PushPlanetController;
import com.syrenor.sdk.sample.app.unity.UnityBridgeActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays Unity's part and Android's: Android starts MainActivity, Unity's scripts call the plug-in,
 * and what comes back is printed. Run with: mvn -q test -Dtest=UnityExample [-Dobject=... -Dicon=...
 * -Dtopic=... -Dmessage=... -Dappid=... -Dpid=... -Dmethod=...]
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<MessageCenterService> service;

    @Test
    public void run() throws Exception {
        String object = System.getProperty("object", "GameManager");
        String topic = System.getProperty("topic", "news");
        String appid = System.getProperty("appid", "APP01");
        String pid = System.getProperty("pid", "P001");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UnityBridgeActivity.bridgeInit(object);
        UnityBridgeActivity.SetPushNotificationIcon(System.getProperty("icon", "agt_announcements"));
        PushPlanetController push = PushPlanetController.getInstance(activity, object);
        // All five push calls only queue Intents. The stub changes its stored state at call time,
        // so publish already sees the subscription and queues a message event; runStartedServices
        // then plays everything in order.
        push.registerMessageCenter();
        push.subscribeToGroup(topic);
        push.publishToGroup(topic, System.getProperty("message", "Hello from the group"));
        push.unsubscribeFromGroup(topic);
        push.unregisterPushMessage();
        runStartedServices();
        // Advances the main looper 1.5 s so the delayed notification is posted before it is read
        // at id 10000.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(10000);
        System.out.println("notification: title=" + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " text=" + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
                + " icon=" + app.getResources().getResourceEntryName(notification.icon));

        // Called by reflection, by name and argument count; the returned codes are printed as they
        // are.
        System.out.println("PaymentRequest returned " + call(activity, "PaymentRequest", appid, pid, "Sword", "TID01", "BP01"));
        System.out.println("CommandRequest returned "
                + call(activity, "CommandRequest", appid, pid, System.getProperty("method", "purchase_history"), 0));
        // Runs what the two requests posted to the main looper before the analytics part starts.
        shadowOf(Looper.getMainLooper()).idle();

        AnalyticsServer server = new AnalyticsServer();
        // CountlyStore and ConnectionQueue are not public, so both are built through their first
        // declared constructor.
        Object store = create("ly.count.android.api.CountlyStore", app);
        Object queue = create("ly.count.android.api.ConnectionQueue");
        call(queue, "setContext", app);
        call(queue, "setCountlyStore", store);
        call(queue, "setServerURL", server.url());
        call(queue, "setAppKey", "APPKEY");
        call(queue, "setClientId", "client-1");
        call(queue, "setSkieUserId", "user-1");
        call(queue, "setAccessToken", "token-1");
        // After each call, sent waits for the queue's sender thread, so the requests go out one at
        // a time in this order.
        call(queue, "beginSession");
        sent(queue);
        call(queue, "updateSession", 0);
        sent(queue);
        call(queue, "endSession", 30);
        sent(queue);
        // The events array is passed already URL-encoded, as recordEvents takes it; the server
        // decodes it back.
        call(queue, "recordEvents", "%5B%7B%22key%22%3A%22level_up%22%2C%22count%22%3A1%7D%5D");
        sent(queue);
        server.stop();

        ShadowLog.getLogsForTag(UnityPlayer.TAG).forEach(log -> System.out.println("Unity received: " + log.msg));
    }

    private void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(MessageCenterService.class, intent).create();
            }
            // startId is always 1 here, and every Intent goes to the one service instance created
            // for the first.
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    private static Object create(String className, Object... args) throws Exception {
        // Takes the first declared constructor whatever its parameters, so the class must have one
        // matching args in that position.
        Constructor<?> constructor = Class.forName(className).getDeclaredConstructors()[0];
        constructor.setAccessible(true);
        return constructor.newInstance(args);
    }

    /** Calls a member as Unity's scripts reach it through JNI, package-private ones too. */
    private static Object call(Object target, String name, Object... args) throws Exception {
        for (Method method : target.getClass().getDeclaredMethods()) {
            // Matches by name and argument count only, and calls the first such method. invoke
            // unboxes a boxed number such as 0 for an int parameter.
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static void sent(Object queue) throws Exception {
        // thread_ holds the queue's sender thread; joining it for up to 10 s waits for the current
        // send to end.
        Field thread = queue.getClass().getDeclaredField("thread_");
        thread.setAccessible(true);
        ((Thread) thread.get(queue)).join(10000);
    }
}

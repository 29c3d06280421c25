/*
 * Robolectric tests of MainActivity's payment and command entry points, judged by what reaches
 * Unity: each test reads the AndroidBridge calls logged under UnityPlayer's tag. Answers may
 * arrive off the main thread, so the unity helper drains the main looper and polls the log until
 * enough calls have come. IapPlugin's paid flag and the iap.verify.url property are process-wide.
 * They switch between the unpaid path and receipt checking against a local ReceiptServer, so
 * tearDown resets both after each test.
 */
package com.skplanet.iap.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.ReceiptServer;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so its entry points can be
        // called at once.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        IapPlugin.setPaid(false);
        System.clearProperty("iap.verify.url");
    }

    /** What AndroidBridge received for the given method, once the main looper and at most count answers have run. */
    private List<String> unity(String method, int count) throws InterruptedException {
        String prefix = "AndroidBridge." + method + "(";
        List<String> received;
        // Polls up to 101 rounds, 50 ms apart (about five seconds), then returns whatever arrived.
        // A count of 0 returns after the first round.
        for (int i = 0; ; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            received = ShadowLog.getLogsForTag(UnityPlayer.TAG).stream().map(log -> log.msg)
                    .filter(msg -> msg.startsWith(prefix))
                    .map(msg -> msg.substring(prefix.length(), msg.length() - 1)).collect(Collectors.toList());
            if (received.size() >= count || i == 100) {
                return received;
            }
            Thread.sleep(50);
        }
    }

    @Test
    public void paymentAnswersUnpaid() throws Exception {
        // The request itself returns 0 and the answer comes later through Unity. Unpaid, that
        // answer carries a code other than 0000 and neither txid nor receipt.
        assertEquals(0, activity.PaymentRequest("APP01", "P001", "Sword", "TID01", "BP01"));

        List<String> purchases = unity("PurchaseComplete", 1);
        assertEquals(1, purchases.size());
        JSONObject result = new JSONObject(purchases.get(0)).getJSONObject("result");
        assertEquals("P001", result.getString("pid"));
        assertFalse(result.getString("code").equals("0000"));
        assertFalse(result.has("txid") || result.has("receipt"));
    }

    @Test
    public void paymentWithoutProductIdFailsWithToast() throws Exception {
        // An empty product id is refused at once with -3. The toast is posted to the main looper,
        // hence the idle before it is read.
        assertEquals(-3, activity.PaymentRequest("APP01", "", "Sword", "TID01", "BP01"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("appid and product id are required", ShadowToast.getTextOfLatestToast());
        assertTrue(unity("PurchaseComplete", 0).isEmpty());
    }

    @Test
    public void commandAnswersOrReportsItsError() throws Exception {
        assertEquals(0, activity.CommandRequest("APP01", "P001", "purchase_history", 0));
        // Both calls return 0, even the one with an unknown method. The error shows only in the
        // second CommandComplete, whose identifier text varies, so it is matched with a pattern.
        assertEquals(0, activity.CommandRequest("APP01", "P001", "no_such_method", 0));

        List<String> commands = unity("CommandComplete", 2);
        JSONObject answer = new JSONObject(commands.get(0));
        assertEquals("purchase_history", answer.getString("method"));
        assertEquals(0, answer.getJSONObject("result").getJSONArray("product").length());
        assertTrue(commands.get(1), commands.get(1).matches("onError\\(\\) identifier:.+ code:E_METHOD msg:unknown method no_such_method"));
    }

    @Test
    public void paidReceiptIsVerifiedByTheServer() throws Exception {
        ReceiptServer server = new ReceiptServer();
        System.setProperty("iap.verify.url", server.url());
        // When paid, the purchase yields two PurchaseComplete calls: first the result with its
        // txid, then the server's verification with status 0, detail 0000 and the same txid.
        IapPlugin.setPaid(true);
        try {
            assertEquals(0, activity.PaymentRequest("APP01", "P001", "Sword", "TID01", "BP01"));
            List<String> purchases = unity("PurchaseComplete", 2);
            assertEquals(2, purchases.size());
            String txid = new JSONObject(purchases.get(0)).getJSONObject("result").getString("txid");
            JSONObject receipt = new JSONObject(purchases.get(1));
            assertEquals(0, receipt.getInt("status"));
            assertEquals("0000", receipt.getString("detail"));
            assertEquals(txid, receipt.getString("txid"));
        } finally {
            // Stopped in finally, so the server is shut down even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void verificationWithoutAnswerFails() throws Exception {
        ReceiptServer server = new ReceiptServer();
        System.setProperty("iap.verify.url", server.url());
        // The server is stopped before the request, so the verification URL gets no answer and the
        // second callback carries the failure text.
        server.stop();
        IapPlugin.setPaid(true);

        assertEquals(0, activity.PaymentRequest("APP01", "P001", "Sword", "TID01", "BP01"));
        assertEquals("E-receipt verification fail", unity("PurchaseComplete", 2).get(1));
    }
}

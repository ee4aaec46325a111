/*
 * Each test calls init, checkPlayPass, purchase and disconnect in some order, then compares the
 * messages logged under the tag "Unity" with the exact strings the game should get. freshPlugin
 * starts every test with a new plugin, an unpaid store and an empty log. init also clears the log,
 * so a test sees only what follows setup. Tests that need purchases to succeed turn paid on
 * themselves.
 */
package com.evvolia.unityinappplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.evvolia.payment.PaymentManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Drives InappPlugin as the game does and reads the messages the game would receive. */
@RunWith(RobolectricTestRunner.class)
public class InappPluginTest {
    private InappPlugin plugin;

    @Before
    public void freshPlugin() throws Exception {
        // Disconnects any plugin left from an earlier test, then clears the private static
        // _instance by reflection so getInstance below builds a new one.
        InappPlugin.getInstance().disconnect();
        Field instance = InappPlugin.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        plugin = InappPlugin.getInstance();
        // Every test starts unpaid, so purchases are cancelled unless a test sets paid.
        BillingClient.paid = false;
        // Sets up a running activity as the game's current activity before any plugin call.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowLog.clear();
    }

    private void init() {
        // unknown_gem gets no details from the store, so it has no price and cannot be bought.
        plugin.init("InappManager", new String[] {"gem_100", "gem_500", "unknown_gem"}, new String[] {"remove_ads"});
        ShadowLog.clear();
    }

    private static List<String> messages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            messages.add(item.msg);
        return messages;
    }

    @Test
    public void initSendsStorePricesThenOwnedList() {
        plugin.init("InappManager", new String[] {"gem_100", "unknown_gem"}, new String[] {"remove_ads"});

        // Prices arrive only for ids the store knows, consumables first, each as id|price|
        // (gem_100|$0.99|). The owned list is empty because nothing has been bought yet.
        assertEquals(Arrays.asList(
                "InappManager.inappPriceInfo(gem_100|$0.99|remove_ads|$2.49|)",
                "InappManager.purchaseList()"), messages());
    }

    @Test
    public void checkPlayPassSendsNothingBeforeSetupThenOwnedIds() {
        plugin.checkPlayPass();
        // Before init the plugin sends nothing at all.
        assertEquals(Arrays.asList(), messages());

        init();
        plugin.checkPlayPass();
        assertEquals(Arrays.asList("InappManager.purchaseList()"), messages());
    }

    @Test
    public void purchaseFailsUnpaidAndForUnknownIds() {
        init();
        // Unpaid, the store cancels the flow, giving one purchaseFailed. Once paid, unknown_gem
        // still fails because no details were cached for it.
        plugin.purchase("gem_100");
        BillingClient.paid = true;
        plugin.purchase("unknown_gem");

        assertEquals(Arrays.asList("InappManager.purchaseFailed()", "InappManager.purchaseFailed()"), messages());
    }

    @Test
    public void paidConsumableIsConsumedAndNonConsumableStaysOwned() {
        BillingClient.paid = true;
        init();
        // gem_100 is bought twice because it is consumed after each purchase; remove_ads is never
        // consumed, so it alone is listed as owned.
        plugin.purchase("gem_100");
        plugin.purchase("gem_100");
        plugin.purchase("remove_ads");
        plugin.checkPlayPass();

        assertEquals(Arrays.asList(
                "InappManager.purchaseSuccess(gem_100|0.99|USD)",
                "InappManager.purchaseSuccess(gem_100|0.99|USD)",
                "InappManager.purchaseSuccess(remove_ads|2.49|USD)",
                "InappManager.purchaseList(remove_ads)"), messages());
    }

    @Test
    public void disconnectEndsTheConnection() {
        init();
        assertTrue(PaymentManager.bInitialized);

        plugin.disconnect();
        assertFalse(PaymentManager.bInitialized);
    }
}

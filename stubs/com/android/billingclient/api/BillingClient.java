// Stand-in for Google Play billing's client, which is not rebuilt: the store, in-process and
// synchronous. Products are the rows of stubs/billing-catalog.tsv (id, price in micros, currency).
// It answers unpaid: nothing is owned and a purchase is cancelled by the user. Only test code sets
// paid; a purchase then succeeds and stays owned until it is consumed.
package com.android.billingclient.api;

import android.app.Activity;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ITEM_NOT_OWNED = 8;

    public static boolean paid = false;

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(g billingResult, List<j> purchases);
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Map<String, l> catalog = new HashMap<>();
    private final List<j> owned = new ArrayList<>();

    public BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
        try {
            for (String row : Files.readAllLines(Paths.get("stubs/billing-catalog.tsv"))) {
                String[] cells = row.split("\t");
                catalog.put(cells[0], new l(cells[0], Long.parseLong(cells[1]), cells[2]));
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public void startConnection(e listener) {
        listener.onBillingSetupFinished(new g(OK));
    }

    public void endConnection() {
        // In-process: there is no service connection to release.
    }

    public void querySkuDetails(List<String> productIds, n listener) {
        List<l> details = new ArrayList<>();
        for (String productId : productIds) {
            if (catalog.containsKey(productId))
                details.add(catalog.get(productId));
        }
        listener.onSkuDetailsResponse(new g(OK), details);
    }

    public void launchBillingFlow(Activity activity, l skuDetails) {
        if (!paid) {
            purchasesUpdatedListener.onPurchasesUpdated(new g(USER_CANCELED), null);
            return;
        }
        j purchase = new j(skuDetails.a(), UUID.randomUUID().toString());
        owned.add(purchase);
        purchasesUpdatedListener.onPurchasesUpdated(new g(OK), Collections.singletonList(purchase));
    }

    public j.a_2 queryPurchases() {
        return new j.a_2(new ArrayList<>(owned));
    }

    public g consume(String purchaseToken) {
        boolean removed = owned.removeIf(purchase -> purchase.getPurchaseToken().equals(purchaseToken));
        return new g(removed ? OK : ITEM_NOT_OWNED);
    }
}

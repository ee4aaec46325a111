/*
 * Callback for getQueryPurchasesAsync; it receives the owned-purchases answer, whose a() lists
 * each purchase.
 */
package com.evvolia.payment;

import com.android.billingclient.api.j;

public interface PurchaseAsyncListener {
    void onResponse(j.a_2 purchasesResult);
}

/*
 * Receives each successful purchase, or one onFail for a cancelled, failed or unknown purchase.
 */
package com.evvolia.payment;

import com.android.billingclient.api.j;

public interface PurchaseListener {
    void onSuccess(j purchase);

    void onFail();
}

/*
 * Wraps the billing client as one shared manager. initialize builds the client and connects.
 * getSkuDetailsAsync fetches details for both id lists and caches them, and purchase launches the
 * billing flow only for an id in that cache. Results return through onPurchasesUpdated, which
 * consumes ids from the consumable list and then reports each purchase to the PurchaseListener.
 * initialize must run before any other call, and getSkuDetailsAsync must succeed before purchase
 * can find any id.
 */
package com.evvolia.payment;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.e;
import com.android.billingclient.api.g;
import com.android.billingclient.api.j;
import com.android.billingclient.api.l;
import com.android.billingclient.api.n;

import java.util.ArrayList;
import java.util.List;

public class PaymentManager {
    /**
     * getInstance keeps returning this one instance, built with the first activity it was given,
     * until destroy clears it.
     */
    private static PaymentManager _instance = null;
    /**
     * True from initialize until destroy; the tests read it to see whether a connection was set
     * up.
     */
    public static boolean bInitialized = false;

    private final Activity mActivity;
    private BillingClient mBillingClient;
    private n mSkuDetailsResponseListener;
    private PurchaseListener mPurchaseListener;

    // Consumable ids are consumed after each purchase so they can be bought again.
    private ArrayList<String> mSkuIdList = new ArrayList<String>();
    private ArrayList<String> mNoConsumeSkuIdList = new ArrayList<String>();
    /**
     * Holds the details from the last successful query; purchase searches it by product id, so it
     * stays empty until getSkuDetailsAsync succeeds.
     */
    public List<l> mSkuDetailsList_item = new ArrayList<l>();

    private PaymentManager(Activity activity) {
        mActivity = activity;
    }

    public static PaymentManager getInstance(Activity activity) {
        if (_instance == null) {
            _instance = new PaymentManager(activity);
        }
        return _instance;
    }

    public void initialize(e billingClientStateListener, n skuDetailsResponseListener, PurchaseListener purchaseListener) {
        mSkuDetailsResponseListener = skuDetailsResponseListener;
        mPurchaseListener = purchaseListener;
        mBillingClient = new BillingClient(this::onPurchasesUpdated);
        // Set before startConnection, because the state listener may be called at once from inside
        // it.
        bInitialized = true;
        mBillingClient.startConnection(billingClientStateListener);
    }

    public void resetmSkuIdList(ArrayList<String> skuIdList) {
        mSkuIdList = skuIdList;
    }

    public void resetmNoConsumeSkuIdList(ArrayList<String> noConsumeSkuIdList) {
        mNoConsumeSkuIdList = noConsumeSkuIdList;
    }

    public void queryPurchases() {
        for (j purchase : mBillingClient.queryPurchases().a()) {
            consumeIfConsumable(purchase);
        }
    }

    public void getSkuDetailsAsync() {
        // Copies the consumable list so that adding the non-consumable ids leaves mSkuIdList
        // unchanged.
        ArrayList<String> skuIds = new ArrayList<String>(mSkuIdList);
        skuIds.addAll(mNoConsumeSkuIdList);
        mBillingClient.querySkuDetails(skuIds, (billingResult, list) -> {
            // The cache is replaced only on code 0 with a non-null list, but the listener is told
            // either way, failures included.
            if (billingResult.a() == 0 && list != null)
                mSkuDetailsList_item = list;
            mSkuDetailsResponseListener.onSkuDetailsResponse(billingResult, list);
        });
    }

    public void purchase(String skuId) {
        for (l skuDetails : mSkuDetailsList_item) {
            // Matches on the product id that a() returns; the first match launches the flow and
            // ends the search.
            if (skuDetails.a().equals(skuId)) {
                mBillingClient.launchBillingFlow(mActivity, skuDetails);
                return;
            }
        }
        // An id with no cached details counts as a failure, whether the query has not run yet or
        // the store lacks the id.
        mPurchaseListener.onFail();
    }

    public void getQueryPurchasesAsync(PurchaseAsyncListener listener) {
        listener.onResponse(mBillingClient.queryPurchases());
    }

    public void destroy() {
        mBillingClient.endConnection();
        bInitialized = false;
        _instance = null;
    }

    private void onPurchasesUpdated(g billingResult, List<j> purchases) {
        // A non-zero code, such as a cancelled flow, or a null list gives one onFail for the whole
        // update.
        if (billingResult.a() != 0 || purchases == null) {
            mPurchaseListener.onFail();
            return;
        }
        for (j purchase : purchases) {
            // Consumes before onSuccess so a consumable can be bought again; ids only in
            // mNoConsumeSkuIdList stay owned.
            consumeIfConsumable(purchase);
            mPurchaseListener.onSuccess(purchase);
        }
    }

    private void consumeIfConsumable(j purchase) {
        // Only ids in mSkuIdList are consumed, matched on the product id that b() returns.
        if (mSkuIdList.contains(purchase.b()))
            mBillingClient.consume(purchase.getPurchaseToken());
    }
}

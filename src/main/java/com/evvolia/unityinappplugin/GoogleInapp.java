/*
 * Connects an in-app billing helper to a fixed list of product ids and reports prices, owned
 * items, purchases and consumptions to a callback, always by index into that list. The constructor
 * starts setup. On success it queries the inventory, and the inventory listener reports prices and
 * owned ids, then consumes the owned items in one batch. purchase launches the flow for one id,
 * and its result must come back through onActivityResult. The purchase listener then reports the
 * index and consumes that single item. onDestroy nulls mHelper, which the setup, inventory,
 * purchase and single-consume listeners check before acting.
 */
package com.evvolia.unityinappplugin;

import android.app.Activity;
import android.content.Intent;

import com.evvolia.util.IabHelper;
import com.evvolia.util.IabResult;
import com.evvolia.util.Inventory;
import com.evvolia.util.Purchase;
import com.evvolia.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class GoogleInapp {
    /**
     * Request code for the purchase flow; InappWrapper compares incoming activity results against
     * it to decide whether to forward them.
     */
    public static int REQUEST_CODE = 1001001;

    final String TAG = "GoogleIab";

    GooglePurchaseCallback _callback = null;
    String GAMEID = null;
    String GAMETYPE = null;
    private String[] _pids;

    IabHelper mHelper;
    /**
     * Runs once the inventory query from setup ends. Example: with pids {"a","b"} priced "$1" and
     * "$2", inappPriceInfo gets "$1|$2"; if only "b" is owned, purchaseList gets "b" and "b" is
     * consumed.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null)
                return;

            // Is it a failure?
            if (result.isFailure()) {
                return;
            }

            // A failure while building the price string is caught here, so owned items below are
            // still reported and consumed.
            try {
                if (_callback != null) {
                    // Prices of all products, joined with "|"
                    String priceinfo = "";
                    for (int i = 0; i < _pids.length; i++) {

                        SkuDetails skuDetails = inventory.getSkuDetails(_pids[i]);

                        if (i == 0)
                            priceinfo = skuDetails.getPrice();
                        else
                            priceinfo += "|" + skuDetails.getPrice();
                    }

                    _callback.inappPriceInfo(priceinfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            /*
             * Collect the items we own, report them and consume them.
             */
            ArrayList<Purchase> purchases = new ArrayList<Purchase>();
            StringBuilder str = new StringBuilder();
            for (String pid : _pids) {
                if (inventory.hasPurchase(pid)) {
                    purchases.add(inventory.getPurchase(pid));
                    // The first id goes in without a separator, so there is no leading "|";
                    // nothing owned yields an empty string.
                    if (str.length() == 0) str.append(pid);
                    else str.append("|").append(pid);
                }
            }


            if (_callback != null) {
                String info = str.toString();
                _callback.purchaseList(info);
            }

            // Batch results come back in mConsumeMultiFinishedListener.
            if (purchases.size() > 0) {
                mHelper.consumeAsync(purchases, mConsumeMultiFinishedListener);
            }
        }
    };
    /**
     * Consumes one freshly bought item and reports the index of the first pid matching its sku.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isSuccess()) {
                for(int i=0;i<_pids.length;i++) {
                    if(purchase.getSku().equals(_pids[i])) {
                        if (_callback != null) _callback.purchaseConsumed(i);
                        return;
                    }
                }

            } else {
                if (_callback != null) {
                    _callback.inappConsumeFailed();
                }
            }
        }
    };

    /**
     * results.get(p) is paired with purchases.get(p) by position; each success reports the index
     * of that purchase's sku in _pids.
     */
    IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
        @Override
        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {

            for (int p = 0; p < purchases.size(); p++) {

                if (results.get(p).isSuccess()) {
                    int iabID = 0;
                    for (int i = 0; i < _pids.length; i++) {
                        if (purchases.get(p).getSku().equals(_pids[i])) {
                            iabID = i;
                        }

                    }
                    if (_callback != null) {
                        _callback.purchaseConsumed(iabID);
                    }

                } else {
                    if (_callback != null) {
                        _callback.inappConsumeFailed();
                    }
                }
            }
        }
    };

    /**
     * A success reports purchaseFinished with the pid's index before starting the consume, so the
     * callback sees the purchase before purchaseConsumed.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (mHelper == null) return;

            if (result.isFailure()) {

                if (_callback != null) {
                    _callback.inappFinishFailed();
                }
                return;
            }

            for (int i = 0; i < (_pids.length); i++) {
                if (purchase.getSku().equals(_pids[i])) {

                    if (_callback != null)
                        _callback.purchaseFinished(i);

                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                }
            }
        }
    };

    /**
     * The order of pids fixes the indices used by purchase and by every callback.
     */
    public GoogleInapp(Activity activity, String gameId, String gameType,
                       String[] pids, GooglePurchaseCallback callback, boolean bDEBUG) {
        GAMEID = gameId;
        GAMETYPE = gameType;
        _pids = pids;

        _callback = callback;

        this.mHelper = new IabHelper(activity,
                gameId, gameType);


        mHelper.enableDebugLogging(bDEBUG);

        // Setup is asynchronous; if it fails, no query runs and neither prices nor owned items are
        // reported.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Setup failed.
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                List<String> pids = new ArrayList<String>();
                for (int i = 0; i < _pids.length; i++)
                    pids.add(_pids[i]);

                try {
                    mHelper.queryInventoryAsync(true, pids, mGotInventoryListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Indices at or past the list length are ignored; InappWrapper passes only non-negative ones.
     */
    public void purchase(Activity activity, int inappIndex) throws IllegalStateException {
        if (inappIndex >= _pids.length) return;


        mHelper.launchPurchaseFlow(activity,
                _pids[inappIndex], REQUEST_CODE, mPurchaseFinishedListener, "inapp");
    }

    /**
     * Nulling mHelper makes late listener calls and onActivityResult return early.
     */
    public void onDestroy() {
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHelper == null) return;

        // Pass on the activity result to the helper for handling
        mHelper.handleActivityResult(requestCode, resultCode, data);
    }
}

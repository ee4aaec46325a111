/*
 * Connects a Unity game to in-app billing through the PaymentManager singleton and reports results
 * to a named Unity game object as pipe-delimited strings via UnitySendMessage. init stores the
 * object name and both id lists, then starts PaymentManager with the three listener fields. When
 * setup finishes, the setup listener passes the lists on, requests details and purchases, and
 * marks setup done. Prices, purchase outcomes and owned purchases each come back to Unity through
 * their own message names.
 */
package com.evvolia.unityinappplugin;

import com.android.billingclient.api.e;
import com.android.billingclient.api.g;
import com.android.billingclient.api.j;
import com.android.billingclient.api.l;
import com.android.billingclient.api.n;
import com.evvolia.payment.PaymentManager;
import com.evvolia.payment.PurchaseAsyncListener;
import com.evvolia.payment.PurchaseListener;
import com.unity3d.player.UnityPlayer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class InappPlugin {
	private static InappPlugin _instance = null;
	private String TAG = "InappPlugin";	
    private String GAMEOBJECT_NAME = "InappManager";
    
    ArrayList<String> itemIds = new ArrayList<String>();
    ArrayList<String> noCunsumeItemIds = new ArrayList<String>();
    
    private boolean isSetupFinish = false;
    
    /**
     * The instance is created lazily on first call, so the id lists and the setup flag are shared
     * by every caller.
     */
    public static InappPlugin getInstance() {
        if (_instance == null) {
        	_instance = new InappPlugin();
        }
        return _instance;
    }

    e _billingClientStateListener = new e() {
        @Override
        public void onBillingSetupFinished(g billingResult) {
        	PaymentManager.getInstance(UnityPlayer.currentActivity).queryPurchases();
        	// The lists are handed over before getSkuDetailsAsync, so that call sees the ids
        	// stored by init.
        	PaymentManager.getInstance(UnityPlayer.currentActivity).resetmSkuIdList(itemIds);
        	PaymentManager.getInstance(UnityPlayer.currentActivity).resetmNoConsumeSkuIdList(noCunsumeItemIds);
            
            PaymentManager.getInstance(UnityPlayer.currentActivity).getSkuDetailsAsync();
            
            // The flag must be set before checkPlayPass, which otherwise returns without doing
            // anything.
            isSetupFinish = true;
            checkPlayPass();
        }
        @Override
        public void onBillingServiceDisconnected() {
    
        }
    };
    
    n _skuDetailsResponseListener = new n() {
        @Override
        public void onSkuDetailsResponse(g billingResult, List<l> list) {
            
            // 0 is the billing OK response code
            if(billingResult.a() != 0)
                return;
            
            if(list == null)
                return;
            
            // Each entry adds the id and value, each followed by '|', so two items give
            // "idA|pA|idB|pB|" with a trailing separator, and an empty list sends an empty string.
            StringBuilder joinedPrice = new StringBuilder();
        	for(l item : list) {
                String skuId = item.a();
                String price = item.d();

                joinedPrice.append(skuId);
                joinedPrice.append('|');
                joinedPrice.append(price);
                joinedPrice.append('|');
            }
            
            //Send joined price info
            UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, "inappPriceInfo", joinedPrice.toString());
        }
    };

    void disconnect() {
    	// destroy is called only when PaymentManager reports that it was initialized.
    	if(PaymentManager.bInitialized)
    		PaymentManager.getInstance(UnityPlayer.currentActivity).destroy();
	}
    
    /**
     * The ids are appended, not replaced, so calling init twice duplicates them, and a null array
     * throws during the loop.
     */
    public void init(String objectName, String[] itemIds, String[] noCunsumeItemIds) {
    	GAMEOBJECT_NAME = objectName;
    	
    	for(String item : itemIds) {
    		this.itemIds.add(item);
    	}
    	for(String item : noCunsumeItemIds) {
    		this.noCunsumeItemIds.add(item);
    	}
        
    	PaymentManager.getInstance(UnityPlayer.currentActivity).initialize(_billingClientStateListener, _skuDetailsResponseListener, _purchaseListener);
    }

    public void purchase(String item) {
    	PaymentManager.getInstance(UnityPlayer.currentActivity).purchase(item);
    }

	/**
	 * A call made before setup finishes is dropped rather than queued, and the setup listener
	 * calls this again once ready.
	 */
	public void checkPlayPass() {
		if(!isSetupFinish)
			return;
		
		PaymentManager.getInstance(UnityPlayer.currentActivity).getQueryPurchasesAsync(new PurchaseAsyncListener() {
			@Override
			public void onResponse(j.a_2 purchaseHistoryResult) {
				StringBuilder joinedObject = new StringBuilder();
				if(purchaseHistoryResult!=null) {
					List<j> purchases = purchaseHistoryResult.a();
					if(purchases != null) {
						// '|' is placed only between entries, unlike the price string. A null
						// result or list sends an empty string.
						for(j history : purchases) {
							if(joinedObject.length() != 0)
								joinedObject.append("|");
							joinedObject.append(history.b());
						}
					}
				}
	            UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, "purchaseList", joinedObject.toString());
			}
		});
	}
	
	//listener
	PurchaseListener _purchaseListener = new PurchaseListener() {
		@Override
		public void onSuccess(j purchase) {
			List<l> skuDetails = PaymentManager.getInstance(UnityPlayer.currentActivity).mSkuDetailsList_item;
			
			String price = "";
			String currency = "";
			
			if(skuDetails!=null)
	    	{
		    	// This is a linear search in which the first detail whose id equals the purchase
		    	// id wins. With no match, price and currency stay empty, giving "id||".
		    	for(int i=0; i<skuDetails.size(); i++) {
		    		l item = skuDetails.get(i);
		    		// For example, 1990000 at scale 6 gives 1.990000, stripped to 1.99, and
		    		// 30000000 strips to 3E+1, which toPlainString prints as "30".
		    		if(item.a().equals(purchase.b())) {
		    			// price in micros converted to currency units
		    			price = BigDecimal.valueOf(item.e(), 6).stripTrailingZeros().toPlainString();
		    			currency = item.f();
		    			break;
		    		}
		    	}
	    	}
            
			String productId = purchase.b();
			
			UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, "purchaseSuccess", productId+"|"+price+"|"+currency);
		}
		@Override
		public void onFail() {
			// No reason is passed, so Unity only learns that the purchase failed.
			UnityPlayer.UnitySendMessage(GAMEOBJECT_NAME, "purchaseFailed", "");
		}
	};
}

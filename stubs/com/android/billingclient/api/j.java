// Stand-in for Google Play billing's purchase (minified name j) and, nested, the owned-purchases
// answer (a_2).
package com.android.billingclient.api;

import java.util.List;

public class j {
    private final String productId;
    private final String purchaseToken;

    public j(String productId, String purchaseToken) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }

    public String b() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static class a_2 {
        private final List<j> purchases;

        public a_2(List<j> purchases) {
            this.purchases = purchases;
        }

        public List<j> a() {
            return purchases;
        }
    }
}

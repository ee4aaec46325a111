// Stand-in for Google Play billing's connection state listener (minified name e).
package com.android.billingclient.api;

public interface e {
    void onBillingSetupFinished(g billingResult);

    void onBillingServiceDisconnected();
}

// Stand-in for Google Play billing's billing result (minified name g): a response code, 0 is OK.
package com.android.billingclient.api;

public class g {
    private final int responseCode;

    public g(int responseCode) {
        this.responseCode = responseCode;
    }

    public int a() {
        return responseCode;
    }
}

// Stand-in for Google Play billing's product details listener (minified name n).
package com.android.billingclient.api;

import java.util.List;

public interface n {
    void onSkuDetailsResponse(g billingResult, List<l> list);
}

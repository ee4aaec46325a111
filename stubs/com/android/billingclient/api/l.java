// Stand-in for Google Play billing's product details (minified name l), made from a catalog row.
package com.android.billingclient.api;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class l {
    private final String productId;
    private final long priceMicros;
    private final String currencyCode;

    public l(String productId, long priceMicros, String currencyCode) {
        this.productId = productId;
        this.priceMicros = priceMicros;
        this.currencyCode = currencyCode;
    }

    public String a() {
        return productId;
    }

    /** The price text shown to the player, such as "$0.99". */
    public String d() {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        format.setCurrency(Currency.getInstance(currencyCode));
        return format.format(BigDecimal.valueOf(priceMicros, 6));
    }

    public long e() {
        return priceMicros;
    }

    public String f() {
        return currencyCode;
    }
}

// Stand-in for Google Play Billing's PurchasesResponseListener (5.x-7.x shape).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}

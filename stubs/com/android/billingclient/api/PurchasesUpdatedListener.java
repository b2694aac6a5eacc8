// Stand-in for Google Play Billing's PurchasesUpdatedListener (5.x-7.x shape).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}

/*
 * Checks on a background thread whether the store's purchase list holds the configured product,
 * then hands the yes or no to the billing manager on the main thread through onPostExecute. A
 * cancelled task does nothing, so the stored flag stays as it was.
 */
package com.meldaro.diaries.logic.billing;

import android.os.AsyncTask;

import com.meldaro.diaries.util.constants.BillingConfig;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class RestorePurchasesTask extends AsyncTask<Void, Void, Boolean> {

    private final BillingManager iapManager;

    public RestorePurchasesTask(BillingManager iapManager) {
        this.iapManager = iapManager;
    }

    protected Boolean doInBackground(Void... voids) {
        List<PurchasedProductResponse> purchasedProducts = iapManager.getPurchases();

        PurchasedProductResponse purchased = null;
        // Stops at the first product with a matching id; an empty list leaves purchased null and
        // gives false.
        for (PurchasedProductResponse object : (Iterable<PurchasedProductResponse>)purchasedProducts) {
            if (Intrinsics.areEqual(object.getProductId(), BillingConfig.ProductIds.instance.getProductId())) {
                purchased = object;
                break;
            }
        }

        return purchased != null;
    }

    protected void applyResult(boolean isPurchased) {
        iapManager.setPurchased(isPurchased);
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        applyResult(aBoolean.booleanValue());
    }

}

package com.welvotor.ielts.vocabulary.billing;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Told by OcBilling what the billing client answered: the premium subscription's details and
 * price once connected, and whether the user holds a purchase.
 */
public interface PurchaseOkListener {
    void onPurchasesOk();

    void onPurchasesFalse();

    void onSetupFinish(List<SkuDetails> skuDetails);

    void onSetupFinishSetPrice(String price);
}

/*
 * Connects to Play Billing as soon as it is constructed, and once connected fetches the premium
 * subscription's details and checks the user's existing subscriptions. queryPurchases, called
 * later, either confirms a held subscription or opens the purchase flow, whose outcome returns
 * through onPurchasesUpdated. Each premium purchase that is found goes through handlePurchase.
 * Results reach the PurchaseOkListener on the UI thread and are dropped while no listener is set.
 */
package com.welvotor.ielts.vocabulary.billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.welvotor.ielts.vocabulary.helper.TrungstormsixHelper;

import java.util.Collections;
import java.util.List;

/**
 * The premium subscription through Play Billing. The app becomes pro only for a purchase that the
 * billing client reports as PURCHASED; without a connection nothing changes.
 */
public class OcBilling implements PurchasesUpdatedListener {
    /**
     * Product id of the premium subscription; it is used both to fetch its details and to pick its
     * purchase out of the user's list.
     */
    static final String SKU_SUBS_PREMIUM = "subscription";

    private final TrungstormsixHelper helper;
    private final Activity activity;
    private final BillingClient billingClient;
    private PurchaseOkListener listener;
    /**
     * Stays null until the details query succeeds. Until then, queryPurchases cannot open the
     * purchase flow and does nothing when no purchase is held.
     */
    private SkuDetails premiumSku;

    public OcBilling(TrungstormsixHelper helper, Activity activity) {
        this.helper = helper;
        this.activity = activity;
        // Registers this object for purchase updates. enablePendingPurchases lets PENDING
        // purchases be delivered, and premiumPurchase skips them until they turn PURCHASED.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A failed setup ends here: no details are fetched, premiumSku stays null and the
                // listener hears nothing.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
                querySkuDetails();
                billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
                        // A null result still goes to handlePurchase, which reports false to the
                        // listener.
                        Purchase purchase = premiumPurchase(purchases);
                        // A purchase already stored as pro is not reported again.
                        if (purchase == null || !helper.isProVersion()) handlePurchase(purchase);
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public void setOnPurchaseOkListener(PurchaseOkListener listener) {
        this.listener = listener;
    }

    public boolean areSubscriptionsSupported() {
        return billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode()
                == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Looks up the user's subscription and, when there is none, starts the purchase of the premium
     * subscription.
     */
    public void queryPurchases() {
        // Asks the billing client rather than the stored pro flag, so a held subscription is
        // confirmed instead of being offered again.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
                Purchase purchase = premiumPurchase(purchases);
                if (purchase != null) {
                    handlePurchase(purchase);
                } else if (premiumSku != null) {
                    // The result of this flow arrives later in onPurchasesUpdated, not here.
                    billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(premiumSku).build());
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancelled or failed purchase, and an OK update without a PURCHASED premium purchase,
        // all end as report(false).
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchase(premiumPurchase(purchases));
        } else {
            report(false);
        }
    }

    private void querySkuDetails() {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(SKU_SUBS_PREMIUM))
                .setType(BillingClient.SkuType.SUBS).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, final List<SkuDetails> skuDetails) {
                // Only the first returned details are kept; for the single requested id, that is
                // the premium subscription.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetails == null || skuDetails.isEmpty())
                    return;
                premiumSku = skuDetails.get(0);
                // Gives the listener the full list and the formatted price on the UI thread.
                // Without a listener, the details are still kept in premiumSku.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) return;
                        listener.onSetupFinish(skuDetails);
                        listener.onSetupFinishSetPrice(premiumSku.getPrice());
                    }
                });
            }
        });
    }

    /**
     * Returns the first purchase that is PURCHASED and includes the premium id; pending purchases
     * and other products are skipped, and an empty list gives null.
     */
    private static Purchase premiumPurchase(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                    && purchase.getSkus().contains(SKU_SUBS_PREMIUM)) return purchase;
        }
        return null;
    }

    /** Stores pro and acknowledges the purchase when there is one the client reports as PURCHASED. */
    private void handlePurchase(Purchase purchase) {
        if (purchase == null) {
            report(false);
            return;
        }
        // Acknowledges a new purchase, but its result is not waited for, so pro is stored and
        // reported right away.
        if (!purchase.isAcknowledged()) {
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken()).build(), new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                }
            });
        }
        helper.setProVersion(true);
        report(true);
    }

    /**
     * Runs the listener call on the UI thread and drops it when no listener is set.
     */
    private void report(final boolean purchased) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (purchased) listener.onPurchasesOk();
                else listener.onPurchasesFalse();
            }
        });
    }
}

package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Google Play Billing library, which is not served here. It talks to
 * StandInStore instead of the Play store: the store sells the products the title names at the
 * title's prices, and the user owns nothing until a test's own call to StandInStore.purchase
 * makes a purchase. A purchase flow it launches only records the product; nobody pays. Answers
 * come on the main thread, as the real library gives them.
 */
public class BillingClient {

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final Context mContext;
    private final PurchasesUpdatedListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mReady;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        mContext = context.getApplicationContext();
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return mReady;
    }

    /**
     * Setup here always ends in OK on a later main-loop turn, and onBillingServiceDisconnected is
     * never called; the real library binds to the Play store service, so setup can fail and the
     * connection can drop.
     */
    public void startConnection(BillingClientStateListener listener) {
        StandInStore.register(mContext, this);
        mMainHandler.post(() -> {
            mReady = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        mReady = false;
        StandInStore.unregister(this);
    }

    /**
     * Answers the details of the asked products that the store sells with the asked type.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        if (!mReady) {
            mMainHandler.post(() -> listener.onProductDetailsResponse(disconnected(), new ArrayList<>()));
            return;
        }
        Map<String, ProductDetails> catalogue = StandInStore.readCatalogue(mContext);
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            ProductDetails details = catalogue.get(product.getProductId());
            if (details != null && details.getProductType().equals(product.getProductType())) {
                found.add(details);
            }
        }
        mMainHandler.post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        if (!mReady) {
            mMainHandler.post(() -> listener.onQueryPurchasesResponse(disconnected(), new ArrayList<>()));
            return;
        }
        List<Purchase> owned = StandInStore.getOwned(mContext, params.getProductType());
        mMainHandler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), owned));
    }

    /**
     * Checks the offered product and records it as the flow on screen. The user pays only if a
     * test calls StandInStore.purchase.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity is never used, so no purchase screen opens here.
        if (!mReady) {
            return disconnected();
        }
        List<BillingFlowParams.ProductDetailsParams> offered = params.getProductDetailsParamsList();
        ProductDetails details = offered.isEmpty() ? null : offered.get(0).getProductDetails();
        if (details == null || (ProductType.SUBS.equals(details.getProductType())
                && offered.get(0).getOfferToken() == null)) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "No product or offer given");
        }
        if (StandInStore.owns(mContext, details.getProductId())) {
            return new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned");
        }
        StandInStore.flowLaunched(details.getProductId());
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        if (!mReady) {
            mMainHandler.post(() -> listener.onAcknowledgePurchaseResponse(disconnected()));
            return;
        }
        boolean acknowledged = StandInStore.acknowledge(mContext, params.getPurchaseToken());
        BillingResult result = acknowledged ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        mMainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    /**
     * Tells the listener of a purchase made on the store while connected.
     */
    void deliverPurchase(Purchase purchase) {
        if (mReady && mListener != null) {
            mMainHandler.post(() -> mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                    Collections.singletonList(purchase)));
        }
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
    }

    public static final class Builder {
        private final Context mContext;
        private PurchasesUpdatedListener mListener;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * This does nothing, and build below needs neither this call nor a listener; the real
         * library's build throws IllegalArgumentException when pending purchases are not enabled
         * or no listener is set.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mContext, mListener);
        }
    }
}

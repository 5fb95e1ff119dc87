package com.android.billingclient.api;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Google Play store behind the billing library, which is not served here; it is
 * not part of the real library. The store sells what the title manifest
 * (files/<product_key_name>.manifest) names: the current edition's one-time product at
 * mCurrentEditionInAppPrice, and each entry of mInAppSubscriptions at its mPrice, as a one-time
 * product when its mType is "inapp" and as a subscription otherwise. The user owns nothing: only a
 * test's own call to purchase() makes a purchase. The store belongs to one application; a new
 * application (as each Robolectric test has) starts with an empty store.
 */
public final class StandInStore {
    private static final String TAG = "StandInStore";

    private static Context sContext;
    private static final List<Purchase> sOwned = new ArrayList<>();
    private static final Map<String, String> sTypesByToken = new HashMap<>();
    private static final List<BillingClient> sClients = new ArrayList<>();
    private static String sLastFlowProductId;
    private static int sOrderCount;

    private StandInStore() {
    }

    /**
     * Test hook: the user pays for productId on the store. The purchase is owned from now on and
     * connected billing clients are told of it, as after a completed purchase flow.
     */
    public static synchronized Purchase purchase(Context context, String productId) {
        use(context);
        ProductDetails details = readCatalogue(sContext).get(productId);
        String type = details == null ? BillingClient.ProductType.INAPP : details.getProductType();
        // Every purchase here is PURCHASED at once, with an empty signature. It is sold even for
        // an unknown product, which counts as one-time, or for one the user already owns, which
        // the Play store refuses.
        sOrderCount++;
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA.STAND-IN-" + sOrderCount)
                    .put("packageName", sContext.getPackageName())
                    .put("productIds", new JSONArray().put(productId))
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                    .put("purchaseToken", "stand-in-token-" + sOrderCount)
                    .put("acknowledged", false);
            Purchase purchase = new Purchase(json.toString(), "");
            sOwned.add(purchase);
            sTypesByToken.put(purchase.getPurchaseToken(), type);
            for (BillingClient client : sClients) {
                client.deliverPurchase(purchase);
            }
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The product of the last purchase flow launched, or null when none was.
     */
    public static synchronized String getLastFlowProductId() {
        return sLastFlowProductId;
    }

    static synchronized void register(Context context, BillingClient client) {
        use(context);
        if (!sClients.contains(client)) {
            sClients.add(client);
        }
    }

    static synchronized void unregister(BillingClient client) {
        sClients.remove(client);
    }

    static synchronized List<Purchase> getOwned(Context context, String productType) {
        use(context);
        List<Purchase> owned = new ArrayList<>();
        for (Purchase purchase : sOwned) {
            if (sTypesByToken.get(purchase.getPurchaseToken()).equals(productType)) {
                owned.add(purchase);
            }
        }
        return owned;
    }

    static synchronized boolean owns(Context context, String productId) {
        use(context);
        for (Purchase purchase : sOwned) {
            if (purchase.getProducts().contains(productId)) {
                return true;
            }
        }
        return false;
    }

    static synchronized void flowLaunched(String productId) {
        sLastFlowProductId = productId;
    }

    /**
     * Marks the owned purchase with this token acknowledged; false when no owned purchase has it.
     */
    static synchronized boolean acknowledge(Context context, String purchaseToken) {
        use(context);
        for (int i = 0; i < sOwned.size(); i++) {
            Purchase purchase = sOwned.get(i);
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                try {
                    JSONObject json = new JSONObject(purchase.getOriginalJson()).put("acknowledged", true);
                    sOwned.set(i, new Purchase(json.toString(), ""));
                    return true;
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return false;
    }

    /**
     * The products the title manifest names, by product id; empty when there is no readable
     * manifest.
     */
    static Map<String, ProductDetails> readCatalogue(Context context) {
        Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
        int keyId = context.getResources().getIdentifier("product_key_name", "string", context.getPackageName());
        if (keyId == 0) {
            return catalogue;
        }
        File manifest = new File(context.getFilesDir(), context.getString(keyId) + ".manifest");
        if (!manifest.isFile()) {
            return catalogue;
        }
        try {
            JSONObject title = new JSONObject(new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8));
            String editionProductId = text(title, "mCurrentEditionInAppProductID");
            String editionPrice = text(title, "mCurrentEditionInAppPrice");
            if (editionProductId != null && editionPrice != null) {
                catalogue.put(editionProductId,
                        new ProductDetails(editionProductId, BillingClient.ProductType.INAPP, editionPrice));
            }
            JSONArray options = title.optJSONArray("mInAppSubscriptions");
            for (int i = 0; options != null && i < options.length(); i++) {
                JSONObject option = options.getJSONObject(i);
                String productId = text(option, "mProductId");
                String price = text(option, "mPrice");
                if (productId != null && price != null) {
                    String type = BillingClient.ProductType.INAPP.equals(text(option, "mType"))
                            ? BillingClient.ProductType.INAPP : BillingClient.ProductType.SUBS;
                    catalogue.put(productId, new ProductDetails(productId, type, price));
                }
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "readCatalogue: " + e);
        }
        return catalogue;
    }

    private static String text(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    /**
     * Ties the store to the application of context; another application starts an empty store.
     */
    private static void use(Context context) {
        Context application = context.getApplicationContext();
        if (application != sContext) {
            sContext = application;
            sOwned.clear();
            sTypesByToken.clear();
            sClients.clear();
            sLastFlowProductId = null;
        }
    }
}

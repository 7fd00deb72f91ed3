// Stand-in for Google Play Billing, whose client binds only to Google Play's billing service.
// Its store lists the products in store.tsv (stubs/resources) and knows no other id. Every
// purchase flow is answered unpaid (USER_CANCELED); a bought product stays owned until it is
// consumed.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class BillingClient {
    /** Owned purchases by product id, kept across connections as the store keeps them. */
    static final Map<String, Purchase> owned = new LinkedHashMap<>();
    /** The payment step of a purchase flow: it answers no purchase, that is unpaid. Only tests change it. */
    static Function<String, Purchase> checkout = productId -> null;

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * In this stub, setup reports OK synchronously inside startConnection; the real client returns
     * first and reports setup later from the billing service.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    /**
     * Empty in this stub, so the client keeps answering after release; the real client closes its
     * service connection here.
     */
    public void endConnection() {
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        Map<String, ProductDetails> catalog = catalog();
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products)
            if (catalog.containsKey(product.productId))
                found.add(catalog.get(product.productId));
        responseListener.onProductDetailsResponse(result(BillingResponseCode.OK), found);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        if (!catalog().containsKey(productId))
            return result(BillingResponseCode.ITEM_UNAVAILABLE);
        Purchase purchase = owned.containsKey(productId) ? owned.get(productId) : checkout.apply(productId);
        if (purchase == null) {
            // In this stub, the listener hears the result inside launchBillingFlow, before it
            // returns; the real client reports it later, after the purchase screen.
            listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        } else if (owned.putIfAbsent(productId, purchase) != null) {
            listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null);
        } else {
            listener.onPurchasesUpdated(result(BillingResponseCode.OK), new ArrayList<>(List.of(purchase)));
        }
        return result(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), new ArrayList<>(owned.values()));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean removed = owned.values().removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
        responseListener.onConsumeResponse(result(removed ? BillingResponseCode.OK
                : BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken);
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /** Reads store.tsv: id, title, description, price in micros, currency; tab-separated. */
    private static Map<String, ProductDetails> catalog() {
        Map<String, ProductDetails> catalog = new LinkedHashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                BillingClient.class.getResourceAsStream("/store.tsv"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] f = line.split("\t");
                if (f.length == 5 && !line.startsWith("#"))
                    catalog.put(f[0], new ProductDetails(f[0], f[1], f[2], Long.parseLong(f[3]), f[4]));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return catalog;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static class ProductType {
        public static final String INAPP = "inapp";
    }
}

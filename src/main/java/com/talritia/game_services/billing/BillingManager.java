package com.talritia.game_services.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.talritia.PurchaseVerifier;
import com.talritia.game_services.R;
import com.talritia.game_services.listeners.PurchaseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Connects to the billing service, keeps the details of the app's products and runs one purchase
 * flow at a time. Purchases that the verifier accepts are consumed, so they can be bought again.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static BillingManager instance;

    private BillingClient billingClient;
    private PurchaseVerifier verifier;
    private List<ProductDetails> products = Collections.emptyList();
    private boolean ready = false;
    private Runnable onReady;
    private PurchaseListener listener;
    private String productId;

    public static BillingManager getInstance() {
        if (instance == null)
            instance = new BillingManager();
        return instance;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Runs after every connect, whether the products arrived or not.
     */
    public void setOnReady(Runnable onReady) {
        this.onReady = onReady;
    }

    public List<ProductDetails> getProducts() {
        return products;
    }

    /**
     * Starts the billing client and asks for the details of the products listed in
     * R.array.product_ids. Ready only once they arrive; on a failure the manager stays not ready
     * with no products, so a later connect tries again.
     */
    public void connect(Activity activity, PurchaseVerifier verifier) {
        this.verifier = verifier;
        if (billingClient != null)
            billingClient.endConnection();
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    finishConnect(false, Collections.emptyList());
                    return;
                }
                List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                for (String id : activity.getResources().getStringArray(R.array.product_ids))
                    productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id)
                            .setProductType(BillingClient.ProductType.INAPP).build());
                billingClient.queryProductDetailsAsync(
                        QueryProductDetailsParams.newBuilder().setProductList(productList).build(),
                        (queryResult, details) -> {
                            boolean ok = queryResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                            finishConnect(ok, ok ? details : Collections.emptyList());
                        });
            }

            @Override
            public void onBillingServiceDisconnected() {
                ready = false;
            }
        });
    }

    private void finishConnect(boolean ready, List<ProductDetails> products) {
        this.ready = ready;
        this.products = products;
        if (onReady != null)
            onReady.run();
    }

    /**
     * Starts the purchase flow for productId. Before connect, or for a product without details,
     * the listener hears onError.
     */
    public void purchase(Activity activity, String productId, PurchaseListener listener) {
        ProductDetails product = null;
        for (ProductDetails details : products)
            if (details.getProductId().equals(productId))
                product = details;
        if (billingClient == null || product == null) {
            listener.onError(BillingResult.newBuilder()
                    .setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE).build());
            return;
        }
        this.listener = listener;
        this.productId = productId;
        BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList(
                Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(product).build())).build();
        BillingResult result = billingClient.launchBillingFlow(activity, params);
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK)
            onPurchasesUpdated(result, null);
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (listener == null)
            return;
        int code = result.getResponseCode();
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                listener.onPurchased(purchase);
                consume(purchase, null);
            }
        } else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // The earlier purchase was never consumed: consume it now and report it then.
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP).build(), (queryResult, owned) -> {
                for (Purchase purchase : owned)
                    if (purchase.getProducts().contains(productId))
                        consume(purchase, listener);
            });
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            listener.onCanceled();
        } else {
            listener.onError(result);
        }
    }

    /**
     * Consumes a purchase that the verifier accepts; then tells listener, where one is given.
     */
    private void consume(Purchase purchase, PurchaseListener listener) {
        if (verifier.verify(purchase))
            return;
        billingClient.consumeAsync(ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken()).build(), (consumeResult, token) -> {
            if (listener != null && consumeResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                listener.onConsumed(purchase);
        });
    }

    /**
     * Ends the connection. A later connect starts a new one.
     */
    public void release() {
        if (billingClient != null)
            billingClient.endConnection();
        billingClient = null;
        ready = false;
    }
}

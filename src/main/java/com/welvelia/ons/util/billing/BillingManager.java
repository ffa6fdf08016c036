package com.welvelia.ons.util.billing;

import android.app.Activity;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * The screens' link to the store: connects on creation, reports when it is ready, restores the
 * user's purchases on connect() and starts purchases. Without a store the connection fails and
 * nothing is reported, so every premium check keeps its unpaid answer.
 */
public class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener {
    public interface BillingCallback {
        void onReady();

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    private final Activity activity;
    private final BillingCallback callback;
    private final View anchor;
    private BillingClient client;
    // -1 disconnected or released, 0 idle, 1 connecting
    private int connectionState = 1;

    public BillingManager(Activity activity, BillingCallback callback, View anchor) {
        this.activity = activity;
        this.callback = callback;
        this.anchor = anchor;
        client = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        client.startConnection(this);
    }

    public int getConnectionState() {
        return connectionState;
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        if (client == null) {
            return;
        }
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            connectionState = 0;
            callback.onReady();
        } else {
            connectionState = -1;
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        connectionState = -1;
    }

    /**
     * Asks the store for the purchases the user owns; they arrive in onPurchasesUpdated.
     */
    public void connect() {
        if (client == null || connectionState < 0) {
            return;
        }
        client.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                anchor.post(() -> callback.onPurchasesUpdated(purchases));
            }
        });
    }

    public void querySkuDetails(List<String> skus, SkuDetailsResponseListener listener) {
        if (client == null || connectionState < 0) {
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus)
                .setType(BillingClient.SkuType.INAPP).build();
        client.querySkuDetailsAsync(params, listener);
    }

    public void purchase(SkuDetails details) {
        if (client == null || details == null) {
            return;
        }
        client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details).build());
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            callback.onPurchasesUpdated(purchases);
        }
    }

    public void release() {
        connectionState = -1;
        if (client != null) {
            client.endConnection();
            client = null;
        }
    }
}

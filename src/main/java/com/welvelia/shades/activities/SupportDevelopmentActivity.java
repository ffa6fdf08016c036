/*
 * Shows four donation items with prices fetched from Google Play and starts a purchase flow when
 * one is tapped. onCreate builds a BillingClient and starts the connection, and a successful setup
 * triggers loadProducts. Its async response fills skuDetailsById and the price labels. A tap looks
 * up its SKU in that map, so an item can be bought only after the query has answered. Purchase
 * results come back through purchaseListener, which reports success, cancellation or error in a
 * Snackbar on donateGrid.
 */
package com.welvelia.shades.activities;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.material.snackbar.Snackbar;
import com.welvelia.shades.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SupportDevelopmentActivity extends AppCompatActivity {
    /**
     * Nulled in onDestroy. The SKU response checks it to ignore answers that arrive after
     * destruction.
     */
    private BillingClient billingClient;
    private View donateGrid;
    private TextView croissantPrice;
    private TextView burgerPrice;
    private TextView coffeePrice;
    private TextView moviePrice;
    /**
     * Response code 0 is the library's OK and 1 is user-cancelled. Each purchase in a successful
     * update gets its own thanks message, and any exception while showing one is swallowed.
     */
    private PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult responseCode, List<Purchase> purchases) {
            try {
                if (responseCode.getResponseCode() == 0 && purchases != null) {
                    for (Purchase purchase : purchases) {
                        showThanks(purchase);
                    }
                } else if (responseCode.getResponseCode() == 1) {
                    Snackbar.make(donateGrid, "Thanks for your intention, but your purchase seems to have been canceled.", Snackbar.LENGTH_LONG).show();
                } else {
                    Snackbar.make(donateGrid, "Something seems to be going wrong. Please try again.", Snackbar.LENGTH_SHORT).show();
                }
            } catch (Exception ignored) {

            }
        }
    };
    /**
     * Only an OK setup loads products. A failed setup leaves the map empty, so every tap reports
     * that the item couldn't be fetched.
     */
    private BillingClientStateListener billingStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult responseCode) {
            if (responseCode.getResponseCode() == 0) {
                loadProducts();
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            // No reconnect is attempted here; the user is only told to retry.
            Snackbar.make(donateGrid, "The billing service got disconnected. Please try again shortly.", Snackbar.LENGTH_SHORT).show();
        }
    };
    /**
     * Keyed by SKU string and sized for the four donation items. Only the query response fills it.
     */
    private final Map<String, SkuDetails> skuDetailsById = new ArrayMap<>(4);

    private void loadProducts() {
        // These four IDs must match both the switch in the response and the strings the click
        // handlers pass to purchase.
        List<String> skuList = new ArrayList<>();
        skuList.add("coffee");
        skuList.add("burger2");
        skuList.add("movie");
        skuList.add("croissant");

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList);
        // "inapp" is the one-time product type in the Play Billing library.
        params.setType("inapp");

        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult responseCode, List<SkuDetails> skuDetailsList) {
                // The answer can arrive after onDestroy has nulled the client and the price views.
                // Returning here avoids setting text on null views.
                if (billingClient == null) {
                    return;
                }
                if (responseCode.getResponseCode() == 0
                        && skuDetailsList != null) {
                    for (SkuDetails details : skuDetailsList) {
                        String sku = details.getSku();
                        skuDetailsById.put(sku, details);
                        // A SKU outside the four known ones is still stored in the map but updates
                        // no label.
                        switch (sku) {
                            case "croissant":
                                croissantPrice.setText(details.getPrice());
                                break;
                            case "coffee":
                                coffeePrice.setText(details.getPrice());
                                break;
                            case "burger2":
                                burgerPrice.setText(details.getPrice());
                                break;
                            case "movie":
                                moviePrice.setText(details.getPrice());
                                break;
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_donate);
        getSupportActionBar().setTitle("Support development     \uD83D\uDC9B");
        getSupportActionBar().setElevation(getResources().getDimensionPixelOffset(
                R.dimen.qs_tile_padding_below_icon));

        // In night mode this gives black system bars, a black action bar and a dark gray content
        // background. Day mode on API 23+ uses dark bar icons on light bars, and older devices get
        // a light gray status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((getResources().getConfiguration().uiMode &
                    Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                getWindow().setStatusBarColor(Color.BLACK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getWindow().setNavigationBarColor(Color.BLACK);
                }
                findViewById(R.id.container).setBackgroundColor(0xff222222);
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            } else {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : 0));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getWindow().setNavigationBarColor(Color.WHITE);
                }
            }
        } else {
            getWindow().setStatusBarColor(Color.LTGRAY);
        }

        donateGrid = findViewById(R.id.grid_donate);

        // Each label's grandparent view becomes the click target below, so tapping the whole tile
        // starts that SKU's purchase.
        croissantPrice = findViewById(R.id.donate_croissant);
        coffeePrice = findViewById(R.id.donate_coffee);
        burgerPrice = findViewById(R.id.donate_burger);
        moviePrice = findViewById(R.id.donate_movie);

        ((View) croissantPrice.getParent().getParent()).setOnClickListener(v -> purchase("croissant"));
        ((View) coffeePrice.getParent().getParent()).setOnClickListener(v -> purchase("coffee"));
        ((View) burgerPrice.getParent().getParent()).setOnClickListener(v -> purchase("burger2"));
        ((View) moviePrice.getParent().getParent()).setOnClickListener(v -> purchase("movie"));

        BillingClient.Builder builder = BillingClient.newBuilder(this);
        // Play Billing requires pending purchases to be enabled before build().
        builder.enablePendingPurchases();
        builder.setListener(purchaseListener);
        billingClient = builder.build();

        // The connection is asynchronous. Products load from billingStateListener once setup
        // reports OK.
        billingClient.startConnection(billingStateListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ending the connection and dropping the references lets late callbacks find null. The SKU
        // response checks billingClient for exactly that.
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
        donateGrid = null;
        purchaseListener = null;
        billingStateListener = null;
        croissantPrice = null;
        burgerPrice = null;
        coffeePrice = null;
        moviePrice = null;
    }

    private void purchase(String item) {
        SkuDetails skuDetails = skuDetailsById.get(item);
        // Null when the query hasn't answered yet, failed, or didn't return this SKU.
        if (skuDetails == null) {
            Snackbar.make(donateGrid, "Couldn't fetch item, please go back and try again. Sorry for that.", Snackbar.LENGTH_LONG).show();
            return;
        }
        BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder();
        flowParams.setSkuDetails(skuDetails);

        try {
            // A non-OK code here means the flow never opened. Results of a flow that did open
            // arrive later through purchaseListener.
            int responseCode = billingClient.launchBillingFlow(SupportDevelopmentActivity.this, flowParams.build()).getResponseCode();
            if (responseCode != 0) {
                Snackbar.make(donateGrid, "Something seems to be going wrong. Please check your internet connection and try again.", Snackbar.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Snackbar.make(donateGrid, "Something seems to be misaligned on the servers. Please try again later.", Snackbar.LENGTH_SHORT).show();
        }

    }

    private void showThanks(Purchase purchase) {
        // Only the purchase's first SKU chooses between the two messages.
        if (!purchase.getSkus().get(0).equals("gym")) {
            Snackbar.make(donateGrid, "Thank you! Yum. \u2665", Snackbar.LENGTH_LONG).show();
        } else {
            Snackbar.make(donateGrid, "Thank you! \u2665 Gotta get strong!", Snackbar.LENGTH_LONG).show();
        }
    }
}

/*
 * Sells the premium upgrade. For the first 36 hours after this screen first ran it offers a
 * discounted item with a live countdown, and afterwards only the regular price. A BillingManager
 * is created in onCreate. When it is ready, UpgradeBillingListener queries the matching SKU
 * details, fills the price labels and connects, and onResume connects again when the state is 0. A
 * premium purchase writes premiumSignature and swaps the content for a finished layout whose
 * button, like Back, opens MainActivity.
 */
package com.welvelia.shades.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.welvelia.shades.R;
import com.welvelia.shades.stack.StackInterpolators;
import com.welvelia.ons.util.GiftNotifyReceiver;
import com.welvelia.ons.util.billing.BillingManager;
import com.welvelia.shades.widgets.CountDownView;

import app.settings.backup.DisplayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

public class UpgradeActivity extends AppCompatActivity {
    private BillingManager billingManager;
    private CountDownView countDownView;
    private TextView discountPriceView;
    private TextView regularPriceView;
    /**
     * Both details fields are filled by the SKU query and stay null until it answers or if that
     * SKU isn't returned.
     */
    private SkuDetails upgradeDetails;
    private SkuDetails discountDetails;
    /**
     * Fixed in onCreate from startCountdown. It stays unchanged for the whole visit, even after
     * the countdown reaches zero.
     */
    private boolean discountEligible;
    /**
     * Set when the finished layout starts showing. From then on, Back opens MainActivity.
     */
    private boolean upgradeDone;
    private View contentView;
    /**
     * The start time is stored the first time this runs, so the window counts from the first visit
     * to this screen. If it was stored at 10:00, opening 10 hours later leaves 26 hours, while
     * opening 37 hours later gives a negative duration and false.
     */
    private boolean startCountdown() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        long firstInstallTime = prefs.getLong("firstInstallTime", -1);
        if (firstInstallTime == -1) {
            firstInstallTime = System.currentTimeMillis();
            prefs.edit().putLong("firstInstallTime", firstInstallTime).apply();
        }
        long duration = firstInstallTime + TimeUnit.HOURS.toMillis(36) - System.currentTimeMillis();
        if (duration < 0) return false;
        // A duration of exactly zero still counts, and the countdown starts from zero.
        countDownView.setTextSize(DisplayUtils.dpToPx(this, 36));
        countDownView.setStartDuration(duration);
        countDownView.start();
        return true;
    }

    /**
     * Undoes onCreate's strike-through and copies the discount label's color. The regular price
     * then reads as the only live price, centred across the full width.
     */
    private void showCompactPrice() {
        countDownView.setVisibility(View.GONE);
        discountPriceView.setVisibility(View.GONE);
        findViewById(R.id.pro_card_title).setVisibility(View.GONE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) regularPriceView.getLayoutParams();
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.leftMargin = 0;
        regularPriceView.setGravity(Gravity.CENTER);
        regularPriceView.setPaintFlags(regularPriceView.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
        regularPriceView.setTextColor(discountPriceView.getCurrentTextColor());
    }
    private void openMain() {
        Intent backHome = new Intent(this, MainActivity.class);
        backHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(backHome);
    }

    /**
     * Does nothing until the manager exists with a state above -1. discountEligible decides which
     * item is bought.
     */
    private void purchaseUpgrade() {
        if (billingManager != null && billingManager.getConnectionState() > -1) {
            billingManager.purchase(discountEligible ? discountDetails : upgradeDetails);
        }

    }

    private void showProFinished() {
        // Marked done before animating, so Back goes to MainActivity even while the fade is still
        // running.
        upgradeDone = true;
        final ViewGroup content = findViewById(R.id.content);
        content.getChildAt(0).animate().alpha(0f).setInterpolator(StackInterpolators.ALPHA_OUT);
        // Without a second child only the first one fades, and the finished layout is never
        // inflated.
        if (content.getChildAt(1) == null) return;

        content.getChildAt(1) .animate()
                .alpha(0f).setInterpolator(StackInterpolators.ALPHA_OUT).withEndAction(
                new Runnable() {
                    @Override
                    public void run() {
                        // The old children are removed in the end action, so the inflated layout
                        // becomes child 0, which the fade-in below targets.
                        content.removeAllViews();
                        LayoutInflater.from(content.getContext())
                                .inflate(R.layout.pro_finished_layout, content, true);
                        content.getChildAt(0).animate()
                                .alpha(1f).setInterpolator(StackInterpolators.ALPHA_IN).setDuration(360);

                        // This finds the button in the newly inflated layout, since the original
                        // was removed with the old views. Its click now opens MainActivity instead
                        // of purchasing.
                        TextView getButton = findViewById(R.id.pro_get);
                        getButton.setVisibility(View.VISIBLE);
                        getButton.setOnClickListener(v -> openMain());
                    }
                }
        );

    }

    @Override
    public void onBackPressed() {
        if (upgradeDone) {
            openMain();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Translucent bars let the content draw behind them, and the insets listener below pads
        // the content to make up for it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION |
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION |
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);


        setContentView(R.layout.activity_upgrade);

        CardView cardView = findViewById(R.id.card_prefs);
        contentView = findViewById(R.id.content);
        TextView cancelButton = findViewById(R.id.pro_cancel);
        TextView getButton = findViewById(R.id.pro_get);
        discountPriceView = findViewById(R.id.pro_discount_price);
        regularPriceView = findViewById(R.id.pro_regular_price);
        countDownView = findViewById(R.id.pro_count_down);

        if ((getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
            cardView.setCardBackgroundColor(0xff252525);
            ((CardView) findViewById(R.id.card_prefs_content)).setCardBackgroundColor(Color.BLACK);
            countDownView.setTextColor(Color.WHITE);
        }

        cancelButton.setOnClickListener(v -> finishAfterTransition());
        getButton.setOnClickListener(v -> purchaseUpgrade());

        // Strike-through marks the regular price as the old price next to the discount.
        // showCompactPrice removes it again when there is no discount.
        regularPriceView.setPaintFlags(discountPriceView.getPaintFlags()
                | Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        discountEligible = startCountdown();
        if (!discountEligible) {
            showCompactPrice();
        }

        contentView.setOnApplyWindowInsetsListener(new android.view.View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                // Insets are added on top of the existing padding, so a second delivery would pad
                // twice.
                v.setPadding(v.getPaddingLeft(), v.getPaddingTop() + insets.getSystemWindowInsetTop(),
                        v.getPaddingRight(), v.getPaddingBottom() + insets.getSystemWindowInsetBottom());
                contentView.setOnApplyWindowInsetsListener(null); // apply the insets only once
                return insets;
            }
        });

        // Created after discountEligible is set, so onReady builds its SKU list from the final
        // value.
        billingManager = new BillingManager(this, new UpgradeBillingListener(),
                regularPriceView);

    }

    @Override
    public void onDestroy() {
        // The countdown is stopped here because onCreate started it whenever the discount window
        // was open.
        if (billingManager != null) {
            billingManager.release();
        }
        if (countDownView != null) {
            countDownView.stop();
        }
        upgradeDetails = null;
        discountDetails = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (billingManager != null && billingManager.getConnectionState() == 0) {
            billingManager.connect();
        }
    }

    private class UpgradeBillingListener implements BillingManager.BillingCallback {
        @Override
        public void onReady() {
            // Stops when the manager is gone or its state is negative.
            if (billingManager == null || billingManager.getConnectionState() < 0) return;

            List<String> skuList = new ArrayList<>();
            skuList.add("premium_upgrade");
            // add the discounted item while the countdown runs
            if (discountEligible) {
                skuList.add("premium_discount");
            }

            // The callback connects in every case, after filling labels on success, so a failed
            // query still goes on to connect.
            billingManager.querySkuDetails(skuList, (responseCode, skuDetailsList) -> {
                if (responseCode.getResponseCode() != 0) {
                    // Failures are only logged, and the labels keep whatever text they had.
                    Log.w("YES", "Unsuccessful query for type: "
                            + "inapp" + ". Error code: " + responseCode);
                } else if (skuDetailsList != null && skuDetailsList.size() > 0) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        if (skuDetails.getSku()
                                .equals("premium_upgrade")) {
                            upgradeDetails = skuDetails;
                            regularPriceView.setText(skuDetails.getPrice());
                        } else if (skuDetails.getSku()
                                .equals("premium_discount")) {
                            discountDetails = skuDetails;
                            discountPriceView.setText(skuDetails.getPrice());
                        }
                    }
                }
                billingManager.connect();
            });
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            // Each premium_ purchase writes a new premiumSignature from 120 to 330 (nextInt(211) +
            // 120), runs the finish animation and shows the gift notification. Several premium
            // purchases in one update repeat all three.
            if (purchases == null) return;
            for (Purchase purchase : purchases) {
                if (purchase.getSkus().get(0).startsWith("premium_")) {
                        PreferenceManager.getDefaultSharedPreferences(UpgradeActivity.this).edit()
                                .putInt("premiumSignature", ThreadLocalRandom.current().nextInt(211) + 120).apply();
                        showProFinished();
                        GiftNotifyReceiver.show(UpgradeActivity.this);
                }
            }
        }


    }
}

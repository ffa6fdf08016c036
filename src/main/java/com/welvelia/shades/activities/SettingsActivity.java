package com.welvelia.ons.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.Purchase;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.welvelia.ons.CardPreferenceFragments;
import com.welvelia.ons.R;
import com.welvelia.ons.util.GiftNotifyReceiver;
import com.welvelia.ons.util.billing.BillingManager;
import com.welvelia.ons.util.toast.Toaster;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public class SettingsActivity extends AppCompatActivity {
    public static Fragment currentFragment;
    public boolean premiumActive = false;
    protected SharedPreferences prefs;
    private BillingManager billingManager;
    private boolean returnToMain;

    private void ensurePrefs() {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
        }
    }

    @Override
    public void finishAfterTransition() {
        if (billingManager != null) {
            billingManager.release();
            billingManager = null;
        }
        super.finishAfterTransition();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 203: result of the image crop screen
        if (requestCode == 203) {
            CropImageView.CropResult result = CropImage.a(data);
            if (resultCode == Activity.RESULT_OK) {
                ensurePrefs();
                Rect cropRect = result.e();
                if (cropRect.width() / cropRect.height() == 1) {
                    prefs.edit().putString("profile_pic_url", result.j().toString()).apply();
                } else {
                    prefs.edit().putString("wallpaper_res", result.j().toString()).apply();
                }
                Toaster.makeText(this, "Done", Toast.LENGTH_SHORT).show();
            } else if (resultCode == 204) {
                Toaster.makeText(this, R.string.something_wrong, Toast.LENGTH_SHORT).show();
            }
        } else {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                ensurePrefs();
                prefs.edit().putString("profile_pic_url", data.getDataString()).apply();
                try {
                    getContentResolver().takePersistableUriPermission(data.getData(),
                            data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                } catch (SecurityException e) {
                    Toaster.makeText(this, "Couldn't retrieve the image, please pick it again.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (returnToMain) {
            Intent backHome = new Intent(this, MainActivity.class);
            backHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(backHome);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((getResources().getConfiguration().uiMode &
                    Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                findViewById(R.id.container).setBackgroundColor(Color.BLACK);
                getWindow().setStatusBarColor(Color.BLACK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getWindow().setNavigationBarColor(Color.BLACK);
                }
            } else {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : 0));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getWindow().setNavigationBarColor(0xfff2f2f2);
                }
            }
        } else {
            getWindow().setStatusBarColor(Color.LTGRAY);
        }

        TextView title = findViewById(R.id.big_title);

        //Set up appropriate fragments and action bar title
        Bundle extras = getIntent().getExtras();
        int cardNumber = extras.getInt("cardNumber", -1);
        if (cardNumber == 4) {
            title.setText("Edge Trigger");
            s().a(title.getText());
            FragmentTransaction fm = o().a();
            fm.a(R.id.card_prefs_content, new CardPreferenceFragments.EdgeTriggerFragment());
            fm.a();
            return;

        } else if (currentFragment != null) {
            return;
        }

        switch (cardNumber) {
            case 2:
                currentFragment = new CardPreferenceFragments.HeadsUpFragment();
                title.setText("Heads-Up");
                break;
            case 1:
                billingManager = new BillingManager(SettingsActivity.this,
                        new SettingsBillingListener(), title);
                currentFragment = new CardPreferenceFragments.ColorsFragment();
                title.setText("Colors");
                break;
            case 0:
                billingManager = new BillingManager(SettingsActivity.this,
                        new SettingsBillingListener(), title);
                currentFragment = new CardPreferenceFragments.LayoutFragment();
                title.setText("Layout");
                break;
            default:
                currentFragment = new CardPreferenceFragments.ExtrasFragment();
                title.setText("Extras");
                break;
        }
        if (currentFragment == null) return;

        s().a(title.getText());
        FragmentTransaction fm = o().a();
        fm.a(R.id.card_prefs_content, currentFragment);
        fm.a();
    }

    @Override
    public void onDestroy() {
        if (billingManager != null) {
            billingManager.release();
            billingManager = null;
        }
        currentFragment = null;
        super.onDestroy();
    }

    public void openUpgrade() {
        try {
            startActivity(new Intent(SettingsActivity.this, UpgradeActivity.class));
        } catch (ActivityNotFoundException e) {
            Toaster.makeText(SettingsActivity.this, "Something happened while loading, please try again later",
                    Toast.LENGTH_SHORT).show();
        }
    }

    private class SettingsBillingListener implements BillingManager.BillingCallback {
        @Override
        public void onReady() {
            try {
                if (billingManager != null && billingManager.getConnectionState() > -1) {
                    billingManager.connect();
                }
            } catch (Exception ignored) {

            }
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            if (currentFragment == null) {
                if (billingManager != null) {
                    billingManager.release();
                    billingManager = null;
                }
                return;
            }
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    if (purchase.g() && purchase.f().startsWith("premium_")) {
                        premiumActive = true;
                        ensurePrefs();
                        if (prefs.getInt("premiumSignature", 0) == 0) {
                            prefs.edit().putInt("premiumSignature", ThreadLocalRandom.current().nextInt(211) + 120).apply();
                            returnToMain = true;
                            GiftNotifyReceiver.show(SettingsActivity.this);
                        }
                    }
                }
            }
            if (currentFragment instanceof CardPreferenceFragments.PremiumAware) {
                ((CardPreferenceFragments.PremiumAware) currentFragment).onPremiumChanged(premiumActive);
            } else {
                currentFragment = null;
                if (billingManager != null) {
                    billingManager.release();
                    billingManager = null;
                }
                finishAfterTransition();
            }
        }
    }
}

/*
 * Hosts one settings page, chosen by the launching intent's cardNumber extra, and sets the system
 * bar colors for night or day mode. The Layout and Colors pages also start a BillingManager. Its
 * callback marks premium, writes a one-time premiumSignature preference, and passes the result to
 * the page through TileRestrictable, or finishes the activity if the page is not TileRestrictable.
 * The static current fragment is shared with that callback: onDestroy clears it, and the callback
 * treats null as a closed screen and releases billing. Picked or cropped images come back through
 * onActivityResult and are saved as preference URIs.
 */
package com.welvelia.shades.activities;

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
import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageView;
import com.welvelia.shades.R;
import com.welvelia.ons.util.GiftNotifyReceiver;
import com.welvelia.ons.util.billing.BillingManager;

import app.settings.ColorsFragment;
import app.settings.HeadsUpSettingsFragment;
import app.settings.LayoutSettingsFragment;
import app.settings.MainSettingsFragment;
import app.settings.SimplePreferenceFragment;
import app.settings.TileRestrictable;
import app.settings.UsageAccessFragment;
import app.settings.backup.PreferenceUtils;
import toast.ToastFactory;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Static, so it outlives any one instance. It is set in onCreate, restored from the fragment
     * manager after recreation, and nulled in onDestroy and when a billing update reaches a page
     * that is not TileRestrictable.
     */
    public static Fragment current;
    /**
     * Only ever set to true, when an acknowledged purchase whose first SKU starts with premium_
     * arrives, and then handed to the page's applyTileRestrictions.
     */
    public boolean premiumActive = false;
    public SharedPreferences prefs;
    /**
     * Created only for cards 0 and 1 on a fresh start, then released and nulled in several places,
     * so every use checks for null first.
     */
    private BillingManager billingManager;
    /**
     * Set when the premium signature is first written, so that Back goes to MainActivity instead
     * of the default back behavior.
     */
    private boolean returnToMain;

    /**
     * Loads the default shared preferences lazily; prefs may still be null until a method that
     * reads or writes it calls this.
     */
    private void ensurePrefs() {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
        }
    }

    @Override
    public void finishAfterTransition() {
        // The null check and reset keep onDestroy from releasing the same manager a second time.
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
            CropImageView.CropResult result = data == null ? null : data.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_RESULT);
            if (resultCode == Activity.RESULT_OK && result != null) {
                ensurePrefs();
                Rect cropRect = result.getCropRect();
                // The old file is deleted only once its new one is cropped.
                if (cropRect.width() / cropRect.height() == 1) {
                    PreferenceUtils.deleteImageFile(this, prefs.getString("profile_pic_url", null));
                    prefs.edit().putString("profile_pic_url", result.getUriContent().toString()).apply();
                } else {
                    PreferenceUtils.deleteImageFile(this, prefs.getString("wallpaper_res", null));
                    prefs.edit().putString("wallpaper_res", result.getUriContent().toString()).apply();
                }
                ToastFactory.makeText(this, "Done", Toast.LENGTH_SHORT).show();
            } else if (resultCode == 204) {
                ToastFactory.makeText(this, R.string.something_wrong, Toast.LENGTH_SHORT).show();
            }
        } else {
            // Any other request code is treated as a picked profile image. The URI is saved first,
            // then a persistable grant is taken so the image stays readable later, keeping only
            // the read and write bits of the result's flags.
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                ensurePrefs();
                prefs.edit().putString("profile_pic_url", data.getDataString()).apply();
                try {
                    getContentResolver().takePersistableUriPermission(data.getData(),
                            data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                } catch (SecurityException e) {
                    // If the grant is refused, the saved URI stays in prefs and the user is only
                    // asked to pick again.
                    ToastFactory.makeText(this, "Couldn't retrieve the image, please pick it again.",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // After a first premium activation, Back starts MainActivity with CLEAR_TOP, which removes
        // the activities above an existing MainActivity in the task; super is not called on this
        // path.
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

        // At night on API 23 and up, the container and bars are painted black. In day mode, the
        // light status bar flag, plus the light navigation bar flag on API 26 and up, darkens the
        // bar icons over the light bar colors. The light status bar flag needs API 23, so older
        // versions get a light gray status bar instead.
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
        // Defaults to -1 when the extra is missing, which falls through to the General page.
        int cardNumber = extras == null ? -1 : extras.getInt("cardNumber", -1);
        // This early return skips building a new fragment and a BillingManager, so billing starts
        // only on a fresh launch of cards 0 and 1.
        if (savedInstanceState != null) {
            // The fragment manager brought the screen's fragment back.
            current = getSupportFragmentManager().findFragmentById(R.id.card_prefs_content);
            if (current != null) {
                getSupportActionBar().setTitle(title.getText());
                return;
            }
        }

        switch (cardNumber) {
            case 0:
                // Only the Layout and Colors pages start billing; the title view is handed to the
                // manager along with the listener.
                billingManager = new BillingManager(SettingsActivity.this,
                        new SettingsBillingListener(), title);
                current = new LayoutSettingsFragment();
                title.setText("Layout");
                break;
            case 1:
                billingManager = new BillingManager(SettingsActivity.this,
                        new SettingsBillingListener(), title);
                current = new ColorsFragment();
                title.setText("Colors");
                break;
            case 2:
                current = new UsageAccessFragment();
                title.setText("Data usage");
                break;
            case 3:
                current = new HeadsUpSettingsFragment();
                title.setText("Heads-Up");
                break;
            case 4:
                current = new SimplePreferenceFragment();
                title.setText("Extras");
                break;
            default:
                current = new MainSettingsFragment();
                title.setText("General");
                break;
        }
        // The preference named by scrollTo is scrolled to and highlighted.
        String scrollTo = extras == null ? null : extras.getString("scrollTo");
        if (scrollTo != null) {
            Bundle args = new Bundle();
            // The arguments must be set before the transaction below adds the fragment.
            args.putString(":settings:fragment_args_key", scrollTo);
            current.setArguments(args);
        }

        // The action bar title copies the text just put in the big title view.
        getSupportActionBar().setTitle(title.getText());
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        fm.replace(R.id.card_prefs_content, current);
        fm.commit();
    }

    @Override
    public void onDestroy() {
        // Clearing the shared static fragment makes any later billing callback see null and stop.
        if (billingManager != null) {
            billingManager.release();
            billingManager = null;
        }
        current = null;
        super.onDestroy();
    }

    public void openUpgrade() {
        try {
            // If UpgradeActivity cannot be resolved, the exception is caught and only a toast is
            // shown.
            startActivity(new Intent(SettingsActivity.this, UpgradeActivity.class));
        } catch (ActivityNotFoundException e) {
            ToastFactory.makeText(SettingsActivity.this, "Something happened while loading, please try again later",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * As an inner class, it reads and writes the activity's fields directly when BillingManager
     * reports events.
     */
    private class SettingsBillingListener implements BillingManager.BillingCallback {
        @Override
        public void onReady() {
            try {
                // Connects only when the manager exists and reports a connection state above -1.
                // Any exception is swallowed, so a failure leaves billing unconnected without
                // notice.
                if (billingManager != null && billingManager.getConnectionState() > -1) {
                    billingManager.connect();
                }
            } catch (Exception ignored) {

            }
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            // A null current means the activity was destroyed or has already dropped billing, so
            // the manager is released and the update is ignored.
            if (current == null) {
                if (billingManager != null) {
                    billingManager.release();
                    billingManager = null;
                }
                return;
            }
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    // Only acknowledged purchases count, and only the first SKU of each purchase
                    // is checked.
                    if (purchase.isAcknowledged() && purchase.getSkus().get(0).startsWith("premium_")) {
                        premiumActive = true;
                        ensurePrefs();
                        // A value of 0 means no signature yet, so the signature, the gift
                        // notification and returnToMain happen only once for these prefs.
                        // nextInt(211) + 120 yields 120 through 330, never 0.
                        if (prefs.getInt("premiumSignature", 0) == 0) {
                            prefs.edit().putInt("premiumSignature", ThreadLocalRandom.current().nextInt(211) + 120).apply();
                            returnToMain = true;
                            GiftNotifyReceiver.show(SettingsActivity.this);
                        }
                    }
                }
            }
            // A page that is not TileRestrictable cannot use the result, so billing is released
            // and the activity finishes.
            if (current instanceof TileRestrictable) {
                ((TileRestrictable) current).applyTileRestrictions(premiumActive);
            } else {
                current = null;
                if (billingManager != null) {
                    billingManager.release();
                    billingManager = null;
                }
                finishAfterTransition();
            }
        }
    }
}

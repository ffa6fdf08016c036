/*
 * Shows the row of quick settings actions above the tiles: settings, an overflow menu, a profile
 * picture, search, power and a mobile data usage line. onFinishInflate wires the buttons to
 * onClick, builds the overflow popup, and loads the profile picture, power button state and usage
 * line from the default shared preferences. Clicks reach intents through the QSPanel host, so
 * setQSPanel must run before any click. Usage is read only while listening: setListening and
 * updateDataUsage both go through refresh, and the monitor reports back through showUsage.
 */
package com.welvelia.shades.panel.qs;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import android.widget.Toast;

import androidx.core.graphics.ColorUtils;
import androidx.preference.PreferenceManager;

import com.welvelia.ons.R;
import com.welvelia.shades.activities.LayoutActivity;
import com.welvelia.shades.activities.MainActivity;
import com.welvelia.shades.activities.TutorialActivity;

import app.settings.backup.AppUtils;
import app.settings.backup.CircleBitmapDrawable;
import app.settings.backup.DataUsageMonitor;
import app.settings.backup.DisplayUtils;
import settings.AppSettings;

public class QSSettingsHeader extends LinearLayout implements View.OnClickListener, DataUsageMonitor.UsageListener {
    private int brightnessHeight;
    private View settingsContainer;
    private SettingsButton settingsButton;
    private boolean expanded;
    private QSPanel qsPanel;
    private ImageView profileImage;
    private View menuView;
    private PopupWindow menuPopup;
    private TextView usageText;
    private DataUsageMonitor usageMonitor;
    private boolean listening;

    public QSSettingsHeader(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Each item is a full-width 16sp text row whose vertical padding is half the side padding, so
     * 24 px sides give 12 px top and bottom.
     */
    private static void addPopupItem(ViewGroup parent, String text, int textColor, View.OnClickListener listener) {
        TextView textView = new TextView(parent.getContext());
        textView.setText(text);
        textView.setTextColor(textColor);
        textView.setOnClickListener(listener);
        textView.setBackgroundResource(R.drawable.selectable_item_borderless);
        textView.setTextSize(16);
        int paddingSides = parent.getResources().getDimensionPixelOffset(R.dimen.one_popup_padding_sides);
        int paddingVertical = paddingSides / 2;
        textView.setPadding(paddingSides, paddingVertical, paddingSides, paddingVertical);
        parent.addView(textView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static ViewGroup createPopupLayout(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return linearLayout;
    }

    public void addTranslationAnimation(TileAnimator.Builder builder) {
        builder.addProperty(settingsContainer, "translationX",
                isLayoutRtl() ? -brightnessHeight : brightnessHeight, 0);
    }

    public View getMenu() {
        return menuView;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (view == settingsButton) {
            // An alternate click opens this app's MainActivity instead of the system settings.
            if (settingsButton.isAlternateClick()) {
                qsPanel.getHost().launchIntent(new Intent(mContext, MainActivity.class));
            } else {
                qsPanel.getHost().launchIntent(new Intent("android.settings.SETTINGS"));
            }
        } else if (view == menuView) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The negative menu height offset places the popup over the menu button rather
                // than below it.
                menuPopup.showAsDropDown(menuView, 0, -menuView.getHeight());
            } else {
                // Before API 23 the editor opens directly, without the popup.
                qsPanel.showEditor(menuView);
            }
        } else if (view == profileImage) {
            qsPanel.getHost().launchIntent(new Intent("android.settings.USER_SETTINGS"));
        } else if (view.getId() == R.id.qs_search) {
            qsPanel.getHost().launchIntent(new Intent("android.intent.action.ASSIST"));
        } else {
            // Any other view reaching this branch collapses the panel and asks for the power
            // dialog; in the wiring here that is the power button. The context must be an
            // AccessibilityService.
            qsPanel.getHost().collapsePanels();
            ((AccessibilityService) mContext).performGlobalAction(AccessibilityService.GLOBAL_ACTION_POWER_DIALOG);
        }
    }

    @Override // android.view.View
    protected void onFinishInflate() {
        super.onFinishInflate();
        menuView = findViewById(R.id.menu);
        menuView.setOnClickListener(this);
        // Hidden until setExpanded(true), which matches the false default of expanded.
        menuView.setVisibility(View.INVISIBLE);
        
        // A luminance below 0.60 selects white item text and tints the popup with the host
        // background color; otherwise the text is black on a filter of -1, which as an ARGB int is
        // opaque white.
        boolean isLight = ColorUtils.calculateLuminance(AppSettings.panelColor) < 0.60f;
        int color = isLight ? Color.WHITE : Color.BLACK;
        
        menuPopup = new PopupWindow(mContext);
        ViewGroup popupLayout = createPopupLayout(mContext);
        
        addPopupItem(popupLayout, "Edit buttons", color, v -> {
            menuPopup.dismiss();
            qsPanel.showEditor(menuView);
        });
        
        addPopupItem(popupLayout, "Button grid", color, v -> {
            menuPopup.dismiss();
            qsPanel.getHost().launchIntent(new Intent(mContext, LayoutActivity.class).putExtra("cardNumber", 0));
        });
        
        addPopupItem(popupLayout, getResources().getString(R.string.helper_setup), color, v -> {
            menuPopup.dismiss();
            qsPanel.getHost().launchIntent(new Intent(mContext, TutorialActivity.class));
        });
        
        Drawable background = getResources().getDrawable(R.drawable.background_preference_category);
        background.setColorFilter(isLight ? QSHost.getBackgroundColor(false) : -1, PorterDuff.Mode.SRC_IN);
        menuPopup.setBackgroundDrawable(background);
        menuPopup.setFocusable(true);
        menuPopup.setContentView(popupLayout);
        
        settingsButton = findViewById(R.id.settings_button);
        settingsButton.setOnClickListener(this);
        profileImage = findViewById(R.id.multi_user_avatar);
        profileImage.setOnClickListener(this);
        
        View searchButton = findViewById(R.id.qs_search);
        searchButton.setOnClickListener(this);
        View powerButton = findViewById(R.id.qs_power_button);
        powerButton.setOnClickListener(this);
        
        // addTranslationAnimation moves this container, not the button itself.
        settingsContainer = (View) settingsButton.getParent();
        
        if (Build.VERSION.SDK_INT >= 24) {
            // The first failure, such as a background that is not a RippleDrawable, stops the
            // remaining calls and is ignored.
            try {
                ((RippleDrawable) settingsButton.getBackground()).setForceSoftware(true);
                ((RippleDrawable) menuView.getBackground()).setForceSoftware(true);
                ((RippleDrawable) profileImage.getBackground()).setForceSoftware(true);
                ((RippleDrawable) searchButton.getBackground()).setForceSoftware(true);
                ((RippleDrawable) powerButton.getBackground()).setForceSoftware(true);
            } catch (Exception ignored) {
            }
        }
        
        brightnessHeight = getResources().getDimensionPixelOffset(R.dimen.status_bar_brightness_height);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The default empty string hides the picture, and the power button starts hidden.
        setProfilePic(prefs.getString("profile_pic_url", ""));
        setPowerButtonVisible(prefs.getBoolean("show_power_button", false));
        usageText = findViewById(R.id.data_usage);
        updateDataUsage(prefs);
    }

    public void setExpanded(boolean expanded) {
        // Repeated calls with the same value do nothing.
        if (this.expanded == expanded) {
            return;
        }
        this.expanded = expanded;
        menuView.setVisibility(expanded ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPowerButtonVisible(boolean visible) {
        findViewById(R.id.qs_power_button).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setProfilePic(String url) {
        Drawable currentDrawable = profileImage.getDrawable();
        // Releases the previous bitmap before any new image is set.
        if (currentDrawable instanceof CircleBitmapDrawable) {
            ((CircleBitmapDrawable) currentDrawable).recycleBitmap();
        } else if (currentDrawable instanceof BitmapDrawable) {
            ((BitmapDrawable) currentDrawable).getBitmap().recycle();
        }
        
        // An empty url clears and hides the picture.
        if (url.isEmpty()) {
            profileImage.setImageResource(0);
            profileImage.setVisibility(View.GONE);
            return;
        }
        
        // "default" shows the built-in icon tinted with the accent color.
        if (url.equals("default")) {
            profileImage.setImageResource(R.drawable.ic_panel_profile);
            profileImage.setColorFilter(QSHost.getAccentColor(), PorterDuff.Mode.SRC_IN);
            profileImage.setVisibility(View.VISIBLE);
        } else {
            // Decodes to a square target of 26 dp.
            int imageSizePx = DisplayUtils.dpToPx(mContext, 26);
            Bitmap bitmap = AppUtils.decodeSampledBitmap(mContext, imageSizePx, imageSizePx, url);
            // After a failed decode the image is cleared, but its visibility is left as it was.
            if (bitmap == null) {
                Toast.makeText(mContext, "Something went wrong loading Profile Picture", Toast.LENGTH_LONG).show();
                profileImage.setImageResource(0);
                return;
            }
            
            profileImage.setVisibility(View.VISIBLE);
            profileImage.setColorFilter(null);
            
            // Round the picture only when it is large enough to fill the rounded frame
            double deg = 50.0;
            // At 3x density, 26 dp is 78 px, and 78 / (2 · cos 50°) ≈ 78 / 1.286 ≈ 60.7. Bitmaps
            // at least 61 px wide are therefore circled, and smaller ones are shown as they are.
            double threshold = imageSizePx / (2 * Math.cos(Math.toRadians(deg)));
            
            if (bitmap.getWidth() >= threshold) {
                profileImage.setImageDrawable(new CircleBitmapDrawable(bitmap));
                profileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                profileImage.setImageBitmap(bitmap);
            }
        }
    }

    public void setQSPanel(QSPanel qsPanel) {
        this.qsPanel = qsPanel;
    }

    /**
     * Pref usage_data_show turns the mobile data usage line on or off.
     */
    public void updateDataUsage(SharedPreferences prefs) {
        if (prefs.getBoolean("usage_data_show", false)) {
            // The monitor is created once and kept for as long as the preference stays on.
            if (usageMonitor == null) {
                usageMonitor = new DataUsageMonitor(mContext);
                usageMonitor.setCallback(this);
            }
            usageText.setVisibility(View.VISIBLE);
            // refresh does nothing until setListening(true), so the line may show old text until
            // then.
            refresh();
        } else {
            // Turning the preference off detaches the callback and drops the monitor, so refresh
            // stops loading.
            if (usageMonitor != null) {
                usageMonitor.setCallback(null);
                usageMonitor = null;
            }
            usageText.setVisibility(View.GONE);
        }
    }

    @Override
    public void setListening(boolean listening) {
        this.listening = listening;
        if (listening) {
            refresh();
        }
    }

    @Override
    public void refresh() {
        // Needs both a monitor and listening to be set.
        if (usageMonitor != null && listening) {
            usageMonitor.loadPreferences();
            usageMonitor.updateUsage(usageMonitor.subscriberId);
        }
    }

    @Override
    public void showUsage(String todayText, String usedText, boolean overWarning) {
        // A null today text shows only the used text; otherwise the two are joined by a middle
        // dot.
        usageText.setText(todayText == null ? usedText : todayText + " \u00b7 " + usedText);
        // Above the warning the text turns red; otherwise it takes the settings button's text
        // color, which requires SettingsButton to be a TextView.
        usageText.setTextColor(overWarning ? Color.RED : ((TextView) settingsButton).getCurrentTextColor());
    }
}

/*
 * Builds and runs the settings row at the top of the quick settings panel. The row holds a
 * settings button, an overflow menu with a popup, an optional profile avatar and a search button.
 * onFinishInflate finds the child views, builds the popup and then loads the saved avatar. Clicks
 * launch activities through the panel's host, so setQSPanel must be called before any click.
 * setExpanded shows and enables the menu only while the panel is expanded, and
 * addTranslationAnimation slides the settings group in.
 */
package com.welvelia.ons.notificationpanel.qs;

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
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.welvelia.ons.R;
import com.welvelia.ons.activities.LayoutActivity;
import com.welvelia.ons.activities.MainActivity;
import com.welvelia.ons.activities.TutorialActivity;
import com.welvelia.ons.config.AppConfig;
import com.welvelia.ons.config.ColorUtils;
import com.welvelia.ons.notificationpanel.SettingsButton;
import com.welvelia.ons.util.CircleDrawable;
import com.welvelia.ons.util.DisplayUtils;
import com.welvelia.ons.util.ImageLoader;
import com.welvelia.ons.util.toast.Toaster;
import com.welvelia.ons.widgets.PopupMenus;

public class QSSettingsHeader extends LinearLayout implements View.OnClickListener {

    private SettingsButton settingsButton;
    private View settingsContainer;
    private QSPanel qsPanel;
    private View menu;
    private PopupWindow popupWindow;
    private boolean expanded;
    /**
     * Pixel distance the settings group starts from in addTranslationAnimation; it is read from
     * the brightness bar height dimension.
     */
    private int translationOffset;
    private ImageView avatar;

    public QSSettingsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getMenu() {
        return menu;
    }

    @Override
    public void onClick(View v) {
        if (v == settingsButton) {
            // shouldOpenMain picks between this app's main screen and the system Settings screen.
            if (settingsButton.shouldOpenMain()) {
                qsPanel.getHost().launch(new Intent(mContext, MainActivity.class));
            } else
                qsPanel.getHost().launch(new Intent(Settings.ACTION_SETTINGS));
        } else if (v == menu) {
            // A negative y offset equal to the menu's height lifts the popup, so its top lines up
            // with the top of the menu instead of sitting below it.
            popupWindow.showAsDropDown(menu, 0, -menu.getHeight());
        } else if (v == avatar) {
            qsPanel.getHost().launch(new Intent(Settings.ACTION_USER_SETTINGS));
        } else {
            // The search button is the only other view registered with this listener, so it is the
            // one that launches the assist action.
            qsPanel.getHost().launch(new Intent(Intent.ACTION_ASSIST));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        menu = findViewById(R.id.menu);
        menu.setOnClickListener(this);
        // The menu starts hidden and disabled, so the invisible view takes no clicks until
        // setExpanded(true).
        menu.setVisibility(View.INVISIBLE);
        menu.setEnabled(false);

        popupWindow = new PopupWindow(mContext);
        ViewGroup container = PopupMenus.createContainer(mContext);
        // A luminance below 0.6 counts as a dark background, which picks white item text and a
        // theme-tinted popup background. Otherwise the items use black text on a white background.
        boolean popupIsDark = ColorUtils.getLuminance(AppConfig.backgroundColor) < 0.6f;

        PopupMenus.addItem(container, "Button order", popupIsDark ? Color.WHITE : Color.BLACK, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each item dismisses the popup before acting, so the popup doesn't stay open over
                // the screen that opens.
                popupWindow.dismiss();
                qsPanel.editOrder(menu);
            }
        });
        PopupMenus.addItem(container, "Button grid", popupIsDark ? Color.WHITE : Color.BLACK, new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                qsPanel.getHost().launch(new Intent(mContext, LayoutActivity.class).putExtra("cardNumber", 0));
            }
        });
        PopupMenus.addItem(container, getResources().getString(R.string.helper_setup), popupIsDark ? Color.WHITE : Color.BLACK, new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                qsPanel.getHost().launch(new Intent(mContext, TutorialActivity.class));
            }
        });
        Drawable background = getResources().getDrawable(R.drawable.background_preference_category);
        background.setTint(popupIsDark ? ThemeColors.getTint() : Color.WHITE);
        popupWindow.setBackgroundDrawable(background);

        // A focusable popup receives key events, so the back key can close it.
        popupWindow.setFocusable(true);
        popupWindow.setContentView(container);
        settingsButton = findViewById(R.id.settings_button);
        settingsButton.setOnClickListener(this);
        avatar = findViewById(R.id.multi_user_avatar);
        if (!AppConfig.multiUserSupported)
            avatar.setOnClickListener(this);
        View search = findViewById(R.id.qs_search);
        search.setOnClickListener(this);
        // The button's parent is the view that addTranslationAnimation moves, so the whole
        // settings group slides together.
        settingsContainer = (View) settingsButton.getParent();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Forcing software ripples is optional styling. Any failure, such as a background that
            // isn't a RippleDrawable, is swallowed so that inflation still finishes.
            try {
                ((RippleDrawable) settingsButton.getBackground()).setForceSoftware(true);
                ((RippleDrawable) menu.getBackground()).setForceSoftware(true);
                ((RippleDrawable) avatar.getBackground()).setForceSoftware(true);
                ((RippleDrawable) search.getBackground()).setForceSoftware(true);
            } catch (Exception e) {
                // Not crucial for the panel to load
            }
        }

        translationOffset = getResources().getDimensionPixelOffset(R.dimen.status_bar_brightness_height);

        // This call must come after avatar is found, because setProfilePic reads and replaces its
        // drawable. A missing preference gives an empty string, which hides the avatar.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        setProfilePic(prefs.getString("profile_pic_url", ""));
    }

    public void setExpanded(boolean expanded) {
        // Returning when the state is unchanged skips redundant visibility and enabled updates.
        if (this.expanded == expanded)
            return;
        this.expanded = expanded;
        menu.setVisibility(expanded ? View.VISIBLE : View.INVISIBLE);
        menu.setEnabled(expanded);
    }

    public void setProfilePic(String uri) {
        // Frees the old image before replacing it: a CircleDrawable is released and a plain bitmap
        // is recycled.
        Drawable drawable = avatar.getDrawable();
        if (drawable instanceof CircleDrawable)
            ((CircleDrawable) drawable).release();
        else if (drawable instanceof BitmapDrawable)
            ((BitmapDrawable) drawable).getBitmap().recycle();

        // An empty uri clears the image and removes the avatar from layout.
        if (uri.isEmpty()) {
            avatar.setImageResource(0);
            avatar.setVisibility(GONE);
        } else if (uri.equals("default")) {
            avatar.setImageResource(R.drawable.ic_panel_profile);
            // The literal "default" shows the built-in profile icon, tinted with the accent color.
            avatar.setColorFilter(ThemeColors.getAccentTint(), PorterDuff.Mode.SRC_IN);
            avatar.setVisibility(VISIBLE);
        } else {
            int size = DisplayUtils.dpToPx(mContext, 26);
            // The picture is loaded scaled to a 26 dp square. A null result shows a toast and
            // clears the image, but leaves the visibility as it was.
            Bitmap bitmap = ImageLoader.loadBitmap(uri, size, size);
            if (bitmap == null) {
                Toaster.makeText(mContext, "Something went wrong loading Profile Picture", Toast.LENGTH_LONG).show();
                avatar.setImageResource(0);
            } else {
                avatar.setVisibility(VISIBLE);
                avatar.setColorFilter(null);
                // The circle crop applies only when the bitmap is wide enough. The threshold is
                // size / (2·cos 50°), about 0.78·size. For example, with size 52 px (26 dp at
                // density 2), a width of 41 px or more gets a CircleDrawable, and narrower bitmaps
                // are shown as they are.
                if (bitmap.getWidth() >= size / (2 * Math.cos(Math.toRadians(50)))) {
                    CircleDrawable circleDrawable = new CircleDrawable(bitmap);
                    avatar.setImageDrawable(circleDrawable);
                    avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    avatar.setImageBitmap(bitmap);
                }
            }
        }
    }

    public void setQSPanel(QSPanel qsPanel) {
        this.qsPanel = qsPanel;
    }

    public void addTranslationAnimation(PanelAnimator.TranslationAnimator translator) {
        // The settings group starts translationOffset to the right, or to the left in
        // right-to-left layouts, and animates back to 0.
        float xStart = isLayoutRtl() ? -translationOffset : translationOffset;
        translator.animate(settingsContainer, "translationX", xStart, 0f);
    }
}

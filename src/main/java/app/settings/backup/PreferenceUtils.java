package app.settings.backup;

import android.Manifest;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import com.welvelia.shades.R;
import com.welvelia.shades.widgets.preference.BackgroundTypePreference;
import com.welvelia.shades.widgets.preference.GridPreference;
import com.welvelia.shades.widgets.preference.HighlightPreferenceGroupAdapter;
import com.welvelia.shades.widgets.preference.ImageListPreference;
import com.welvelia.shades.widgets.preference.NumberPickerPreference;

import java.io.File;

import permissions.PermissionChecker;

public final class PreferenceUtils {
    /**
     * Shared by every PreferenceFragmentBase. The first view creation builds it, and any
     * fragment's D() clears it. The next view then rebuilds it from that fragment's resources.
     */
    public static RecyclerView.o_2 decoration;

    /**
     * Deletes the file at the URI string's path only with write permission, and never for paths
     * ending in b.jpg. Null strings are ignored, and a failed delete is not reported.
     */
    public static void deleteImageFile(androidx.fragment.app.u_2 context, String str) {
        if (!PermissionChecker.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }
        if (str != null && !str.endsWith("b.jpg")) {
            new File(Uri.parse(str).getPath()).delete();
        }
    }

    /**
     * Adds a bottom gap to every row (headerGap for headers, itemGap otherwise). Draws the divider
     * behind each run of rows, and the background colour in the gap under each header.
     */
    public static final class DividerDecoration extends RecyclerView.o_2 {

        public Drawable divider;
        public ColorDrawable background;
        public int headerGap;
        public int itemGap;

        @Override
        public final void e(Rect outRect, View view, RecyclerView parent, RecyclerView.A_2 state) {
            androidx.preference.l_2 viewHolder = (androidx.preference.l_2) parent.getChildViewHolder(view);
            boolean isHeader = viewHolder.f;
            if (isHeader) {
                outRect.bottom = headerGap;
            } else {
                outRect.bottom = itemGap;
            }
        }

        @Override
        public final void f(Canvas canvas, RecyclerView parent) {
            int childCount = parent.getChildCount();
            int width = parent.getWidth();

            View firstChild = parent.getChildAt(0);
            // Starts at the first child's drawn position, including translation, so the first
            // block follows item animations.
            int top = firstChild.getTop() + Math.round(firstChild.getTranslationY());

            // Only a header that follows non-header rows moves top, so a block starts at its
            // header. Each later row redraws from that top to its own bottom. Example: header
            // 0-100 and rows 100-200 and 200-300 draw 0-200, then 0-300.
            boolean justHeader = true;
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                androidx.preference.l_2 viewHolder = (androidx.preference.l_2) parent.getChildViewHolder(child);
                boolean isHeader = viewHolder.f;
                if (isHeader) {
                    if (!justHeader) {
                        top = child.getTop();
                        justHeader = true;
                    }
                } else {
                    int bottom = child.getBottom();
                    divider.setBounds(0, top, width, bottom);
                    divider.draw(canvas);
                    justHeader = false;
                }
            }
        }

        @Override
        public final void g(Canvas canvas, RecyclerView parent) {
            // Without a background, the header gaps stay unpainted.
            if (background == null) {
                return;
            }
            int childCount = parent.getChildCount();
            int width = parent.getWidth();

            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                androidx.preference.l_2 viewHolder = (androidx.preference.l_2) parent.getChildViewHolder(child);
                boolean isHeader = viewHolder.f;

                if (isHeader) {
                    int top = (int) (child.getY());
                    int bottom = top + child.getHeight();
                    // Fills the headerGap under the header, inset by itemGap on each side.
                    // Example: width 1080, itemGap 16, bottom 200 and headerGap 24 give
                    // 16,200,1064,224.
                    background.setBounds(itemGap, bottom, width - itemGap, bottom + headerGap);
                    background.draw(canvas);
                }
            }
        }
    }

    /**
     * Base fragment that adds the shared decoration and side padding, highlights a preference
     * named in the arguments, and opens dialogs for its custom preference types.
     */
    public static class PreferenceFragmentBase extends androidx.preference.f_2 {

        public HighlightPreferenceGroupAdapter highlightedScreen;
        public boolean highlightRequested = false;

        @Override
        public final void A(Bundle bundle) {
            super.A(bundle);
            if (bundle != null) {
                // Restores the highlight state that I() saved, so the adapter learns whether the
                // highlight was already shown.
                highlightRequested = bundle.getBoolean("android:preference_highlighted");
            }
        }

        @Override
        public final View B(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
            View view = super.B(inflater, container, savedInstanceState);
            RecyclerView rv = Z;
            Resources res = o();
            if (decoration == null) {
                DividerDecoration divider = new DividerDecoration();
                divider.divider = res.getDrawable(R.drawable.ons_divider);
                divider.background = new ColorDrawable(res.getColor(R.color.divider_color));
                divider.headerGap = res.getDimensionPixelOffset(R.dimen.header_gap);
                divider.itemGap = res.getDimensionPixelOffset(R.dimen.item_gap);
                decoration = divider;
            }
            rv.addItemDecoration(decoration);
            Z.setItemAnimator(null);
            int paddingSize = o().getDimensionPixelOffset(
                    R.dimen.preference_padding_side);
            Z.setPadding(paddingSize, 0, paddingSize, 0);
            return view;
        }

        @Override
        public final void D() {
            // Removes and drops the shared decoration; the next view creation builds a fresh one.
            Z.removeItemDecoration(decoration);
            decoration = null;
            super.D();
        }

        @Override
        public final void I(Bundle bundle) {
            super.I(bundle);
            if (highlightedScreen != null) {
                // Saved under the same key that A() reads back.
                bundle.putBoolean("android:preference_highlighted",
                        highlightedScreen.highlightEnabled);
            }
        }

        @Override
        public void Z(String str) {
        }

        /**
         * With arguments, returns a highlighting adapter for the preference named by
         * :settings:fragment_args_key; otherwise returns a new g_2.
         */
        @Override
        public final androidx.preference.g_2 Y(PreferenceScreen preferenceScreen) {
            Bundle bundle = h;
            if (bundle != null) {
                String string = bundle.getString(":settings:fragment_args_key");
                highlightedScreen = new HighlightPreferenceGroupAdapter(
                        preferenceScreen, string, highlightRequested);
                View view = G;
                RecyclerView list = Z;
                // Schedules the highlight 600 ms later, only if it has not been shown yet and a
                // key is set.
                if (!highlightedScreen.highlightEnabled && list != null
                        && !TextUtils.isEmpty(highlightedScreen.highlightKey)) {
                    view.postDelayed(new androidx.lifecycle.d_2(highlightedScreen, 4, list), 600L);
                }
                return highlightedScreen;
            }
            return new androidx.preference.g_2(preferenceScreen);
        }

        @Override
        public final void a0(Drawable drawable) {
            // Always passes null, whatever drawable it receives.
            super.a0(null);
        }

        @Override
        public final void e(Preference preference) {
            // Opens a dialog for the four custom preference types, tagged "X" plus the key, so a
            // repeat click finds the open dialog and does nothing. Preferences with h set are
            // skipped unless they are GridPreference. Other types go to super.
            boolean handled = false;
            if (preference.h != null && !(preference instanceof GridPreference)) {
            } else if (n().B("X" + preference.n) != null) {
                // already shown
            } else {
                if (preference instanceof NumberPickerPreference) {
                    final String key = preference.n;
                    final com.welvelia.shades.widgets.preference.NumberPickerPreferenceDialogFragment dialogFragment =
                            new com.welvelia.shades.widgets.preference.NumberPickerPreferenceDialogFragment();
                    Bundle b = new Bundle(1);
                    b.putString("key", key);
                    dialogFragment.U(b);
                    // dialogFragment is never null here, so handled is always true for these
                    // types.
                    handled = dialogFragment != null;
                    if (handled) {
                        dialogFragment.V(this);
                        dialogFragment.c0(n(), "X" + preference.n);
                    }
                } else if (preference instanceof ImageListPreference) {
                    final String key = preference.n;
                    final com.welvelia.shades.widgets.preference.ImageListPreferenceDialogFragment dialogFragment =
                            new com.welvelia.shades.widgets.preference.ImageListPreferenceDialogFragment();
                    Bundle b = new Bundle(1);
                    b.putString("key", key);
                    dialogFragment.U(b);
                    handled = dialogFragment != null;
                    if (handled) {
                        dialogFragment.V(this);
                        dialogFragment.c0(n(), "X" + preference.n);
                    }
                } else if (preference instanceof GridPreference) {
                    final String key = preference.n;
                    final com.welvelia.shades.widgets.preference.GridPreferenceDialogFragment dialogFragment =
                            new com.welvelia.shades.widgets.preference.GridPreferenceDialogFragment();
                    Bundle b = new Bundle(1);
                    b.putString("key", key);
                    dialogFragment.U(b);
                    handled = dialogFragment != null;
                    if (handled) {
                        dialogFragment.V(this);
                        dialogFragment.c0(n(), "X" + preference.n);
                    }
                } else if (preference instanceof BackgroundTypePreference) {
                    final String key = preference.n;
                    final com.welvelia.shades.widgets.preference.BackgroundTypePreferenceDialogFragment dialogFragment =
                            new com.welvelia.shades.widgets.preference.BackgroundTypePreferenceDialogFragment();
                    Bundle b = new Bundle(1);
                    b.putString("key", key);
                    dialogFragment.U(b);
                    handled = dialogFragment != null;
                    if (handled) {
                        dialogFragment.V(this);
                        dialogFragment.c0(n(), "X" + preference.n);
                    }
                }

                if (!handled) {
                    super.e(preference);
                }
            }
        }
    }
}

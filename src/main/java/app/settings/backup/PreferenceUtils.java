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

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroupAdapter;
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
    public static RecyclerView.ItemDecoration decoration;

    /**
     * Deletes the file at the URI string's path only with write permission, and never for paths
     * ending in b.jpg. Null strings are ignored, and a failed delete is not reported.
     */
    public static void deleteImageFile(FragmentActivity context, String str) {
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
    public static final class DividerDecoration extends RecyclerView.ItemDecoration {

        public Drawable divider;
        public ColorDrawable background;
        public int headerGap;
        public int itemGap;

        private static boolean isHeader(RecyclerView parent, View view) {
            int position = parent.getChildAdapterPosition(view);
            RecyclerView.Adapter adapter = parent.getAdapter();
            return position != RecyclerView.NO_POSITION && adapter instanceof PreferenceGroupAdapter
                    && ((PreferenceGroupAdapter) adapter).getItem(position) instanceof PreferenceCategory;
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            boolean isHeader = isHeader(parent, view);
            if (isHeader) {
                outRect.bottom = headerGap;
            } else {
                outRect.bottom = itemGap;
            }
        }

        @Override
        public final void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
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
                boolean isHeader = isHeader(parent, child);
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
        public final void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            // Without a background, the header gaps stay unpainted.
            if (background == null) {
                return;
            }
            int childCount = parent.getChildCount();
            int width = parent.getWidth();

            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                boolean isHeader = isHeader(parent, child);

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
    public static class PreferenceFragmentBase extends PreferenceFragmentCompat {

        public HighlightPreferenceGroupAdapter highlightedScreen;
        public boolean highlightRequested = false;

        @Override
        public void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            if (bundle != null) {
                // Restores the highlight state that I() saved, so the adapter learns whether the
                // highlight was already shown.
                highlightRequested = bundle.getBoolean("android:preference_highlighted");
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            RecyclerView rv = getListView();
            Resources res = getResources();
            if (decoration == null) {
                DividerDecoration divider = new DividerDecoration();
                divider.divider = res.getDrawable(R.drawable.ons_divider);
                divider.background = new ColorDrawable(res.getColor(R.color.divider_color));
                divider.headerGap = res.getDimensionPixelOffset(R.dimen.header_gap);
                divider.itemGap = res.getDimensionPixelOffset(R.dimen.item_gap);
                decoration = divider;
            }
            rv.addItemDecoration(decoration);
            rv.setItemAnimator(null);
            int paddingSize = getResources().getDimensionPixelOffset(
                    R.dimen.preference_padding_side);
            rv.setPadding(paddingSize, 0, paddingSize, 0);
            return view;
        }

        @Override
        public void onDestroyView() {
            // Removes and drops the shared decoration; the next view creation builds a fresh one.
            getListView().removeItemDecoration(decoration);
            decoration = null;
            super.onDestroyView();
        }

        @Override
        public void onSaveInstanceState(Bundle bundle) {
            super.onSaveInstanceState(bundle);
            if (highlightedScreen != null) {
                // Saved under the same key that A() reads back.
                bundle.putBoolean("android:preference_highlighted",
                        highlightedScreen.highlightEnabled);
            }
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String str) {
        }

        /**
         * With arguments, returns a highlighting adapter for the preference named by
         * :settings:fragment_args_key; otherwise returns a new g_2.
         */
        @Override
        protected RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                String string = bundle.getString(":settings:fragment_args_key");
                highlightedScreen = new HighlightPreferenceGroupAdapter(
                        preferenceScreen, string, highlightRequested);
                View view = getView();
                RecyclerView list = getListView();
                // Schedules the highlight 600 ms later, only if it has not been shown yet and a
                // key is set.
                if (!highlightedScreen.highlightEnabled && list != null
                        && !TextUtils.isEmpty(highlightedScreen.highlightKey)) {
                    final HighlightPreferenceGroupAdapter adapter = highlightedScreen;
                    list.postDelayed(() -> adapter.requestHighlight(list), 600L);
                }
                return highlightedScreen;
            }
            return new PreferenceGroupAdapter(preferenceScreen);
        }

        @Override
        public void setDivider(Drawable drawable) {
            // Always passes null, whatever drawable it receives.
            super.setDivider(null);
        }

        @Override
        public void onDisplayPreferenceDialog(Preference preference) {
            // Opens a dialog for the four custom preference types, tagged "X" plus the key, so a
            // repeat click finds the open dialog and does nothing. Preferences with h set are
            // skipped unless they are GridPreference. Other types go to super.
            boolean handled = false;
            if (preference.getOnPreferenceClickListener() != null && !(preference instanceof GridPreference)) {
            } else if (getParentFragmentManager().findFragmentByTag("X" + preference.getKey()) != null) {
                // already shown
            } else {
                if (preference instanceof NumberPickerPreference) {
                    final String key = preference.getKey();
                    final com.welvelia.shades.widgets.preference.NumberPickerPreferenceDialogFragment dialogFragment =
                            new com.welvelia.shades.widgets.preference.NumberPickerPreferenceDialogFragment();
                    Bundle b = new Bundle(1);
                    b.putString("key", key);
                    dialogFragment.setArguments(b);
                    // dialogFragment is never null here, so handled is always true for these
                    // types.
                    handled = dialogFragment != null;
                    if (handled) {
                        dialogFragment.setTargetFragment(this, 0);
                        dialogFragment.show(getParentFragmentManager(), "X" + preference.getKey());
                    }
                } else if (preference instanceof ImageListPreference) {
                    final String key = preference.getKey();
                    final com.welvelia.shades.widgets.preference.ImageListPreferenceDialogFragment dialogFragment =
                            new com.welvelia.shades.widgets.preference.ImageListPreferenceDialogFragment();
                    Bundle b = new Bundle(1);
                    b.putString("key", key);
                    dialogFragment.setArguments(b);
                    handled = dialogFragment != null;
                    if (handled) {
                        dialogFragment.setTargetFragment(this, 0);
                        dialogFragment.show(getParentFragmentManager(), "X" + preference.getKey());
                    }
                } else if (preference instanceof GridPreference) {
                    final String key = preference.getKey();
                    final com.welvelia.shades.widgets.preference.GridPreferenceDialogFragment dialogFragment =
                            new com.welvelia.shades.widgets.preference.GridPreferenceDialogFragment();
                    Bundle b = new Bundle(1);
                    b.putString("key", key);
                    dialogFragment.setArguments(b);
                    handled = dialogFragment != null;
                    if (handled) {
                        dialogFragment.setTargetFragment(this, 0);
                        dialogFragment.show(getParentFragmentManager(), "X" + preference.getKey());
                    }
                } else if (preference instanceof BackgroundTypePreference) {
                    final String key = preference.getKey();
                    final com.welvelia.shades.widgets.preference.BackgroundTypePreferenceDialogFragment dialogFragment =
                            new com.welvelia.shades.widgets.preference.BackgroundTypePreferenceDialogFragment();
                    Bundle b = new Bundle(1);
                    b.putString("key", key);
                    dialogFragment.setArguments(b);
                    handled = dialogFragment != null;
                    if (handled) {
                        dialogFragment.setTargetFragment(this, 0);
                        dialogFragment.show(getParentFragmentManager(), "X" + preference.getKey());
                    }
                }

                if (!handled) {
                    super.onDisplayPreferenceDialog(preference);
                }
            }
        }
    }
}

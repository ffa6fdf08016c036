package app.settings.backup;

import android.view.View;

import com.welvelia.shades.widgets.rate.RatePromptView;

/**
 * Holds no state, since the context comes from the clicked view.
 */
public final class RatePromptClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        RatePromptView.rate(view.getContext());
    }
}

/*
 * Click listener that starts a fixed Intent through the QSDetail's activityStarter; it ignores the
 * clicked view, so one instance can serve any view.
 */
package app.widget;

import android.content.Intent;
import android.view.View;

import com.welvelia.shades.panel.qs.QSDetail;

public final class IntentClickListener implements View.OnClickListener {
    public final QSDetail detail;
    public final Intent intent;

    public IntentClickListener(QSDetail qSDetail, Intent intent) {
        this.detail = qSDetail;
        this.intent = intent;
    }

    @Override
    public final void onClick(View view) {
        detail.activityStarter.startActivity(intent);
    }
}

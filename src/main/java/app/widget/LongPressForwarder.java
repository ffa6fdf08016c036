/*
 * Sends message 4 to the tile's handler on a long press and returns true so the press counts as
 * consumed and no click follows.
 */
package app.widget;

import android.view.View;

import com.welvelia.shades.panel.qs.QSTile;

public final class LongPressForwarder
  implements View.OnLongClickListener
{
    public final QSTile host;

    public LongPressForwarder(QSTile qstile)
    {
        super();
        host = qstile;
    }

    public final boolean onLongClick(View view)
    {
        host.handler.sendEmptyMessage(4);
        return true;
    }
}

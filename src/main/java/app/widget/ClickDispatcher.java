/*
 * Click listener whose constructor-chosen kind selects one of five handlers, each casting the
 * shared target to its own type: a quick-settings tile message, a forwarded SectionManager
 * listener, a notification option choice, a popup menu anchored at the clicked view, or a call on
 * StartLikeProActivity. A target that does not match its kind throws ClassCastException at click
 * time.
 */
package app.widget;

import android.view.View;

import androidx.appcompat.widget.O_2;

import com.welvelia.shades.panel.qs.QSTile;
import com.welvelia.shades.stack.SectionManager;
import com.welvelia.shades.stack.algorithmShelf.NotificationInfo;
import com.zipoapps.premiumhelper.ui.startlikepro.StartLikeProActivity;

import menu.MenuAnchor;

public final class ClickDispatcher implements View.OnClickListener
{
    public final int kind;
    public final Object target;

    public ClickDispatcher(Object target, int kind)
    {
        this.kind = kind;
        this.target = target;
    }

    public final void onClick(View view)
    {
        int i = kind;
        Object obj = target;
        switch (i)
        {
        case 0:
            ((QSTile)obj).handler.sendEmptyMessage(3);
            return;

        case 1:
            // The listener is read at click time, so one set after construction is still used, and
            // a null listener makes the click a no-op.
            View.OnClickListener listener = ((SectionManager)obj).clickListener;
            if (listener != null)
            {
                listener.onClick(view);
            }
            return;

        case 2:
            NotificationInfo info = (NotificationInfo)obj;
            // Option 3 is stored on the info before applySelection runs.
            info.selectedOption = 3;
            info.applySelection(0, true);
            return;

        case 3:
            MenuAnchor anchor = (MenuAnchor)obj;
            // 83 = Gravity.BOTTOM | Gravity.START
            O_2 popup = new O_2(view.getContext(), view, 83);
            // The callback gets the popup before it is shown, so it can fill or change the menu
            // first.
            MenuAnchor.Callback callback = anchor.callback;
            if (callback != null)
            {
                callback.preparePopup(popup);
            }
            androidx.appcompat.view.menu.i_2 helper = popup.c;
            // When b() returns true nothing more happens; otherwise a null f throws
            // IllegalStateException before d(0, 0, false, false) can run.
            if (!helper.b())
            {
                if (helper.f == null)
                {
                    throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
                }
                helper.d(0, 0, false, false);
            }
            return;

        // Kind 4 and any higher kind land here.
        default:
            StartLikeProActivity activity = (StartLikeProActivity)obj;
            activity.h();
            return;
        }
    }
}

package app.settings.backup;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardDismissListener implements DialogInterface.OnDismissListener {
   public final InputMethodManager inputMethodManager;

   public KeyboardDismissListener(InputMethodManager inputMethodManager) {
      this.inputMethodManager = inputMethodManager;
   }

   @Override
   public final void onDismiss(DialogInterface dialog) {
      // Flag 1 asks to hide the keyboard that the dialog opened.
      this.inputMethodManager.toggleSoftInput(1, 0);
   }
}

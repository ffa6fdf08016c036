package app.settings.backup;

import android.view.inputmethod.InputMethodManager;

public final class KeyboardShowRunnable implements Runnable {
   public final InputMethodManager inputMethodManager;

   public KeyboardShowRunnable(InputMethodManager inputMethodManager) {
      this.inputMethodManager = inputMethodManager;
   }

   @Override
   public final void run() {
      // Flag 2 requests the keyboard be shown even without an explicit request.
      this.inputMethodManager.toggleSoftInput(2, 0);
   }
}

/*
 * Dialog button handler that cancels the dialog for kind 0 and dismisses it for any other kind;
 * cancel also runs the dialog's cancel listener, while dismiss does not.
 */
package app.settings;

import android.content.DialogInterface;

public final class DismissOrCancelListener implements DialogInterface.OnClickListener {

  public final int kind;

  public DismissOrCancelListener(int kind) {
    this.kind = kind;
  }

  @Override
  public final void onClick(DialogInterface di, int which) {
    switch(this.kind) {
      case 0:
        int i = ColorsFragment.DEFAULT_VALUE;
        di.cancel();
        break;
      default:
        di.dismiss();
    }
  }
}

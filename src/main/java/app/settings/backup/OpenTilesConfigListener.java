package app.settings.backup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.welvelia.shades.MAccessibilityService;
import com.welvelia.shades.activities.TilesConfigActivity;

public final class OpenTilesConfigListener implements DialogInterface.OnClickListener {

   public final Context context;

   /**
    * The stored context must stay an MAccessibilityService because onClick casts it back.
    */
   public OpenTilesConfigListener(MAccessibilityService context) {
      this.context = context;
   }

   public final void onClick(DialogInterface dialog, int which) {
      Context context = this.context;
      // 0x10000000 is FLAG_ACTIVITY_NEW_TASK, which is required when starting from a service
      // context.
      context.startActivity((new Intent(context, TilesConfigActivity.class)).addFlags(0x10000000));
      ((MAccessibilityService)context).onActivityLaunched();
   }

}

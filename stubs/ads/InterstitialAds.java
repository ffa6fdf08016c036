// Stand-in for the premium helper library's (com.zipoapps) interstitial ads: there is no ad to show.
package ads;

import android.app.Activity;

public final class InterstitialAds {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        // Returns whether an ad was shown.
        public boolean show(Activity activity, String placement, int delay) {
            return false;
        }
    }
}

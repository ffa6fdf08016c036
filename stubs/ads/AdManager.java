// Stand-in for the ad network wrapper of the older main screen: no ads are loaded or shown.
package ads;

import android.app.Activity;

public final class AdManager {
    public final Activity activity;
    public final boolean personalized;
    public boolean paused;

    public AdManager(Activity activity, boolean personalized) {
        this.activity = activity;
        this.personalized = personalized;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
    }
}

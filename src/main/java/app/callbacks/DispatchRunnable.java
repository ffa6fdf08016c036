/*
 * A single Runnable carries two untyped arguments and a kind code; on run it casts the arguments
 * to the types that kind expects and dispatches to one handler. Kind 0 settles a
 * TaskCompletionSource with the result of FirebaseMessaging.a(), kinds 1 to 3 forward to static
 * methods, and every other kind falls through to RewardedAd.a. The caller must pair each kind with
 * arguments of matching types, or the casts throw ClassCastException.
 */
package app.callbacks;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.impl.a3_2;
import com.yandex.mobile.ads.impl.e3_2;
import com.yandex.mobile.ads.impl.e40;
import com.yandex.mobile.ads.impl.sf1;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.video.playback.model.VideoAd;

import java.util.Set;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public DispatchRunnable(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object second = this.second;
        Object first = this.first;
        switch (kind) {
            case 0: {
                FirebaseMessaging firebaseMessaging = (FirebaseMessaging) first;
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) second;
                // Any exception from a() goes into the task as its failure, so whoever waits on
                // the task sees it instead of it escaping run.
                try {
                    taskCompletionSource.setResult(firebaseMessaging.a());
                    return;
                } catch (Exception exception) {
                    taskCompletionSource.setException(exception);
                    return;
                }
            }
            case 1: {
                a3_2.b((a3_2) first, (e3_2) second);
                return;
            }
            case 2: {
                e40.n((Set) first, (VideoAd) second);
                return;
            }
            case 3: {
                sf1.a_2.g((sf1.a_2) first, (Exception) second);
                return;
            }
            default: {
                RewardedAd.a((RewardedAd) first, (AdRequest) second);
                return;
            }
        }
    }
}

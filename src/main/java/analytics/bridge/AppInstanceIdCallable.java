/*
 * Wraps one measurement-service query as a Callable: call posts a z0_2 task carrying a new Q_2 to
 * the analytics object's service through b. It then returns whatever s0 on that Q_2 yields when
 * given 120000.
 */
package analytics.bridge;

import com.google.android.gms.internal.measurement.N0_2;
import com.google.android.gms.internal.measurement.Q_2;
import com.google.android.gms.internal.measurement.z0_2;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.concurrent.Callable;

public final class AppInstanceIdCallable implements Callable {
    public final FirebaseAnalytics analytics;

    public AppInstanceIdCallable(FirebaseAnalytics analytics) {
        this.analytics = analytics;
    }

    @Override
    public final Object call() throws Exception {
        N0_2 measurementService = this.analytics.a;
        // Calling getClass dereferences the service, so a null field fails here with a
        // NullPointerException before any task is built.
        measurementService.getClass();
        Q_2 localCallback = new Q_2();
        measurementService.b(new z0_2(measurementService, localCallback));
        long timeoutMs = 120000L;
        return localCallback.s0(timeoutMs);
    }
}

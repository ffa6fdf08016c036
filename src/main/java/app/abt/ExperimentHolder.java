/*
 * Holds a mutable experiments map, created empty, together with the deferred AnalyticsClient
 * provider passed to the constructor.
 */
package app.abt;

import android.content.Context;

import java.util.HashMap;

import app.analytics.AnalyticsClient;
import app.inject.DeferredProvider;

public final class ExperimentHolder {
    public final HashMap experiments = new HashMap();
    public final DeferredProvider<AnalyticsClient> provider;

    public ExperimentHolder(Context context, DeferredProvider<AnalyticsClient> provider) {
        this.provider = provider;
    }
}

/*
 * Adapts an N0_2 service to the MeasurementApi interface using three patterns. Setters, session
 * calls, clearConditionalProperty and logEvent build a task object and post it through b,
 * returning at once. The four String getters post a task carrying a new Q_2, then return what s0
 * yields on it, cast to String. generateId, getProperties, getConditionalProperties and
 * getMaxProperties call the service directly with no posted task.
 */
package analytics.bridge;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.B0_2;
import com.google.android.gms.internal.measurement.N0_2;
import com.google.android.gms.internal.measurement.Q_2;
import com.google.android.gms.internal.measurement.f0_2;
import com.google.android.gms.internal.measurement.g0_2;
import com.google.android.gms.internal.measurement.m0_2;
import com.google.android.gms.internal.measurement.n0_2;
import com.google.android.gms.internal.measurement.p0_2;
import com.google.android.gms.internal.measurement.q0_2;
import com.google.android.gms.internal.measurement.s0_2;
import com.google.android.gms.internal.measurement.t0_2;

import java.util.List;
import java.util.Map;

import measurement.MeasurementApi;

public final class MeasurementServiceWrapper implements MeasurementApi {
    public final N0_2 service;

    public MeasurementServiceWrapper(N0_2 measurementService) {
        this.service = measurementService;
    }

    @Override
    public final void setConditionalProperty(Bundle bundle) {
        N0_2 measurementService = this.service;
        // getClass dereferences the field, so a null service throws NullPointerException here
        // rather than inside the task.
        measurementService.getClass();
        measurementService.b(new f0_2(measurementService, bundle));
    }

    @Override
    public final void beginSession(String name) {
        N0_2 measurementService = this.service;
        measurementService.getClass();
        measurementService.b(new m0_2(measurementService, name));
    }

    @Override
    public final void endSession(String name) {
        N0_2 measurementService = this.service;
        measurementService.getClass();
        measurementService.b(new n0_2(measurementService, name));
    }

    @Override
    public final long generateId() {
        // Returns d's value straight from the service, with no task or wait.
        return this.service.d();
    }

    @Override
    public final String getAppIdentifier() {
        N0_2 measurementService = this.service;
        measurementService.getClass();
        Q_2 localCallback = new Q_2();
        measurementService.b(new p0_2(measurementService, localCallback));
        // s0 gets 500 here; a non-String result would throw ClassCastException at the cast, while
        // null passes through.
        return (String) localCallback.s0(500L);
    }

    @Override
    public final String getScreenName() {
        N0_2 measurementService = this.service;
        measurementService.getClass();
        Q_2 localCallback = new Q_2();
        measurementService.b(new q0_2(measurementService, localCallback));
        // Only this getter passes 50 to s0; the other three pass 500.
        return (String) localCallback.s0(50L);
    }

    @Override
    public final String getAppInstanceName() {
        N0_2 measurementService = this.service;
        measurementService.getClass();
        Q_2 localCallback = new Q_2();
        measurementService.b(new s0_2(measurementService, localCallback));
        return (String) localCallback.s0(500L);
    }

    @Override
    public final void clearConditionalProperty(String origin, String name, Bundle bundle) {
        N0_2 measurementService = this.service;
        measurementService.getClass();
        measurementService.b(new g0_2(measurementService, origin, name, bundle));
    }

    @Override
    public final void logEvent(String origin, String name, Bundle bundle) {
        N0_2 measurementService = this.service;
        measurementService.getClass();
        // logEvent is the only posting method that adds a flag to its task, and it is always true
        // here.
        boolean enabled = true;
        measurementService.b(new B0_2(measurementService, origin, name, bundle, enabled));
    }

    @Override
    public final Map getProperties(String origin, String name, boolean z) {
        // The map from g is returned as it comes, with no task posted.
        return this.service.g(origin, name, z);
    }

    @Override
    public final List getConditionalProperties(String conditionalUserPropertyName, String str) {
        return this.service.f(conditionalUserPropertyName, str);
    }

    @Override
    public final int getMaxProperties(String conditionalUserPropertyName) {
        // Passes straight through to c on the service with the same name argument.
        return this.service.c(conditionalUserPropertyName);
    }

    @Override
    public final String getScreenClass() {
        N0_2 measurementService = this.service;
        measurementService.getClass();
        Q_2 localCallback = new Q_2();
        measurementService.b(new t0_2(measurementService, localCallback));
        // Follows the getAppIdentifier pattern, with a t0_2 task and the same 500 argument to s0.
        return (String) localCallback.s0(500L);
    }
}

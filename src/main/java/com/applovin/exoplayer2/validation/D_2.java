/*
 * Runs one of three deferred actions, chosen by the case number fixed at construction, on the two
 * objects it was given.
 */
package com.applovin.exoplayer2.validation;

import android.app.PendingIntent;
import android.app.job.JobParameters;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

import intents.PendingIntentHelper;

import java.util.concurrent.Executors;

public final class D_2 implements Runnable {

    public final int c;

    public final Object d;

    public final Object e;

    public D_2(Object obj, int i, Object obj2) {
        this.c = i;
        this.d = obj;
        this.e = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.c;
        Object obj = this.e;
        Object obj2 = this.d;
        // Case 0 hands both objects to g_2.a_2.f. Case 1 finishes the job with needsReschedule
        // false, so the scheduler will not rerun it. Any other value attaches the listener to the
        // PendingIntent.
        switch (i) {
            case 0:
                g_2.a_2.f((g_2.a_2) obj2, (g_2) obj);
                return;
            case 1:
                JobInfoSchedulerService jobInfoSchedulerService = (JobInfoSchedulerService) obj2;
                JobParameters jobParameters = (JobParameters) obj;
                int i2 = JobInfoSchedulerService.c;
                jobInfoSchedulerService.jobFinished(jobParameters, false);
                return;
            default:
                PendingIntent pendingIntent = (PendingIntent) obj2;
                int i3 = PendingIntentHelper.initMarker;
                // Names the addCancelListener method for i_2.a, and each run creates a new
                // single-thread executor for the listener's callbacks.
                org.lsposed.hiddenapibypass.i_2.a(PendingIntent.class, pendingIntent, "addCancelListener", Executors.newSingleThreadExecutor(), (PendingIntent.CancelListener) obj);
                return;
        }
    }
}

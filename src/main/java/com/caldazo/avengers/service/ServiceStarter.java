/*
 * Starts the background service from the application singleton and registers a periodic keep-alive
 * job under the tag of AppJobCreator.KeepAliveJob, both in one static call that needs no activity.
 */
package com.caldazo.avengers.service;

import android.content.Context;
import android.content.Intent;

import com.caldazo.avengers.BaseApplication;
import com.evernote.android.job.JobRequest;

import java.util.concurrent.TimeUnit;

public class ServiceStarter {

    /**
     * Starts MarvelService and schedules the job that restarts it every 15 minutes when it was
     * stopped. JobManager must be created first.
     */
    public static void start() {
        Context context = BaseApplication.getInstance();
        context.startService(new Intent(context, MarvelService.class));
        // setUpdateCurrent(true) makes a request with the same tag replace the one already
        // scheduled, so repeated calls to start() keep a single periodic job.
        new JobRequest.Builder(AppJobCreator.KeepAliveJob.TAG)
                .setPeriodic(TimeUnit.MINUTES.toMillis(15))
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }
}

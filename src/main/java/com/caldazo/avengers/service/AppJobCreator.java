/*
 * Maps the keep-alive tag to a job that checks the running services and starts MarvelService when
 * it is not among them.
 */
package com.caldazo.avengers.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

/**
 * Creates the periodic keep-alive job, which starts MarvelService again when it was stopped.
 */
public class AppJobCreator implements JobCreator {

    @Override
    public Job create(String tag) {
        if (KeepAliveJob.TAG.equals(tag)) {
            return new KeepAliveJob();
        }
        // Null tells the job library that this creator makes no job for the tag.
        return null;
    }

    static class KeepAliveJob extends Job {
        static final String TAG = "KEEP_ALIVE_JOB";

        @Override
        protected Result onRunJob(Params params) {
            Context context = getContext();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Matches by class name, so any running instance of that service class ends the job
            // without starting another.
            for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
                if (MarvelService.class.getName().equals(info.service.getClassName())) {
                    return Result.SUCCESS;
                }
            }
            // Reached only when no match was found; both paths report SUCCESS.
            context.startService(new Intent(context, MarvelService.class));
            return Result.SUCCESS;
        }
    }
}

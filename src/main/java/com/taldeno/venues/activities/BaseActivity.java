/*
 * Gives subclasses the shared JobManager and PEService. Injection happens in onCreate before the
 * layout is set, so code after super.onCreate can use both fields. Optional EventBus delivery is
 * bound to onStart and onStop, so subscribers get events only while the activity is visible.
 */
package com.taldeno.venues.activities;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.birbit.android.jobqueue.JobManager;
import com.taldeno.venues.App;
import com.taldeno.venues.rest.PEService;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

/**
 * Injects itself, sets getLayoutResource() as its content and, when shouldSubscribeEventBus()
 * says so, is registered on EventBus while started.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Public so the members injector and App can reach it. App reads it to queue the app-state
     * jobs.
     */
    @Inject
    public JobManager jobManager;

    @Inject
    public PEService peService;

    public JobManager getJobManager() {
        return jobManager;
    }

    public PEService getPeService() {
        return peService;
    }

    public abstract int getLayoutResource();

    public boolean shouldSubscribeEventBus() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before a subclass touches jobManager or peService.
        App.Companion.getActivityComponent().inject(this);
        setContentView(getLayoutResource());
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (shouldSubscribeEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        // shouldSubscribeEventBus must give the same answer here as in onStart, so that each
        // register is matched by exactly one unregister.
        if (shouldSubscribeEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }
}

/*
 * Registers itself with the host Activity's Application at construction. When that same Activity
 * is destroyed, it calls onDestroy on the listeners in the order they registered, then unregisters
 * itself, so the listeners are told at most once. The other lifecycle callbacks do nothing.
 */
package com.privotec.ttplugins.ttpcore;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.privotec.ttplugins.ttpcore.interfaces.delegates.AppLifeCycleOptionalListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the host Activity through its Application and tells the registered listeners when that
 * Activity is destroyed.
 */
public class TTPAppLifeCycleMgr implements Application.ActivityLifecycleCallbacks {

    private final Activity                                  mActivity;
    /**
     * The copy-on-write list iterates over a snapshot, so a listener may register while onDestroy
     * runs without a ConcurrentModificationException; one added then is not called in that pass.
     */
    private final List<AppLifeCycleOptionalListener>        mListeners = new CopyOnWriteArrayList<>();

    public TTPAppLifeCycleMgr(Activity activity) {
        mActivity = activity;
        // The Activity must already have its Application here, since registration happens in the
        // constructor.
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    public void register(AppLifeCycleOptionalListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Other activities of the same Application are not the host's.
        if (activity != mActivity) {
            return;
        }
        for (AppLifeCycleOptionalListener listener : mListeners) {
            listener.onDestroy();
        }
        // Unregistering after the loop means no later Activity event reaches this object.
        activity.getApplication().unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}

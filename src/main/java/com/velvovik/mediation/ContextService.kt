/*
 * Exposes the current activity: the service keeps a weak reference to the last resumed one, clears
 * it when that same activity is destroyed, and hides it while it is finishing.
 */
package com.velvovik.mediation

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

interface ContextService {
    val activityOrNull: Activity?
}

/**
 * Tracks the resumed activity once registered with the application's activity lifecycle callbacks.
 */
class ActivityContextService : ContextService, Application.ActivityLifecycleCallbacks {

    /**
     * Weak, so a held activity can still be collected.
     */
    private var activityRef: WeakReference<Activity>? = null

    override val activityOrNull: Activity?
        get() = activityRef?.get()?.takeUnless { it.isFinishing }

    override fun onActivityResumed(activity: Activity) {
        activityRef = WeakReference(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Compares identity, so destroying an older activity after a newer one has resumed keeps
        // the newer one.
        if (activityRef?.get() === activity) activityRef = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}

/*
 * Test doubles that record what the SDK reports: load results, ad events, and a fixed activity
 * lookup. The lists are copy-on-write so that callbacks arriving on network or main threads can
 * append while a test thread reads them. RecordingCallback.await lets a test wait until enough
 * results have arrived before it asserts.
 */
package com.velvovik.testing

import android.app.Activity
import com.cleversolutions.ads.AdError
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.api.MediationAdFactory
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdLoadCallback
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.sdk.AdFormat
import java.util.concurrent.CopyOnWriteArrayList

/** Records the load results of a request, as "success" or "failure:<code>". */
class RecordingCallback : MediationAdLoadCallback {
    /**
     * Holds one entry per result, in the order the results arrived; ads and errors grow alongside
     * it for successes and failures.
     */
    val events = CopyOnWriteArrayList<String>()
    val ads = CopyOnWriteArrayList<MediationAd>()
    val errors = CopyOnWriteArrayList<AdError>()

    override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        ads.add(ad)
        events.add("success")
    }

    override fun onAdLoadFailure(request: MediationAdUnitRequest, error: AdError) {
        errors.add(error)
        events.add("failure:${error.code}")
    }

    /** Waits for [count] results delivered from other threads. */
    fun await(count: Int = 1, timeoutMillis: Long = 5000): RecordingCallback {
        val end = System.currentTimeMillis() + timeoutMillis
        // Polls every 10 ms. On timeout it returns whatever has been recorded, so a missed result
        // shows up as a failed assertion on the list rather than as an exception.
        while (events.size < count && System.currentTimeMillis() < end) Thread.sleep(10)
        return this
    }
}

/** Records the ad events in order; the activity, when set, is the one to show in. */
class RecordingListener(
    override val format: AdFormat = AdFormat.BANNER,
    var activity: Activity? = null
) : MediationAdListener {
    val events = CopyOnWriteArrayList<String>()

    override val logTag = "Test"
    /**
     * Read on each access, so a test that swaps MediationAdFactory.contextService also affects
     * listeners created earlier.
     */
    override val contextService: ContextService
        get() = MediationAdFactory.contextService

    override fun onAdShowed(ad: MediationAd) { events.add("showed") }
    override fun onAdImpression(ad: MediationAd) { events.add("impression") }
    override fun onAdClicked(ad: MediationAd) { events.add("clicked") }
    override fun onAdDismissed(ad: MediationAd) { events.add("dismissed") }
    override fun onAdExpired(ad: MediationAd) { events.add("expired") }
    override fun onAdFailedToShow(ad: MediationAd, error: AdError) { events.add("failed:${error.code}") }
    override fun onUserEarnedReward(ad: MediationAd) { events.add("reward") }
    /**
     * Returns the activity field, which is null unless a test sets it.
     */
    override fun requireUIContext(ad: MediationAd): Activity? = activity
}

/** A context service that answers the given activity. */
class FixedContextService(override val activityOrNull: Activity?) : ContextService

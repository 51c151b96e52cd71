/*
 * Base for the per-format bridges that take CAS MediationAd callbacks and forward them to MAX
 * adapter listeners. It holds the one current ad and the activity to show it on. onAdLoadSuccess
 * stores and subscribes the ad, show presents it, and reset destroys it. Expiry, show failures and
 * a missing activity all go through the subclass's notifyLoadFailed or notifyDisplayFailed.
 */
package com.velvovik.adapters.applovin.core

import android.app.Activity
import android.os.Bundle
import android.util.Log
import com.applovin.mediation.adapter.MaxAdapterError
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.debug
import com.velvovik.mediation.isDebugLogEnabled
import com.velvovik.mediation.api.MediationAdFactory
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationScreenAd
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.AdError

internal abstract class BaseAdBridge(
    override val format: AdFormat,
    val floor: Double
) : MediationAdListener {

    private var uiActivity: Activity? = null

    /**
     * Volatile so that reads on another thread see the latest ad.
     */
    @Volatile
    private var currentAd: MediationAd? = null

    override val contextService: ContextService
        get() = MediationAdFactory.contextService

    final override val logTag: String
        get() = format.label + " > Bridge"


    open fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        currentAd = ad
        ad.setListener(this)
    }

    override fun onAdShowed(ad: MediationAd) {
    }

    override fun onUserEarnedReward(ad: MediationAd) {
    }

    override fun onAdDismissed(ad: MediationAd) {
    }

    /**
     * Expiry is reported to MAX as a load failure with AD_EXPIRED; the method is final, so no
     * subclass can change this.
     */
    final override fun onAdExpired(ad: MediationAd) {
        notifyLoadFailed(MaxAdapterError.AD_EXPIRED)
    }

    /**
     * Keeps MAX's display-failed code and message, and carries the CAS code and message as the
     * mediated details.
     */
    override fun onAdFailedToShow(ad: MediationAd, error: AdError) {
        notifyDisplayFailed(
            MaxAdapterError(
                MaxAdapterError.AD_DISPLAY_FAILED.code,
                MaxAdapterError.AD_DISPLAY_FAILED.message,
                error.code,
                error.message
            ), null
        )
    }

    /**
     * Prefers the activity passed to show, then the context service's current activity. If both
     * are null, it reports a display failure with AdError(13) and returns null.
     */
    override fun requireUIContext(ad: MediationAd): Activity? {
        val activity = uiActivity ?: contextService.activityOrNull
        if (activity == null) onAdFailedToShow(ad, AdError(13))
        return activity
    }

    abstract fun notifyLoadFailed(error: MaxAdapterError)

    abstract fun notifyDisplayFailed(error: MaxAdapterError, extraInfo: Bundle?)

    /**
     * The ad is destroyed before the reference is dropped, and the activity is released too.
     */
    open fun reset() {
        currentAd?.destroy()
        currentAd = null
        uiActivity = null
    }

    fun getCurrentAd(): MediationAd? = currentAd

    fun setCurrentAd(ad: MediationAd?) {
        currentAd = ad
    }

    /**
     * Returns null when there is no creative id, so listeners then receive null extra info.
     */
    fun createBundle(ad: MediationAd): Bundle? {
        return ad.creativeId?.let { Bundle().apply { putString("creative_id", it) } }
    }

    /**
     * Only a MediationScreenAd can be shown here; no ad or a banner ad fails at once with
     * AD_DISPLAY_FAILED.
     */
    fun show(activity: Activity) {
        val ad = (currentAd as? MediationScreenAd)
        if (ad == null) {
            notifyDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED, null)
            return
        }

        // Stored before showScreen so that requireUIContext returns this activity.
        uiActivity = activity

        try {
            // The listener is attached again because setCurrentAd stores an ad without subscribing
            // to it.
            ad.setListener(this)
            ad.showScreen(this)
        } catch (e: Throwable) {
            if (isDebugLogEnabled(Log.ERROR)) {
                debug(ad.sourceName + ": Show screen failed " + Log.getStackTraceString(e), Log.ERROR)
            }
            notifyDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED, null)
        }
    }
}

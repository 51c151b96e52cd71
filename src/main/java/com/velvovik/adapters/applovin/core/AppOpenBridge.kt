/*
 * Relays CAS app-open ad events to a MaxAppOpenAdapterListener, while load and display failures
 * arrive through the base class's notify hooks. Every callback is skipped while no listener is
 * set, so setListener must be called before a load for MAX to hear the result.
 */
package com.velvovik.adapters.applovin.core

import android.os.Bundle
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxAppOpenAdapterListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.sdk.AdFormat

internal class AppOpenBridge(floor: Double) : BaseAdBridge(AdFormat.APP_OPEN, floor) {

    private var listener: MaxAppOpenAdapterListener? = null

    /**
     * Calling super first stores and subscribes the ad before MAX is told it loaded, so a show
     * started from that callback finds it.
     */
    override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) {
        super.onAdLoadSuccess(request, ad)
        listener?.onAppOpenAdLoaded(createBundle(ad))
    }

    override fun onAdClicked(ad: MediationAd) {
        listener?.onAppOpenAdClicked()
    }

    override fun onAdImpression(ad: MediationAd) {
        listener?.onAppOpenAdDisplayed(createBundle(ad))
    }

    override fun onAdDismissed(ad: MediationAd) {
        listener?.onAppOpenAdHidden()
    }

    fun setListener(listener: MaxAppOpenAdapterListener?) {
        this.listener = listener
    }

    /**
     * Base reset destroys the ad first; clearing the listener afterwards keeps later events away
     * from the old listener.
     */
    override fun reset() {
        super.reset()
        listener = null
    }

    // region Bridging calls

    override fun notifyLoadFailed(error: MaxAdapterError) {
        listener?.onAppOpenAdLoadFailed(error)
    }

    override fun notifyDisplayFailed(error: MaxAdapterError, extraInfo: Bundle?) {
        listener?.onAppOpenAdDisplayFailed(error, extraInfo)
    }

    // endregion
}

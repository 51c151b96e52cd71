/*
 * Adapts a loaded Bigo SplashAd to the mediation screen-ad interface. showScreen checks expiry,
 * then registers this object for interaction events and shows the ad on the listener's activity.
 * Those events are relayed to the inherited listener, and both skip and finish are reported as
 * dismissal.
 */
package com.velvovik.adapters.bigo

import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationScreenAd
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.SplashAd
import sg.bigo.ads.api.SplashAdInteractionListener

internal class BigoSplashAd(
	private val splashAd: SplashAd
) : MediationAdBase(), MediationScreenAd, SplashAdInteractionListener {

	override fun isExpired(): Boolean = super.isExpired() || splashAd.isExpired

	override fun destroy() {
		super.destroy()
		splashAd.destroy()
	}

	override fun onAdClicked() {
		listener?.onAdClicked(this)
	}

	/**
	 * Dismissal is reported from onAdSkipped and onAdFinished, not here.
	 */
	override fun onAdClosed() {
	}

	override fun onAdError(error: AdError) {
		listener?.onAdFailedToShow(this, error.toCASError())
	}

	override fun onAdFinished() {
		listener?.onAdDismissed(this)
	}

	override fun onAdImpression() {
		listener?.onAdImpression(this)
	}

	override fun onAdOpened() {
		listener?.onAdShowed(this)
	}

	override fun onAdSkipped() {
		listener?.onAdDismissed(this)
	}

	override fun showScreen(listener: MediationAdListener) {
		// An expired ad reports NOT_READY to the caller without showing or registering for events.
		if (splashAd.isExpired) {
			listener.onAdFailedToShow(this, com.cleversolutions.ads.AdError.NOT_READY)
		} else {
			// Registered only just before showing, so no interaction callbacks arrive for an ad
			// that is never shown.
			splashAd.setAdInteractionListener(this)
			splashAd.show(listener.contextService.activityOrNull)
		}
	}
}

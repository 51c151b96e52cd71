/*
 * Wraps a loaded Bigo rewarded video as a mediation screen ad. It becomes the video's interaction
 * listener only when shown. From then on it relays each video callback, including the reward
 * grant, to this ad's listener.
 */
package com.velvovik.adapters.bigo

import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationScreenAd
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.RewardAdInteractionListener
import sg.bigo.ads.api.RewardVideoAd

internal class BigoRewardedAd(
	private val rewardedAd: RewardVideoAd
) : MediationAdBase(), MediationScreenAd, RewardAdInteractionListener {

	/**
	 * The ad counts as expired when either the base expiry or the video's own expiry says so.
	 */
	override fun isExpired(): Boolean = super.isExpired() || rewardedAd.isExpired

	override fun destroy() {
		super.destroy()
		rewardedAd.destroy()
	}

	override fun onAdClicked() {
		listener?.onAdClicked(this)
	}

	override fun onAdClosed() {
		listener?.onAdDismissed(this)
	}

	/**
	 * A show error is converted by toCASError and reported as a failed show.
	 */
	override fun onAdError(error: AdError) {
		listener?.onAdFailedToShow(this, error.toCASError())
	}

	override fun onAdImpression() {
		listener?.onAdImpression(this)
	}

	override fun onAdOpened() {
		listener?.onAdShowed(this)
	}

	override fun onAdRewarded() {
		listener?.onUserEarnedReward(this)
	}

	override fun showScreen(listener: MediationAdListener) {
		// An expired video is never shown; the given listener gets NOT_READY instead.
		if (rewardedAd.isExpired) {
			listener.onAdFailedToShow(this, com.cleversolutions.ads.AdError.NOT_READY)
		} else {
			// Without an activity the listener has already reported the show failure.
			val activity = listener.requireUIContext(this) ?: return
			// The listener is attached before show, so callbacks fired during the show reach this
			// ad.
			rewardedAd.setAdInteractionListener(this)
			rewardedAd.show(activity)
		}
	}
}

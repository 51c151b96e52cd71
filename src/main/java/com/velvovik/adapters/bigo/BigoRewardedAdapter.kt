/*
 * Starts a Bigo rewarded video load on construction. The request carries the unit's slot id and a
 * bid only when the response is non-empty. The loader gets this object as listener and the
 * mediation extension string. createMediationAd wraps the loaded RewardVideoAd as BigoRewardedAd,
 * and onAdLoaded delivers it through the request's screen-ad callback.
 */
package com.velvovik.adapters.bigo

import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationScreenAdRequest
import sg.bigo.ads.api.Ad
import sg.bigo.ads.api.RewardVideoAd
import sg.bigo.ads.api.RewardVideoAdLoader
import sg.bigo.ads.api.RewardVideoAdRequest

internal class BigoRewardedAdapter(request: MediationScreenAdRequest)
	: BigoAdapterBase(request) {

	init {
		val builder = RewardVideoAdRequest.Builder()
			.withSlotId(request.unitId)

		val bid = request.bidResponse
		if (!bid.isNullOrEmpty()) {
			builder.withBid(bid)
		}

		val loader = RewardVideoAdLoader.Builder()
			.withAdLoadListener(this)
			.withExt(request.getMediationExt())
			.build()

		loader.loadAd(builder.build())
	}

	override fun createMediationAd(ad: Ad): MediationAd {
		// Precondition: the ad must be a RewardVideoAd, or this cast throws ClassCastException.
		return createRewardedAd(ad as RewardVideoAd)
	}

	override fun onAdLoaded(request: MediationAdUnitRequest, ad: MediationAd) {
		deliverRewardedAd(request, ad as BigoRewardedAd)
	}

	fun createRewardedAd(ad: RewardVideoAd): BigoRewardedAd {
		return BigoRewardedAd(ad)
	}

	fun deliverRewardedAd(request: MediationAdUnitRequest, ad: BigoRewardedAd) {
		request.forScreenAd().onSuccess(ad)
	}
}

/*
 * Starts a Bigo splash load on construction. The request carries the slot id, the app's logo
 * resource and the targeting app name, plus a bid when one is present. createMediationAd wraps the
 * loaded SplashAd as BigoSplashAd, and onAdLoaded delivers it through the screen-ad callback.
 */
package com.velvovik.adapters.bigo

import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationScreenAdRequest
import sg.bigo.ads.api.Ad
import sg.bigo.ads.api.SplashAd
import sg.bigo.ads.api.SplashAdLoader
import sg.bigo.ads.api.SplashAdRequest

internal class BigoSplashAdapter(request: MediationScreenAdRequest)
	: BigoAdapterBase(request) {

	init {
		val builder = SplashAdRequest.Builder()
			.withSlotId(request.unitId)
			.withAppLogo(request.context.applicationInfo.logo)
			.withAppName(request.targeting.appName)

		val bid = request.bidResponse
		if (!bid.isNullOrEmpty()) {
			builder.withBid(bid)
		}

		val loader = SplashAdLoader.Builder()
			.withAdLoadListener(this)
			.withExt(request.getMediationExt())
			.build()

		loader.loadAd(builder.build())
	}

	override fun createMediationAd(ad: Ad): MediationAd {
		return createSplashAd(ad as SplashAd)
	}

	override fun onAdLoaded(request: MediationAdUnitRequest, ad: MediationAd) {
		deliverSplashAd(request, ad as BigoSplashAd)
	}

	fun createSplashAd(ad: SplashAd): BigoSplashAd {
		return BigoSplashAd(ad)
	}

	fun deliverSplashAd(request: MediationAdUnitRequest, ad: BigoSplashAd) {
		request.forScreenAd().onSuccess(ad)
	}
}

/*
 * Starts a Bigo banner load as soon as it is constructed. The init block builds a request for the
 * unit's slot, picks the allowed sizes, and adds the bid response if one is present. The loader
 * gets this object as load listener and the mediation extension string. createMediationAd wraps a
 * Bigo ad as BigoBannerAd, and onAdLoaded hands that wrapper to the request's banner callback.
 */
package com.velvovik.adapters.bigo

import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.mediation.core.MediationBannerAdRequest
import sg.bigo.ads.api.Ad
import sg.bigo.ads.api.AdSize
import sg.bigo.ads.api.BannerAd
import sg.bigo.ads.api.BannerAdLoader
import sg.bigo.ads.api.BannerAdRequest

internal class BigoBannerAdapter(request: MediationBannerAdRequest)
	: BigoAdapterBase(request) {

	init {
		val builder = BannerAdRequest.Builder()
			.withSlotId(request.unitId)

		// Size id 2 takes precedence and allows only a medium rectangle. Adaptive or inline sizes
		// allow an adaptive size for the requested width with BANNER as a second option. All other
		// sizes allow only BANNER.
		if (request.adSizeId == 2) {
			builder.withAdSizes(
				AdSize.MEDIUM_RECTANGLE
			)
		} else if (request.adSize.isAdaptive ||
			request.adSize.isInline
		) {
			builder.withAdSizes(
				AdSize.getAdaptiveAdSize(
					request.context, request.adSize.width
				),
				AdSize.BANNER
			)
		} else {
			builder.withAdSizes(
				AdSize.BANNER
			)
		}

		val bid = request.bidResponse
		// A null or empty bid leaves the request without a bid.
		if (!bid.isNullOrEmpty()) {
			builder.withBid(bid)
		}

		val loader = BannerAdLoader.Builder()
			.withAdLoadListener(this)
			.withExt(request.getMediationExt())
			.build()

		loader.loadAd(builder.build())
	}

	override fun createMediationAd(ad: Ad): MediationAd {
		// Precondition: the ad must be a BannerAd, or this cast throws ClassCastException.
		return createBannerAd(ad as BannerAd)
	}

	override fun onAdLoaded(request: MediationAdUnitRequest, ad: MediationAd) {
		deliverBannerAd(request, ad as BigoBannerAd)
	}

	fun createBannerAd(bannerAd: BannerAd): BigoBannerAd {
		return BigoBannerAd(bannerAd)
	}

	fun deliverBannerAd(request: MediationAdUnitRequest, ad: BigoBannerAd) {
		request.forBannerAd().onSuccess(ad)
	}
}

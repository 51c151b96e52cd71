package com.velvovik.adapters.bigo

import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdUnitRequest
import sg.bigo.ads.api.Ad
import sg.bigo.ads.api.AdError
import sg.bigo.ads.api.AdLoadListener

/**
 * The Bigo load listener of the adapters: a loaded ad is wrapped by the format's adapter and then
 * delivered by it; a load error fails the request.
 */
internal abstract class BigoAdapterBase(
	private val request: MediationAdUnitRequest
) : AdLoadListener {

	abstract fun createMediationAd(ad: Ad): MediationAd

	abstract fun onAdLoaded(request: MediationAdUnitRequest, ad: MediationAd)

	/**
	 * The format adapter receives the wrapped mediation ad, never the raw Bigo ad.
	 */
	override fun onAdLoaded(ad: Ad) {
		onAdLoaded(request, createMediationAd(ad))
	}

	/**
	 * Every load error fails the request; nothing retries here.
	 */
	override fun onError(error: AdError) {
		request.onFailure(error.toCASError())
	}
}

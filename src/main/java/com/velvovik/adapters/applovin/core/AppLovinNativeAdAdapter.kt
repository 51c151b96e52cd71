/*
 * Bridges a mediation native ad into AppLovin MAX native adapter callbacks. Load success,
 * impression and click events from the mediation side go to a MaxNativeAdAdapterListener installed
 * through setNativeListener. Show failures go to a listener held only weakly through
 * setListenerRef. On load success the base class is notified first, then the MaxNativeAd is
 * assembled in a block posted through CASHandler.main and reported with onNativeAdLoaded. reset
 * clears both listeners after the base reset, so any later callback finds null and is dropped.
 */
package com.velvovik.adapters.applovin.core

import android.content.Context
import android.os.Bundle
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.listeners.MaxNativeAdAdapterListener
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.velvovik.mediation.MediationNativeAdContent
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationAdUnitRequest
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError
import java.lang.ref.WeakReference

internal class AppLovinNativeAdAdapter(floor: Double)
	: BaseAdBridge(AdFormat.NATIVE, floor) {

	private var nativeListener: MaxNativeAdAdapterListener? = null
	/**
	 * Held weakly, so once the referent is collected, show failures are silently dropped;
	 * onAdFailedToShow casts the referent to MediationAdListener.
	 */
	private var listenerRef: WeakReference<*>? = null

	override fun notifyLoadFailed(error: MaxAdapterError) {
		nativeListener?.onNativeAdLoadFailed(error)
	}

	/**
	 * Display failures are not forwarded; only load failures reach the native listener.
	 */
	override fun notifyDisplayFailed(error: MaxAdapterError, extraInfo: Bundle?) {
	}

	override fun onAdImpression(ad: MediationAd) {
		nativeListener?.onNativeAdDisplayed(createBundle(ad))
	}

	override fun onAdClicked(ad: MediationAd) {
		nativeListener?.onNativeAdClicked()
	}

	override fun onAdLoadSuccess(request: MediationAdUnitRequest, ad: MediationAd) {
		// Precondition: the ad must implement MediationNativeAdContent, or this cast throws before
		// the base class is notified.
		val content = ad as MediationNativeAdContent
		// Captured before the deferred block so the build uses the context of this specific
		// request.
		val context = request.context
		super.onAdLoadSuccess(request, ad)
		CASHandler.main(10) {
			buildNativeAd(content, context)
		}
	}

	override fun onAdFailedToShow(ad: MediationAd, error: AdError) {
		val listener = listenerRef?.get() as MediationAdListener?
		listener?.onAdFailedToShow(ad, error)
	}

	/**
	 * Icon and main image prefer an in-memory image over a URI; when both are null the builder
	 * gets no image for that slot.
	 */
	private fun buildNativeAd(content: MediationNativeAdContent, context: Context) {
		val maxNativeAd = MaxNativeAd.Builder()
			.setTitle(content.headline)
			.setBody(content.body)
			.setAdvertiser(content.advertiser)
			.setCallToAction(content.callToAction)
			.setMediaContentAspectRatio(content.mediaContentAspectRatio)
			.setStarRating(content.starRating)
			.setMediaView(content.createMediaContentView(context))
			.setOptionsView(content.createAdChoicesContentView(context))

		if (content.icon != null) {
			maxNativeAd.setIcon(MaxNativeAd.MaxNativeAdImage(content.icon))
		} else if (content.iconUri != null) {
			maxNativeAd.setIcon(MaxNativeAd.MaxNativeAdImage(content.iconUri))
		}

		if (content.mediaImage != null) {
			maxNativeAd.setMainImage(MaxNativeAd.MaxNativeAdImage(content.mediaImage))
		} else if (content.mediaImageUri != null) {
			maxNativeAd.setMainImage(MaxNativeAd.MaxNativeAdImage(content.mediaImageUri))
		}

		val nativeAd = AppLovinNativeAd(content, maxNativeAd)

		// If reset ran before this deferred block, the ad is built but never delivered.
		nativeListener?.onNativeAdLoaded(nativeAd, createBundle(content))
	}

	fun setNativeListener(listener: MaxNativeAdAdapterListener?) {
		nativeListener = listener
	}

	fun setListenerRef(ref: WeakReference<*>?) {
		listenerRef = ref
	}

	override fun reset() {
		super.reset()
		nativeListener = null
		listenerRef = null
	}
}

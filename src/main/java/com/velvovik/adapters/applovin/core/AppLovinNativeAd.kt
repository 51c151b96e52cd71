package com.velvovik.adapters.applovin.core

import android.view.View
import android.view.ViewGroup
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.velvovik.mediation.MediationNativeAdContent
import com.velvovik.sdk.nativead.NativeAdAssetViews

/**
 * The native ad handed to MAX. When MAX has put it in its views, the content is rendered in them
 * with its own listener, the AppLovinNativeAdAdapter bridge, so the content's impression and
 * clicks reach MAX through the bridge.
 */
internal class AppLovinNativeAd(
	private val content: MediationNativeAdContent,
	builder: Builder
) : MaxNativeAd(builder) {

	/**
	 * Returns false once the bridge was reset, as the content then has no listener.
	 */
	override fun prepareForInteraction(clickableViews: List<View>, container: ViewGroup): Boolean {
		// Returns false so MAX treats the ad as not prepared, and nothing is registered.
		val listener = content.listener ?: return false
		val assets = NativeAdAssetViews()
		assets.clickableViews.addAll(clickableViews)
		// The container serves as both the ad view and the container. Only the views MAX marks
		// clickable are added.
		content.onRenderedInView(container, container, assets, listener)
		return true
	}
}

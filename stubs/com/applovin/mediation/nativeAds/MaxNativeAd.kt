// Stand-in for the AppLovin MAX SDK: only the members this project calls; no network traffic.
package com.applovin.mediation.nativeAds

import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup

/**
 * A mediated native ad: the assets set on its builder. MAX calls prepareForInteraction once it has
 * put the ad in its views.
 */
open class MaxNativeAd(builder: Builder) {
    val title = builder.title
    val body = builder.body
    val advertiser = builder.advertiser
    val callToAction = builder.callToAction
    val mediaContentAspectRatio = builder.mediaContentAspectRatio
    val starRating = builder.starRating
    val mediaView = builder.mediaView
    val optionsView = builder.optionsView
    val icon = builder.icon
    val mainImage = builder.mainImage

    /** Lets the adapter track the ad shown in [container]; returns whether it did. */
    open fun prepareForInteraction(clickableViews: List<View>, container: ViewGroup): Boolean = false

    class MaxNativeAdImage private constructor(val drawable: Drawable?, val uri: Uri?) {
        constructor(drawable: Drawable?) : this(drawable, null)
        constructor(uri: Uri?) : this(null, uri)
    }

    class Builder {
        var title: String? = null; private set
        var body: String? = null; private set
        var advertiser: String? = null; private set
        var callToAction: String? = null; private set
        var mediaContentAspectRatio = 0f; private set
        var starRating: Double? = null; private set
        var mediaView: View? = null; private set
        var optionsView: View? = null; private set
        var icon: MaxNativeAdImage? = null; private set
        var mainImage: MaxNativeAdImage? = null; private set

        fun setTitle(value: String?) = apply { title = value }
        fun setBody(value: String?) = apply { body = value }
        fun setAdvertiser(value: String?) = apply { advertiser = value }
        fun setCallToAction(value: String?) = apply { callToAction = value }
        fun setMediaContentAspectRatio(value: Float) = apply { mediaContentAspectRatio = value }
        fun setStarRating(value: Double?) = apply { starRating = value }
        fun setMediaView(value: View?) = apply { mediaView = value }
        fun setOptionsView(value: View?) = apply { optionsView = value }
        fun setIcon(value: MaxNativeAdImage?) = apply { icon = value }
        fun setMainImage(value: MaxNativeAdImage?) = apply { mainImage = value }
    }
}

/*
 * Holds a native ad's text, images and media flags as mutable fields, each null, zero or false
 * until set. Subclasses must implement onRenderedInView and may supply media and ad-choices views,
 * which default to null. overrideClickHandling makes this content the click listener of the given
 * views, so each click is forwarded to the listener set on the ad, or dropped while none is set.
 */
package com.velvovik.mediation

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.sdk.nativead.NativeAdAssetViews

/**
 * The assets of a loaded native ad, rendered by the caller in its own views.
 */
abstract class MediationNativeAdContent : MediationAdBase(), View.OnClickListener {
    var headline: String? = null
    var body: String? = null
    var advertiser: String? = null
    var callToAction: String? = null
    var starRating: Double? = null
    var icon: Drawable? = null
    var iconUri: Uri? = null
    var mediaImage: Drawable? = null
    var mediaImageUri: Uri? = null
    var adLabel: String? = null
    var mediaContentAspectRatio = 0f
    var hasMediaContent = false
    var hasVideoContent = false
    var mediaContentHeightRequired = 0

    open fun createMediaContentView(context: Context): View? = null

    open fun createAdChoicesContentView(context: Context): View? = null

    abstract fun onRenderedInView(
        view: ViewGroup,
        container: ViewGroup,
        assets: NativeAdAssetViews,
        listener: MediationAdListener
    )

    /**
     * Clicks on these views reach onClick of this content.
     */
    fun overrideClickHandling(views: List<View>) {
        // setOnClickListener replaces any listener a view already had.
        for (view in views) view.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        listener?.onAdClicked(this)
    }
}

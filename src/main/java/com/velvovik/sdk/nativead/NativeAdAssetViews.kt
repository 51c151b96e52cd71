package com.velvovik.sdk.nativead

import android.view.View

/**
 * The views a native ad is rendered in.
 */
class NativeAdAssetViews {
    /**
     * Empty until the caller adds views.
     */
    val clickableViews: MutableList<View> = ArrayList()
    var callToActionView: View? = null
    var iconView: View? = null
}

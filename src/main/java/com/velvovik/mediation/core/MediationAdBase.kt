/*
 * Default MediationAd: the listener is stored by setListener and cleared by destroy, creative and
 * price fields start null or zero, and the ad never expires.
 */
package com.velvovik.mediation.core

import com.velvovik.mediation.api.MediationAdListener

open class MediationAdBase : MediationAd {

    private var adListener: MediationAdListener? = null

    override val listener: MediationAdListener?
        get() = adListener

    override var creativeId: String? = null
    override var costPerMille = 0.0
    override var revenuePrecision = 0

    override val sourceName: String
        get() = javaClass.simpleName

    override fun setListener(listener: MediationAdListener?) {
        adListener = listener
    }

    override fun isExpired(): Boolean = false

    /**
     * Drops the listener, so no event reaches it after the ad is destroyed.
     */
    override fun destroy() {
        adListener = null
    }
}

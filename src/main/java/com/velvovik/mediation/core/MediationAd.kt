/*
 * Common contract of every loaded ad: its listener, creative and price data, source name, expiry
 * check and destroy.
 */
package com.velvovik.mediation.core

import com.velvovik.mediation.api.MediationAdListener

/**
 * A loaded ad of any format.
 */
interface MediationAd {
    val listener: MediationAdListener?
    var creativeId: String?
    var costPerMille: Double
    var revenuePrecision: Int
    val sourceName: String

    fun setListener(listener: MediationAdListener?)
    fun isExpired(): Boolean
    fun destroy()
}

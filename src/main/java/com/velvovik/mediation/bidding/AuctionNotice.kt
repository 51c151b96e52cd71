package com.velvovik.mediation.bidding

import com.velvovik.internal.http.HttpCallback
import com.velvovik.mediation.core.MediationAd
import org.json.JSONObject

/**
 * A win notice when lossReason is 0, else a loss notice.
 */
abstract class AuctionNotice(
    val lossReason: Int,
    val price: Double,
    val level: Int
) : HttpCallback {

    /**
     * BiddingUnit puts price into the notice URL for both price macros.
     */
    abstract fun getAd(): MediationAd?

    abstract fun response(json: JSONObject?)
}

/*
 * An auction notice tied to an optional bidding unit. When run, it asks the unit to send it, but
 * only if the unit holds a bid. HTTP results and send errors both go to response, which only logs
 * the JSON at verbose level.
 */
package com.velvovik.internal.bidding

import android.util.Log

import com.velvovik.mediation.debug
import com.velvovik.mediation.isDebugLogEnabled
import com.velvovik.mediation.bidding.AuctionNotice
import com.velvovik.mediation.bidding.BiddingUnit
import com.velvovik.mediation.core.MediationAd
import com.velvovik.internal.http.HttpResult

import org.json.JSONObject

class BidNotice : AuctionNotice, Runnable {

    @JvmField
    val unit: BiddingUnit?

    constructor(unit: BiddingUnit, winnerPrice: Double, reason: Int) : super(reason, winnerPrice, 0) {
        this.unit = unit
    }

    /**
     * The unit may be null; run then does nothing and getAd returns null.
     */
    constructor(
        lossReason: Int,
        highestPrice: Double,
        winnerEnemyLevel: Int,
        unit: BiddingUnit?
    ) : super(lossReason, highestPrice, winnerEnemyLevel) {
        this.unit = unit
    }

    override fun getAd() = unit?.activeAd

    final override fun onReceiveHttpResponse(result: HttpResult) {
        // A result without JSON is replaced by an object carrying its error text and status code.
        response(result.json ?: JSONObject()
            .put("error", result.error.toString())
            .put("code", result.code)
        )
    }

    final override fun response(json: JSONObject?) {
        unit?.apply {
            if (json != null && isDebugLogEnabled(Log.VERBOSE)) {
                debug("Notice response: $json", Log.VERBOSE)
            }
        }
    }

    final override fun run() {
        unit?.let { sendBid(it) }
    }

    fun sendBid(unit: BiddingUnit) {
        try {
            if (unit.bid != null) {
                unit.sendNotice(this)
            }
        } catch (e: Throwable) {
            // Send errors are turned into a logged error response instead of being rethrown.
            response(JSONObject().put("error", e.toString()))
        }
    }
}

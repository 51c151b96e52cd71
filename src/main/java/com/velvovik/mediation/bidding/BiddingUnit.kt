package com.velvovik.mediation.bidding

import com.velvovik.internal.http.HttpCallTask
import com.velvovik.mediation.MediationLogger
import com.velvovik.mediation.core.MediationAd
import okhttp3.Request

/**
 * A bidder of an auction and the ad it shows.
 */
open class BiddingUnit(override val logTag: String = "Bidding") : MediationLogger {

    @JvmField
    var bid: BidResponse? = null
    @JvmField
    var activeAd: MediationAd? = null

    /**
     * Sends the notice's win or loss URL of the held bid; the notice gets the response.
     */
    fun sendNotice(notice: AuctionNotice) {
        // Without a bid, or without a URL for this outcome, nothing is sent.
        val bid = bid ?: return
        // Reason 0 means a win; any other value is a loss with that reason.
        val url = if (notice.lossReason == 0) {
            bid.createWinNoticeUrl(notice.price)
        } else {
            bid.createLossNoticeUrl(notice.lossReason, notice.price)
        } ?: return
        HttpCallTask(Request.Builder().url(url), notice).run()
    }
}

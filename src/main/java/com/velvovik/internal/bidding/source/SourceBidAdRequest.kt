/*
 * Builds the JSON body of an OpenRTB 2.5 style bid request for one ad unit, with a single
 * impression priced in USD.
 */
package com.velvovik.internal.bidding.source

import com.velvovik.internal.bidding.BidAdRequest
import com.velvovik.internal.content.BidContentRequest
import com.velvovik.internal.mediation.MediationData
import com.velvovik.internal.services.AppServices
import com.velvovik.sdk.AdFormat
import org.json.JSONArray
import org.json.JSONObject

/**
 * Bids through an OpenRTB 2.5 style endpoint.
 */
class SourceBidAdRequest(
    data: MediationData,
    request: BidContentRequest,
    endpoint: String
) : BidAdRequest(data, request, endpoint) {

    override fun createRequestBody(): String {
        val request = adRequest
        // The single impression, with id "1", carries the unit id, the floor and the cached
        // signal.
        val imp = JSONObject()
            .put("id", "1")
            .put("tagid", request.unitId)
            .put("bidfloor", getBidFloor())
            .put("bidfloorcur", "USD")
            .put("ext", JSONObject().put("signal", cachedSignal))
        // For example, a 300x250 banner adds banner {w:300,h:250}, native adds an empty object,
        // and every other format is marked with instl 1.
        when (request.format) {
            AdFormat.BANNER -> imp.put("banner", JSONObject().put("w", request.adSize.width).put("h", request.adSize.height))
            AdFormat.NATIVE -> imp.put("native", JSONObject())
            else -> imp.put("instl", 1)
        }
        // The top level holds the auction id, app package name, device user agent, USD currency,
        // and a test flag that is 1 only in test mode.
        return JSONObject()
            .put("id", auctionId)
            .put("imp", JSONArray().put(imp))
            .put("app", JSONObject().put("bundle", request.context.packageName))
            .put("device", JSONObject().put("ua", AppServices.deviceInfo.userAgent))
            .put("cur", JSONArray().put("USD"))
            .put("test", if (AppServices.isTestMode) 1 else 0)
            .toString()
    }
}

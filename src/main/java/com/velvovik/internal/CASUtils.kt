/*
 * Shared bid helpers: they read the first bid of an OpenRTB response, build a no-bid message, and
 * log at verbose level.
 */
package com.velvovik.internal

import android.util.Log
import com.velvovik.mediation.MediationLogger
import com.velvovik.mediation.bidding.BidResponse
import com.velvovik.mediation.debug
import com.velvovik.mediation.isDebugLogEnabled
import org.json.JSONObject

object CASUtils {

    /**
     * The first bid of the first seat of an OpenRTB response, or null when it has none.
     */
    fun parseBidResponse(json: JSONObject, auctionId: String): BidResponse? {
        // Only seatbid[0].bid[0] is read, and a missing array or object at any step gives null. An
        // absent price gives 0.0, and absent text fields give empty strings.
        val bid = json.optJSONArray("seatbid")?.optJSONObject(0)
            ?.optJSONArray("bid")?.optJSONObject(0) ?: return null
        return BidResponse(
            auctionId,
            bid.optDouble("price", 0.0),
            bid.optString("adm"),
            bid.optString("crid"),
            json.optString("cur"),
            bid.optString("nurl"),
            bid.optString("burl"),
            bid.optString("lurl")
        )
    }

    fun getErrorMessage(json: JSONObject): String {
        // For example, {"nbr":2} gives "No bid, reason 2"; without nbr the reason is 0.
        return json.optString("error").ifEmpty { "No bid, reason ${json.optInt("nbr")}" }
    }

    fun debugLog(unit: MediationLogger, title: String, text: String) {
        // The level is checked first, so the message is built only when it will be logged.
        if (unit.isDebugLogEnabled(Log.VERBOSE)) unit.debug("$title: $text", Log.VERBOSE)
    }
}

package com.velvovik.mediation.bidding

import com.velvovik.internal.services.AppServices

/**
 * A bid of an OpenRTB response. Its notice URLs and markup hold macros such as
 * ${AUCTION_PRICE} that are filled when they are used.
 */
class BidResponse(
    val auctionId: String,
    val price: Double,
    val adm: String,
    val creativeID: String,
    val currency: String,
    val winUrl: String,
    val billingUrl: String,
    val lossUrl: String
) {

    /**
     * An empty URL gives null, so no notice is sent. Clearing and min-to-win get the same price
     * here.
     */
    fun createWinNoticeUrl(price: Double): String? =
        winUrl.ifEmpty { null }?.let { applyMacros(it, price, price, "") }

    fun createBillingUrl(price: Double): String? =
        billingUrl.ifEmpty { null }?.let { applyMacros(it, price, price, "") }

    /**
     * The reason fills ${AUCTION_LOSS} as a decimal number.
     */
    fun createLossNoticeUrl(reason: Int, price: Double): String? =
        lossUrl.ifEmpty { null }?.let { applyMacros(it, price, price, reason.toString()) }

    /**
     * @param price the clearing price
     * @param value the price to beat
     * @param loss the loss reason
     */
    fun applyMacros(text: String, price: Double, value: Double, loss: String): String {
        // Each macro is replaced wherever it appears; price 2.5 puts "2.50" in place of
        // ${AUCTION_PRICE}. Other macros stay as written.
        return text.replace("\${AUCTION_ID}", auctionId)
            .replace("\${AUCTION_PRICE}", AppServices.priceFormat.format(price))
            .replace("\${AUCTION_MIN_TO_WIN}", AppServices.priceFormat.format(value))
            .replace("\${AUCTION_LOSS}", loss)
    }
}

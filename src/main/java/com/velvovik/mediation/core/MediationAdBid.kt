package com.velvovik.mediation.core

/**
 * A bid that is either won, and then loads its content, or lost.
 */
interface MediationAdBid : MediationAd {
    val bidResponse: String?

    fun loadAdContent(request: MediationAdContentRequest, price: Double, index: Int)
    /**
     * The outcome other than loadAdContent: the bid lost for reason at price.
     */
    fun noticeLoss(reason: Int, price: Double, networkId: Int)
}

// Stand-in for the AppLovin MAX SDK: only the members this project calls; no network traffic.
package com.applovin.mediation

/**
 * A loaded MAX ad: the network name, the waterfall that produced it, and the mediation adapter
 * object that loaded it when MAX knows it.
 */
class MaxAd(
    val networkName: String,
    val waterfall: MaxAdWaterfallInfo? = null,
    val adapter: Any? = null
)

class MaxAdWaterfallInfo(val networkResponses: List<MaxNetworkResponseInfo>)

class MaxNetworkResponseInfo(val adLoadState: AdLoadState, val mediatedNetwork: MaxMediatedNetworkInfo?) {
    enum class AdLoadState { AD_LOADED, FAILED_TO_LOAD }
}

class MaxMediatedNetworkInfo(val adapterClassName: String)

interface MaxError {
    val code: Int
    val message: String
    val mediatedNetworkErrorMessage: String
}

class MaxReward(val label: String, val amount: Int)

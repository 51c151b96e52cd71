// Stand-in for the AppLovin SDK: only the members this project calls; no network traffic.
package com.applovin.sdk

class AppLovinAd(val zoneId: String)

enum class AppLovinAdSize(val width: Int, val height: Int) {
    BANNER(320, 50), LEADER(728, 90), MREC(300, 250)
}

object AppLovinErrorCodes {
    const val NO_FILL = 204
    const val INVALID_ZONE = -7
}

interface AppLovinAdLoadListener {
    fun adReceived(ad: AppLovinAd)
    fun failedToReceiveAd(errorCode: Int)
}

interface AppLovinAdDisplayListener {
    fun adDisplayed(ad: AppLovinAd)
    fun adHidden(ad: AppLovinAd)
}

interface AppLovinAdClickListener {
    fun adClicked(ad: AppLovinAd)
}

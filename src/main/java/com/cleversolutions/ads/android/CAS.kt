/*
 * Reports the SDK version, which InMobi receives as "tp-ver".
 */
package com.cleversolutions.ads.android

object CAS {
    @JvmStatic
    fun getSDKVersion(): String = "4.5"
}

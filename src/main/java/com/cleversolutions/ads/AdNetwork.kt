/*
 * Maps a numeric network id to its display name. Any id not listed, including gaps such as 2, 6 or
 * 8 and any negative value, returns "Custom".
 */
package com.cleversolutions.ads

object AdNetwork {

    /**
     * Network names by id, the ids that MaxAd.networkCode reports.
     */
    @JvmStatic
    fun getDisplayName(id: Int): String = when (id) {
        0 -> "Google"
        1 -> "Vungle"
        3 -> "Chartboost"
        4 -> "UnityAds"
        5 -> "AppLovin"
        7 -> "StartApp"
        9 -> "Facebook"
        10 -> "InMobi"
        11 -> "Inneractive"
        12 -> "MyTarget"
        14 -> "IronSource"
        15 -> "Yandex"
        16 -> "HyprMX"
        18 -> "Smaato"
        19 -> "Bigo"
        20 -> "Ogury"
        21 -> "Madex"
        23 -> "Mintegral"
        24 -> "Pangle"
        25 -> "YsoNetwork"
        27 -> "Maticoo"
        29 -> "Verve"
        30 -> "GoogleAdManager"
        33 -> "PubMatic"
        else -> "Custom"
    }
}

package com.velvovik.sdk

/**
 * @param label the text used in logs
 * @param field the prefix of the format's parameters
 */
enum class AdFormat(val label: String, val field: String) {
    /**
     * field starts parameter keys, e.g. REWARDED reads "reward_extra_keys_true".
     */
    BANNER("Banner", "banner"),
    INTERSTITIAL("Interstitial", "inter"),
    REWARDED("Rewarded", "reward"),
    APP_OPEN("AppOpen", "appopen"),
    NATIVE("Native", "native")
}

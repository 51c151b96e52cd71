// Stand-in for the AppLovin SDK: only the members this project calls; no network traffic.
package com.applovin.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.applovin.impl.InternalSettings
import kotlin.math.roundToInt

/**
 * One SDK per application: getInstance with another application's context makes a new one.
 */
class AppLovinSdk private constructor(val context: Context) {

    val adService = AppLovinAdService()

    /** The SDK's internal settings store (see com.applovin.impl). */
    val settings = InternalSettings()

    companion object {
        @Volatile
        private var current: AppLovinSdk? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): AppLovinSdk {
            val app = context.applicationContext ?: context
            return current?.takeIf { it.context === app } ?: AppLovinSdk(app).also { current = it }
        }

        /** The last instance made; views built without a context take theirs from it. */
        internal fun requireInstance(): AppLovinSdk =
            current ?: throw IllegalStateException("AppLovinSdk.getInstance(context) was not called")
    }
}

class AppLovinAdService internal constructor() {

    /**
     * Answers on the main looper, never inside this call: an empty zone id fails with
     * AppLovinErrorCodes.INVALID_ZONE, any other zone receives an ad for that zone.
     */
    fun loadNextAdForZoneId(zoneId: String, listener: AppLovinAdLoadListener) {
        Handler(Looper.getMainLooper()).post {
            if (zoneId.isEmpty()) listener.failedToReceiveAd(AppLovinErrorCodes.INVALID_ZONE)
            else listener.adReceived(AppLovinAd(zoneId))
        }
    }
}

object AppLovinSdkUtils {
    @JvmStatic
    fun pxToDp(context: Context, px: Int): Int = (px / context.resources.displayMetrics.density).roundToInt()
}

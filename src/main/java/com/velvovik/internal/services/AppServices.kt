/*
 * Process-wide state: a price formatter, device and geo defaults, and volatile flags.
 */
package com.velvovik.internal.services

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

object AppServices {
    /**
     * Gives 2 to 4 decimals with a dot in any default locale, so 2.5 formats as 2.50.
     */
    val priceFormat = DecimalFormat("0.00##", DecimalFormatSymbols(Locale.US))
    val deviceInfo = DeviceInfo()
    val geo = GeoInfo()
    @Volatile
    var isTestMode = false
    @Volatile
    var isDebugNetworkEnabled = false

    class DeviceInfo {
        var userAgent: String? = System.getProperty("http.agent")
    }

    class GeoInfo {
        var countryCode: String? = Locale.getDefault().country.ifEmpty { null }
    }
}

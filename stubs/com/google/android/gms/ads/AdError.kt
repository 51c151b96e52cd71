// Stand-in for the Google Mobile Ads SDK: only the members this project calls; no network traffic.
package com.google.android.gms.ads

/** An error with the domain that raised it (for this project's bridge, "com.velvovik"). */
class AdError(val code: Int, val message: String, val domain: String)

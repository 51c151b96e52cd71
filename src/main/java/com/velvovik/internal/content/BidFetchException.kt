/*
 * A load error with code 0 whose message appends the cause's text.
 */
package com.velvovik.internal.content

import com.cleversolutions.ads.AdError

class BidFetchException(message: String, val cause: Throwable) : AdError(0, "$message: $cause")

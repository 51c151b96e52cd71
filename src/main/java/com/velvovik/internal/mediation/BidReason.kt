package com.velvovik.internal.mediation

/**
 * The source of a competing price, by its level.
 */
class BidReason private constructor(val label: String) {
    companion object {
        /**
         * For example, level 2 gives the label "level 2".
         */
        fun forLevel(level: Int) = BidReason("level $level")
    }
}

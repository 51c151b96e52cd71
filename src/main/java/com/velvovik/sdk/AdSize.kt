package com.velvovik.sdk

/**
 * A banner size in dp.
 */
class AdSize(
    val width: Int,
    val height: Int,
    val isAdaptive: Boolean = false,
    val isInline: Boolean = false
)

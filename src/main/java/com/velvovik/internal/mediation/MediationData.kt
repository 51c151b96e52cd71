/*
 * Holds a priority and integer parameters by key, reached from MediationData through
 * contentManager.config; a missing key yields defaultValue.
 */
package com.velvovik.internal.mediation

class MediationConfig(val priority: Int = 0, private val parameters: Map<String, Int> = emptyMap()) {
    fun getIntParameter(key: String, defaultValue: Int): Int = parameters[key] ?: defaultValue
}

class MediationSettings(val config: MediationConfig)

class MediationData(config: MediationConfig) {
    val contentManager = MediationSettings(config)
}

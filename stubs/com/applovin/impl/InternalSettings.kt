// Stand-in for the AppLovin SDK's internal settings store: only the members this project calls.
package com.applovin.impl

/** An internal setting, found by its key. */
class z4<T>(val key: String) {
    override fun toString() = key
}

/** The internal settings the SDK knows. */
class t3 {
    companion object {
        private val known = listOf(
            z4<String>("saf"), z4<String>("saui"), z4<String>("mra_af"), z4<Int>("mra"),
            z4<Boolean>("teouauiidb"), z4<Boolean>("susaode"), z4<Boolean>("auto_init_mediation_debugger")
        )

        /** The known setting with this key, or null. */
        @JvmStatic
        fun a(key: String): z4<*>? = known.firstOrNull { it.key == key }
    }
}

/** The values set on an AppLovinSdk instance. */
class InternalSettings {
    private val values = HashMap<z4<*>, Any?>()

    @Synchronized
    fun <T> a(property: z4<T>, value: T) {
        values[property] = value
    }

    /** The value last set, or null. */
    @Synchronized
    @Suppress("UNCHECKED_CAST")
    operator fun <T> get(property: z4<T>): T? = values[property] as T?
}

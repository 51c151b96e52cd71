// Stand-in for the Pangle SDK: only the members this project calls; no network traffic.
package com.bytedance.sdk.openadsdk.api.init

object PAGConfig {
    private var userData: String? = null

    @JvmStatic
    fun setUserData(data: String) {
        userData = data
    }

    @JvmStatic
    fun getUserData(): String? = userData
}

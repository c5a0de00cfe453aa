/*
 * Stand-in for the Facebook SDK's FacebookSdk (not served; plain): reports the SDK as it is after
 * its automatic start-up, initialized with auto-logging and auto-init on, no app id configured.
 */
package com.facebook

import android.content.Context

object FacebookSdk {
    @JvmStatic
    fun getApplicationId(): String? = null

    @JvmStatic
    fun isInitialized(): Boolean = true

    @JvmStatic
    fun getAutoLogAppEventsEnabled(): Boolean = true

    @JvmStatic
    fun getSdkVersion(): String = "stand-in"

    @JvmStatic
    fun getAutoInitEnabled(): Boolean = true

    @JvmStatic
    fun getLimitEventAndDataUsage(context: Context): Boolean = false
}

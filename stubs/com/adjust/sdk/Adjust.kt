/*
 * Stand-in for the Adjust SDK's Adjust (not served; plain): no attribution is sent, a deep link
 * handed to processDeeplink is only logged.
 */
package com.adjust.sdk

import android.content.Context
import android.util.Log

object Adjust {
    @JvmStatic
    fun processDeeplink(deeplink: AdjustDeeplink, context: Context) {
        Log.d("Adjust", "processDeeplink ${deeplink.url}")
    }
}

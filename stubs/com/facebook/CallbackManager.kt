/*
 * Stand-in for the Facebook SDK's CallbackManager (not served; plain): no login or share callback
 * is registered, so each activity result handed to it is only logged and left unhandled.
 */
package com.facebook

import android.content.Intent
import android.util.Log

interface CallbackManager {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    object Factory {
        @JvmStatic
        fun create(): CallbackManager = object : CallbackManager {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
                Log.d("CallbackManager", "onActivityResult $requestCode $resultCode")
                return false
            }
        }
    }
}

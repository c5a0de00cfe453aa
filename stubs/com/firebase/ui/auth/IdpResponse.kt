/*
 * Stand-in for FirebaseUI's IdpResponse (not served; plain): the outcome of a sign-in, read from
 * the result Intent, which carries the signed-in phone number under "phoneNumber".
 */
package com.firebase.ui.auth

import android.content.Intent

class IdpResponse(val phoneNumber: String?) {
    companion object {
        /** Null when the sign-in screen gave back no Intent. */
        @JvmStatic
        fun fromResultIntent(resultIntent: Intent?): IdpResponse? =
            resultIntent?.let { IdpResponse(it.getStringExtra("phoneNumber")) }
    }
}

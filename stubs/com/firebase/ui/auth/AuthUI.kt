/*
 * Stand-in for FirebaseUI's AuthUI (not served; plain): builds the sign-in Intent, naming the
 * chosen providers and theme; no sign-in screen exists to answer it.
 */
package com.firebase.ui.auth

import android.content.Intent

class AuthUI private constructor() {

    class IdpConfig(val providerId: String) {
        class PhoneBuilder {
            fun build(): IdpConfig = IdpConfig("phone")
        }
    }

    inner class SignInIntentBuilder {
        private var providers: List<IdpConfig> = emptyList()
        private var theme = 0

        fun setAvailableProviders(idpConfigs: List<IdpConfig>): SignInIntentBuilder = apply { providers = idpConfigs }

        fun setTheme(theme: Int): SignInIntentBuilder = apply { this.theme = theme }

        fun build(): Intent = Intent(ACTION_SIGN_IN)
            .putExtra("providers", providers.map { it.providerId }.toTypedArray())
            .putExtra("theme", theme)
    }

    fun createSignInIntentBuilder(): SignInIntentBuilder = SignInIntentBuilder()

    companion object {
        const val ACTION_SIGN_IN = "com.firebase.ui.auth.SIGN_IN"

        @JvmStatic
        fun getInstance(): AuthUI = AuthUI()
    }
}

/*
 * Answers which Facebook-backed features may run, from the state of the Facebook SDK.
 */
package features

import com.facebook.FacebookSdk

object FeatureGate {
    /** Whether the SDK logs app events, which error records go along with. */
    @JvmStatic
    fun isActive(): Boolean = FacebookSdk.getAutoLogAppEventsEnabled()

    /** Whether the SDK is initialized, which share dialogs need. */
    @JvmStatic
    fun isFacebookReady(): Boolean = FacebookSdk.isInitialized()
}

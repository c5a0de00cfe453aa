/*
 * The app-wide switch for the report features that ReportingInit starts; on unless turned off.
 */
package app.settings

object FeatureGate {
    @Volatile
    var enabled = true

    @JvmStatic
    fun isEnabled(): Boolean = enabled
}

/*
 * Returns the last fix cached by the location manager for the configured provider, ignoring the
 * collection context passed in.
 */
package app.device

import android.location.Location

class LastKnownLocationFetcher(
        private val locationHolder: LocationManagerHolder,
        private val provider: String,
) : (CollectionContext) -> Location? {
    override fun invoke(_holder: CollectionContext): Location? {
        return locationHolder.run { locationManager!!.getLastKnownLocation(provider) }
    }

}

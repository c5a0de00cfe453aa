/*
 * Builds a LocationReport from a Location by reverse-geocoding it to country codes, reading its
 * mock flag and measuring how old the fix is. Each of the three lookups is wrapped on its own, so
 * a failure is logged and replaced by a neutral value instead of aborting the report.
 */
package app.device

import android.location.Location
import android.os.Build
import android.os.SystemClock

class LocationAddressResolver(
        private val geocoderHolder: GeocoderHolder,
        private val helper: LocationHelper,
) {
    companion object {
        /**
         * Collects the country codes, the mock flag and the age of [location]; null when there is no location.
         */
        internal fun LocationAddressResolver.reverseGeocode(
                location: Location?,
                rawLocationContract: String,
                geocoderMaxResults: Int
        ): LocationReport? = location?.run {
            val reversedLocationCountryIsoList = runCatching {
                geocoderHolder.run {
                    // A null geocoder or a null result list throws here and yields an empty list;
                    // null addresses and addresses without a country code are dropped.
                    geocoder!!.getFromLocation(latitude, longitude, geocoderMaxResults)!!
                }
                        .mapNotNull { address ->
                            address?.countryCode
                        }
            }
                    .toOutcome()
                    .logFailure()
                    .unwrapOr(emptyList())

            val isMocked = runCatching {
                // Below Android 12 the older isFromMockProvider flag is read, and newer versions
                // use isMock; a failure counts as not mocked.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    isFromMockProvider
                } else {
                    isMock
                }
            }
                    .toOutcome()
                    .logFailure()
                    .unwrapOr(false)

            // Nanoseconds since boot minus the fix's timestamp, divided by one million, so a gap
            // of 2,500,000,000 ns gives 2500.
            val ageMillis = runCatching {
                ((SystemClock.elapsedRealtimeNanos() - elapsedRealtimeNanos) / 1000000)
            }
                    .toOutcome()
                    .logFailure()
                    .unwrapOr(0L)

            LocationReport(
                    reversedLocationCountryIso = reversedLocationCountryIsoList,
                    isMocked = isMocked,
                    rawLocationContract = rawLocationContract,
                    ageMillis = ageMillis
            )

        }
    }
}

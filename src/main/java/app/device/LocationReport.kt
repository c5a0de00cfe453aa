/*
 * Country codes, mock flag and fix age gathered for one location.
 */
package app.device

data class LocationReport(
        val reversedLocationCountryIso: List<String>,
        val isMocked: Boolean,
        val rawLocationContract: String,
        val ageMillis: Long,
)

/*
 * Exercises the small device readers against Robolectric's shadowed system services, each built
 * around a holder of its service and called through invoke, some with a CollectionContext. It
 * covers the VPN check, the telephony, activity, sensor and package providers, and the fetching
 * and reverse geocoding of a last-known location into a LocationReport. Failures are checked as
 * results and, for geocoding, as an entry under the Outcome tag.
 */
package app.device

import android.Manifest
import android.content.Context
import android.content.pm.ConfigurationInfo
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.SystemClock
import android.telephony.TelephonyManager
import app.device.LocationAddressResolver.Companion.reverseGeocode
import java.util.Locale
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class DeviceReadingsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val cm = app.getSystemService(ConnectivityManager::class.java)!!

    @Test
    fun vpnTransportCheckReadsOnlyWithNetworkStatePermission() {
        // Without ACCESS_NETWORK_STATE the check answers Err(NoNetworkStatePermission) instead of
        // reading. Once the permission is granted, it answers Ok with whether the active network
        // has the VPN transport.
        val check = VpnTransportCheck(NetworkHolder(app, cm))
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        assertEquals(Err(NoNetworkStatePermission), check())
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        assertEquals(Ok(false), check())
        // Gives the active network capabilities that include TRANSPORT_VPN, which turns the answer
        // into Ok(true).
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork,
                ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_VPN) })
        assertEquals(Ok(true), check())
    }

    @Test
    fun serviceReadings() {
        val tm = app.getSystemService(TelephonyManager::class.java)
        shadowOf(tm).setDataState(TelephonyManager.DATA_HANDOVER_IN_PROGRESS)
        assertSame(DataHandoverInProgress, DataStateProvider(TelephonyHolder(tm))())
        // The provider doesn't map state 42, and the call fails rather than answering a default.
        shadowOf(tm).setDataState(42)
        assertTrue(runCatching { DataStateProvider(TelephonyHolder(tm))() }.isFailure)

        val am = ActivityManagerProvider(app)()!!
        // The test expects OpenGlVersionProvider to format this reqGlEsVersion as "3.2".
        shadowOf(am).setDeviceConfigurationInfo(ConfigurationInfo().apply { reqGlEsVersion = 0x30002 })
        assertEquals("3.2", OpenGlVersionProvider(ActivityManagerHolder(am))())

        val context = CollectionContext()
        assertSame(app.getSystemService(Context.SENSOR_SERVICE), SensorManagerProvider(app)(context))
        assertEquals(app.packageName, PackageNameProvider(app)(context))
        assertEquals(TimeZone.getDefault().id, DefaultTimeZoneId(context))
        assertEquals(listOf(true, false), listOf(0L, 5L).map(IsZeroLongCheck))
        var n = 0
        // DeferredValueHolder runs its lambda on every invocation, not once, so two calls give 1
        // and then 2.
        val invoker = DeferredInvoker(DeferredValueHolder { ++n })
        assertEquals(listOf<Any?>(1, 2), listOf(invoker(), invoker()))
    }

    @Test
    fun locationIsFetchedAndResolvedWithFailuresReplaced() {
        val lm = app.getSystemService(LocationManager::class.java)
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 48.1; longitude = 11.5; isMock = true
            // The location dates 2.5 s back in elapsed realtime, and reverseGeocode is expected to
            // report its age as 2500.
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos() - 2_500_000_000
        }
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
        val fetched = LastKnownLocationFetcher(LocationManagerHolder(lm), LocationManager.GPS_PROVIDER)(CollectionContext())

        val geocoder = Geocoder(app)
        shadowOf(geocoder).setFromLocation(listOf(Address(Locale.GERMANY).apply { countryCode = "DE" }, Address(Locale.ROOT)))
        val resolver = LocationAddressResolver(GeocoderHolder(geocoder), LocationHelper())
        // The report holds the country code of each address that has one (the ROOT address adds
        // none), the mock flag, the passed raw text and the age.
        assertEquals(LocationReport(listOf("DE"), true, "raw", 2500), resolver.reverseGeocode(fetched, "raw", 5))

        // A null geocoder makes resolving throw NullPointerException. The resolver logs it under
        // Outcome and still answers a report with no countries.
        val failing = LocationAddressResolver(GeocoderHolder(null), LocationHelper())
        assertEquals(emptyList<String>(), failing.reverseGeocode(location, "raw", 5)!!.reversedLocationCountryIso)
        assertTrue(ShadowLog.getLogsForTag("Outcome").any { it.throwable is NullPointerException })
        // A null location gives null instead of a report.
        assertNull(resolver.reverseGeocode(null, "raw", 5))
    }
}

/*
 * Drives the toolkit channel: setup binds a SharedPreferences file named by the namespace,
 * getNativeInfo reports ids and device data, and resetUuid and resetGuestId replace the ids. The
 * tests check that the uuid lands under "uuid" in that file and stays the same across calls. An id
 * already stored there must be reported as the guestId. Each reset must return a fresh value that
 * getNativeInfo then reports.
 */
package toolkit

import android.content.Context
import com.garlelio.pocket.MainActivity
import io.flutter.util.PathUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ToolkitPluginTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val dart = activity.flutterEngine!!.dartExecutor
    private fun info() = dart.call("toolkit", "getNativeInfo")!!.value as Map<*, *>
    /**
     * This opens the same named file the plugin is expected to write after setup.
     */
    private fun prefs(ns: String) = activity.getSharedPreferences(ns, Context.MODE_PRIVATE)

    @Test
    fun setupBindsNamespaceFile() {
        // setup answers an empty map.
        assertEquals(mapOf<String, Any>(), dart.call("toolkit", "setup", mapOf("namespace" to "ns"))!!.value)
        assertEquals(info()["uuid"], prefs("ns").getString("uuid", null))
    }

    @Test
    fun nativeInfoKeepsOneStoredId() {
        dart.call("toolkit", "setup", mapOf("namespace" to "ns"))
        val first = info()
        // No Play services: no advertising id, so the id is random.
        assertEquals("", first["adid"])
        assertTrue((first["uuid"] as String).startsWith("RANDOM"))
        // When no id was stored beforehand, guestId equals the generated uuid.
        assertEquals(first["uuid"], first["guestId"])
        assertEquals(first["uuid"], info()["uuid"])
        assertEquals(PathUtils.getDataDirectory(activity), first["dataDir"])
        assertTrue(first["uniqueId"] is String)
        // There must be exactly one SIM entry, with exactly these three keys.
        assertEquals(setOf("carrierName", "operator", "countryIso"), ((first["simInfoList"] as List<*>).single() as Map<*, *>).keys)
    }

    @Test
    fun storedIdWinsUntilReset() {
        // commit() writes synchronously, so the value is in place before setup runs.
        prefs("ns").edit().putString("uuid", "stored").commit()
        dart.call("toolkit", "setup", mapOf("namespace" to "ns"))
        assertEquals("stored", info()["guestId"])
        val uuid = (dart.call("toolkit", "resetUuid")!!.value as Map<*, *>)["uuid"] as String
        assertTrue(uuid.startsWith("DEBUG_RESET"))
        assertEquals(uuid, info()["uuid"])
        val guest = (dart.call("toolkit", "resetGuestId")!!.value as Map<*, *>)["guestId"] as String
        // The new guest id must differ from the uuid just reset.
        assertNotEquals(uuid, guest)
        assertEquals(guest, info()["guestId"])
    }
}

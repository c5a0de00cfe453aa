/*
 * Drives the xlog_hub method channel of a launched MainActivity through the test DartExecutor.
 * setup opens one logging session per flag, and log writes lines to that session's files under
 * LogHub. The path methods answer the session's directories or an empty string. upload hands each
 * data file to Dart and deletes it only when Dart accepts it.
 */
package app.galvano

import com.garlelio.pocket.MainActivity
import io.flutter.embedding.engine.dart.DartExecutor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GalvaNoPluginTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val dart = activity.flutterEngine!!.dartExecutor
    /**
     * Calls a channel method with the pairs as its argument map and answers the reply's value,
     * failing if there is no reply.
     */
    private fun DartExecutor.x(method: String, vararg args: Pair<String, Any>) = call("xlog_hub", method, mapOf(*args))!!.value
    private fun files(path: String) = File(path).walk().filter { it.isFile }.toList()

    @Test
    fun setupStartsOneSessionPerFlag() {
        assertEquals(true, dart.x("setup"))
        // Refused because the call without a flag already opened the session named log.
        assertEquals(false, dart.x("setup", "flag" to "log"))
        assertTrue(File(dart.x("getDataPath") as String).isDirectory)
        // A blank flag is kept without a logger: no paths, and a second setup is refused.
        assertEquals(true, dart.x("setup", "flag" to ""))
        assertEquals(false, dart.x("setup", "flag" to ""))
        assertEquals("", dart.x("getDataPath", "flag" to ""))
    }

    @Test
    fun logWritesToTheSessionFiles() {
        dart.x("setup")
        assertEquals(true, dart.x("log", "msg" to "hello"))
        // The message is written, with a trailing newline, into one of the session's files.
        assertTrue(files(activity.filesDir.path + "/LogHub").any { it.readText() == "hello\n" })
        // Logging to a flag with no session answers false.
        assertEquals(false, dart.x("log", "flag" to "other", "msg" to "x"))
    }

    @Test
    fun pathsOfSessionOrEmpty() {
        dart.x("setup", "flag" to "ev")
        assertEquals(activity.filesDir.path + "/LogHub/Cache/ev", dart.x("getCachePath", "flag" to "ev"))
        assertEquals(activity.filesDir.path + "/LogHub/Data/ev", dart.x("getDataPath", "flag" to "ev"))
        assertEquals("", dart.x("getCachePath"))
        assertEquals("", dart.x("getDataPath"))
    }

    @Test
    fun uploadHandsEachFileToDartAndDeletesOnlyOnSuccess() {
        dart.x("setup", "flag" to "ev")
        dart.x("log", "flag" to "ev", "msg" to "m1")
        val dataPath = dart.x("getDataPath", "flag" to "ev") as String
        // Dart answers each uploadHandler call with an error, so the file must stay.
        dart.dartHandler = { _, r -> r.error("E", null, null) }
        assertEquals(true, dart.x("upload", "flag" to "ev"))
        dart.runLooper(50)
        val sent = dart.received.first { it.method == "uploadHandler" }.arguments as Map<*, *>
        val file = File(sent["filePath"] as String)
        assertEquals("ev", sent["flag"])
        assertEquals(dataPath, file.parent)
        assertEquals("m1\n", file.readText())
        // After the files, uploadAllCompleted is sent with just the flag.
        assertEquals(mapOf("flag" to "ev"), dart.received.last().arguments)
        dart.dartHandler = { _, r -> r.notImplemented() }
        dart.x("upload", "flag" to "ev")
        dart.runLooper(50)
        assertTrue(file.exists())
        // Neither the error nor notImplemented removed the file; only this third upload, with the
        // handler removed, deletes it.
        dart.dartHandler = null
        dart.x("upload", "flag" to "ev")
        dart.runLooper(50)
        assertFalse(file.exists())
        assertEquals(3, dart.received.count { it.method == "uploadAllCompleted" })
        // A flag with no session answers false instead of starting an upload.
        assertEquals(false, dart.x("upload", "flag" to "none"))
    }

    @Test
    fun cacheCountOfTheLogger() {
        assertEquals(0, dart.x("getSafeCacheEffectiveCount"))
        dart.x("setup")
        val before = dart.x("getSafeCacheEffectiveCount") as Int
        dart.x("log", "msg" to "a")
        assertEquals(before + 1, dart.x("getSafeCacheEffectiveCount"))
        dart.x("upload")
        // Uploading brings the count back down by the one logged entry.
        assertEquals(before, dart.x("getSafeCacheEffectiveCount"))
    }
}

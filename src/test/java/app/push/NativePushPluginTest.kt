/*
 * Robolectric tests that post real notifications through NotificationManager and then call the
 * "native_push_plugin" channel through the activity's Dart executor. They check the fields listed
 * for each notification, that clearing leaves the manager empty, and that unknown methods are
 * answered notImplemented on each of five channels. JUnit builds a new test instance for every
 * test, so each test gets its own activity from the field initializers.
 */
package app.push

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.style.StyleSpan
import com.garlelio.pocket.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NativePushPluginTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val dart = activity.flutterEngine!!.dartExecutor
    private val nm = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Content text is set only when text is non-null, so the "Bare" notification has no text at
     * all.
     */
    private fun post(id: Int, title: CharSequence, text: String?) = nm.notify(id,
        Notification.Builder(activity, "c").setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title).apply { text?.let { setContentText(it) } }.build())

    @Test
    fun deliveredNotificationsListed() {
        post(1, "Hi", "there")
        post(2, "Bare", null)
        // The bold span covers all six characters, yet the entry is found under the plain key
        // "Styled", so the title must come back as a string equal to the text.
        post(3, SpannableString("Styled").apply { setSpan(StyleSpan(Typeface.BOLD), 0, 6, 0) }, "bold")
        val items = (dart.call("native_push_plugin", "getDeliveredNotifications")!!.value as Map<*, *>)["items"] as List<*>
        val byTitle = items.map { it as Map<*, *> }.associateBy { it["title"] }
        assertEquals("there", byTitle["Hi"]!!["body"])
        // A missing text becomes the string "null".
        assertEquals("null", byTitle["Bare"]!!["body"])
        assertEquals("bold", byTitle["Styled"]!!["body"])
        assertTrue((byTitle["Hi"]!!["timestamp"] as String).toLong() > 0)
    }

    @Test
    fun clearCancelsAll() {
        post(1, "Hi", "there")
        val reply = dart.call("native_push_plugin", "clearNotifications")!!
        assertEquals("success", reply.kind)
        assertNull(reply.value)
        assertEquals(0, nm.activeNotifications.size)
    }

    @Test
    fun everyPluginAnswersNotImplementedToUnknownMethods() {
        for (ch in listOf("xlog_hub", "native_push_plugin", "toolkit", "payment_plugin", "flutter_share_plugin"))
            // The channel name is the assertion message, so a failure names the channel that
            // answered wrongly.
            assertEquals(ch, "notImplemented", dart.call(ch, "noSuchMethod")!!.kind)
    }
}

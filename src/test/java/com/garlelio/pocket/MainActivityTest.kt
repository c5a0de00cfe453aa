/*
 * Robolectric tests of MainActivity's "FlutterActionNativeMethodChannel" handler and of its
 * lifecycle hooks. start builds and sets up an activity, with an optional VIEW deep link. call
 * goes through the engine's Dart executor, while callLater invokes the channel handler directly
 * with a Reply, so a test can watch an answer that comes only after an activity result or a
 * background step. A StorageManager shadow and a MediaStore-like ContentProvider replace the real
 * services. addImage inserts rows, runs the looper and reads what the activity has sent back on
 * "NativeActionFlutterMethodChannel".
 */
package com.garlelio.pocket

import android.app.Notification
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.os.storage.StorageManager
import android.provider.MediaStore.Images.ImageColumns
import android.provider.MediaStore.Images.Media
import com.facebook.FacebookSdk
import com.minstinct.life.R
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLog
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val channel = "FlutterActionNativeMethodChannel"

    /**
     * Always an ACTION_VIEW intent, with no data when uri is null; the controller is returned so
     * tests can pause, resume or deliver new intents later.
     */
    private fun start(uri: String? = null): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, uri?.let(Uri::parse))).setup()

    private fun MainActivity.call(method: String, args: Any? = null, timeoutMs: Long = 5_000) =
        flutterEngine!!.dartExecutor.call(channel, method, args, timeoutMs)

    /** Calls through the channel's handler, keeping the reply and whether it came on the main thread. */
    private class Reply : MethodChannel.Result {
        var value: Any? = null
        var replied = false
        var onMain = false
        // Only success sets replied; error and notImplemented are ignored, so a test that waits on
        // replied sees only successful answers.
        override fun success(result: Any?) { value = result; replied = true; onMain = Looper.myLooper() == Looper.getMainLooper() }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
        override fun notImplemented() {}
    }

    /**
     * Invokes the handler directly and returns at once, so the Reply can be checked both before
     * and after an answer that needs, for example, an activity result.
     */
    private fun MainActivity.callLater(method: String): Reply = Reply().also {
        flutterEngine!!.dartExecutor.handlerOf(channel)!!.onMethodCall(MethodCall(method, null), it)
    }

    @Implements(StorageManager::class)
    class FreeBytesShadow {
        @Implementation
        fun getAllocatableBytes(uuid: UUID): Long = free

        companion object { var free = 0L }
    }

    @Test
    @Config(shadows = [FreeBytesShadow::class])
    fun storageInfoAnswersFreeBytesAndNullWhenNoneCanBeRead() {
        val activity = start().get()
        FreeBytesShadow.free = 5_000_000_000L
        // 5_000_000_000 is beyond Int range, so the answer is compared as a Long.
        assertEquals(5_000_000_000L, activity.call("GetStorageInfo")!!.value)
        // With zero allocatable bytes the reply is still a success, but its value is null.
        FreeBytesShadow.free = 0
        val reply = activity.call("GetStorageInfo")!!
        assertEquals("success", reply.kind)
        assertNull(reply.value)
    }

    @Test
    fun openUrlIsClearedUntilTheNextResume() {
        val controller = start("myapp://open/1")
        val activity = controller.get()
        assertEquals(mapOf("openUrl" to "myapp://open/1"), activity.call("GetOpenUrl")!!.value)
        activity.call("ClearOpenUrl")
        assertEquals(mapOf("openUrl" to ""), activity.call("GetOpenUrl")!!.value)
        // Pausing and resuming brings the launch URL back after it was cleared.
        controller.pause().resume()
        assertEquals(mapOf("openUrl" to "myapp://open/1"), activity.call("GetOpenUrl")!!.value)
        // A deep link to the running activity replaces it.
        controller.pause().newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("myapp://open/2"))).resume()
        assertEquals(mapOf("openUrl" to "myapp://open/2"), activity.call("GetOpenUrl")!!.value)
    }

    @Test
    fun nativeInfoGivesTheProviderAuthority() {
        val activity = start().get()
        assertEquals(mapOf("authority" to activity.getString(R.string.provider_name)), activity.call("GetNativeInfo")!!.value)
    }

    @Test
    fun calendarSubscriptionOpensTheCalendarAtStartMillis() {
        val activity = start().get()
        assertEquals(true, activity.call("CalendarSubscription", mapOf("startMillis" to 1_700_000_000_000L))!!.value)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        // The millis appear unchanged as the last path segment of the calendar's time URI.
        assertEquals("content://com.android.calendar/time/1700000000000", started.dataString)
    }

    @Test
    fun calendarSubscriptionStartsNowWithoutStartMillisAndAnswersFalseWhenItCannotStart() {
        val activity = start().get()
        val before = System.currentTimeMillis()
        activity.call("CalendarSubscription", emptyMap<String, Any>(), 100)
        // Without startMillis the current time is used, so the started URI's last segment must lie
        // between the times read before and after the call.
        val millis = shadowOf(activity).nextStartedActivity.data!!.lastPathSegment!!.toLong()
        assertTrue(millis in before..System.currentTimeMillis())
        // A startMillis that is not a number answers false.
        assertEquals(false, activity.call("CalendarSubscription", mapOf("startMillis" to "soon"))!!.value)
    }

    @Test
    fun phoneLoginAnswersThePhoneNumberOfTheSignIn() {
        val activity = start().get()
        val reply = activity.callLater("PhoneLoginStr")
        val signIn = shadowOf(activity).nextStartedActivityForResult
        // The sign-in is started for a result with request code 300, and the call stays unanswered
        // until that result arrives.
        assertEquals(300, signIn.requestCode)
        assertTrue(!reply.replied)
        // -1 is RESULT_OK; the returned number fills both loginId and phone.
        shadowOf(activity).receiveResult(signIn.intent, -1, Intent().putExtra("phoneNumber", "+15550100"))
        assertEquals(mapOf("loginId" to "+15550100", "phone" to "+15550100"), reply.value)
    }

    @Test
    fun phoneLoginWithoutANumberAnswersAnEmptyMap() {
        val activity = start().get()
        val noNumber = activity.callLater("PhoneLoginStr")
        // Each callLater starts its own sign-in, read with nextStartedActivityForResult; an OK
        // result without the extra and a cancelled one (0) with no data both answer an empty map.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, -1, Intent())
        assertEquals(emptyMap<String, Any>(), noNumber.value)
        val cancelled = activity.callLater("PhoneLoginStr")
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, 0, null)
        assertEquals(emptyMap<String, Any>(), cancelled.value)
    }

    @Test
    fun facebookSdkInfoGivesTheSdkValues() {
        val activity = start().get()
        // The expected values come from the SDK's own getters, so only the three flags are fixed
        // to true.
        assertEquals(
            mapOf(
                "applicationId" to FacebookSdk.getApplicationId(),
                "isInitialized" to true,
                "autoLogAppEventsEnabled" to true,
                "facebookSdkVersion" to FacebookSdk.getSdkVersion(),
                "autoInitEnabled" to true,
                "limitEventAndDataUsage" to FacebookSdk.getLimitEventAndDataUsage(activity)
            ),
            activity.call("FacebookSdkInfo")!!.value
        )
    }

    @Test
    fun deliveredNotificationsAreAnsweredOnTheMainThread() {
        val activity = start().get()
        val manager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(7, Notification.Builder(activity, "news").setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle("Hello").setContentText("World").build())
        val shown = manager.activeNotifications.single()
        val reply = activity.callLater("GetDeliveredNotifications")
        val end = System.nanoTime() + 5_000_000_000L
        // Runs the executor's looper in 10 ms steps until the reply arrives or five seconds pass;
        // nanoTime gives a deadline that wall-clock changes cannot move.
        while (!reply.replied && System.nanoTime() < end) activity.flutterEngine!!.dartExecutor.runLooper(10)
        assertTrue(reply.onMain)
        // postTime is sent as a string, and key is the one NotificationManager gave the shown
        // notification.
        val info = mapOf("postTime" to shown.postTime.toString(), "key" to shown.key, "title" to "Hello", "body" to "World")
        assertEquals(mapOf("array" to listOf(info)), reply.value)
    }

    /** MediaStore's images: an insert adds a row and notifies the observers. */
    class MediaProvider : ContentProvider() {
        /**
         * Each row is [DATA path, DATE_ADDED seconds], kept in insertion order.
         */
        private val rows = mutableListOf<Array<Any>>()

        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf(ImageColumns.DATA, ImageColumns.DATE_ADDED)).apply {
                // Projection, selection and sort are ignored. Rows come newest DATE_ADDED first,
                // and reversing before the stable sort puts a later insert first among equal
                // dates: A(1), B(100), C(100) query as C, B, A.
                rows.reversed().sortedByDescending { it[1] as Long }.forEach { addRow(it) }
            }
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            rows.add(arrayOf(values!!.getAsString(ImageColumns.DATA), values.getAsLong(ImageColumns.DATE_ADDED)))
            // The new row's id is the row count, 1 for the first insert, and observers are
            // notified on that item URI.
            return ContentUris.withAppendedId(uri, rows.size.toLong()).also { context!!.contentResolver.notifyChange(it, null) }
        }
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /**
     * addedSeconds defaults to now in seconds, the unit DATE_ADDED holds. The method returns every
     * method sent so far on NativeActionFlutterMethodChannel, not only those after this insert, so
     * an unchanged list means nothing new was sent.
     */
    private fun MainActivity.addImage(path: String, addedSeconds: Long = System.currentTimeMillis() / 1000): List<String> {
        contentResolver.insert(Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(ImageColumns.DATA, path)
            put(ImageColumns.DATE_ADDED, addedSeconds)
        })
        val dart = flutterEngine!!.dartExecutor
        // The 50 ms looper run lets the change notice be handled before the sent calls are read.
        dart.runLooper(50)
        return dart.received.filter { it.channel == "NativeActionFlutterMethodChannel" }.map { it.method }
    }

    @Test
    fun aScreenshotWhileResumedSendsTakeScreenAndNoneAfterPause() {
        // The provider is registered under the authority "media", which Media.EXTERNAL_CONTENT_URI
        // uses, so the activity's queries reach it.
        Robolectric.setupContentProvider(MediaProvider::class.java, "media")
        val controller = start()
        val activity = controller.get()
        assertEquals(listOf("TakeScreen"), activity.addImage("/sdcard/Pictures/Screenshots/Screenshot_1.png"))
        controller.pause()
        // The list is cumulative, so a single TakeScreen means the screenshot added while paused
        // sent nothing.
        assertEquals(listOf("TakeScreen"), activity.addImage("/sdcard/Pictures/Screenshots/Screenshot_2.png"))
    }

    @Test
    fun onlyANewImageWhosePathNamesAScreenshotCounts() {
        Robolectric.setupContentProvider(MediaProvider::class.java, "media")
        val activity = start().get()
        // A Screenshots path whose DATE_ADDED is second 1 is not a new screenshot.
        assertEquals(emptyList<String>(), activity.addImage("/sdcard/Pictures/Screenshots/old.png", 1))
        assertEquals(emptyList<String>(), activity.addImage("/sdcard/DCIM/Camera/IMG_1.jpg"))
        // A file name containing "screen_shot" counts just as a Screenshots folder does.
        assertEquals(listOf("TakeScreen"), activity.addImage("/sdcard/Pictures/screen_shot_3.png"))
        // A further change notice for the same newest image is not a new screenshot.
        activity.contentResolver.notifyChange(Media.EXTERNAL_CONTENT_URI, null)
        // IMG_2, dated 1, sorts below screen_shot_3, so this change again shows screen_shot_3 as
        // the newest row, and the list stays at one TakeScreen.
        assertEquals(listOf("TakeScreen"), activity.addImage("/sdcard/DCIM/Camera/IMG_2.jpg", 1))
    }

    @Test
    fun deepLinksGoToAdjustAndOtherResultsToFacebook() {
        val controller = start("myapp://launch")
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("myapp://later")))
        assertEquals(
            listOf("processDeeplink myapp://launch", "processDeeplink myapp://later"),
            ShadowLog.getLogsForTag("Adjust").map { it.msg }
        )
        // An activity result with request code 64206 and RESULT_OK is logged under the
        // CallbackManager tag.
        shadowOf(controller.get()).callOnActivityResult(64206, -1, null)
        assertEquals(listOf("onActivityResult 64206 -1"), ShadowLog.getLogsForTag("CallbackManager").map { it.msg })
    }

    @Test
    fun anUnknownMethodAnswersNotImplemented() {
        assertEquals("notImplemented", start().get().call("NoSuchMethod")!!.kind)
    }
}

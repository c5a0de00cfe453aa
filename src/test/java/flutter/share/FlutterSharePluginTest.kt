/*
 * Drives the share plugin's method channel through the Flutter engine of a MainActivity built
 * under Robolectric, and checks both the true/false reply and the ACTION_SEND intent the activity
 * starts. Every call passes through share, which sends the channel call and unwraps the reply
 * value; shareImg adds the image path and the FileProvider authority. install registers a package
 * with the shadow package manager, optionally disabled or without an activity that answers an
 * image share. Each test gets a new activity and a 4x4 PNG written to its filesDir.
 */
package flutter.share

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.content.FileProvider
import com.garlelio.pocket.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FlutterSharePluginTest {
    /**
     * Kotlin runs initializers in declaration order, so the provider cache is cleared before the
     * activity below is built and before any URI is made for its directories.
     */
    init { // FileProvider keeps its roots per authority; every test has new app directories.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }
    /**
     * setup() takes the activity to resumed, and the test relies on flutterEngine being non-null
     * after that.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val dart = activity.flutterEngine!!.dartExecutor
    /**
     * The image is a real, decodable PNG, so any check that decodes the file passes for it.
     */
    private val image = File(activity.filesDir, "a.png").apply {
        outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
    private val authority = "com.minstinct.life.fileprovider"

    /**
     * The !! fails the test when the channel gives no reply, instead of comparing against null.
     */
    private fun share(method: String, vararg args: Pair<String, Any>) = dart.call("flutter_share_plugin", method, mapOf(*args))!!.value
    private fun shareImg(method: String, path: String = image.path) = share(method, "imagePath" to path, "authority" to authority)
    private fun install(pkg: String, enabled: Boolean = true, resolves: Boolean = true) {
        val pm = shadowOf(activity.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg; this.enabled = enabled }
        })
        if (resolves) pm.addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("image/*").setPackage(pkg),
            ResolveInfo().apply { activityInfo = android.content.pm.ActivityInfo().apply { packageName = pkg; name = "Share" } })
    }

    @Test
    fun imageSentToInstalledApp() {
        install("com.instagram.android")
        install("com.facebook.orca")
        // Each method is paired with the package that must receive its intent.
        for ((method, pkg) in listOf("shareImgToInstagram" to "com.instagram.android", "shareImgToMessenger" to "com.facebook.orca")) {
            assertEquals(true, shareImg(method))
            val sent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_SEND, sent.action)
            assertEquals(pkg, sent.`package`)
            assertEquals(Uri.parse("content://$authority/files/a.png"), sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        }
    }

    @Test
    fun imageShareRefusedWithoutUsableAppOrFile() {
        // With nothing installed yet, the share is refused.
        assertEquals(false, shareImg("shareImgToInstagram"))
        install("com.instagram.android", enabled = false)
        assertEquals(false, shareImg("shareImgToInstagram"))
        install("com.facebook.orca", resolves = false)
        assertEquals(false, shareImg("shareImgToMessenger"))
        install("com.instagram.android")
        // A usable app is now installed, so only the missing file causes this refusal.
        assertEquals(false, shareImg("shareImgToInstagram", activity.filesDir.path + "/missing.png"))
        // None of the refused calls may have started an activity.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun photoSharedToFacebook() {
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        assertEquals(true, shareImg("shareImgToFacebook"))
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertTrue(sent.type!!.startsWith("image/"))
        // Without an imagePath argument, the call answers false.
        assertEquals(false, share("shareImgToFacebook"))
        assertEquals(false, shareImg("shareImgToFacebook", File(activity.filesDir, "t.txt").apply { writeText("x") }.path))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun linkSharedToFacebook() {
        assertEquals(true, share("shareLinkToFacebook", "contentUrl" to "https://example.com/p", "quote" to "Look", "hashtag" to "news"))
        val text = shadowOf(activity).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT)!!
        // The hashtag must appear with a leading '#' even though it was passed without one.
        assertTrue(text.contains("Look") && text.contains("#news") && text.contains("https://example.com/p"))
        // Without contentUrl the link share is refused.
        assertEquals(false, share("shareLinkToFacebook", "quote" to "Look"))
    }
}

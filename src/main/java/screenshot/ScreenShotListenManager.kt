/*
 * Watches the MediaStore images while listening: when an image added since startListen has a
 * path naming a screenshot, the listener gets that path once.
 */
package screenshot

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore

class ScreenShotListenManager private constructor(private val context: Context) {

    interface OnScreenShotListener {
        fun onShot(imagePath: String?)
    }

    private var listener: OnScreenShotListener? = null
    private var startSeconds = 0L
    /**
     * Path of the last image reported, so the same image is not reported twice.
     */
    private var lastPath: String? = null

    /**
     * The handler runs onChange on the main looper, so the query and the listener both run on the
     * main thread.
     */
    private val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            checkNewest()
        }
    }

    fun setListener(listener: OnScreenShotListener?) {
        this.listener = listener
    }

    fun startListen() {
        // In seconds to match DATE_ADDED, which MediaStore stores in seconds; any image added
        // before this moment is ignored.
        startSeconds = System.currentTimeMillis() / 1000
        // Passing true also reports changes to rows under this URI, such as a single new image.
        context.contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer)
    }

    fun stopListen() {
        context.contentResolver.unregisterContentObserver(observer)
    }

    /** Looks at the most recently added image; a change notice may come more than once for it. */
    @Suppress("DEPRECATION")
    private fun checkNewest() {
        val projection = arrayOf(MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED)
        // Sorting by DATE_ADDED descending puts the newest image in the first row; a null cursor
        // skips the check.
        context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
            MediaStore.Images.ImageColumns.DATE_ADDED + " DESC"
        )?.use { cursor ->
            if (!cursor.moveToFirst()) return
            val path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA))
            val added = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_ADDED))
            // For example, a notice for an image added before startListen, or for the path already
            // reported, does nothing.
            if (path == null || added < startSeconds || path == lastPath) return
            val lower = path.lowercase()
            // Substring match on the lowercased path, so a path such as
            // /Pictures/Screenshots/Screenshot_1.png matches "screenshot".
            if (KEYWORDS.any { lower.contains(it) }) {
                // Set before the callback runs, so a later notice for the same path is dropped.
                lastPath = path
                listener?.onShot(path)
            }
        }
    }

    companion object {
        private val KEYWORDS = listOf("screenshot", "screen_shot", "screen-shot", "screen shot", "screencap", "screen_cap")

        @JvmStatic
        fun newInstance(context: Context): ScreenShotListenManager = ScreenShotListenManager(context)
    }
}

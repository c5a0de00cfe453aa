/*
 * Stand-in for Flutter's PathUtils (the Flutter engine is not served).
 */
package io.flutter.util

import android.content.Context

object PathUtils {
    /** The app's private "flutter" directory, where Flutter keeps its data. */
    @JvmStatic
    fun getDataDirectory(context: Context): String = context.getDir("flutter", Context.MODE_PRIVATE).path
}

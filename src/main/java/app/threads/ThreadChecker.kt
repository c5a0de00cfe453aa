/*
 * Checks the main thread: StrictMode logs disk and network work done on it.
 */
package app.threads

import android.os.StrictMode

object ThreadChecker {
    @JvmStatic
    fun start() {
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build())
    }
}

/*
 * Sends error records, each under the category of the part that caught the error, to the log.
 */
package app.diagnostics

import android.util.Log

object CrashHub {
    enum class Category { CrashReport, CrashShield, ErrorReport, AnrReport }

    class Record(private val error: Throwable?, private val category: Category) {
        fun send() {
            Log.e("CrashHub", category.name, error)
        }
    }

    object Dispatcher {
        @JvmStatic
        fun dispatch(error: Throwable?, category: Category): Record = Record(error, category)
    }
}

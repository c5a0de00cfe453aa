/*
 * One switch per report type, each on unless its type is put in disabled.
 */
package app.features

import java.util.Collections
import java.util.EnumSet

object ReportSwitches {
    enum class ReportType { CrashReport, CrashShield, ThreadCheck, ErrorReport, AnrReport }

    val disabled: MutableSet<ReportType> = Collections.synchronizedSet(EnumSet.noneOf(ReportType::class.java))

    @JvmStatic
    fun isEnabled(type: ReportType): Boolean = type !in disabled

    /** Hands [callback] whether [type] is enabled. */
    @JvmStatic
    fun check(type: ReportType, callback: (Boolean) -> Unit) {
        callback(isEnabled(type))
    }
}

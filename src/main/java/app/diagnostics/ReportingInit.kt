/*
 * Starts the report features only when the feature gate is on, asking ReportSwitches about each
 * report type. Crash, error and ANR reporting are checked independently, and each starts its own
 * component only when its switch reports enabled.
 */
package app.diagnostics

import app.features.ReportSwitches
import app.features.ReportSwitches.ReportType

/**
 * 機能フラグに応じて各レポート機能を初期化する。
 */
object ReportingInit {
  @JvmStatic
  fun start() { if (!app.settings.FeatureGate.isEnabled()) return
    // The shield and thread-check switches are read only inside this callback, so neither of them
    // starts unless crash reporting is enabled.
    ReportSwitches.check(ReportType.CrashReport) { enable -> if (!enable) return@check
      app.crash.dump.CrashDumper.Companion.start()
      if (ReportSwitches.isEnabled(ReportType.CrashShield)) { app.diagnostics.ShieldSetup.start(); app.crash.guard.CrashReporter.enable() }
      if (ReportSwitches.isEnabled(ReportType.ThreadCheck)) { app.threads.ThreadChecker.start() }
    }
    ReportSwitches.check(ReportType.ErrorReport) { enable -> if (!enable) return@check
      app.errors.ErrorReporter.start()
    }
    ReportSwitches.check(ReportType.AnrReport) { enable -> if (!enable) return@check
      app.anr.AnrDetector.start()
    }
  }
}

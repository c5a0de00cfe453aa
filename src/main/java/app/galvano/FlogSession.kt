/*
 * Wraps one Flog logger per flag, keeping its files in the app's private files directory under
 * LogHub/Cache/<flag> and LogHub/Data/<flag>. start() must run before log() or uploadManually()
 * can act, because the logger is created there and dataPath stays empty until then. When the
 * logger hands a file to the upload hook, uploadFile passes it to the UploadDelegate. The
 * delegate's boolean result is then reported back to the logger as notifyUploadSuccess or
 * notifyUploadFailed for that same path.
 */
package app.galvano

import android.content.Context
import android.util.Log
import com.iget.datatranshub.DataTransHub
import com.iget.flog.Flog

class FlogSession(private val context: Context, val flag: String, private val listener: UploadDelegate) {
    var dataPath: String = ""
        private set
    var cachePath: String = ""
        private set

    /**
     * Read from a static Flog call, so every session reports the same value whatever its flag.
     */
    val effectiveCacheCount: Int
        get() = Flog.getSafeCacheEffectiveCount()

    private var flog: Flog? = null

    fun start() {
        // A blank flag skips setup entirely, leaving both paths empty and flog null, so later log
        // calls are rejected.
        if (flag.isBlank()) {
            return
        }

        val basePath = context.filesDir.absolutePath
        cachePath = basePath + "/LogHub/Cache/$flag"
        dataPath = basePath + "/LogHub/Data/$flag"

        flog = Flog.makeFlog(cachePath, dataPath, "")
        flog?.let {
            it.retryInterval = (5 * 1000).toLong()
            it.bufferSize = (150 * 1024).toLong()
            it.dataFilePrefix = flag
            it.expiredTime = (60 * 60 * 24 * 90).toLong()
            it.fileMaxSize = (300 * 1024).toLong()
            it.writeDiskPeriod = (8 * 1000).toLong()
            it.uploadTriggerWayWay = DataTransHub.UploadTriggerWayWayManual
            it.setUploadImp { filepath ->
                uploadFile(filepath)
            }
        }
        Log.i("[XLOG]", "flag: $flag, start")
        flog?.start()
    }

    fun uploadManually() {
        Log.i("[XLOG]", "flag: $flag, manualTriggerUpload")
        // When manualTriggerUpload calls back, the delegate is told onAllUploaded for this flag.
        flog?.manualTriggerUpload {
            triggerManualUpload()
        }
    }

    fun log(msg: String) {
        if (dataPath.isBlank()) {
            Log.e("[XLOG]", "LogHub not init!!!!!!!!!! Call `setup` first.")
            return
        }
        flog?.logMsg(msg)
    }

    private fun uploadFile(path: String) {
        listener.upload(flag, path, object : UploadResultListener {
            override fun onResult(success: Boolean) {
                if (success) {
                    succeedUpload(path)
                } else {
                    failUpload(path)
                }
            }

        })
    }

    private fun triggerManualUpload() {
        listener.onAllUploaded(flag)
    }

    private fun succeedUpload(path: String) {
        onUploadSuccess(path)
    }

    private fun failUpload(path: String) {
        onUploadFailed(path)
    }

    private fun onUploadFailed(path: String) {
        flog?.notifyUploadFailed(path)
    }

    private fun onUploadSuccess(path: String) {
        flog?.notifyUploadSuccess(path)
    }
}

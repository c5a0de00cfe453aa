/*
 * Stand-in for iget's Flog logger (not served), a working replacement. logMsg appends each message
 * as a line to the cache file <cachePath>/<dataFilePrefix>.cache; the cache moves into the current
 * data file under dataPath (named <dataFilePrefix>_<millis>.log, a new one once fileMaxSize is
 * reached) when it holds bufferSize bytes, when writeDiskPeriod ms have passed since the last move,
 * on start (what a previous run left) and on a manual upload. manualTriggerUpload hands every data
 * file to the upload hook, then calls back; notifyUploadSuccess deletes the file,
 * notifyUploadFailed keeps it for a later upload. start deletes data files older than expiredTime
 * seconds. Triggering is manual only (DataTransHub), so retryInterval has nothing to time here.
 */
package com.iget.flog

import java.io.File

class Flog private constructor(private val cachePath: String, private val dataPath: String) {
    var retryInterval: Long = 0
    var bufferSize: Long = 0
    var dataFilePrefix: String = ""
    var expiredTime: Long = 0
    var fileMaxSize: Long = 0
    var writeDiskPeriod: Long = 0
    var uploadTriggerWayWay: Int = 0

    private var uploadImp: ((String) -> Unit)? = null
    private var dataFile: File? = null
    private var cachedCount = 0
    private var lastWrite = 0L

    private val cacheFile get() = File(cachePath, "$dataFilePrefix.cache")

    fun setUploadImp(imp: (String) -> Unit) {
        uploadImp = imp
    }

    @Synchronized
    fun start() {
        File(cachePath).mkdirs()
        File(dataPath).mkdirs()
        val expiry = System.currentTimeMillis() - expiredTime * 1000
        dataFiles().filter { it.lastModified() < expiry }.forEach { it.delete() }
        writeDisk()
    }

    @Synchronized
    fun logMsg(msg: String) {
        cacheFile.appendText(msg + "\n")
        cachedCount++
        total(1)
        if (cacheFile.length() >= bufferSize || System.currentTimeMillis() - lastWrite >= writeDiskPeriod) {
            writeDisk()
        }
    }

    fun manualTriggerUpload(onTriggered: () -> Unit) {
        val files = synchronized(this) {
            writeDisk()
            // Later messages go to a new file, so nothing is added to a file while it is uploaded.
            dataFile = null
            dataFiles()
        }
        files.forEach { uploadImp?.invoke(it.absolutePath) }
        onTriggered()
    }

    @Synchronized
    fun notifyUploadSuccess(path: String) {
        File(path).delete()
        if (dataFile?.path == path) dataFile = null
    }

    fun notifyUploadFailed(path: String) {
        // The file stays in dataPath and goes out again with the next manual upload.
    }

    private fun dataFiles(): List<File> =
        File(dataPath).listFiles { f -> f.isFile && f.name.startsWith(dataFilePrefix + "_") }
            ?.sortedBy { it.name }.orEmpty()

    private fun writeDisk() {
        lastWrite = System.currentTimeMillis()
        val cache = cacheFile
        if (!cache.exists() || cache.length() == 0L) return
        var target = dataFile
        if (target == null || !target.exists() || target.length() >= fileMaxSize) {
            var millis = System.currentTimeMillis()
            while (File(dataPath, "${dataFilePrefix}_$millis.log").exists()) millis++
            target = File(dataPath, "${dataFilePrefix}_$millis.log")
            dataFile = target
        }
        target.appendBytes(cache.readBytes())
        cache.delete()
        total(-cachedCount)
        cachedCount = 0
    }

    companion object {
        private var cached = 0

        @Synchronized
        private fun total(delta: Int) {
            cached += delta
        }

        /** Messages held in the caches of all loggers, not yet written to a data file. */
        @JvmStatic
        @Synchronized
        fun getSafeCacheEffectiveCount(): Int = cached

        /** key: unused by this replacement (the app passes none). */
        @JvmStatic
        fun makeFlog(cachePath: String, dataPath: String, key: String): Flog = Flog(cachePath, dataPath)
    }
}

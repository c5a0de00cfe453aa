/*
 * Receives files to upload per flag, and completion of manual uploads.
 */
package app.galvano

interface UploadDelegate {
    fun upload(flag: String, filePath: String, listener: UploadResultListener)
    fun onAllUploaded(flag: String)
}

/*
 * Carries one file's upload outcome back to its session as a boolean.
 */
package app.galvano

interface UploadResultListener {
    fun onResult(success: Boolean)
}

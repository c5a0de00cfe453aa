/*
 * Stand-in for iget's DataTransHub (not served): the hub's upload trigger ways. This replacement
 * offers manual triggering only: files are handed to the upload hook when manualTriggerUpload runs.
 */
package com.iget.datatranshub

object DataTransHub {
    const val UploadTriggerWayWayManual = 1
}

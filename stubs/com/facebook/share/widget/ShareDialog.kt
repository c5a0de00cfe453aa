/*
 * Stand-in for the Facebook SDK's ShareDialog (not served). Plain: it can show content that
 * carries its photo or link, and show starts an ACTION_SEND share on the activity: photos are
 * written to the cache directory and sent through the app's FileProvider, a link is sent as text
 * with its quote and hashtag.
 */
package com.facebook.share.widget

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.content.FileProvider
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.model.SharePhotoContent
import java.io.File

class ShareDialog(private val activity: Activity) {
    fun canShow(content: SharePhotoContent) = content.photos.isNotEmpty() && content.photos.all { it.bitmap != null }

    fun canShow(content: ShareLinkContent) = !content.contentUri?.toString().isNullOrEmpty()

    fun show(content: SharePhotoContent) {
        val authority = activity.packageManager.getPackageInfo(activity.packageName, PackageManager.GET_PROVIDERS)
            .providers!!.first { it.name == FileProvider::class.java.name }.authority
        val dir = File(activity.cacheDir, "share").apply { mkdirs() }
        val uris = ArrayList<Uri>(content.photos.mapIndexed { i, photo ->
            val file = File(dir, "photo_${System.currentTimeMillis()}_$i.png")
            file.outputStream().use { photo.bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, it) }
            FileProvider.getUriForFile(activity, authority, file)
        })
        val share = if (uris.size == 1) Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris[0])
            else Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        activity.startActivity(share.setType("image/png").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }

    fun show(content: ShareLinkContent) {
        val text = listOfNotNull(content.quote, content.shareHashtag?.hashtag, content.contentUri?.toString())
            .filter { it.isNotEmpty() }.joinToString("\n")
        activity.startActivity(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text))
    }
}

/*
 * Stand-in for the Facebook SDK's share content models (not served): a photo (a bitmap), photo
 * content (its photos), a hashtag and link content (link, quote, hashtag), each made by a Builder.
 */
package com.facebook.share.model

import android.graphics.Bitmap
import android.net.Uri

class SharePhoto private constructor(val bitmap: Bitmap?) {
    class Builder {
        private var bitmap: Bitmap? = null
        fun setBitmap(bitmap: Bitmap?) = apply { this.bitmap = bitmap }
        fun build() = SharePhoto(bitmap)
    }
}

class SharePhotoContent private constructor(val photos: List<SharePhoto>) {
    class Builder {
        private val photos = mutableListOf<SharePhoto>()
        fun addPhoto(photo: SharePhoto) = apply { photos.add(photo) }
        fun build() = SharePhotoContent(photos.toList())
    }
}

class ShareHashtag private constructor(val hashtag: String?) {
    class Builder {
        private var hashtag: String? = null
        fun setHashtag(hashtag: String?) = apply { this.hashtag = hashtag }
        fun build() = ShareHashtag(hashtag)
    }
}

class ShareLinkContent private constructor(val contentUri: Uri?, val quote: String?, val shareHashtag: ShareHashtag?) {
    class Builder {
        private var contentUri: Uri? = null
        private var quote: String? = null
        private var shareHashtag: ShareHashtag? = null
        fun setContentUri(uri: Uri?) = apply { contentUri = uri }
        fun setQuote(quote: String?) = apply { this.quote = quote }
        fun setShareHashtag(hashtag: ShareHashtag?) = apply { shareHashtag = hashtag }
        fun build() = ShareLinkContent(contentUri, quote, shareHashtag)
    }
}

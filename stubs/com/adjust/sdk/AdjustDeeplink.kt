/*
 * Stand-in for the Adjust SDK's AdjustDeeplink (not served; plain): the deep link's URL.
 */
package com.adjust.sdk

import android.net.Uri

class AdjustDeeplink(val url: Uri?)

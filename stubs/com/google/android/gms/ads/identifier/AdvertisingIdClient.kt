/*
 * Stand-in for Google Play services' AdvertisingIdClient (ad service, not served). Plain: it acts
 * as on a device without Play services, where no advertising id can be read and
 * getAdvertisingIdInfo throws GooglePlayServicesNotAvailableException.
 */
package com.google.android.gms.ads.identifier

import android.content.Context
import com.google.android.gms.common.GooglePlayServicesNotAvailableException

class AdvertisingIdClient {
    class Info private constructor(val id: String?)

    companion object {
        @JvmStatic
        fun getAdvertisingIdInfo(context: Context): Info = throw GooglePlayServicesNotAvailableException()
    }
}

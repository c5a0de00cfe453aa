/*
 * Collects device identifiers: the advertising ID, the app data path, a DRM-derived device ID and
 * a stored app UUID. Every getter catches exceptions and returns an empty string instead, so
 * callers always get a String. getUuid and resetUuid read and write the UUID kept in SpUtils, so
 * SpUtils must be set up before they are called.
 */
package toolkit

import android.content.Context
import android.media.MediaDrm
import android.os.Build
import android.util.Base64
import android.util.Log
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.flutter.util.PathUtils
import storage.SpUtils
import java.util.UUID
import kotlin.random.Random

object DeviceIdentity {
  fun getAdvertisingId(context: Context): String {
    return try {
      val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
      return info.id ?: ""
    } catch (_: Exception){
      ""
    }
  }

  // path
  fun getDataDirectory(context: Context): String {
    return try {
      PathUtils.getDataDirectory(context)
    } catch (_: Exception){
      ""
    }
  }

  // uniqueId
  fun getDeviceUniqueId(): String {
      return try {
        // Widevine DRM scheme UUID
        val mediaDrmUUID = UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L)
        val mediaDrm = MediaDrm(mediaDrmUUID)
        // The raw bytes are Base64-encoded below with NO_WRAP, which gives a single line with no
        // line breaks.
        val deviceId = try {
          mediaDrm.getPropertyByteArray("deviceUniqueId")
        } finally {
          // close() exists from API 28 (P); older releases offer only the deprecated release().
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mediaDrm.close()
          } else {
            @Suppress("DEPRECATION")
            mediaDrm.release()
          }
        }
        Base64.encodeToString(deviceId, Base64.NO_WRAP)
      } catch (_: Exception){
        ""
      }
  }

  fun getUuid(context: Context): String {
    // A stored non-blank UUID always wins, so the value stays the same across calls until
    // resetUuid overwrites it.
    return if (SpUtils.getUuid().isNotBlank()) {
      Log.i("toolkit", "getUuid from sp")
      SpUtils.getUuid()
    } else {

      val adid = getAdvertisingId(context)
      // The advertising ID is used only when it is non-blank and does not contain "0000".
      // Otherwise the value is "RANDOM" followed by the current millis and a number in 0..999999,
      // joined with no separator.
      val uuid = if (adid.isNotBlank() && !adid.contains("0000")) {
        Log.i("toolkit", "getUuid from device")
        adid
      } else (
          "RANDOM${System.currentTimeMillis()}${Random.nextInt(1000000)}"
          ).also {
        Log.i("toolkit", "getUuid from random")
      }
      SpUtils.setUuid(uuid)
      uuid
    }
  }

  /**
   * Always overwrites the stored UUID, so the next getUuid call returns this DEBUG_RESET value.
   */
  fun resetUuid(): String {
    val uuid = "DEBUG_RESET${System.currentTimeMillis()}${Random.nextInt(1000000)}"
    SpUtils.setUuid(uuid)
    return uuid
  }
}

/*
 * Serves DeviceIdentity data to Flutter over the "toolkit" method channel. The setup call must
 * come first: it binds SpUtils to a SharedPreferences file named by its namespace argument, which
 * the UUID methods need. getNativeInfo gathers identifiers on an IO coroutine, then switches to
 * the main thread to read the DRM ID and SIM data and reply. The application context is captured
 * at attach time and shared by all handlers.
 */
package toolkit

import android.content.Context
import android.telephony.TelephonyManager
import android.util.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import storage.SpUtils

class ToolkitPlugin : FlutterPlugin, MethodCallHandler {

  private lateinit var channel: MethodChannel
  private lateinit var context: Context
  private val setupMethod = "setup"
  private val getNativeInfoMethod = "getNativeInfo"
  private val resetUuidMethod = "resetUuid"
  private val resetGuestIdMethod = "resetGuestId"

  private fun readSimInfo(): MutableMap<String, Any> {
    val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    // Missing SIM values fall back to empty strings, so the map always holds all three keys.
    val carrierName = telephonyManager.simOperatorName ?: ""
    val operator = telephonyManager.simOperator  ?: ""
    val countryIso = telephonyManager.simCountryIso  ?: ""
    return mutableMapOf(
      "carrierName" to carrierName,
      "operator" to operator,
      "countryIso" to countryIso,
    )
  }

  private fun initSharedPreferences(namespace: String?) {
    // MODE_PRIVATE keeps the file private to this app, and the editor comes from that same
    // preference instance.
    SpUtils.preference = context.getSharedPreferences(namespace, Context.MODE_PRIVATE)
    SpUtils.editor = SpUtils.preference.edit()
    Log.i("toolkit", "initSp finish")
  }

  override fun onAttachedToEngine(
    flutterPluginBinding: FlutterPlugin.FlutterPluginBinding
  ) {
    context = flutterPluginBinding.applicationContext
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "toolkit")
    channel.setMethodCallHandler(this)
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == setupMethod) {
      initSharedPreferences(call.argument<String>("namespace"))
      result.success(mutableMapOf<String, Any>())
    } else if (call.method == getNativeInfoMethod) {
      // Blocking lookups such as the advertising ID run off the main thread, and result is
      // answered once, from Main.
      CoroutineScope(Dispatchers.IO).launch {
        val data = mutableMapOf<String, Any>()
        data["uuid"] = DeviceIdentity.getUuid(context)
        // guestId reads the same stored UUID as uuid, so both keys carry the same string.
        data["guestId"] = DeviceIdentity.getUuid(context)
        val adid = DeviceIdentity.getAdvertisingId(context)
        data["adid"] = adid
        val dataDir = DeviceIdentity.getDataDirectory(context)
        data["dataDir"] = dataDir

        withContext(Dispatchers.Main) {
          val uniqueId = DeviceIdentity.getDeviceUniqueId()
          data["uniqueId"] = uniqueId
          // The SIM info is wrapped as a single-element list.
          data["simInfoList"] = listOf(readSimInfo())
          result.success(data)
        }
      }
    } else if (call.method == resetUuidMethod) {
      val uuid = DeviceIdentity.resetUuid()
      result.success(mapOf<String, Any>("uuid" to uuid))
    } else if (call.method == resetGuestIdMethod) {
      // Both reset methods overwrite the same stored UUID; only the key in the response differs.
      val uuid = DeviceIdentity.resetUuid()
      result.success(mapOf<String, Any>("guestId" to uuid))
    } else {
      result.notImplemented()
    }
  }
}

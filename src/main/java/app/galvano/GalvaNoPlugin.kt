/*
 * Bridges the xlog_hub Flutter method channel to FlogSession objects, keeping one session per flag
 * in caches and finding it by flag on every call. setup creates and starts a session whose uploads
 * are sent back to Dart. Each file goes out as an uploadHandler call, and the Dart reply becomes
 * that file's success flag. Manual-upload completion is sent as uploadAllCompleted. Calls that
 * omit flag use the default "log". Calls for an unknown flag answer false, an empty string or 0
 * rather than an error.
 */
package app.galvano

import android.content.Context
import android.os.Handler
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class GalvaNoPlugin: FlutterPlugin, MethodCallHandler {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private lateinit var channel : MethodChannel
  private lateinit var context: Context

  private val caches: MutableList<FlogSession> = mutableListOf()
  private val defaultFlag = "log"

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "xlog_hub")
    context = flutterPluginBinding.applicationContext
    channel.setMethodCallHandler(this)
    // Handler() binds to the looper of the thread running attach, and MainThread uses it for every
    // later invokeMethod call back to Dart.
    MainThread.setHandler(Handler())
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    when (call.method) {
      "setup" -> {
        val flag = call.argument<String>("flag") ?: defaultFlag
        // A repeated setup for the same flag answers false and keeps the existing session.
        if (findSession(flag) != null) {
          result.success(false)
          return
        }
        val session = FlogSession(context, flag, object : UploadDelegate {
          override fun upload(flag: String, filePath: String, listener: UploadResultListener) {
            val params = mutableMapOf<String, String>()
            params["flag"] = flag
            params["filePath"] = filePath
            MainThread.post {
              // Any Dart reply other than a normal return counts as a failed upload for this file,
              // including an error or an unhandled method.
              channel.invokeMethod("uploadHandler", params, object : Result {
                override fun success(value: Any?) {
                  listener.onResult(true)
                }

                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                  listener.onResult(false)
                }

                override fun notImplemented() {
                  listener.onResult(false)
                }

              })
            }
          }

          override fun onAllUploaded(flag: String) {
            val params = mutableMapOf<String, String>()
            params["flag"] = flag
            MainThread.post {
              channel.invokeMethod("uploadAllCompleted", params)
            }
          }
        })
        session.start()
        // The session is stored whatever start() did. A blank flag is therefore still cached even
        // though its logger was never created, so a later setup for it returns false and log calls
        // for it do nothing.
        caches.add(session)
        result.success(true)
      }
      "log" -> {
        val flag = call.argument<String>("flag") ?: defaultFlag
        val msg = call.argument<String>("msg") ?: ""
        val session = findSession(flag)
        if (session == null) {
          result.success(false)
          return
        }
        session.log(msg)
        result.success(true)
      }
      "getCachePath" -> {
        val flag = call.argument<String>("flag") ?: defaultFlag
        val session = findSession(flag)
        if (session == null) {
          result.success("")
          return
        }
        result.success(session.cachePath)
      }
      "getDataPath" -> {
        val flag = call.argument<String>("flag") ?: defaultFlag
        val session = findSession(flag)
        if (session == null) {
          result.success("")
          return
        }
        result.success(session.dataPath)
      }
      "upload" -> {
        val flag = call.argument<String>("flag") ?: defaultFlag
        val session = findSession(flag)
        if (session == null) {
          result.success(false)
          return
        }
        session.uploadManually()
        result.success(true)
      }
      "getSafeCacheEffectiveCount" -> {
        // Only the default-flag session is checked, since the count itself is shared by all
        // sessions.
        val session = findSession(defaultFlag)
        if (session == null) {
          result.success(0)
          return
        }
        result.success(session.effectiveCacheCount)
      }
      else -> {
        result.notImplemented()
      }
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Only the handler is cleared; sessions stay in caches.
    channel.setMethodCallHandler(null)
  }

  private fun findSession(flag: String): FlogSession? {
    return caches.firstOrNull {
      it.flag == flag
    }
  }
}

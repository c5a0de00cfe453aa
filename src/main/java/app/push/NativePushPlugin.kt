/*
 * Exposes a Flutter method channel named "native_push_plugin" that either lists this app's
 * currently shown notifications or cancels them all. Incoming calls are dispatched by method name.
 * Each branch does its NotificationManager work in an IO coroutine and answers through a nested
 * Main-dispatcher block. The context and channel are assigned in onAttachedToEngine, so calls
 * are served only after attachment.
 */
package app.push

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NativePushPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
  private val getDeliveredMethod = "getDeliveredNotifications"
  private val clearMethod = "clearNotifications"
  private lateinit var channel: MethodChannel
  private lateinit var context: Context

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    context = flutterPluginBinding.applicationContext
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "native_push_plugin")
    channel.setMethodCallHandler(this)
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Clearing the handler means no further calls reach this instance after detaching.
    channel.setMethodCallHandler(null)
  }

  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    when (call.method) {
      getDeliveredMethod -> {
        // The list is filled completely before the nested reply block hands it to Flutter under
        // the "items" key.
        val list = mutableListOf<Map<String, Any>>()
        CoroutineScope(Dispatchers.IO).launch {
          val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
          val notifications = nm.activeNotifications
          // Each entry holds postTime as an epoch-millisecond string. A missing title or text
          // extra becomes the literal string "null" through toString.
          notifications.forEach { sbn ->
            list.add(
              mapOf(
                "timestamp" to sbn.postTime.toString(),
                "title" to
                  sbn.notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString(),
                "body" to
                  sbn.notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
              )
            )
          }
          // Reply to Flutter on the main dispatcher
          withContext(Dispatchers.Main) {
            result.success(
              mapOf("items" to list)
            )
          }
        }
      }
      clearMethod -> {
        CoroutineScope(Dispatchers.IO).launch {
          val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
          nm.cancelAll()
          withContext(Dispatchers.Main) {
            // A null success tells Flutter the clear finished with no payload.
            result.success(
              null
            )
          }
        }
      }
      else -> result.notImplemented()
    }
  }
}

/*
 * Exposes a Flutter method channel named "native_push_plugin" that either lists this app's
 * currently shown notifications or cancels them all. Incoming calls are dispatched by method name.
 * Each branch does its NotificationManager work inside an h_2.d block and answers through a nested
 * h_2.e block. The context and channel are assigned in onAttachedToEngine, so calls are served
 * only after attachment.
 */
package app.push

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import rf.b1_2
import rf.h_2
import rf.m0_2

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
        h_2.d(m0_2.a(b1_2.b())) {
          val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
          val notifications = nm.activeNotifications
          // Each entry holds postTime as an epoch-millisecond string. A missing title or text
          // extra becomes the literal string "null" through toString.
          notifications.forEach { sbn ->
            list.add(
              mapOf(
                "timestamp" to sbn.postTime.toString(),
                "title" to
                  sbn.notification.extras.getString(Notification.EXTRA_TITLE).toString(),
                "body" to
                  sbn.notification.extras.getString(Notification.EXTRA_TEXT).toString()
              )
            )
          }
          // Reply to Flutter on the main dispatcher
          h_2.e(b1_2.c()) {
            result.success(
              mapOf("items" to list)
            )
          }
        }
      }
      clearMethod -> {
        h_2.d(m0_2.a(b1_2.b())) {
          val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
          nm.cancelAll()
          h_2.e(b1_2.c()) {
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

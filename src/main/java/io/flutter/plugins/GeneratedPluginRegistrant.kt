/*
 * The app's plug-in registrant, as Flutter's tool writes it: adds each plug-in to the engine.
 */
package io.flutter.plugins

import io.flutter.embedding.engine.FlutterEngine

object GeneratedPluginRegistrant {
    @JvmStatic
    fun registerWith(flutterEngine: FlutterEngine) {
        flutterEngine.plugins.add(cyriro.XmppPlugin())
        flutterEngine.plugins.add(app.galvano.GalvaNoPlugin())
        flutterEngine.plugins.add(app.push.NativePushPlugin())
        flutterEngine.plugins.add(toolkit.ToolkitPlugin())
        flutterEngine.plugins.add(payment.plugin.PaymentPlugin())
        flutterEngine.plugins.add(flutter.share.FlutterSharePlugin())
    }
}

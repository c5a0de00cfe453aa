/*
 * Stand-in for Flutter's FlutterEngine (the Flutter engine is not served): no Dart VM, only the
 * messenger that the Dart side is played through and the registry of plug-ins.
 */
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.PluginRegistry

class FlutterEngine(context: Context) {
    val dartExecutor = DartExecutor()
    val plugins = PluginRegistry(FlutterPlugin.FlutterPluginBinding(context.applicationContext, dartExecutor))

    fun destroy() {
        plugins.removeAll()
    }
}

/*
 * Stand-in for Flutter's BinaryMessenger (the Flutter engine is not served): channels register
 * their handlers here by name, and the native side's calls go to the Dart side through it.
 */
package io.flutter.plugin.common

interface BinaryMessenger {
    fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler?)

    fun sendToDart(channel: String, call: MethodCall, callback: MethodChannel.Result?)
}

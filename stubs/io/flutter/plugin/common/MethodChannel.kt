/*
 * Stand-in for Flutter's MethodChannel (the Flutter engine is not served): a named channel on a
 * messenger; the handler answers the Dart side's calls, invokeMethod calls the Dart side.
 */
package io.flutter.plugin.common

class MethodChannel(private val messenger: BinaryMessenger, val name: String) {

    interface Result {
        fun success(result: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

        fun notImplemented()
    }

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.setMethodCallHandler(name, handler)
    }

    @JvmOverloads
    fun invokeMethod(method: String, arguments: Any?, callback: Result? = null) {
        messenger.sendToDart(name, MethodCall(method, arguments), callback)
    }
}

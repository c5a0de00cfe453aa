/*
 * Stand-in for Flutter's MethodCall (the Flutter engine is not served): a method name and its
 * arguments as the Dart side sent them.
 */
package io.flutter.plugin.common

class MethodCall(@JvmField val method: String, @JvmField val arguments: Any?) {

    /** The value under key when the arguments are a map, else null. */
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = when (arguments) {
        is Map<*, *> -> arguments[key] as T?
        else -> null
    }
}

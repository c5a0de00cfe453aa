/*
 * Stand-in for Flutter's DartExecutor (the Flutter engine is not served). It is the engine's
 * messenger and plays the Dart side: call() makes a Dart-to-native call and runs the main looper
 * until the reply comes; every native-to-Dart call is recorded, handed to dartHandler (on the main
 * thread, as Flutter delivers it) and, when it wants a reply and no handler is set, answered with
 * success.
 */
package io.flutter.embedding.engine.dart

import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class DartExecutor : BinaryMessenger {

    /** A reply to a Dart-to-native call: kind is success, error or notImplemented. */
    data class Reply(val kind: String, val value: Any? = null, val code: String? = null, val message: String? = null)

    /** A native-to-Dart call as the Dart side received it. */
    data class DartCall(val channel: String, val method: String, val arguments: Any?)

    private val handlers = ConcurrentHashMap<String, MethodChannel.MethodCallHandler>()
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Every native-to-Dart call so far, in order. */
    val received: MutableList<DartCall> = CopyOnWriteArrayList()

    /** The Dart side's own handler of native-to-Dart calls; null answers success. */
    var dartHandler: ((DartCall, MethodChannel.Result) -> Unit)? = null

    /** Told of each native-to-Dart call as it arrives. */
    var onReceived: ((DartCall) -> Unit)? = null

    override fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /** The handler set on channel, null when none. */
    fun handlerOf(channel: String): MethodChannel.MethodCallHandler? = handlers[channel]

    override fun sendToDart(channel: String, call: MethodCall, callback: MethodChannel.Result?) {
        val dartCall = DartCall(channel, call.method, call.arguments)
        mainHandler.post {
            received.add(dartCall)
            onReceived?.invoke(dartCall)
            val reply = callback ?: IGNORED
            dartHandler?.invoke(dartCall, reply) ?: reply.success(null)
        }
    }

    /**
     * Calls method on the native channel from the Dart side and runs the main looper until the
     * reply comes, at most timeoutMs; null when none came. A channel with no handler answers
     * notImplemented, as Flutter's missing plug-in does.
     */
    @JvmOverloads
    fun call(channel: String, method: String, arguments: Any? = null, timeoutMs: Long = 30_000): Reply? {
        var reply: Reply? = null
        // A second reply throws, as Flutter's does.
        fun answer(next: Reply) { check(reply == null) { "Reply already submitted" }; reply = next }
        val result = object : MethodChannel.Result {
            override fun success(result: Any?) = answer(Reply("success", result))
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                answer(Reply("error", errorDetails, errorCode, errorMessage))
            override fun notImplemented() = answer(Reply("notImplemented"))
        }
        val handler = handlers[channel]
        if (handler == null) result.notImplemented() else handler.onMethodCall(MethodCall(method, arguments), result)
        val end = System.currentTimeMillis() + timeoutMs
        while (reply == null && System.currentTimeMillis() < end) runLooper(10)
        runLooper(0)
        return reply
    }

    /**
     * Runs the main looper for ms milliseconds, its clock going along with real time, so late
     * replies, delayed posts and calls to Dart arrive.
     */
    fun runLooper(ms: Long) {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + ms
        var last = System.currentTimeMillis()
        do {
            Thread.sleep(if (ms > 0) 5 else 0)
            val now = System.currentTimeMillis()
            looper.idleFor(Duration.ofMillis(now - last))
            last = now
        } while (now < end)
    }

    private companion object {
        val IGNORED = object : MethodChannel.Result {
            override fun success(result: Any?) {}
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
            override fun notImplemented() {}
        }
    }
}

/*
 * The start command: the Dart side of the Flutter stand-in (the Flutter engine is not served). It
 * builds MainActivity under Robolectric, the Android host here, with the optional first argument
 * as the launch intent's data, then plays the Dart side from standard input, one line each:
 *   CHANNEL METHOD [JSON arguments]  calls the channel's handler, prints "CHANNEL METHOD -> reply"
 *   wait MS                           runs the main looper that long
 *   result REQUEST RESULT [JSON extras] hands the activity a result, as a sign-in screen would
 * Every native-to-Dart call prints as "CHANNEL <- METHOD JSON" and is answered with success.
 * Lines starting with "#" are notes: in the input they are skipped, in the output they tell of
 * activities the app started. A call waits for its reply, or until the app starts an activity (a
 * sign-in screen, say: the reply then prints when it comes), or 30 s.
 */
package io.flutter

import android.content.Intent
import android.net.Uri
import android.os.storage.StorageManager
import com.garlelio.pocket.MainActivity
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBitmapFactory
import java.util.UUID
import kotlin.system.exitProcess

object StartCommand {
    @JvmStatic
    fun main(args: Array<String>) {
        args.firstOrNull()?.let { System.setProperty("start.uri", it) }
        val result = JUnitCore().run(StartRun::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        System.out.flush()
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

/** Robolectric reads no free space: the host's, where Robolectric keeps the app's data, stands in. */
@Implements(StorageManager::class)
class HostStorageShadow {
    @Implementation
    fun getAllocatableBytes(uuid: UUID): Long = RuntimeEnvironment.getApplication().dataDir.usableSpace
}

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], shadows = [HostStorageShadow::class])
class StartRun {
    private val timeoutMs = 30_000L

    @Test
    fun run() {
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        val intent = Intent(Intent.ACTION_MAIN)
        System.getProperty("start.uri")?.let { intent.setAction(Intent.ACTION_VIEW).data = Uri.parse(it) }
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).create()
        val activity = controller.get()
        val dart = activity.flutterEngine!!.dartExecutor
        val print = { it: DartExecutor.DartCall -> println("${it.channel} <- ${it.method} ${toJson(it.arguments)}") }
        dart.received.forEach(print)
        dart.onReceived = print
        controller.start().postCreate(null).resume().visible()
        dart.runLooper(0)
        printStarted(activity)
        System.`in`.bufferedReader().lineSequence().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.forEach { line ->
            try {
                step(line, dart, activity)
            } catch (e: Exception) {
                println("# cannot run \"$line\": $e")
            }
        }
        dart.runLooper(0)
    }

    private fun step(line: String, dart: DartExecutor, activity: MainActivity) {
        val parts = line.split(Regex("\\s+"), limit = 3)
        when {
            parts[0] == "wait" -> dart.runLooper(parts.getOrNull(1)?.toLongOrNull() ?: 0)
            parts[0] == "result" -> {
                val words = line.split(Regex("\\s+"), limit = 4)
                shadowOf(activity).callOnActivityResult(words[1].toInt(), words[2].toInt(), words.getOrNull(3)?.let { extras(it) })
                dart.runLooper(0)
                printStarted(activity)
            }
            parts.size < 2 -> println("# unknown line: $line")
            else -> call(dart, activity, parts[0], parts[1], parts.getOrNull(2)?.let { fromJson(JSONTokener(it).nextValue()) })
        }
    }

    private fun call(dart: DartExecutor, activity: MainActivity, channel: String, method: String, arguments: Any?) {
        var replied = false
        val result = object : MethodChannel.Result {
            private fun reply(text: String) {
                if (!replied) println("$channel $method -> $text")
                replied = true
            }

            override fun success(result: Any?) = reply("success ${toJson(result)}")
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = reply("error $errorCode $errorMessage")
            override fun notImplemented() = reply("notImplemented")
        }
        val handler = dart.handlerOf(channel)
        if (handler == null) result.notImplemented() else handler.onMethodCall(MethodCall(method, arguments), result)
        val end = System.currentTimeMillis() + timeoutMs
        while (!replied && shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < end) dart.runLooper(10)
        dart.runLooper(0)
        printStarted(activity)
        if (!replied && System.currentTimeMillis() >= end) println("$channel $method -> no reply yet")
    }

    /** Prints each activity the app started since the last look (Robolectric logs each twice). */
    private fun printStarted(activity: MainActivity) {
        val shadow = shadowOf(activity)
        while (true) {
            val started = shadow.nextStartedActivityForResult ?: break
            shadow.nextStartedActivity
            println("# started ${started.intent.toUri(0)}" + if (started.requestCode >= 0) " for result ${started.requestCode}" else "")
        }
    }

    private fun extras(json: String): Intent {
        val data = Intent()
        val obj = JSONObject(json)
        obj.keys().forEach { key ->
            when (val value = fromJson(obj.get(key))) {
                null -> data.putExtra(key, null as String?)
                is Int -> data.putExtra(key, value)
                is Long -> data.putExtra(key, value)
                is Double -> data.putExtra(key, value)
                is Boolean -> data.putExtra(key, value)
                is String -> data.putExtra(key, value)
                else -> data.putExtra(key, obj.get(key).toString())
            }
        }
        return data
    }

    /** JSON to the Flutter codec's types: maps, lists, Int when 32 bits hold it, else Long, Double. */
    private fun fromJson(value: Any?): Any? = when (value) {
        null, JSONObject.NULL -> null
        is JSONObject -> value.keys().asSequence().associateWith { fromJson(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { fromJson(value.get(it)) }
        is Int, is Long -> (value as Number).toLong().let { if (it in Int.MIN_VALUE..Int.MAX_VALUE) it.toInt() else it }
        is Number -> value.toDouble()
        else -> value
    }

    private fun toJson(value: Any?): String = when (value) {
        null -> "null"
        is String -> JSONObject.quote(value)
        is Map<*, *> -> JSONObject(value).toString()
        is Collection<*> -> JSONArray(value).toString()
        else -> JSONObject.wrap(value)?.toString() ?: JSONObject.quote(value.toString())
    }
}

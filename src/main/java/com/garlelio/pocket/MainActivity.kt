/*
 * Hosts the Flutter UI and links it to Android features over two method channels.
 * configureFlutterEngine hands one channel to DartChannel for native-to-Dart calls, such as the
 * screenshot event. It routes the other channel's Dart-to-native requests to handleMethodCall,
 * which covers storage, launch URL, calendar, phone sign-in, Facebook SDK and notification
 * requests. The phone sign-in reply is held in pendingResults and sent from onActivityResult under
 * request code 300. openUrl tracks the intent's data string, and the screenshot listener is active
 * only between onResume and onPause.
 */
package com.garlelio.pocket

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationManager
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.os.storage.StorageManager
import android.provider.CalendarContract
import android.util.Log
import androidx.lifecycle.lifecycleScope
import bridge.DartChannel
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustDeeplink
import com.facebook.CallbackManager
import com.facebook.FacebookSdk
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.IdpResponse
import com.minstinct.life.R
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import screenshot.ScreenShotListenManager

class MainActivity : FlutterActivity() {

    private lateinit var callbackManager: CallbackManager
    /**
     * Created in onCreate, which runs before the first onResume starts listening.
     */
    private lateinit var screenShotListenManager: ScreenShotListenManager

    //截屏监听接收过则为true，不接收了为false
    private var screenShotListening: Boolean = false

    /**
     * Read by GetOpenUrl. ClearOpenUrl sets it to an empty string, but the next onResume copies
     * the intent's data string back in.
     */
    private var openUrl: String? = null

    /**
     * Replies waiting for a later activity result, keyed by method name. A second PhoneLoginStr
     * call before the first finishes replaces the stored reply.
     */
    private val pendingResults = mutableMapOf<String, MethodChannel.Result>()

    companion object {
        // On API 26 and above, asks StorageManager for the bytes that can be allocated on the
        // volume holding the data directory. Older versions use StatFs available bytes. An
        // exception or a missing service yields 0.
        private fun getFreeStorageBytes(activity: MainActivity): Long {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val storageManager = activity.context.getSystemService(Context.STORAGE_SERVICE) as StorageManager?
                    val path = Environment.getDataDirectory()
                    // If the service is null, control falls through to return 0.
                    storageManager?.let {
                        val uuid = storageManager.getUuidForPath(path)
                        return storageManager.getAllocatableBytes(uuid)
                    }
                } else {
                    val stat = StatFs(Environment.getDataDirectory().path)
                    return stat.availableBytes
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return 0
        }

        // Dispatches on the method name. Exceptions thrown while dispatching are only printed.
        private fun handleMethodCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
            try {
                when (call.method) {
                    "GetStorageInfo" -> {
                        // lifecycleScope runs on the main dispatcher, so the reply is sent on the
                        // main thread.
                        activity.lifecycleScope.launch {
                            val freeSize = getFreeStorageBytes(activity)
                            // A result of 0, which also signals failure, is answered as null
                            // rather than zero.
                            if (freeSize > 0) {
                                result.success(freeSize)
                                return@launch
                            }
                            result.success(null)
                        }
                    }
                    "GetOpenUrl" -> { result.success(mapOf("openUrl" to activity.openUrl)) }
                    "ClearOpenUrl" -> {
                        activity.openUrl = ""
                        result.success(null)
                    }
                    "GetNativeInfo" -> {
                        val map = mutableMapOf<String, Any?>()
                        // Passes the app's provider_name string resource to Dart under the key
                        // authority.
                        val authority = activity.context.getString(R.string.provider_name)
                        map["authority"] = authority
                        result.success(map.toMap())
                    }
                    "CalendarSubscription" -> {
                        try {
                            // Falls back to the current time when Dart sends no startMillis.
                            val startMillis = call.argument<Long>("startMillis") ?: System.currentTimeMillis()
                            val builder = CalendarContract.CONTENT_URI.buildUpon().appendPath("time")
                            ContentUris.appendId(builder, startMillis)
                            val intent = Intent(Intent.ACTION_VIEW).setData(builder.build())
                            activity.startActivity(intent)
                            result.success(true)
                        } catch (_: Exception) {
                            // Any failure to build or start the view intent is answered with
                            // false.
                            result.success(false)
                        }
                    }
                    "PhoneLoginStr" -> {
                        val intent = AuthUI.getInstance().createSignInIntentBuilder()
                            .setAvailableProviders(arrayListOf(AuthUI.IdpConfig.PhoneBuilder().build()))
                            .setTheme(R.style.AppTheme)
                            .build()
                        // Starts FirebaseUI sign-in with phone as the only provider. The code 300
                        // must match the check in onActivityResult.
                        activity.startActivityForResult(intent, 300)
                        // The reply is kept rather than answered here; onActivityResult completes
                        // it.
                        activity.pendingResults[call.method] = result
                    }
                    "FacebookSdkInfo" -> {
                        try {
                            val context = activity.context
                            // Any exception thrown while reading these SDK values is answered with
                            // null.
                            result.success(
                                mapOf(
                                    "applicationId" to FacebookSdk.getApplicationId(),
                                    "isInitialized" to FacebookSdk.isInitialized(),
                                    "autoLogAppEventsEnabled" to FacebookSdk.getAutoLogAppEventsEnabled(),
                                    "facebookSdkVersion" to FacebookSdk.getSdkVersion(),
                                    "autoInitEnabled" to FacebookSdk.getAutoInitEnabled(),
                                    "limitEventAndDataUsage" to FacebookSdk.getLimitEventAndDataUsage(context)
                                ).toMap()
                            )
                        } catch (_: Exception) {
                            result.success(null)
                        }
                    }
                    "GetDeliveredNotifications" -> {
                        // These are filled on an IO thread in a scope not tied to the activity
                        // lifecycle. The reply is posted back on Main afterwards.
                        val resultMap = mutableMapOf<String, Any>()
                        val infoList = arrayListOf<Map<String, Any>>()
                        CoroutineScope(Dispatchers.IO).launch {
                            val notificationManager = activity.activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                            // Lists this app's notifications still shown in the status bar.
                            val activeNotifications = notificationManager.activeNotifications
                            Log.i("activeNotifications", activeNotifications.size.toString())
                            activeNotifications.forEach {
                                val info = mutableMapOf<String, Any>()
                                info["postTime"] = it.postTime.toString()
                                info["key"] = it.key
                                // toString on a missing extra gives the text "null" rather than a
                                // null value.
                                info["title"] = it.notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString()
                                info["body"] = it.notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
                                infoList.add(info)
                            }
                            resultMap["array"] = infoList
                            Log.i("activeNotifications", "infoList $infoList")
                            // Method channel results must be delivered on the main thread
                            withContext(Dispatchers.Main) {
                                result.success(resultMap.toMap())
                            }
                        }
                    }
                    else -> {
                        // Unknown method names get the channel's not-implemented reply.
                        result.notImplemented()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * Sends each screenshot to Dart as "TakeScreen" with no arguments and only logs the image
     * path. The call is made on Main, and nothing is sent if DartChannel holds no channel.
     */
    class ScreenShotListener : ScreenShotListenManager.OnScreenShotListener {
        override fun onShot(imagePath: String?) {
            val scope = CoroutineScope(Dispatchers.Main)
            scope.launch {
                DartChannel.getChannel()?.invokeMethod("TakeScreen", null)
            }
            Log.d("msg", "BaseActivity -> onShot: 获得截图路径：$imagePath")
        }
    }

    /**
     * The flag stops a second start when onResume runs again without an onPause in between.
     */
    private fun registerScreenShotListener() {
        if (!screenShotListening) {
            screenShotListenManager.setListener(ScreenShotListener())
            screenShotListenManager.startListen()
            screenShotListening = true
        }
    }

    /**
     * Stops only if listening, so an onPause without an earlier start does nothing.
     */
    private fun unregisterScreenShotListener() {
        if (screenShotListening) {
            screenShotListenManager.stopListen()
            screenShotListening = false
        }
    }

    @SuppressLint("CheckResult")
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // Plugins are registered before the custom channels. The channel names must match the ones
        // used on the Dart side.
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        val channel = MethodChannel(flutterEngine.dartExecutor, "NativeActionFlutterMethodChannel")
        // Stored globally so code outside this activity, such as ScreenShotListener, can call into
        // Dart.
        DartChannel.setChannel(channel)
        MethodChannel(flutterEngine.dartExecutor, "FlutterActionNativeMethodChannel").setMethodCallHandler { call, result ->
            handleMethodCall(this, call, result)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Answers the stored PhoneLoginStr reply. The map is empty when sign-in returns no
        // response or no phone number; otherwise loginId and phone both hold the number.
        if (requestCode == 300) {
            val result = pendingResults["PhoneLoginStr"]
            if (result != null) {
                val loginResult = IdpResponse.fromResultIntent(data)
                val resultMap = mutableMapOf<String, Any>()
                if (loginResult != null) {
                    val phoneNumber = loginResult.phoneNumber
                    if (phoneNumber != null) {
                        resultMap["loginId"] = phoneNumber
                        resultMap["phone"] = phoneNumber
                    }
                }
                result.success(resultMap.toMap())
            }
        } else {
            // All other request codes go to the Facebook callback manager created in onCreate.
            callbackManager.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        app.diagnostics.ReportingInit.start()
        callbackManager = CallbackManager.Factory.create()
        screenShotListenManager = ScreenShotListenManager.newInstance(this)
        // Keeps the launch intent's data string so Dart can fetch it with GetOpenUrl.
        openUrl = intent.dataString
        // The launch intent's data is passed to Adjust for deep link processing; onNewIntent does
        // the same for later intents.
        Adjust.processDeeplink(AdjustDeeplink(intent.data), this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        Adjust.processDeeplink(AdjustDeeplink(intent.data), this)
    }

    override fun onPause() {
        super.onPause()
        unregisterScreenShotListener()
    }

    override fun onResume() {
        super.onResume()
        registerScreenShotListener()
        // Re-read on every resume, overwriting any earlier ClearOpenUrl.
        openUrl = intent.dataString
    }

}

/*
 * Bridges the Flutter method channel "payment_plugin" to native Android work. One call returns a
 * device session id from a risk session built with the caller's public key. The other reports
 * whether a WebView can be created. onAttachedToEngine must run before any call, since it creates
 * the channel and sets appContext, which onMethodCall reads. onDetachedFromEngine unregisters the
 * handler and drops the channel.
 */
package payment.plugin

import android.content.Context
import android.webkit.WebView
import com.checkout.risk.PublishDataResult
import com.checkout.risk.Risk
import com.checkout.risk.RiskConfig
import com.checkout.risk.RiskEnvironment
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PaymentPlugin : FlutterPlugin, MethodCallHandler {
    private var channel: MethodChannel? = null
    private lateinit var appContext: Context

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "payment_plugin")
        appContext = flutterPluginBinding.applicationContext
        channel?.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
        channel = null
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "checkoutConfig" -> {
                // A missing publicKey becomes an empty string, and a missing isDebug becomes
                // false, so an absent flag selects PRODUCTION rather than SANDBOX.
                val publicKey = call.argument<String>("publicKey") ?: ""
                val isDebug = call.argument<Boolean>("isDebug") ?: false

                CoroutineScope(Dispatchers.IO).launch {
                    // A null session takes the else branch below, like any result that is not
                    // PublishDataResult.Success.
                    val riskSession = Risk.getInstance(
                        appContext,
                        RiskConfig(
                            publicKey,
                            if (isDebug) RiskEnvironment.SANDBOX else RiskEnvironment.PRODUCTION
                        )
                    )

                    // The result is delivered back to Flutter on the main dispatcher
                    when (val riskResult = riskSession?.publishData()) {
                        is PublishDataResult.Success -> {
                            // Only a Success result carries a session id.
                            withContext(Dispatchers.Main) {
                                result.success(mapOf("deviceSessionId" to riskResult.deviceSessionId))
                            }
                        }
                        else -> {
                            // Flutter gets the same map shape in both branches, with an empty
                            // deviceSessionId instead of an error.
                            withContext(Dispatchers.Main) {
                                result.success(mapOf("deviceSessionId" to ""))
                            }
                        }
                    }
                }
            }
            "isWebViewAvailable" -> {
                // Creating a WebView throws when none can be created on this device
                try {
                    // The WebView is destroyed right away, because it exists only to test
                    // construction.
                    WebView(appContext).destroy()
                    result.success(true)
                } catch (e: Exception) {
                    // Any Exception here maps to false instead of an error result.
                    result.success(false)
                }
            }
            else -> result.notImplemented()
        }
    }

}

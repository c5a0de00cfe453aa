/*
 * Exposes an XMPP client to Flutter through a method channel named "xmpp_helper", turning each
 * Dart call into reads and writes on the shared XmppManager object or into XmppService requests.
 * Attaching to the engine registers this class as the handler, shares the channel with
 * XmppEventBridge and loads the key store. Settings calls such as Config and XMPPLogin only store
 * values on XmppManager's fields. Other calls either answer at once or reply from a coroutine, and
 * every call other than XMPPPingUser replies synchronously or hands its Result to XmppService.
 */
package cyriro

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.xmpp.XmppManager
import app.xmpp.XmppService
import xmpp.bridge.XmppEventBridge

/**
 * Both lateinit fields are assigned only in onAttachedToEngine, so reading them before attachment
 * throws UninitializedPropertyAccessException.
 */
class XmppPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    private lateinit var context: Context
    private lateinit var channel: MethodChannel
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        context = flutterPluginBinding.applicationContext
        channel =  MethodChannel(flutterPluginBinding.binaryMessenger,"xmpp_helper")
        channel.setMethodCallHandler(this)
        // Gives XmppEventBridge the same channel object, so code outside this class can use the
        // Dart-side channel.
        XmppEventBridge.setChannel(channel)

        // Loads the key store from this app's resources and package name once per engine
        // attachment.
        XmppManager.loadKeyStore(context.resources, context.packageName)


    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the handler is cleared here, so XmppEventBridge.channel still references this
        // channel after detaching.
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Every incoming call points XmppEventBridge back at this plugin's channel, in case
        // another assignment replaced it.
        XmppEventBridge.setChannel(channel)

        when (call.method) {
            "Setup" -> {
                result.success(true)
            }
            "XMPPLogin" -> {
                 val username = call.argument<String>("userId");
                val password = call.argument<String>("password");

                // A missing argument keeps the previously stored credential; XmppService.login
                // receives the Result and is responsible for answering Dart.
                username?.let { XmppManager.username = it }
                password?.let { XmppManager.password = it }

                XmppService.login(result);
            }
            "XMPPDisconnect" -> {
                 // Credentials are blanked before logout, so any later login without arguments
                 // uses empty strings.
                 XmppManager.username = "";
                 XmppManager.password = "";

                 XmppService.logout();

                result.success(true);
            }
            "XMPPUpdateChatState" -> {
                // Missing arguments fall back to "" and 0; a blank userId answers false before any
                // work is launched.
                val userId = call.argument<String>("userId")  ?: "";
                val state = call.argument<Int>("state")  ?: 0;
                val chatPartnerId = call.argument<String>("info")  ?: "";


                if(userId.isBlank()) {
                    result.success(false);
                    return;
                }

                // The update is fire-and-forget on the IO dispatcher, so the true sent below only
                // means the request was accepted, not that updateChatState finished.
                CoroutineScope(Dispatchers.IO).launch {
                    XmppManager.updateChatState(userId, state, chatPartnerId)
                }


                result.success(true);
            }
            "XMPPPingUser" -> {

                val userJid = call.argument<String>("userJID")  ?: "";


                if(userJid.isBlank()) {
                    result.success(mapOf("result" to false))
                    return;
                }

                // pingUser runs off the main thread, and the reply is switched back to Main
                // because Flutter's Result must be answered on the platform thread; Dart receives
                // {"result": value}.
                CoroutineScope(Dispatchers.IO).launch {
                    val reachable = XmppManager.pingUser(userJid, )
                   withContext(Dispatchers.Main) {
                       result.success(mapOf("result" to reachable));
                   }
                }


            }
            "XMPPSendMsg" -> {
                val receiverId = call.argument<String>("receiverId")  ?: "";
                val messageId = call.argument<String>("messageId")  ?: "";
                val displayed = call.argument<Boolean>("displayed")  ?: false;
                val body = call.argument<String>("body")  ?: "";

                // All three of body, receiverId and messageId are required, and a blank value in
                // any of them answers false; otherwise XmppService replies through the Result.
                if(body.isBlank() || receiverId.isBlank() || messageId.isBlank()) {
                    result.success(false);
                    return;
                }
                XmppService.sendChatMessage(receiverId, messageId, displayed, body, result)

            }
            "XMPPSendRoomMsg" -> {
                val roomId = call.argument<String>("roomId")  ?: "";
                val messageId = call.argument<String>("messageId")  ?: "";
                val displayed = call.argument<Boolean>("displayed")  ?: false;
                val body = call.argument<String>("body")  ?: "";

                // Uses the same validation as direct messages, with roomId as the target.
                if(body.isBlank() || roomId.isBlank() || messageId.isBlank()) {
                    result.success(false);
                    return;
                }
                XmppService.sendGroupMessage(roomId, messageId, displayed, body, result)

            }
            "XMPPFetchMsgHistory" -> {
                result.success(mapOf("bodyList" to emptyList<Any>()))
            }
            "Config" -> {
                val host = call.argument<String>("hostName");
                val port = call.argument<Int>("hostPort");
                val domain = call.argument<String>("domain");
                val resource = call.argument<String>("resource");
                val keystorePassword = call.argument<String>("bksPwd");
                val enableCarbons = call.argument<Boolean>("enableCarbon");

                // Each setting is optional, and an absent key leaves the earlier value on
                // XmppManager unchanged.
                host?.let { XmppManager.host = it }
                port?.let { XmppManager.port = it }
                domain?.let { XmppManager.domain = it }
                resource?.let { XmppManager.resource = it }
                keystorePassword?.let { XmppManager.keystorePassword = it }
                enableCarbons?.let { XmppManager.carbonsEnabled = it }

                result.success(true);
            }
            "XMPPSubscribeOnlineMode" -> {
                result.success(true);
            }
            "XMPPTriggerOnlineModeUpdate" -> {
                result.success(true);
            }
            "XMPPUpdateSelfOnlineMode" -> {
                val mode = call.argument<String>("value");

                // A null value sends nothing, yet the call still answers true.
                CoroutineScope(Dispatchers.IO).launch {
                    mode?.let { XmppManager.setPresenceStatus(it) }
                }

                result.success(true);
            }

            "XmppGetIsOnline" -> {
                // The status is read synchronously on the calling thread, and the lastPongTime key
                // carries XmppManager.lastPingTime.
                val status = mapOf(
                    "isOnline" to XmppManager.isOnline,
                    "isConnected" to XmppManager.isConnected,
                    "isAuthenticated" to XmppManager.isAuthenticated,
                    "isConnecting" to XmppManager.isConnecting,
                    "isAuthenticating" to XmppManager.isAuthenticating,
                    "lastPongTime" to XmppManager.lastPingTime,
                )

                result.success(status)

            }

            else -> result.notImplemented()
        }
    }

}

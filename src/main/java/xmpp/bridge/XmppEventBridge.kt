/*
 * Forwards XMPP client events from native Android code to Flutter by invoking named methods on one
 * shared MethodChannel. Each sender packs its arguments into a map, or passes null, and routes the
 * invoke through runOnMainThread, since Flutter platform channels are called on the main thread.
 * Until setChannel supplies a channel, or after it is cleared with null, every event is silently
 * dropped. trackEvent and printLog also attach a snapshot of connection state read from
 * XmppManager.
 */
package xmpp.bridge

import android.os.Looper
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.xmpp.XmppManager

object XmppEventBridge {
    /**
     * Shared by every sender. When it is null, each safe call `channel?.invokeMethod` does nothing
     * and no error is raised.
     */
    private var channel:MethodChannel? = null;
    /** The bridge itself, as the listeners and XmppService reach it. */
    val instance get() = this;
    fun setChannel(methodChannel: MethodChannel?){
        channel = methodChannel;
    }
    fun getChannel(): MethodChannel? {
        return channel;
    }

    /**
     * 指示连接情况,
     * 是否连接中, 是否已连接, 是否已授权, 当前用户
     */
    private fun curStatus():Map<String, String>{
        // Every value is turned into a string so the map fits Map<String, String> and can be
        // merged into trackEvent's params. Booleans arrive as "true" or "false".
        return mapOf(
            Pair("localUserId", XmppManager.accountName),
            Pair("isConnected", XmppManager.isConnected.toString()),
            Pair("isAuthenticated", XmppManager.isAuthenticated.toString()),
            Pair("isConnecting", XmppManager.isConnecting.toString()),
            Pair("isAuthenticating", XmppManager.isAuthenticating.toString()),
            Pair("lastPongTime", XmppManager.lastPingTime.toString()),
        );
    }

    private  fun runOnMainThread(callback: ()->Unit){
        // On the main thread the callback runs at once, in order with the caller's work. From any
        // other thread it is posted to Dispatchers.Main and runs later.
        if(Looper.getMainLooper() == Looper.myLooper()) {
            callback();
        }else{
            CoroutineScope(Dispatchers.Main).launch {
                callback();
            }
        }
    }

    public fun sendAutoPingTimeoutMax(){
        runOnMainThread {
            channel?.invokeMethod("XMPPAutoPingTimeoutMax", null);
        }
    }

    public fun sendChatStateMsg(senderId: String?, receiverId: String?, body: String?){
        // The map is built on the calling thread before the hop, so the lambda captures finished
        // values. Null arguments travel as null entries.
        var map = mapOf(
                Pair("senderId", senderId),
                Pair("receiverId", receiverId),
                Pair("info", body),
        );
        runOnMainThread {
            channel?.invokeMethod("XMPPReceiveChatStateMsg", map);
        }
    }

    public fun sendPingReceived(senderJID: String?){
        var map = mapOf(
                Pair("senderJID", senderJID),
        );
        runOnMainThread {
            channel?.invokeMethod("XMPPActionDidReceivePing", map);
        }
    }

    public fun trackEvent(name: String?, params: Map<String, String?>?){
        var map = mutableMapOf<String,String?>();
        if(params != null) {
            map.putAll(params);
        }
        // Status goes in after params, so it wins on duplicate keys. For example, params
        // {"isConnected": "x"} reaches Flutter with the live "true" or "false" instead. The
        // snapshot is taken on the calling thread, before the main-thread hop.
        map.putAll(curStatus());
        runOnMainThread {
            channel?.invokeMethod(
                    "InternalEventTrack",
                    mapOf(
                            Pair<String?, Any?>("name", name),
                            Pair<String?, Any?>("params", map))
            )
        }
    }

    public fun sendKickOut(){
        runOnMainThread {
            channel?.invokeMethod("XMPPKickOut", null);
        }
    }

    public fun printLog(string: String?){
        runOnMainThread {
            // Unlike trackEvent, curStatus is read inside the callback, so it shows state at
            // delivery time. The map is flattened into the log string through its toString.
            channel?.invokeMethod("Print", "$string, ${curStatus()}");
        }
    }
    public fun sendConnectionState(){
        runOnMainThread {
            // The state is checked when the callback runs, not when sendConnectionState was
            // called. Exactly one of the two events is sent.
            if(XmppManager.isOnline){
                channel?.invokeMethod("XMPPDidConnect", null);
            }else{
                channel?.invokeMethod("XMPPDidDisconnect", null);
            }
        }
    }
    public fun sendConnecting(){
        runOnMainThread {
            channel?.invokeMethod("XMPPConnecting", null);
        }
    }

    public fun sendCarbonsMsg(map:Map<String, Any>){
        runOnMainThread {
            // The same shared channel the other senders use, so it is a no-op while unset.
            XmppEventBridge.channel?.invokeMethod("XMPPReceiveCarbonsMsg", map);
        }
    }

    public fun sendErrorMsg(messageBody: String){

        var map = mapOf(Pair<String, String>("messageBody", messageBody));
        runOnMainThread {
            channel?.invokeMethod("XMPPReceiveErrorMsg", map);
        }
    }


    public fun sendMsgDisplayed(messageId: String, senderId: String, receiverId: String){
        var map = mapOf(
                Pair("messageId", messageId),
                Pair("senderId", senderId),
                Pair("receiverId", receiverId),
        );
        runOnMainThread {
            channel?.invokeMethod("XMPPMsgDisplayed", map);
        }
    }

    public fun sendMsgReceived(messageId: String, senderId: String, receiverId: String){

        var map = mapOf(
                Pair("messageId", messageId),
                Pair("senderId", senderId),
                Pair("receiverId", receiverId),
        );
        runOnMainThread {
            channel?.invokeMethod("XMPPMsgReceived", map);
        }
    }

    /**
     * The map is forwarded unchanged. Its keys and values are whatever the caller built.
     */
    public fun sendNormalMsg(map: Map<String, String>){
        runOnMainThread {
            channel?.invokeMethod("XMPPReceiveNormalMsg", map);
        }
    }
    //userId is only jid
    public fun sendOnlineMode(senderJID: String, statusInfo: String){
        var map = mapOf(
                Pair("userId", senderJID),
                Pair("statusInfo", statusInfo),
        );

        runOnMainThread {
            channel?.invokeMethod("XMPPReceiveOnlineMode", map);
        }
    }
    public fun sendRoomDestroy(roomId: String, userId: String){
        var map = mapOf(
                Pair("roomId", roomId),
                Pair("userId", userId),
        );

        runOnMainThread {
            channel?.invokeMethod("XMPPReceiveRoomDestroy", map);
        }
    }

    /**
     * The map is passed through as given. Values may be any type the channel's codec can encode.
     */
    public fun sendRoomMsg(map: Map<String, Any>){
        runOnMainThread {
            channel?.invokeMethod("XMPPReceiveRoomMsg", map);
        }
    }

    /**
     * Like sendRoomUnsubscribe and sendRoomDestroy, this sends only the two ids and differs only
     * in the method name.
     */
    public fun sendRoomSubscribe(roomId: String, userId: String){

        var map = mapOf(
                Pair("roomId", roomId),
                Pair("userId", userId),
        );

        runOnMainThread {
            channel?.invokeMethod("XMPPReceiveRoomSubscribe", map);
        }
    }

    public fun sendRoomUnsubscribe(roomId: String, userId: String){
        var map = mapOf(
                Pair("roomId", roomId),
                Pair("userId", userId),
        );

        runOnMainThread {
            channel?.invokeMethod("XMPPReceiveRoomUnsubscribe", map);
        }
    }
}

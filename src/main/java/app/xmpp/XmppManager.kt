/*
 * Holds one shared XMPP TCP connection for the app, manages its lifecycle and sends messages,
 * reporting results through XmppEventBridge. connect builds the connection on first use from the
 * mutable host, port, domain and resource settings. It attaches every listener and handler before
 * connecting, then connects and logs in as separate steps, so a call that stopped part way can
 * carry on from that point next time. loadKeyStore fills the BKS trust store that
 * buildConfiguration turns into the TLS context, so it has to run before connect creates the
 * connection. destroy detaches listeners and drops the connection so the next connect builds a new
 * one, while disconnect keeps the instance for reuse.
 */
package app.xmpp

import android.content.res.Resources
import java.io.InputStream
import java.net.InetAddress
import java.security.KeyStore
import java.security.SecureRandom
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import org.jivesoftware.smack.ConnectionConfiguration
import org.jivesoftware.smack.chat2.Chat
import org.jivesoftware.smack.chat2.ChatManager
import org.jivesoftware.smack.iqrequest.AbstractIqRequestHandler
import org.jivesoftware.smack.iqrequest.IQRequestHandler
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.Presence
import org.jivesoftware.smack.packet.Stanza
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration
import org.jivesoftware.smackx.carbons.CarbonManager
import org.jivesoftware.smackx.chat_markers.element.ChatMarkersElements.DisplayedExtension
import org.jivesoftware.smackx.chat_markers.element.ChatMarkersElements.MarkableExtension
import org.jivesoftware.smackx.chat_markers.element.ChatMarkersElements.ReceivedExtension
import org.jivesoftware.smackx.chatstates.ChatState
import org.jivesoftware.smackx.chatstates.ChatStateManager
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager
import org.jivesoftware.smackx.ping.PingManager
import org.jivesoftware.smackx.ping.packet.Ping
import kotlinx.coroutines.CompletableDeferred
import xmpp.bridge.XmppEventBridge
import org.jxmpp.jid.impl.JidCreate

object XmppManager {

  var isConnecting = false
  var isAuthenticating = false
  /**
   * Null until connect builds it and again after destroy; helpers reach it through safe calls, so
   * they do nothing while it is null.
   */
  private var connection: XMPPTCPConnection? = null
  /**
   * These listener fields keep the exact instances that were added, so destroy can remove the same
   * objects from the connection.
   */
  private var chatMessageListener: ChatMessageListener? = null
  private var carbonListener: CarbonMessageListener? = null
  private var mucSubListener: MucSubListener? = null
  private var connectionListener: ConnectionEventListener? = null
  /**
   * Empty until loadKeyStore loads it; buildConfiguration reads it only when a new connection is
   * created, so loading it later does not affect an existing connection.
   */
  private val trustStore = KeyStore.getInstance("BKS")

  private fun addCarbonListener(connection: XMPPTCPConnection) {
    carbonListener = CarbonMessageListener()
    connection.addAsyncStanzaListener(carbonListener, CarbonMessageListener.filter)
  }

  private fun addChatMarkerSupport(connection: XMPPTCPConnection) {
    // Async stanza listeners are called off the thread that reads from the connection, so handlers
    // must not assume they run on the UI thread.
    connection.addAsyncStanzaListener(ChatMarkerListener(), ChatMarkerListener.filter)
    val sdm = ServiceDiscoveryManager.getInstanceFor(connection)
    // Advertising the feature through service discovery tells peers that this client understands
    // chat markers.
    sdm.addFeature("urn:xmpp:chat-markers:0")
  }

  private fun addChatStateHandler(connection: XMPPTCPConnection) {
    val chatStateManager = ChatStateManager.getInstance(connection)
    chatStateManager?.addChatStateListener { chat, state, message ->
      onChatState(chat, state, message)
    }
  }

  private fun onChatState(chat: Chat, state: ChatState, message: Message) {
    // Only composing and paused are forwarded; active, inactive and gone are dropped. The JIDs are
    // reduced to bare form, so the sender's resource is not passed on.
    if (state == ChatState.composing || state == ChatState.paused) {
      XmppEventBridge.sendChatStateMsg(
        message.from.asBareJid().asUnescapedString(),
        message.to.asBareJid().asUnescapedString(),
        message.body,
      )
    }
  }

  /**
   * Password used by loadKeyStore to open the trust store file.
   */
  var keystorePassword = "KEYSTORE_PASSWORD_PLACEHOLDER"

  private fun addConnectionListener(connection: XMPPTCPConnection) {
    connectionListener = ConnectionEventListener()
    connection.addConnectionListener(connectionListener)
  }

  private fun registerPingHandler(connection: XMPPTCPConnection) {
    // Answers incoming ping requests of type get in async mode, which lets Smack run the handler
    // off its reader thread.
    connection.registerIQRequestHandler(PingIqHandler(IQ.Type.get, IQRequestHandler.Mode.async))
  }

  /**
   * Registered only for the "ping" element in "urn:xmpp:ping", so the request arrives parsed as
   * Ping and the cast holds. It reports the sender to the bridge and then returns the reply built
   * from the request.
   */
  class PingIqHandler(type: IQ.Type?, mode: IQRequestHandler.Mode?) :
    AbstractIqRequestHandler("ping", "urn:xmpp:ping", type, mode) {
    override fun handleIQRequest(iqRequest: IQ): IQ {
      XmppEventBridge.sendPingReceived(iqRequest.from.toString())
      return (iqRequest as Ping).pong
    }
  }

  /**
   * Wall-clock milliseconds of the last successful pingServer; stays 0 until one succeeds.
   */
  var lastPingTime = 0L
    private set

  private fun addMucSubListener(connection: XMPPTCPConnection) {
    mucSubListener = MucSubListener()
    connection.addAsyncStanzaListener(mucSubListener, MucSubListener.filter)
  }

  private fun addChatMessageListener(connection: XMPPTCPConnection) {
    chatMessageListener = ChatMessageListener()
    connection.addAsyncStanzaListener(chatMessageListener, ChatMessageListener.filter)
  }

  private fun addPresenceUpdateListener(connection: XMPPTCPConnection) {
    // The first lambda is the listener and the second is the filter, so onPresenceUpdate only sees
    // stanzas that isStatusUpdate accepted.
    connection.addAsyncStanzaListener(
      { onPresenceUpdate(it) },
      { isStatusUpdate(it) },
    )
  }

  private fun onPresenceUpdate(it: Stanza) {
    // The cast cannot fail, because the filter rejects anything that is not a Presence.
    val presence = it as Presence
    val from = presence.from.asBareJid().asUnescapedString()
    val status = presence.status
    XmppEventBridge.sendOnlineMode(from, status)
  }

  // Accepts available presences from another user that carry a status text.
  private fun isStatusUpdate(stanza: Stanza): Boolean {
    if (stanza !is Presence) {
      return false
    }
    val from = stanza.from.asBareJid().asUnescapedString()
    val to = stanza.to.asBareJid().asUnescapedString()
    return !from.isNullOrEmpty() &&
      !to.isNullOrEmpty() &&
      from != to &&
      stanza.type.name == Presence.Type.available.name &&
      stanza.status?.isNotEmpty() == true
  }

  /**
   * Completes the deferred only once, so the first acknowledgement decides the result and later
   * calls only log. Only a Message stanza counts as success.
   */
  private fun onAckReceived(completable: CompletableDeferred<Boolean>, stanza: Stanza) {
    if (stanza is Message) {
      if (!completable.isCompleted) {
        completable.complete(true)
      }
      XmppEventBridge.printLog("ack success, msg: $stanza")
    } else {
      if (!completable.isCompleted) {
        completable.complete(false)
      }
      XmppEventBridge.printLog("ack failed, msg: $stanza")
    }
  }

  private fun buildConfiguration(): XMPPTCPConnectionConfiguration {
    // InetAddress.getByName resolves the host on the calling thread and can block on DNS. Its
    // failure surfaces as an exception in connect.
    val builder = XMPPTCPConnectionConfiguration
      .builder()
      .setXmppDomain(JidCreate.domainBareFrom(domain))
      .setHostAddress(InetAddress.getByName(host))
      .setResource(resource)
      .setPort(port)
      .setCompressionEnabled(true)
      .setSendPresence(true)
      .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
    // A trust manager factory initialised with trustStore uses that store's certificates as trust
    // anchors, so the server certificate must chain to one of them.
    val trustManagerFactory = TrustManagerFactory
      .getInstance(TrustManagerFactory.getDefaultAlgorithm())
      .apply {
        init(trustStore)
      }
    val sslContext = SSLContext.getInstance("TLS")
    // A null key manager means no client certificate is offered.
    sslContext.init(null, trustManagerFactory.trustManagers, SecureRandom())
    builder.setCustomSSLContext(sslContext)
    return builder.build()
  }

  private fun enableCarbons(connection: XMPPTCPConnection) {
    // Takes effect only if carbonsEnabled is set before login. A failure is tracked and success is
    // not reported.
    if (carbonsEnabled) {
      CarbonManager
        .getInstanceFor(connection)
        .enableCarbonsAsync {
          XmppEventBridge.trackEvent(
            "XMPP_EnableCarbonsFail",
            mapOf("error" to it.toString()),
          )
        }
    }
  }

  var carbonsEnabled = false

  /**
   * Empty string until a login has set the connection's user.
   */
  val accountName get() = connection?.user?.asBareJid()?.asUnescapedString() ?: ""

  /**
   * With domain "chat.example" this gives "conference.chat.example".
   */
  val conferenceDomain get() = "conference.$domain"

  val isConnected get() = connection?.isConnected == true

  val isAuthenticated get() = connection?.isAuthenticated == true

  val isOnline get() = isConnected && isAuthenticated

  var host = "chat.example"

  var port = 5222

  var domain = "chat.example"

  var resource = "resource"

  var username = ""

  var password = ""

  /**
   * Needs only a connected stream, not a login. It waits up to 5000 ms and returns the ping
   * result; any exception is tracked and turned into false.
   */
  fun pingUser(receiverId: String): Boolean {
    if (!isConnected) {
      return false
    }
    return try {
      val jid = JidCreate.from(receiverId)
      PingManager.getInstanceFor(connection).ping(jid, 5000)
    } catch (e: Exception) {
      XmppEventBridge.trackEvent(
        "XMPP_PingError",
        mapOf("jid" to receiverId, "reason" to e.message.toString(), "error" to e.toString()),
      )
      false
    }
  }

  suspend fun sendMessage(message: Message, messageMarker: MessageMarker): Boolean {
    if (!isOnline) {
      XmppEventBridge.printLog("sendMessageFail $messageMarker offline, msg:$message")
      return false
    }
    // For Received and Displayed, the marker is built from the stanza id already on the message
    // and the body is replaced with "chat". These return true as soon as sendStanza returns,
    // without waiting for the server.
    return when (messageMarker) {
      MessageMarker.Received -> {
        message.addExtension(ReceivedExtension(message.stanzaId))
        message.body = "chat"
        try {
          connection?.sendStanza(message)
          true
        } catch (e: Exception) {
          XmppEventBridge.printLog(
            "sendMessageFail $messageMarker ${e.message}, msg:$message",
          )
          false
        }
      }
      MessageMarker.Displayed -> {
        message.addExtension(DisplayedExtension(message.stanzaId))
        message.body = "chat"
        try {
          connection?.sendStanza(message)
          true
        } catch (e: Exception) {
          XmppEventBridge.printLog(
            "sendMessageFail $messageMarker ${e.message}, msg:$message",
          )
          false
        }
      }
      MessageMarker.Normal -> {
        // Normal messages are marked as markable so the receiver can answer with received or
        // displayed markers.
        message.addExtension(MarkableExtension())
        XmppEventBridge.printLog("sendNormalMessage, xml: ${message.toXML("jabber:client")}")
        val sendFuture = CompletableDeferred<Boolean>()
        try {
          // The acknowledgement listener is registered before sending, so a fast acknowledgement
          // from stream management cannot arrive before there is anything to receive it.
          connection?.addStanzaIdAcknowledgedListener(message.stanzaId) {
            onAckReceived(sendFuture, it)
          }
          // This check only logs; the send below still runs, and a failure there lands in the
          // catch block.
          if (!isConnected) {
            XmppEventBridge.printLog(
              "sendMessageFail $messageMarker notConnected, msg:$message",
            )
          }
          connection?.sendStanza(message)
          // Resolved by the acknowledgement listener registered above.
          sendFuture.await()
        } catch (e: Exception) {
          XmppEventBridge.printLog(
            "sendMessageFail $messageMarker ${e.message}, msg:$message",
          )
          // Removing the listener on failure stops a later acknowledgement for this id from
          // reaching a deferred that is no longer awaited.
          connection?.removeStanzaIdAcknowledgedListener(message.stanzaId)
          false
        }
      }
    }
  }

  fun updateChatState(userId: String, state: Int, info: String): Boolean {
    if (!isConnected) {
      XmppEventBridge.printLog("updateChatStateFail notConnected")
      return false
    }
    val chatManager = ChatManager.getInstanceFor(connection)
    val jid = JidCreate.entityFullFrom(userId, domain, resource)
    val chat = chatManager.chatWith(jid.asEntityBareJid())
    val msg = Message(jid, "chat").apply {
      body = info
    }
    when (state) {
      1 -> msg.addExtension(ChatStateExtension(ChatState.composing))
      2 -> msg.addExtension(ChatStateExtension(ChatState.paused))
    }
    return try {
      chat.send(msg)
      true
    } catch (e: Exception) {
      XmppEventBridge.printLog("updateChatState error ${e.message}")
      false
    }
  }

  /**
   * Broadcasts an available presence carrying the given status text; exceptions are logged and
   * give false.
   */
  fun setPresenceStatus(value: String): Boolean {
    try {
      val presence = Presence(Presence.Type.available).apply {
        status = value
      }
      connection?.sendStanza(presence)
      return true
    } catch (e: Exception) {
      XmppEventBridge.printLog("updateOnlineMode error ${e.message}")
    }
    return false
  }

  /**
   * Listeners are removed while the field still points at the connection. The field is then
   * cleared before disconnecting, so isConnected, isOnline and accountName already read as offline
   * while the old connection shuts down.
   */
  fun destroy(from: String?) {
    if (connection == null) {
      XmppEventBridge.trackEvent("XMPP_DestroyIgnored", mapOf("from" to from))
      return
    }
    XmppEventBridge.trackEvent(
      "XMPP_DestroyStart",
      mapOf("from" to from, "current_connection" to connection.toString()),
    )
    connection?.removeAllStanzaIdAcknowledgedListeners()
    connection?.removeConnectionListener(connectionListener)
    connection?.removeAsyncStanzaListener(chatMessageListener)
    connection?.removeAsyncStanzaListener(carbonListener)
    connection?.removeAsyncStanzaListener(mucSubListener)
    connectionListener = null
    chatMessageListener = null
    carbonListener = null
    mucSubListener = null
    val connection = this.connection
    this.connection = null
    if (connection != null && connection.isConnected) {
      try {
        connection.disconnect()
      } catch (e: Exception) {
        XmppEventBridge.trackEvent(
          "XMPP_DisconnectError",
          mapOf("from" to from, "reason" to e.message.toString(), "error" to e.toString()),
        )
      }
    }
    // Reported after the field is cleared, so listeners of the bridge see the offline state.
    XmppEventBridge.sendConnectionState()
    XmppEventBridge.trackEvent("XMPP_DestroyFinish", mapOf("from" to from))
  }

  /**
   * Unlike destroy, this keeps the connection object and its listeners, so the next connect reuses
   * them and only reconnects and logs in again. Nothing is tracked when there is no live
   * connection.
   */
  fun disconnect(from: String?) {
    val connection = this.connection
    if (connection != null && connection.isConnected) {
      XmppEventBridge.trackEvent(
        "XMPP_DisconnectStart",
        mapOf("from" to from),
      )
      try {
        this.connection?.disconnect()
        XmppEventBridge.trackEvent("XMPP_DisconnectFinish", mapOf("from" to from))
      } catch (e: Exception) {
        XmppEventBridge.trackEvent(
          "XMPP_DisconnectError",
          mapOf("from" to from, "reason" to e.message.toString(), "error" to e.toString()),
        )
      }
    }
  }

  /**
   * Both credentials must be non-empty or nothing happens. Each later stage is skipped when it is
   * already done: creation when a connection exists, connecting when connected, login when
   * authenticated.
   */
  fun connect(from: String?) {
    if (username.isEmpty() || password.isEmpty()) {
      XmppEventBridge.trackEvent("XMPP_AccountOrPasswdEmpty", mapOf("from" to from))
      return
    }
    if (connection == null) {
      XmppEventBridge.trackEvent("XMPP_CreateStart", mapOf("from" to from))
      try {
        val config = buildConfiguration()
        val connection = XMPPTCPConnection(config)
        // Replies are awaited up to 5000 ms. Stream management with resumption asks the server to
        // keep the session resumable for 90 seconds after a drop.
        connection.replyTimeout = 5000
        connection.setUseStreamManagement(true)
        connection.setUseStreamManagementResumption(true)
        connection.setPreferredResumptionTime(90)
        addPresenceUpdateListener(connection)
        registerPingHandler(connection)
        addChatMarkerSupport(connection)
        addChatStateHandler(connection)
        addChatMessageListener(connection)
        addCarbonListener(connection)
        addMucSubListener(connection)
        addConnectionListener(connection)

        // If another call stored a connection while this one was being built, the new instance is
        // discarded and this call returns without connecting.
        if (this.connection != null) {
          XmppEventBridge.trackEvent("XMPP_CreateDuplicated", mapOf("from" to from))
          return
        }
        this.connection = connection
        XmppEventBridge.trackEvent("XMPP_CreateFinish", mapOf("from" to from))
      } catch (e: Exception) {
        XmppEventBridge.trackEvent(
          "XMPP_CreateError",
          mapOf("from" to from, "reason" to e.message.toString(), "error" to e.toString()),
        )
        return
      }
    }

    if (isOnline) {
      XmppEventBridge.trackEvent("XMPP_AlreadyOnline", mapOf("from" to from))
      XmppEventBridge.sendConnectionState()
      return
    }
    if (!isConnected) {
      XmppEventBridge.sendConnecting()
      XmppEventBridge.trackEvent("XMPP_ConnectStart", mapOf("from" to from))
      try {
        isConnecting = true
        connection?.connect()
        XmppEventBridge.trackEvent("XMPP_ConnectFinish", mapOf("from" to from))
      } catch (e: Exception) {
        isConnecting = false
        XmppEventBridge.trackEvent(
          "XMPP_ConnectError",
          mapOf("from" to from, "reason" to e.message.toString(), "error" to e.toString()),
        )
      }
    }
    // Runs after a successful connect in the same call. If connect failed, isConnected is false
    // and login is skipped.
    if (isConnected && !isAuthenticated) {
      XmppEventBridge.sendConnecting()
      XmppEventBridge.trackEvent("XMPP_AuthenticateStart", mapOf("from" to from))
      try {
        isAuthenticating = true
        connection?.login(username, password)
        // Reached only when login did not throw, so carbons are requested only for an
        // authenticated session.
        connection?.let { enableCarbons(it) }
        XmppEventBridge.trackEvent("XMPP_AuthenticateFinish", mapOf("from" to from))
      } catch (e: Exception) {
        isAuthenticating = false
        XmppEventBridge.trackEvent(
          "XMPP_AuthenticateError",
          mapOf("from" to from, "reason" to e.message.toString(), "error" to e.toString()),
        )
      }
    }
    // Sent on every path that gets past creation, so the bridge learns the final state whether
    // connect or login succeeded or failed.
    XmppEventBridge.sendConnectionState()
  }

  fun loadKeyStore(resources: Resources, packageName: String) {
    var inputStream: InputStream? = null
    try {
      // getIdentifier returns 0 when there is no raw resource named "xmpp". openRawResource then
      // throws, and the exception is tracked below with the store left unloaded.
      val bksRId = resources.getIdentifier("xmpp", "raw", packageName)
      XmppEventBridge.printLog("loadBks bksRId: $bksRId")
      inputStream = resources.openRawResource(bksRId)
      trustStore.load(inputStream, keystorePassword.toCharArray())
      inputStream.close()
    } catch (e: Exception) {
      XmppEventBridge.trackEvent(
        "XMPP_SSL_Config_Failed",
        mapOf("error" to e.toString()),
      )
    } finally {
      inputStream?.close()
    }
  }

  /**
   * Needs a logged-in session. pingMyServer is called with listener notification off, and
   * lastPingTime moves forward only when the server answers within timeout milliseconds.
   */
  fun pingServer(timeout: Long): Boolean {
    if (!isOnline) {
      return false
    }
    try {
      val result = PingManager.getInstanceFor(connection).pingMyServer(false, timeout)
      if (result) {
        lastPingTime = System.currentTimeMillis()
      }
      return result
    } catch (e: Exception) {
      XmppEventBridge.trackEvent(
        "XMPP_PingMyServerFailed",
        mapOf("reason" to e.message.toString(), "error" to e.toString()),
      )
      return false
    }
  }
}

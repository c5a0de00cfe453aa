package cyriro

import app.xmpp.XmppManager
import com.garlelio.pocket.MainActivity
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.net.InetAddress
import org.jivesoftware.smack.ConnectionConfiguration
import org.jivesoftware.smack.packet.IQ
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.Presence
import org.jivesoftware.smack.packet.StanzaError
import org.jivesoftware.smack.provider.ProviderManager
import org.jivesoftware.smack.sm.packet.StreamManagement
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration
import org.jivesoftware.smackx.chat_markers.element.ChatMarkersElements.DisplayedExtension
import org.jivesoftware.smackx.chat_markers.element.ChatMarkersElements.MarkableExtension
import org.jivesoftware.smackx.chat_markers.element.ChatMarkersElements.ReceivedExtension
import org.jivesoftware.smackx.chatstates.ChatState
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension
import org.jivesoftware.smackx.muc.MultiUserChat
import org.jivesoftware.smackx.muc.MultiUserChatManager
import org.jivesoftware.smackx.ping.PingManager
import org.jxmpp.jid.impl.JidCreate
import org.jxmpp.jid.parts.Resourcepart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** xmpp_helper against the ejabberd that .ci/xmpp-server.sh starts (users alice, bob, carol; password secret). */
@RunWith(RobolectricTestRunner::class)
class XmppPluginTest {
    private lateinit var dart: DartExecutor
    private val peers = mutableListOf<XMPPTCPConnection>()
    /**
     * nanoTime in base 36 is used as a suffix for stanza ids and room names, keeping this
     * instance's messages and rooms apart from others on the shared server.
     */
    private val run = System.nanoTime().toString(36)
    /**
     * A full JID with the resource "app" set in start; peers send to it, and presence filters
     * compare against it.
     */
    private val alice = JidCreate.from("alice@localhost/app")

    @Before
    fun start() {
        dart = Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine!!.dartExecutor
        val config = mapOf("hostName" to "127.0.0.1", "hostPort" to 5222, "domain" to "localhost", "resource" to "app", "enableCarbon" to true)
        // Each test first configures the plugin for the local server on port 5222, with carbons
        // enabled.
        assertEquals(true, call("Config", config))
    }

    @After
    fun end() {
        peers.forEach { it.disconnect() }
        val mark = dart.received.size
        call("XMPPDisconnect")
        // Only events after mark can end the wait, and either destroy event does; the result is
        // not asserted, so teardown waits at most ten seconds without failing.
        await("InternalEventTrack", mark) { it["name"] == "XMPP_DestroyFinish" || it["name"] == "XMPP_DestroyIgnored" }
    }

    private fun call(method: String, args: Map<String, Any?>? = null): Any? {
        val reply = dart.call("xmpp_helper", method, args, 10_000)!!
        // The method name is the assertion message, so a failed reply names the call; each call
        // passes a ten-second timeout.
        assertEquals(method, "success", reply.kind)
        return reply.value
    }

    private fun login(password: String = "secret") = call("XMPPLogin", mapOf("userId" to "alice", "password" to password))

    /** Calls method without waiting for its reply; the list gets each reply. */
    private fun callLater(method: String, args: Map<String, Any?>? = null) = mutableListOf<Any?>().also { replies ->
        dart.handlerOf("xmpp_helper")!!.onMethodCall(MethodCall(method, args), object : MethodChannel.Result {
            override fun success(result: Any?) { replies += result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { replies += errorCode }
            override fun notImplemented() { replies += "notImplemented" }
        })
    }

    /** The first call of method to Dart from index from on that matches, waiting at most ms. */
    private fun await(method: String, from: Int = 0, ms: Long = 10_000, match: (Map<*, *>) -> Boolean = { true }): Any? {
        val until = System.currentTimeMillis() + ms
        while (true) {
            // Only events at index from or later are searched; arguments that are not a map are
            // matched as an empty map.
            dart.received.drop(from).firstOrNull { it.method == method && match(it.arguments as? Map<*, *> ?: emptyMap<Any, Any>()) }
                ?.let { return it.arguments ?: Unit }
            // Null only once ms has passed; with ms = 0 the events recorded so far are searched,
            // with at most one 20 ms looper run before null.
            if (System.currentTimeMillis() > until) return null
            dart.runLooper(20)
        }
    }

    /**
     * Finds an InternalEventTrack call whose name matches and returns its argument map.
     */
    private fun tracked(name: String, from: Int = 0, ms: Long = 10_000) = await("InternalEventTrack", from, ms) { it["name"] == name } as Map<*, *>?

    private fun peer(user: String, resource: String = "app") = XMPPTCPConnection(
        XMPPTCPConnectionConfiguration.builder().setXmppDomain("localhost").setHostAddress(InetAddress.getByName("127.0.0.1"))
            .setPort(5222).setResource(resource).setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build(),
    ).apply { connect(); login(user, "secret"); peers += this }

    /** The first message matching filter that this client gets once action has run. */
    private fun XMPPTCPConnection.next(filter: (Message) -> Boolean, action: () -> Unit): Message? {
        // The collector exists before action runs, so a message that arrives during action is not
        // missed.
        val collector = createStanzaCollector { it is Message && filter(it) }
        action()
        // Waits ten seconds and gives null on timeout; the collector is cancelled either way.
        return collector.nextResult<Message>(10_000).also { collector.cancel() }
    }

    /**
     * body may be null, for marker messages that carry no body.
     */
    private fun msg(id: String, type: Message.Type = Message.Type.chat, body: String? = "chat") =
        Message(alice, type).apply { stanzaId = id; this.body = body }

    /** conn subscribes (or unsubscribes) nick, itself or jid, to the MUC/Sub nodes of room@conference.localhost. */
    private fun mucSub(conn: XMPPTCPConnection, room: String, nick: String, jid: String? = null, sub: Boolean = true) {
        // The child element name chooses subscribe or unsubscribe; optAttribute leaves jid out
        // when it is null, so conn then subscribes itself under nick.
        val iq = object : IQ(if (sub) "subscribe" else "unsubscribe", "urn:xmpp:mucsub:0") {
            override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder) = xml.apply {
                optAttribute("jid", jid).attribute("nick", nick).rightAngleBracket()
                listOf("messages", "subscribers", "config").forEach { append("<event node='urn:xmpp:mucsub:nodes:$it'/>") }
            }
        }.apply { type = IQ.Type.set; to = JidCreate.from("$room@conference.localhost") }
        // The server must answer with a result IQ, or the test fails here.
        assertEquals(IQ.Type.result, conn.createStanzaCollectorAndSend(iq).nextResultOrThrow<IQ>(10_000).type)
    }

    @Test
    fun configAndSetupStoreSettingsAndAnswerTrue() {
        assertEquals(true, call("Setup"))
        // XmppManager now holds the Config values sent in start.
        assertEquals(listOf("127.0.0.1", 5222, "localhost", "app", true),
            XmppManager.run { listOf(host, port, domain, resource, carbonsEnabled) })
        // The trust store in res/raw/xmpp opened at attach with the password the manager holds then.
        assertTrue(dart.received.any { it.method == "Print" && it.arguments.toString().startsWith("loadBks bksRId: ") })
        // No SSL configuration failure was reported during setup.
        assertEquals(null, tracked("XMPP_SSL_Config_Failed", ms = 0))
    }

    @Test
    fun loginConnectsAndAuthenticatesAndAWrongPasswordAnswersFalse() {
        // A wrong password answers false and reports XMPP_AuthenticateError.
        assertEquals(false, login("wrong"))
        assertNotNull(tracked("XMPP_AuthenticateError"))
        // Smack keeps a failed authentication on its connection: a new login starts from a destroyed one.
        var mark = dart.received.size
        call("XMPPDisconnect")
        assertNotNull(tracked("XMPP_DestroyFinish", mark))
        mark = dart.received.size
        assertEquals(true, login())
        val events = dart.received.drop(mark).map { it.method }
        // indexOf gives -1 for a missing event, so this passes only if XMPPConnecting came and
        // came before XMPPDidConnect; indexes 1 and 4 give 1 in 0 until 4.
        assertTrue(events.toString(), events.indexOf("XMPPConnecting") in 0 until events.indexOf("XMPPDidConnect"))
        val params = tracked("XMPP_AuthenticateSuccess", mark)!!["params"] as Map<*, *>
        // The tracked params carry strings, so isAuthenticated is "true" and not a Boolean.
        assertEquals("alice@localhost" to "true", params["localUserId"] to params["isAuthenticated"])
    }

    @Test
    fun loginRefusesAServerWithoutTlsOrWithACertificateForAnotherName() {
        for ((port, domain) in listOf(5223 to "localhost", 5222 to "other.localhost")) {
            // Config is given only port and domain here; each case must fail with
            // XMPP_ConnectError and be destroyed before the next one starts.
            call("Config", mapOf("hostPort" to port, "domain" to domain))
            assertEquals(domain, false, login())
            assertNotNull(tracked("XMPP_ConnectError"))
            val mark = dart.received.size
            call("XMPPDisconnect")
            assertNotNull(tracked("XMPP_DestroyFinish", mark))
        }
    }

    @Test
    fun everyLoginIsAnsweredThoughALaterLoginOrLogoutDropsIt() {
        val args = mapOf("userId" to "alice", "password" to "secret")
        // Three logins are started back to back; the loop runs the looper until each has an answer
        // or 15 seconds pass.
        val replies = List(3) { callLater("XMPPLogin", args) }
        val until = System.currentTimeMillis() + 15_000
        while (replies.any { it.isEmpty() } && System.currentTimeMillis() < until) dart.runLooper(20)
        // Only the last login must succeed; the earlier ones need an answer of any kind, and
        // singleOrNull also requires exactly one reply.
        assertEquals(true, replies.last().singleOrNull())
        val dropped = List(2) { callLater("XMPPLogin", args) }
        // The logout comes while the two new logins are pending, and each must still be answered.
        call("XMPPDisconnect")
        while (dropped.any { it.isEmpty() } && System.currentTimeMillis() < until + 15_000) dart.runLooper(20)
        // Exactly one answer per login, none missing and none doubled.
        assertEquals(listOf(1, 1, 1, 1, 1), (replies + dropped).map { it.size })
    }

    @Test
    fun getIsOnlineReportsTheConnectionState() {
        val keys = listOf("isOnline", "isConnected", "isAuthenticated", "isConnecting", "isAuthenticating")
        assertEquals(List(5) { false }, (call("XmppGetIsOnline") as Map<*, *>).let { s -> keys.map { s[it] } })
        login()
        val state = call("XmppGetIsOnline") as Map<*, *>
        // After login the client is online, connected and authenticated, with nothing in progress.
        assertEquals(listOf(true, true, true, false, false), keys.map { state[it] })
        assertTrue(state["lastPongTime"] is Long)
    }

    @Test
    fun sendMsgSendsAnAcknowledgedMarkableMessageOrADisplayedMarker() {
        val bob = peer("bob")
        login()
        // The filter waits for the stanza id just sent and ignores any other message bob receives.
        val got = bob.next({ it.stanzaId == "m$run" }) {
            assertEquals(true, call("XMPPSendMsg", mapOf("receiverId" to "bob", "messageId" to "m$run", "body" to "hi")))
        }!!
        assertEquals("hi" to Message.Type.chat, got.body to got.type)
        // The plain message carries a markable extension, and its sending is logged through a
        // Print call.
        assertNotNull(MarkableExtension.from(got))
        assertTrue(dart.received.any { it.method == "Print" && "sendNormalMessage" in it.arguments.toString() })
        // With displayed true the same call sends a displayed marker, found by its own stanza id.
        assertNotNull(DisplayedExtension.from(bob.next({ it.stanzaId == "d$run" }) {
            assertEquals(true, call("XMPPSendMsg", mapOf("receiverId" to "bob", "messageId" to "d$run", "body" to "x", "displayed" to true)))
        }))
        for (blank in listOf("body", "receiverId", "messageId")) {
            // Each round sets one of the three fields to a single space, and the call must answer
            // false.
            val args = mutableMapOf<String, Any?>("receiverId" to "bob", "messageId" to "b$run", "body" to "x", blank to " ")
            assertEquals(blank, false, call("XMPPSendMsg", args))
        }
        // Where the server offers no stream management no acknowledgement can come: the send answers false.
        val mark = dart.received.size
        call("XMPPDisconnect")
        assertNotNull(tracked("XMPP_DestroyFinish", mark))
        // ProviderManager is process-wide, so the removed provider goes back in finally, even when
        // an assertion fails, and later tests have stream management again.
        val sm = ProviderManager.getStreamFeatureProvider("sm", StreamManagement.NAMESPACE)
        ProviderManager.removeStreamFeatureProvider("sm", StreamManagement.NAMESPACE)
        try {
            login()
            assertEquals(false, call("XMPPSendMsg", mapOf("receiverId" to "bob", "messageId" to "o$run", "body" to "hi")))
        } finally {
            ProviderManager.addStreamFeatureProvider("sm", StreamManagement.NAMESPACE, sm)
        }
    }

    @Test
    fun sendRoomMsgSendsAGroupchatMessageToTheRoom() {
        val bob = peer("bob")
        val room = MultiUserChatManager.getInstanceFor(bob).getMultiUserChat(JidCreate.entityBareFrom("s$run@conference.localhost"))
        // bob creates the room as instant and subscribes alice by JID before she logs in.
        room.create(Resourcepart.from("bob")).makeInstant()
        mucSub(bob, "s$run", "alice", "alice@localhost")
        login()
        val got = bob.next({ it.stanzaId == "g$run" }) {
            assertEquals(true, call("XMPPSendRoomMsg", mapOf("roomId" to "s$run", "messageId" to "g$run", "body" to "to all")))
        }!!
        // The message reaches the room's members from alice's nick; an empty roomId answers false.
        assertEquals("to all" to "s$run@conference.localhost/alice", got.body to got.from.toString())
        assertEquals(false, call("XMPPSendRoomMsg", mapOf("roomId" to "", "messageId" to "g$run", "body" to "x")))
        room.destroy("done", null)
    }

    @Test
    fun updateChatStateSendsComposingOrPaused() {
        // Not logged in, the update on the IO thread stops at its log line instead of throwing there.
        val uncaught = mutableListOf<Throwable>()
        // The default uncaught handler is swapped for one that collects, so an exception thrown on
        // another thread shows up here as a failure.
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught += e }
        assertEquals(true, call("XMPPUpdateChatState", mapOf("userId" to "bob", "state" to 1)))
        val until = System.currentTimeMillis() + 5000
        // Waits until the failure log arrives or five seconds pass, then 200 ms more, so a late
        // exception is still caught before the handler is restored.
        while (dart.received.none { "updateChatStateFail" in it.arguments.toString() } && System.currentTimeMillis() < until) dart.runLooper(20)
        dart.runLooper(200)
        Thread.setDefaultUncaughtExceptionHandler(handler)
        assertEquals(emptyList<Throwable>(), uncaught)
        val bob = peer("bob")
        login()
        // State 1 sends composing and state 2 paused; info travels as the message body.
        for ((state, chatState) in listOf(1 to ChatState.composing, 2 to ChatState.paused)) {
            val got = bob.next({ it.hasExtension(ChatStateExtension.NAMESPACE) }) {
                assertEquals(true, call("XMPPUpdateChatState", mapOf("userId" to "bob", "state" to state, "info" to "s$state")))
            }!!
            assertEquals(chatState.name to "s$state", got.getExtension(ChatStateExtension.NAMESPACE).elementName to got.body)
        }
        assertEquals(false, call("XMPPUpdateChatState", mapOf("userId" to " ", "state" to 1)))
    }

    @Test
    fun pingUserAnswersWhetherTheJidAnswered() {
        peer("bob")
        login()
        // bob's full JID is connected and answers; carol has no session here, and an empty JID
        // answers false too.
        assertEquals(mapOf("result" to true), call("XMPPPingUser", mapOf("userJID" to "bob@localhost/app")))
        assertEquals(mapOf("result" to false), call("XMPPPingUser", mapOf("userJID" to "carol@localhost/gone")))
        assertEquals(mapOf("result" to false), call("XMPPPingUser", mapOf("userJID" to "")))
    }

    @Test
    fun onlineModeCallsAndHistory() {
        val other = peer("alice", "t2")
        login()
        // A second resource of alice sees alice/app's own presence with status busy; the collector
        // is made before the update, so that presence cannot be missed.
        val collector = other.createStanzaCollector { it is Presence && it.from == alice && it.status == "busy" }
        assertEquals(true, call("XMPPUpdateSelfOnlineMode", mapOf("value" to "busy")))
        assertNotNull(collector.nextResult<Presence>(10_000))
        assertEquals(true, call("XMPPSubscribeOnlineMode"))
        assertEquals(true, call("XMPPTriggerOnlineModeUpdate"))
        // With no history the answer is an empty bodyList.
        assertEquals(mapOf("bodyList" to emptyList<Any>()), call("XMPPFetchMsgHistory"))
    }

    @Test
    fun disconnectClearsCredentialsAndDestroysTheConnection() {
        login()
        val mark = dart.received.size
        assertEquals(true, call("XMPPDisconnect"))
        assertNotNull(await("XMPPDidDisconnect", mark))
        // After logout the stored username and password are empty, and the manager reports no
        // connection.
        assertEquals(listOf("", "", false), XmppManager.run { listOf(username, password, isConnected) })
    }

    @Test
    fun incomingStanzasArriveAsEvents() {
        val bob = peer("bob")
        login()
        val markable = msg("n$run", body = "hello").apply { addExtension(MarkableExtension()) }
        // A markable message is answered with a received marker.
        assertNotNull(ReceivedExtension.from(bob.next({ it.stanzaId == "n$run" }) { bob.sendStanza(markable) }))
        val normal = await("XMPPReceiveNormalMsg") { it["messageBody"] == "hello" } as Map<*, *>
        // Users are reported by local part only: bob sent to alice.
        assertEquals("bob" to "alice", normal["messageFromUser"] to normal["messageToUser"])
        // Markers come without a body.
        bob.sendStanza(msg("r$run", body = null).apply { addExtension(ReceivedExtension("r$run")) })
        bob.sendStanza(msg("d$run", body = null).apply { addExtension(DisplayedExtension("d$run")) })
        bob.sendStanza(msg("c$run", body = "typing").apply { addExtension(ChatStateExtension(ChatState.composing)) })
        bob.sendStanza(Presence(Presence.Type.available).apply { to = alice; status = "away" })
        // An error-type message with a bad_request error; its body shows up in
        // XMPPReceiveErrorMsg.
        bob.sendStanza(msg("e$run", Message.Type.error, "failed").apply { setError(StanzaError.getBuilder(StanzaError.Condition.bad_request)) })
        // Marker events report bare JIDs and the id the marker refers to.
        val ids = mapOf("messageId" to "r$run", "senderId" to "bob@localhost", "receiverId" to "alice@localhost")
        assertEquals(ids, await("XMPPMsgReceived") { it["messageId"] == "r$run" })
        assertEquals(ids + ("messageId" to "d$run"), await("XMPPMsgDisplayed") { it["messageId"] == "d$run" })
        assertEquals(mapOf("senderId" to "bob@localhost", "receiverId" to "alice@localhost", "info" to "typing"),
            await("XMPPReceiveChatStateMsg") { it["info"] == "typing" })
        // An available presence with status away is reported under bob's bare JID, with its status
        // text.
        assertNotNull(await("XMPPReceiveOnlineMode") { it["userId"] == "bob@localhost" && it["statusInfo"] == "away" })
        assertNotNull(await("XMPPReceiveErrorMsg") { it["messageBody"] == "failed" })
        // bob pings alice/app; the ping is answered and reported with the sender's full JID.
        assertTrue(PingManager.getInstanceFor(bob).ping(alice, 5000))
        assertNotNull(await("XMPPActionDidReceivePing") { it["senderJID"] == "bob@localhost/app" })
        // A chat message from another resource of the same account arrives as a sent carbon.
        val other = peer("alice", "t2")
        // Carbons were enabled in start; the message goes from alice/t2 to bob, so alice/app gets
        // a copy reported with isSent true.
        other.sendStanza(Message(JidCreate.from("bob@localhost"), "carbon $run").apply { type = Message.Type.chat })
        val carbon = await("XMPPReceiveCarbonsMsg") { it["messageBody"] == "carbon $run" } as Map<*, *>
        assertEquals(listOf("alice@localhost", "bob@localhost", true), listOf("messageFromUser", "messageToUser", "isSent").map { carbon[it] })
        // Markers sent from that resource arrive as markers.
        for ((event, marker) in listOf("XMPPMsgReceived" to ReceivedExtension("n$run"), "XMPPMsgDisplayed" to DisplayedExtension("n$run"))) {
            other.sendStanza(Message(JidCreate.from("bob@localhost"), Message.Type.chat).apply { stanzaId = "$event$run"; addExtension(marker) })
            val got = mapOf("messageId" to "$event$run", "senderId" to "alice@localhost", "receiverId" to "bob@localhost")
            // Markers sent from alice/t2 to bob report alice as sender and bob as receiver.
            assertEquals(got, await(event) { it["messageId"] == "$event$run" })
        }
    }

    @Test
    fun mucSubEventsArriveAsRoomEvents() {
        val bob = peer("bob")
        login()
        val room = MultiUserChatManager.getInstanceFor(bob).getMultiUserChat(JidCreate.entityBareFrom("u$run@conference.localhost"))
        room.create(Resourcepart.from("bob")).makeInstant()
        mucSub(bob, "u$run", "alice", "alice@localhost")
        val carol = peer("carol")
        // carol subscribes herself and then unsubscribes; alice, already subscribed, gets both
        // events with carol's nick.
        mucSub(carol, "u$run", "carol")
        mucSub(carol, "u$run", "carol", sub = false)
        assertNotNull(await("XMPPReceiveRoomSubscribe") { it == mapOf("roomId" to "u$run", "userId" to "carol") })
        assertNotNull(await("XMPPReceiveRoomUnsubscribe") { it == mapOf("roomId" to "u$run", "userId" to "carol") })
        // A markable room message is answered with a received marker to the room.
        val marker = bob.next({ it.stanzaId == "k$run" && it.from.resourceOrNull?.toString() == "alice" }) {
            room.sendMessage(room.createMessage().apply { body = "all"; stanzaId = "k$run"; addExtension(MarkableExtension()) })
        }
        assertNotNull(ReceivedExtension.from(marker))
        val got = await("XMPPReceiveRoomMsg") { it["messageBody"] == "all" } as Map<*, *>
        assertEquals("bob" to "alice", got["messageFromUser"] to got["messageToUser"])
        room.destroy("bye", null)
        // Destroying the room reaches alice as XMPPReceiveRoomDestroy.
        assertNotNull(await("XMPPReceiveRoomDestroy") { it["roomId"] == "u$run" })
    }

    @Test
    fun conflictKicksOutAndTheWatchdogReconnects() {
        login()
        val mark = dart.received.size
        // A second login of alice with the same resource "app" makes the server end the plugin's
        // session with a conflict.
        peer("alice")
        assertNotNull(await("XMPPKickOut", mark))
        assertNotNull(tracked("XMPP_Conflict", mark))
        // Ten seconds after the login the watchdog's ping fails and it logs in again; its next ping answers.
        val kicked = System.currentTimeMillis()
        // The wait allows 16 seconds; from = pingFail marks the reconnect that the watchdog
        // starts.
        val reconnect = await("InternalEventTrack", mark, 16_000) { it["name"] == "XMPP_ConnectStart" && (it["params"] as Map<*, *>)["from"] == "pingFail" }
        assertNotNull(reconnect)
        // The reconnect event is found by the identity of its argument map, and XMPPDidConnect
        // must come after it.
        assertNotNull(await("XMPPDidConnect", dart.received.indexOfFirst { it.arguments === reconnect }))
        val until = System.currentTimeMillis() + 6000
        // Runs the looper until a ping after the kick is recorded or six seconds pass; then
        // lastPongTime must also be no earlier than the kick.
        while (XmppManager.lastPingTime < kicked && System.currentTimeMillis() < until) dart.runLooper(100)
        assertTrue((call("XmppGetIsOnline") as Map<*, *>)["lastPongTime"] as Long >= kicked)
    }
}

/*
 * Forwards one-to-one chat messages that have a body to XmppEventBridge. The companion filter
 * admits normal, chat and error messages with bodies, as long as they are neither chat markers nor
 * carbon copies. processStanza drops any message without a stanza id and routes errors to
 * sendErrorMsg. Everything else goes to sendNormalMsg as a map of strings.
 */
package app.xmpp

import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.filter.AndFilter
import org.jivesoftware.smack.filter.MessageTypeFilter
import org.jivesoftware.smack.filter.MessageWithBodiesFilter
import org.jivesoftware.smack.filter.NotFilter
import org.jivesoftware.smack.filter.OrFilter
import org.jivesoftware.smack.filter.StanzaExtensionFilter
import org.jivesoftware.smack.filter.StanzaFilter
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.Stanza
import org.jivesoftware.smackx.carbons.packet.CarbonExtension

import xmpp.bridge.XmppEventBridge

class ChatMessageListener: StanzaListener {
    companion object {
        /**
         * Chat-marker and carbon-copy messages are rejected here even when they have a body, so
         * they never reach processStanza.
         */
        private val messageFilter =
            AndFilter(
                OrFilter(
                    MessageTypeFilter.NORMAL_OR_CHAT,
                    MessageTypeFilter.ERROR
                ), MessageWithBodiesFilter.INSTANCE, NotFilter(
                    OrFilter(
                        StanzaExtensionFilter(
                            "displayed",
                            "urn:xmpp:chat-markers:0"
                        ),
                        StanzaExtensionFilter("received", "urn:xmpp:chat-markers:0"),
                        StanzaExtensionFilter("acknowledged", "urn:xmpp:chat-markers:0"),
                        StanzaExtensionFilter(CarbonExtension.Direction.sent.name, "urn:xmpp:carbons:2"),
                        StanzaExtensionFilter(CarbonExtension.Direction.received.name, "urn:xmpp:carbons:2")
                    )
                )
            )
        @JvmStatic
        val filter: StanzaFilter = messageFilter
    }

    override fun processStanza(packet: Stanza?) {
        if (packet is Message) {
            val message = packet
            // ignore message without stanza id
            val stanzaId = message.stanzaId
            // Such messages are dropped before the log line, so they leave no trace in the log.
            if (stanzaId.isNullOrEmpty()) return
            XmppEventBridge.instance.printLog("xmppReceiveMsg: $packet")
            val nativeMsgString = packet.toString()
            val msgBody = message.body ?: ""
            // Only the local part of each JID is kept, so alice@host/phone gives alice. The full
            // sender stays available under messageFromFull.
            val messageFromUser = message.from?.localpartOrNull?.asUnescapedString() ?: ""
            val messageToUser = message.to?.localpartOrNull?.asUnescapedString() ?: ""
            // An error message forwards only its body text, without the sender or recipient.
            if (message.error != null) {
                XmppEventBridge.instance.sendErrorMsg(msgBody)
            } else {
                // 普通消息回调
                val data = mapOf(
                    "nativeMsgString" to nativeMsgString,
                    "messageBody" to msgBody,
                    "messageFromUser" to messageFromUser,
                    "messageToUser" to messageToUser,
                    "messageFromFull" to (message.from?.toString().orEmpty())
                )
                // Every field is a non-null string, and absent values are sent as empty strings.
                XmppEventBridge.instance.sendNormalMsg(data)
            }
        }
    }
}

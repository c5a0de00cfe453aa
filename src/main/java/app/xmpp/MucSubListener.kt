/*
 * Turns MUC/Sub notifications into calls on XmppEventBridge; these arrive as normal-type messages
 * carrying a pubsub event. processStanza walks the items of that event and branches on the node
 * name. The messages node holds wrapped group messages, which are re-parsed and forwarded. The
 * subscribers node holds subscribe and unsubscribe elements, read with a pull parser. The config
 * node is only checked for a room destroy. No state is kept between calls, and the companion
 * filter decides which stanzas reach the listener.
 */
package app.xmpp

import java.io.StringReader

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.filter.AndFilter
import org.jivesoftware.smack.filter.MessageTypeFilter
import org.jivesoftware.smack.filter.StanzaExtensionFilter
import org.jivesoftware.smack.filter.StanzaFilter
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.Stanza
import org.jivesoftware.smack.util.PacketParserUtils
import org.jivesoftware.smackx.chat_markers.element.ChatMarkersElements
import org.jivesoftware.smackx.pubsub.EventElement
import org.jivesoftware.smackx.pubsub.ItemsExtension
import org.jivesoftware.smackx.pubsub.PayloadItem
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

import xmpp.bridge.XmppEventBridge

class MucSubListener: StanzaListener {
    companion object {
        /**
         * Matches only normal-type messages that carry an event element in the pubsub event
         * namespace. processStanza relies on this when it casts that extension without checking.
         */
        private val mucSubFilter = AndFilter(
            MessageTypeFilter.NORMAL,
            StanzaExtensionFilter("event", "http://jabber.org/protocol/pubsub#event")
        )
        @JvmStatic
        val filter: StanzaFilter = mucSubFilter
    }
    
    override fun processStanza(packet: Stanza?) {
        if (packet !is Message) return
        XmppEventBridge.instance.printLog("xmppReceiveMucSubMsg: $packet")
        val message = packet
        val eventExt: ExtensionElement = message.getExtension("event", "http://jabber.org/protocol/pubsub#event")
        // The cast assumes the filter already matched, so the event extension is present and is an
        // EventElement.
        val nodeExt = (eventExt as EventElement).event
        if (nodeExt is ItemsExtension) {
            if (nodeExt.node == "urn:xmpp:mucsub:nodes:messages") {
                    for (item in nodeExt.items) {
                        if (item !is PayloadItem<*>) continue
                        val payload = item.payload
                        val xml = payload.toXML("")
                        // Each payload is serialized back to XML and parsed as a full Message, so
                        // its own from, to, body and markers can be read. A payload that parses to
                        // null ends the whole call, and later items are skipped.
                        val messageStanza = PacketParserUtils.parseStanza<Message>(xml.toString()) ?: return
                        val fromJid = messageStanza.from
                        // In a room JID the resource is the sender's nickname, so
                        // room@conference/alice gives alice. A missing from or resource gives an
                        // empty string.
                        val fromGroup = fromJid?.resourceOrNull?.toString().orEmpty()
                        val toUser = messageStanza.to?.localpartOrNull?.asUnescapedString().orEmpty()
                        val msgBody = messageStanza.body.orEmpty()
                        // A nick equal to the logged-in account name marks the client's own
                        // message. This return leaves processStanza, so later items of the same
                        // event are not handled either.
                        if (fromGroup == XmppManager.accountName) return
                        // The error, received and displayed cases each report through their own
                        // bridge call, then skip the room callback via continue.
                        if (messageStanza.error != null) {
                            XmppEventBridge.instance.sendErrorMsg(msgBody)
                            continue
                        } else if (ChatMarkersElements.ReceivedExtension.from(messageStanza) != null) {
                            val stanzaId = messageStanza.stanzaId
                            XmppEventBridge.instance.sendMsgReceived(stanzaId, fromGroup, toUser)
                            continue
                        } else if (ChatMarkersElements.DisplayedExtension.from(messageStanza) != null) {
                            val stanzaId = messageStanza.stanzaId
                            XmppEventBridge.instance.sendMsgDisplayed(stanzaId, fromGroup, toUser)
                            continue
                        } else if (ChatMarkersElements.MarkableExtension.from(messageStanza) != null) {
                                // A markable message is answered with a message addressed to the
                                // room's bare JID, using the same type and stanza id. It is sent
                                // on an IO coroutine so the listener thread does not wait. This
                                // branch has no continue, so the message is still delivered below.
                                val receipt = Message(JidUtil.bareJid(messageStanza.from), messageStanza.type)
                                receipt.stanzaId = messageStanza.stanzaId
                                CoroutineScope(Dispatchers.IO).launch {
                                    XmppManager.sendMessage(receipt, MessageMarker.Received)
                                }
                        }
                        // 群消息回调（包含所有字段）
                        val data = mapOf(
                            "nativeMsgString" to messageStanza.toString(),
                            "messageBody" to msgBody,
                            "messageFromUser" to fromGroup,
                            "messageToUser" to toUser,
                            "messageFromFull" to (messageStanza.from?.toString().orEmpty())
                        )
                        // Only plain and markable messages reach this call.
                        XmppEventBridge.instance.sendRoomMsg(data)
                    }
            }
            if (nodeExt.node == "urn:xmpp:mucsub:nodes:subscribers") {
                    // The room name comes from the local part of the outer event's sender, and it
                    // is shared by every item of this node.
                    val roomName = packet.from?.localpartOrNull?.asUnescapedString().orEmpty()
                    for (item in nodeExt.items) {
                        if (item !is PayloadItem<*>) continue
                        try {
                            val payload = item.payload
                            val xml = payload.toXML("")
                            val xmlStr = xml.toString()
                            // A fresh parser is built for each item, and exceptions are caught per
                            // item, so one unreadable item does not stop the others.
                            val parser = XmlPullParserFactory.newInstance().newPullParser()
                            parser.setInput(StringReader(xmlStr))
                            // stops at the first event that is not a start tag
                            while (parser.next() != XmlPullParser.END_DOCUMENT && parser.eventType == XmlPullParser.START_TAG) {
                                when (parser.name) {
                                    "subscribe" -> {
                                        // Subscribe and unsubscribe elements without a nick
                                        // attribute produce no callback.
                                        val nick = parser.getAttributeValue(null, "nick")
                                        if (!nick.isNullOrEmpty()) {
                                            XmppEventBridge.instance.sendRoomSubscribe(roomName, nick)
                                        }
                                    }
                                    "unsubscribe" -> {
                                        val nick = parser.getAttributeValue(null, "nick")
                                        if (!nick.isNullOrEmpty()) {
                                            XmppEventBridge.instance.sendRoomUnsubscribe(roomName, nick)
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            XmppEventBridge.instance.printLog("xmppParseMucSubscribersError ${e.message}")
                        }
                    }
            }
            if (nodeExt.node == "urn:xmpp:mucsub:nodes:config") {
                    for (item in nodeExt.items) {
                        if (item !is PayloadItem<*>) continue
                        try {
                            val payload = item.payload
                            val xmlStr = payload.toXML("").toString()
                            // 优先从xml中提取房间号，否则用packet.from
                            val regex = Regex("from=['\"]([^@]+)@conference.chat.example")
                            val matchResult = regex.find(xmlStr)
                            val roomId = matchResult?.groupValues?.getOrNull(1) ?: packet.from?.localpartOrNull?.asUnescapedString().orEmpty()
                            // Any item whose XML text contains a destroy tag is reported as a
                            // destroyed room with an empty second argument. Other config changes
                            // produce only nothing.
                            if (xmlStr.contains("<destroy")) {
                                XmppEventBridge.instance.sendRoomDestroy(roomId, "")
                                XmppEventBridge.instance.printLog("房间销毁roomId: $roomId")
                            }
                        } catch (e: Exception) {
                            XmppEventBridge.instance.printLog("xmppParseMucConfigError ${e.message}")
                        }
                    }
            }
        }
    }
}

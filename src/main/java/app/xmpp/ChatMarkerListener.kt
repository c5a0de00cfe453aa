/*
 * Handles incoming chat messages that carry chat markers. A markable message gets a new message
 * back to its sender with the same stanza ID, sent through XmppManager on an IO coroutine.
 * Received and displayed markers are passed to XmppEventBridge with the stanza ID and the
 * sender and recipient IDs. The companion filter decides which stanzas reach processStanza, which
 * then checks the marker kinds in a fixed order.
 */
package app.xmpp

import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.filter.AndFilter
import org.jivesoftware.smack.filter.MessageTypeFilter
import org.jivesoftware.smack.filter.StanzaExtensionFilter
import org.jivesoftware.smack.filter.StanzaFilter
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.Stanza
import org.jivesoftware.smackx.chat_markers.element.ChatMarkersElements
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import xmpp.bridge.XmppEventBridge

class ChatMarkerListener : StanzaListener {

    override fun processStanza(packet: Stanza?) {
        if (packet !is Message) {
            return
        }

        val stanzaId = packet.stanzaId

        // Markers are matched by stanza ID, so a message without one is dropped before any reply
        // or event.
        if(stanzaId.isNullOrEmpty()){
            return
        }

        val fromId = packet.from?.asBareJid()?.asUnescapedString() ?: ""
        val toId = packet.to?.asBareJid()?.asUnescapedString() ?: ""

        // Only the first matching branch runs, so a message that is both markable and carries a
        // received marker is treated only as markable.
        if (ChatMarkersElements.MarkableExtension.from(packet) != null) {

            // send Received Message
            val receivedMsg = Message(packet.from, packet.type)
            // The reply reuses the incoming stanza ID so the other side can match it to the
            // original message.
            receivedMsg.stanzaId = stanzaId
            CoroutineScope(Dispatchers.IO).launch {
                XmppManager.sendMessage(receivedMsg, MessageMarker.Received)
            }
        } else if (ChatMarkersElements.ReceivedExtension.from(packet) != null) {

            // deliver a msg
            XmppEventBridge.instance.sendMsgReceived(stanzaId,fromId,toId)

        } else if (ChatMarkersElements.DisplayedExtension.from(packet) != null) {

            // read a msg
            XmppEventBridge.instance.sendMsgDisplayed(stanzaId,fromId,toId)
        }
    }

    companion object {
        // chat messages that carry a chat marker extension, with or without a body
        val filter: StanzaFilter = AndFilter(
            MessageTypeFilter.NORMAL_OR_CHAT,
            StanzaExtensionFilter(ChatMarkersElements.NAMESPACE)
        )
    }
}

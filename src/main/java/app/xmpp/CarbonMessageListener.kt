/*
 * Processes message carbons, which are copies of messages this account sent or received on another
 * of its resources, wrapped by the server in a sent or received element around a forwarded
 * message. The listener first checks that the outer stanza comes from the account's own bare JID.
 * It then unwraps the forwarded message and routes it: errors, chat states, delivery markers, read
 * markers and ordinary messages each go to a different XmppEventBridge call. The companion filter
 * decides which stanzas arrive here.
 */
package app.xmpp

import org.jivesoftware.smack.StanzaListener
import org.jivesoftware.smack.filter.AndFilter
import org.jivesoftware.smack.filter.OrFilter
import org.jivesoftware.smack.filter.StanzaExtensionFilter
import org.jivesoftware.smack.filter.StanzaFilter
import org.jivesoftware.smack.filter.StanzaTypeFilter
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.Stanza
import org.jivesoftware.smackx.carbons.packet.CarbonExtension
import org.jivesoftware.smackx.chat_markers.element.ChatMarkersElements
import org.jivesoftware.smackx.chatstates.ChatState
import xmpp.bridge.XmppEventBridge

class CarbonMessageListener : StanzaListener {
    override fun processStanza(packet: Stanza?) {
        if (packet !is Message) {
            return
        }

        XmppEventBridge.instance.printLog("xmppCarbonMsg: $packet")

        // carbon copies are only valid when sent from the account's own bare JID
        val carbonFromBare = packet.from?.asBareJid()?.toString()
        val carbonToBare = packet.to?.asBareJid()?.toString()
        // A missing sender is rejected too; because bare JIDs are compared, any resource of the
        // account passes.
        if (carbonFromBare == null || carbonFromBare != carbonToBare) {
            XmppEventBridge.instance.printLog("xmppCarbonMsg ignored, unexpected sender: $carbonFromBare")
            return
        }

        // <message xmlns="jabber:client">
        //   <sent xmlns="urn:xmpp:carbons:2">
        //     <forwarded xmlns="urn:xmpp:forward:0">
        //       <message xmlns="jabber:client" from="" to="">
        //       </message>
        //     </forwarded>
        //   </sent>
        // </message>
        val carbonExtension = CarbonExtension.from(packet)
        // The direction tells whether the copy is of a message this account sent or one it
        // received; it only feeds the isSent flag below.
        val carbonDirection = carbonExtension.direction
        val forwardedMsg = carbonExtension.forwarded.forwardedStanza as Message //forwarded message

        // The sender keeps the bare JID's string form, while the recipient is taken through asUnescapedString(),
        // so the two IDs are built differently.
        val messageFromUser = forwardedMsg.from?.asBareJid()?.toString() ?: ""
        val messageToUser = forwardedMsg.to?.asBareJid()?.asUnescapedString() ?: ""
        // The empty-string default covers the error and carbon events, but the chat-state branch
        // passes forwardedMsg.body itself, which may be null.
        val messageBody = forwardedMsg.body ?: ""

        if (forwardedMsg.error != null) {
            XmppEventBridge.instance.sendErrorMsg(messageBody)
            return
        }

        // The namespace match accepts any chat-state element; its element name, such as composing
        // or paused, is then mapped to the ChatState enum.
        if (forwardedMsg.hasExtension(null, "http://jabber.org/protocol/chatstates")) {
            // Chat State
            val composingState = forwardedMsg.getExtension("http://jabber.org/protocol/chatstates").elementName

            try {
                // valueOf throws on an unknown name, which is caught and logged; active, inactive
                // and gone parse but send no event, and every chat-state message returns before
                // the marker branches.
                val chatStateEnum = ChatState.valueOf(composingState)
                if (chatStateEnum == ChatState.composing || chatStateEnum == ChatState.paused) {
                    XmppEventBridge.instance.sendChatStateMsg(messageFromUser,messageToUser,forwardedMsg.body)
                }
            } catch (e: Exception) {
                XmppEventBridge.instance.printLog("xmppCarbonMsg ChatState error: $composingState")
            }
            return
        } else if (ChatMarkersElements.ReceivedExtension.from(forwardedMsg) != null) {

            // deliver a msg
            val stanzaId = forwardedMsg.getStanzaId()
            XmppEventBridge.instance.sendMsgReceived(stanzaId,messageFromUser,messageToUser)

        } else if (ChatMarkersElements.DisplayedExtension.from(forwardedMsg) != null) {

            // read a msg
            val stanzaId = forwardedMsg.getStanzaId()
            XmppEventBridge.instance.sendMsgDisplayed(stanzaId,messageFromUser,messageToUser)

        } else {
            // Everything else is passed on as a map; for example, a message typed on another
            // device of this account arrives as a sent carbon, so isSent is true.
            val map = mapOf(
                "nativeMsgString" to forwardedMsg.toString(),
                "messageBody" to messageBody,
                "messageFromUser" to messageFromUser,
                "messageToUser" to messageToUser,
                "messageFromFull" to (forwardedMsg.from?.toString() ?: ""),
                "isSent" to (carbonDirection == CarbonExtension.Direction.sent)
            )

            XmppEventBridge.instance.sendCarbonsMsg(map)
        }
    }

    companion object {
        /**
         * Accepts message stanzas that carry either a sent or a received element in the carbons
         * namespace, with the element names taken from the Direction enum names.
         */
        val filter: StanzaFilter = AndFilter(
            StanzaTypeFilter.MESSAGE,
            OrFilter(
                /*
                <message xmlns="jabber:client">
                  <sent xmlns="urn:xmpp:carbons:2">
                    <forwarded xmlns="urn:xmpp:forward:0">
                      <message xmlns="jabber:client">
                      </message>
                    </forwarded>
                  </sent>
               </message>
                */
                StanzaExtensionFilter(CarbonExtension.Direction.sent.name, CarbonExtension.NAMESPACE),
/*
                <message xmlns="jabber:client">
                  <received xmlns="urn:xmpp:carbons:2">
                    <forwarded xmlns="urn:xmpp:forward:0">
                      <message xmlns="jabber:client">
                      </message>
                    </forwarded>
                  </received>
               </message>
                */
                StanzaExtensionFilter(CarbonExtension.Direction.received.name, CarbonExtension.NAMESPACE)
            )
        )
    }
}

/*
 * Reacts to Smack connection lifecycle callbacks. Each callback logs a tracking event through
 * XmppEventBridge and pushes the current connection state to it, and it clears XmppManager's
 * connecting and authenticating flags where they apply. Both close paths clear the flags before
 * they report, while connected reports first and clears the connecting flag afterwards. When a
 * connection closes on a stream conflict, an extra event is logged and a kick-out notice is sent
 * unless XmppManager still reports itself online.
 */
package app.xmpp

import org.jivesoftware.smack.ConnectionListener
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.XMPPException
import org.jivesoftware.smack.packet.StreamError
import xmpp.bridge.XmppEventBridge

class ConnectionEventListener : ConnectionListener {
    /**
     * resumed is true when Smack resumed an earlier stream session rather than logging in fresh;
     * the event map records it as a string.
     */
    override fun authenticated(connection: XMPPConnection?, resumed: Boolean) {
        XmppManager.isAuthenticating = false

        XmppEventBridge.instance.trackEvent(
            "XMPP_AuthenticateSuccess", mapOf(
                "resumed" to resumed.toString()
            )
        )

        XmppEventBridge.instance.sendConnectionState()
    }

    override fun connected(connection: XMPPConnection?) {

        XmppEventBridge.instance.trackEvent(
            "XMPP_ConnectSuccess", mapOf(
                "current_connection" to "$connection"
            )
        )

        XmppEventBridge.instance.sendConnectionState()


        // reset flag
        XmppManager.isConnecting = false
    }

    override fun connectionClosed() {

        XmppManager.isConnecting = false

        XmppManager.isAuthenticating = false

        XmppEventBridge.instance.trackEvent(
            "XMPP_ConnectionClosed", null
        )

        XmppEventBridge.instance.sendConnectionState()
    }

    override fun connectionClosedOnError(e: Exception?) {

        XmppManager.isConnecting = false

        XmppManager.isAuthenticating = false

        XmppEventBridge.instance.trackEvent(
            "XMPP_ConnectionClosedOnError", mapOf(
                "reason" to "${e?.message}",
                "error" to "$e"
            )
        )

        XmppEventBridge.instance.sendConnectionState()

        // Only a stream error with the conflict condition gets the extra handling; per the XMPP
        // core standard, the server sends this when another session takes over the same resource.
        if (e is XMPPException.StreamErrorException) {
            if (e.streamError.condition == StreamError.Condition.conflict) {
                XmppEventBridge.instance.trackEvent(
                    "XMPP_Conflict", mapOf(
                        "error" to "${e.streamError}"
                    )
                )
                if (!XmppManager.isOnline) {
                    XmppEventBridge.instance.sendKickOut()
                }
            }
        }
    }
}

/*
 * JID helpers for the XMPP senders.
 */
package app.xmpp

import org.jxmpp.jid.BareJid
import org.jxmpp.jid.EntityFullJid
import org.jxmpp.jid.Jid
import org.jxmpp.jid.impl.JidCreate

object JidUtil {
    /** The full JID user@domain/resource a chat or room message is addressed to. */
    fun chatJid(userId: String, domain: String, resource: String): EntityFullJid =
        JidCreate.entityFullFrom(userId, domain, resource)

    /** The bare JID of a full one (room@conference.domain of room@conference.domain/resource). */
    fun bareOf(jid: Jid): BareJid = jid.asBareJid()

    /** The bare JID of a stanza's sender. */
    fun bareJid(jid: Jid): BareJid = jid.asBareJid()
}

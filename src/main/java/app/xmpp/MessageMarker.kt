/*
 * Which kind of message XmppManager.sendMessage sends: a received marker, a displayed marker or a
 * markable chat message.
 */
package app.xmpp

enum class MessageMarker {
    Received,
    Displayed,
    Normal,
}

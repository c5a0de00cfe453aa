package app.xmpp

/** Which kind of message XmppManager.sendMessage sends: a received marker, a displayed marker or a markable chat message. */
enum class MessageDirection {
    Received,
    Displayed,
    Normal,
}

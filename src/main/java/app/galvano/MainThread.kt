/*
 * Posts actions through one shared Handler; nothing runs until setHandler is called.
 */
package app.galvano

import android.os.Handler

object MainThread {
    private var handler: Handler? = null

    fun setHandler(handler: Handler) {
        this.handler = handler
    }

    fun post(action: (() -> Unit)?) {
        handler?.post {
            action?.invoke()
        }
    }
}

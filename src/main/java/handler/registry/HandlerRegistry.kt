/*
 * Keeps one FormatHandler per type number so that getHandler returns it by format index, or null
 * if none is registered.
 */
package handler.registry

import android.util.SparseArray
import handler.format.FormatHandler

object HandlerRegistry {
    private val handlers = SparseArray<FormatHandler>()

    fun register(handler: FormatHandler) {
        handlers.append(handler.type, handler)
    }

    fun getHandler(formatIndex: Int): FormatHandler? {
        return handlers[formatIndex]
    }
}

/*
 * A handler for one format, kept in HandlerRegistry under its type number.
 */
package handler.format

interface FormatHandler {
    val type: Int
}

/*
 * Reply body of a JSON request; a null body means no data came.
 */
package app.device

class HttpJsonResponse(bytes: ByteArray?) : AbstractByteHolder(bytes)

/*
 * Client that sends an HttpJsonRequest and answers the reply as an HttpJsonResponse; the two
 * callbacks run after the body is packed and after it is sent.
 */
package app.device

interface JsonRequestClient {
    fun fetch(
            request: HttpJsonRequest,
            connectTimeoutMs: Int?,
            readTimeoutMs: Int?,
            doAfterPack: () -> Unit,
            doAfterSend: () -> Unit
    ): HttpJsonResponse
}

/*
 * Sends a JSON request over HTTPS and returns the reply body, passing both directions through the
 * cipher when one is set. fetch serialises the parameters, encrypts them, calls sendRequest and
 * decrypts the reply. Each stage becomes an Outcome, so the first failure skips the rest, and
 * fetch then returns a response holding null instead of throwing.
 */
package app.device

import java.io.DataInputStream
import java.io.DataOutputStream
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject

class HttpJsonClient(
        private val settings: HttpSettings,
        /**
         * Encrypts the request body and decrypts the response body when not null.
         */
        private val cipher: RequestCipher?,
) : JsonRequestClient {
    override fun fetch(
            request: HttpJsonRequest,
            connectTimeoutMs: Int?,
            readTimeoutMs: Int?,
            doAfterPack: () -> Unit,
            doAfterSend: () -> Unit
    ): HttpJsonResponse {
        val requestBytes = runCatching {
            val json = JSONObject(request.params)

            val jsonString = json.toString()

            cipher?.encrypt(jsonString.toByteArray()) ?: jsonString.toByteArray()
        }.toOutcome()

        val responseBytes: Outcome<Pair<ByteArray, Boolean>, Throwable> = when (requestBytes) {
            is Ok -> {
                // Runs only after packing succeeded; a packing failure skips both callbacks.
                doAfterPack.invoke()

                runCatching {
                    sendRequest(
                            urlString = request.url,
                            requestMethod = request.requestMethod,
                            headerPropertyMap = request.headers,
                            bytes = requestBytes.value,
                            connectTimeoutMs = connectTimeoutMs,
                            readTimeoutMs = readTimeoutMs
                    )
                }.toOutcome().apply {
                    // Runs after every send attempt, failed or not, because apply acts on the
                    // Outcome itself.
                    doAfterSend.invoke()
                }
            }

            is Err -> requestBytes
        }

        val response: Outcome<HttpJsonResponse, Throwable> = when (responseBytes) {
            is Ok -> {
                val (bytes, error) = responseBytes.value

                // An empty decrypted body of an error response falls back to the raw body
                runCatching {
                    cipher?.run {
                        val decrypted = decrypt(bytes)
                        // For example, an error reply that decrypts to zero bytes keeps its raw
                        // bytes, while a 200 reply that decrypts to zero bytes gives an empty
                        // body.
                        if (decrypted.isEmpty() && error) HttpJsonResponse(bytes) else HttpJsonResponse(decrypted)
                    } ?: HttpJsonResponse(bytes)
                }.toOutcome()
            }

            is Err -> responseBytes
        }

        return response.unwrapOr(HttpJsonResponse(null))
    }

    /**
     * @param connectTimeoutMs connect timeout, left unchanged when null; must be positive otherwise
     * @param readTimeoutMs read timeout, left unchanged when null; must be positive otherwise
     * @return the response body and whether the response code was not 200
     */
    @Throws(Exception::class)
    fun sendRequest(
            urlString: String,
            requestMethod: RequestMethod,
            headerPropertyMap: Map<String, String>,
            bytes: ByteArray,
            connectTimeoutMs: Int?,
            readTimeoutMs: Int?,
    ): Pair<ByteArray, Boolean> {

        // Checked before any connection is opened: a timeout of 0 or -5 throws, while null keeps
        // the connection's default.
        if (listOf(connectTimeoutMs, readTimeoutMs).any { it != null && it <= 0 }) {
            throw Exception()
        }

        val url = URL(urlString)
        val urlConnection = (url.openConnection() as HttpsURLConnection).apply {
            connectTimeoutMs?.let { connectTimeout = it }
            readTimeoutMs?.let { this.readTimeout = it }

            headerPropertyMap.keys.forEach { key -> setRequestProperty(key, headerPropertyMap[key]) }

            when (requestMethod) {
                // Only POST writes a body; GET and any other method send none, and other methods
                // keep the connection's default request method.
                GetMethod -> setRequestMethod(GetMethodName.value)

                PostMethod -> {
                    setRequestMethod(PostMethodName.value)

                    doOutput = true

                    // Asking for outputStream connects, so the timeouts, headers and method must
                    // be set before this point.
                    val outToApi = DataOutputStream(outputStream)

                    outToApi.write(bytes)
                    outToApi.flush()
                }

                else -> {}
            }
        }

        var error = false

        return urlConnection.run {
                // Reading responseCode waits for the status. Anything but 200, other 2xx codes
                // included, is flagged as an error and read from the error stream, or from the
                // input stream when there is none.
                if (responseCode != 200) {
                    error = true
                    errorStream ?: inputStream
                } else {
                    DataInputStream(inputStream)
                }
            }
                .use {
                    it.readBytes()
                }
                .run {
                    Pair(this, error)
                }
    }
}

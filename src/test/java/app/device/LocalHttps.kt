package app.device

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

/** HTTPS server on 127.0.0.1 with a self-signed certificate that HttpsURLConnection trusts by default. */
class LocalHttps(private val code: Int, private val reply: ByteArray, private val delayMs: Long = 0) : AutoCloseable {
    /**
     * One received request: the method, the first value of each header and the whole body.
     */
    class Seen(val method: String, val headers: Map<String, String?>, val body: ByteArray)

    companion object {
        /** One self-signed key made by keytool, served and trusted. */
        val ssl: SSLContext by lazy {
            // createTempFile makes the file, but keytool expects no file at that path, so it is
            // deleted and only the name is kept.
            val store = File.createTempFile("local", ".p12").apply { delete(); deleteOnExit() }
            ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "k", "-keyalg", "RSA",
                    "-dname", "CN=localhost", "-ext", "san=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
                    "-keystore", store.path, "-storepass", "secret", "-keypass", "secret")
                    .redirectErrorStream(true).start().apply { inputStream.readBytes(); waitFor() }
            // Reading keytool's output and waiting for it above ensures the store is fully written
            // before it is loaded here.
            val keys = KeyStore.getInstance("PKCS12").apply { store.inputStream().use { load(it, "secret".toCharArray()) } }
            SSLContext.getInstance("TLS").apply {
                init(KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, "secret".toCharArray()) }.keyManagers,
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(keys) }.trustManagers, null)
            }
        }
    }

    val seen = mutableListOf<Seen>()
    private val server: HttpsServer

    init {
        // Sets the process-wide default factory, so every HttpsURLConnection opened afterwards
        // trusts this key.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.socketFactory)
        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            httpsConfigurator = HttpsConfigurator(ssl)
            createContext("/") { exchange ->
                synchronized(seen) {
                    seen += Seen(exchange.requestMethod, exchange.requestHeaders.mapValues { it.value.firstOrNull() },
                            exchange.requestBody.readBytes())
                }
                // The delay comes after recording, so a client that gives up still appears in
                // seen.
                Thread.sleep(delayMs)
                exchange.sendResponseHeaders(code, reply.size.toLong())
                exchange.responseBody.use { it.write(reply) }
            }
            start()
        }
    }

    val url get() = "https://127.0.0.1:${server.address.port}/api"

    override fun close() = server.stop(0)
}

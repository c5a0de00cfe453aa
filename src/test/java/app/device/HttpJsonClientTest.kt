/*
 * Drives HttpJsonClient against LocalHttps with a toy cipher. A POST must send the encrypted JSON
 * body with its headers and answer the decrypted reply. A GET must send no body, and failures must
 * answer a null body. steps records the two callbacks fetch takes, in the order they run.
 */
package app.device

import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class HttpJsonClientTest {
    /** Prefixes "enc:"; a body without the prefix decrypts to nothing. */
    private val cipher = object : RequestCipher {
        override fun encrypt(bytes: ByteArray) = "enc:".toByteArray() + bytes
        override fun decrypt(bytes: ByteArray) =
                if (String(bytes).startsWith("enc:")) bytes.copyOfRange(4, bytes.size) else ByteArray(0)
    }
    /**
     * JUnit makes a new instance for each test, so steps starts empty in each.
     */
    private val steps = mutableListOf<String>()

    /**
     * Passes the same value for both timeouts and keeps only the reply bytes.
     */
    private fun fetch(server: String, method: RequestMethod, cipher: RequestCipher? = this.cipher, timeout: Int? = 5000) =
            HttpJsonClient(HttpSettings(), cipher).fetch(HttpJsonRequest(server, method, mapOf("Token" to "t1"), mapOf("a" to 1)),
                    timeout, timeout, { steps += "packed" }, { steps += "sent" }).bytes

    @Test
    fun postSendsEncryptedJsonWithHeadersAndAnswersDecryptedReply() = LocalHttps(200, "enc:{\"ok\":true}".toByteArray()).use { server ->
        assertEquals("{\"ok\":true}", String(fetch(server.url, PostMethod)!!))
        val seen = server.seen.single()
        assertEquals("POST", seen.method)
        assertEquals("t1", seen.headers["Token"])
        assertEquals(1, JSONObject(String(seen.body).removePrefix("enc:")).getInt("a"))
        assertEquals(listOf("packed", "sent"), steps)
    }

    @Test
    fun getSendsNoBodyAndEmptyDecryptionKeepsRawBodyOnlyForErrorReplies() {
        LocalHttps(200, "plain".toByteArray()).use { server ->
            assertArrayEquals(ByteArray(0), fetch(server.url, GetMethod))
            assertEquals("GET", server.seen.single().method)
            assertEquals(0, server.seen.single().body.size)
        }
        LocalHttps(500, "oops".toByteArray()).use { server ->
            assertEquals("oops", String(fetch(server.url, GetMethod)!!))
        }
    }

    @Test
    fun failuresAnswerNullBody() = LocalHttps(200, "enc:x".toByteArray()).use { server ->
        // A non-positive timeout fails before connecting; both callbacks still run.
        assertNull(fetch(server.url, PostMethod, timeout = 0))
        assertEquals(listOf("packed", "sent"), steps)
        assertEquals(0, server.seen.size)
        // A packing failure skips both callbacks.
        steps.clear()
        val broken = object : RequestCipher {
            override fun encrypt(bytes: ByteArray): ByteArray = throw IllegalStateException()
            override fun decrypt(bytes: ByteArray) = bytes
        }
        assertNull(fetch(server.url, PostMethod, broken))
        assertEquals(emptyList<String>(), steps)
    }
}

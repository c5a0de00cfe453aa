/*
 * Checks ByteTransform.decode: a leading 0 byte marks a plain payload and a leading 1 a gzip one,
 * every failure yields an empty array, and encode throws NotImplementedError.
 */
package app.device

import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Test

class ByteTransformTest {
    /**
     * The Decompressor object overrides nothing, so decoding runs on the interface's own members.
     */
    private val transform = ByteTransform(object : Decompressor {})

    /**
     * The use block closes the gzip stream, which writes its trailer before the array is read.
     */
    private fun gzip(bytes: ByteArray) =
            ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(bytes) } }.toByteArray()

    @Test
    fun decodesPlainAndCompressedPayloads() {
        assertArrayEquals("plain".toByteArray(), transform.decode(byteArrayOf(0) + "plain".toByteArray()))
        assertArrayEquals("packed".toByteArray(), transform.decode(byteArrayOf(1) + gzip("packed".toByteArray())))
    }

    @Test
    fun anyFailureAnswersEmpty() {
        // An unknown flag, a compressed flag over bytes that aren't compressed, no bytes at all.
        for (bytes in listOf(byteArrayOf(7, 1), byteArrayOf(1, 2, 3), null)) {
            assertArrayEquals(ByteArray(0), transform.decode(bytes))
        }
    }

    @Test(expected = NotImplementedError::class)
    fun encodeIsNotImplemented() {
        transform.encode(byteArrayOf(1))
    }
}

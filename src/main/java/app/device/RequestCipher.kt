/*
 * Cipher handed to HttpJsonClient for the request and reply bodies.
 */
package app.device

interface RequestCipher {
    fun encrypt(bytes: ByteArray): ByteArray

    fun decrypt(bytes: ByteArray): ByteArray
}

/*
 * Writes certificates into the package info held by the shadow package manager, then checks
 * computeSignatureHash. The expected hash is the Base64 SHA-1 of each certificate, joined with ':'
 * in certificate order. The hash must be empty when there are no signatures or when the package is
 * unknown.
 */
package signature

import android.content.ContextWrapper
import android.content.pm.Signature
import java.security.MessageDigest
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SignatureHelperTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Calling this with no arguments sets signatures to null rather than to an empty array.
     */
    private fun setSignatures(vararg certs: ByteArray?) {
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            if (certs.isEmpty()) null else certs.map { Signature(it) }.toTypedArray()
    }

    @Test
    fun hashesEachCertificateSeparately() {
        val certs = listOf(byteArrayOf(1, 2, 3), byteArrayOf(4, 5))
        setSignatures(*certs.toTypedArray())
        val expected = certs.map { Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(it)) }
        // Trimming each piece lets the helper put spaces around the colons.
        assertEquals(expected, SignatureHelper.computeSignatureHash(app).split(':').map { it.trim() })
    }

    @Test
    fun emptyWithoutSignaturesOrPackage() {
        setSignatures()
        assertEquals("", SignatureHelper.computeSignatureHash(app))
        // Only the package name is overridden, so the package lookup fails for a name that is not
        // installed.
        val unknown = object : ContextWrapper(app) { override fun getPackageName() = "no.such.app" }
        assertEquals("", SignatureHelper.computeSignatureHash(unknown))
    }
}

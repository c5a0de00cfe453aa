/*
 * Builds a fingerprint of the running app's signing certificates: each certificate is hashed with
 * SHA-1 and Base64-encoded, the results are joined with ':', and an empty string is returned if
 * the package or algorithm lookup fails.
 */
package signature

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object SignatureHelper {
    // Base64 SHA-1 digests of the app's signing certificates, joined by ':'
    @JvmStatic
    fun computeSignatureHash(ctx: Context): String {
        try {
            val packageInfo = ctx.packageManager
                .getPackageInfo(ctx.packageName, PackageManager.GET_SIGNATURES)

            val sb = StringBuilder()
            val digest = MessageDigest.getInstance("SHA1")
            for (sig in packageInfo.signatures.orEmpty()) {
                // digest() resets the MessageDigest, so each hash covers only its own certificate
                // and nothing carries over between loop passes.
                digest.update(sig.toByteArray())
                sb.append(Base64.encodeToString(digest.digest(), Base64.DEFAULT))
                sb.append(":")
            }

            if (sb.isNotEmpty()) {
                // Removes the trailing ':'; with no signatures nothing was appended and the result
                // stays empty.
                sb.setLength(sb.length - 1)
            }
            return sb.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            return ""
        } catch (e: NoSuchAlgorithmException) {
            return ""
        }
    }
}

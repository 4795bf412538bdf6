/*
 * Checks that the package named by PACKAGE_NAME is installed and signed by a certificate whose
 * public key, as text hashed with SHA-1, equals EXPECTED_HASH. isSignatureValid runs
 * certificateMatches on the calling thread and again on the IO dispatcher, and returns true only
 * when both runs match. certificateMatches takes the first signer from findSignature, parses it as
 * X.509 and compares hex digests from sha1Hex.
 */
package app.signature

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import app.logging.AppLogger
import java.io.ByteArrayInputStream
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object SignatureVerifier {

    private const val PACKAGE_NAME = "com.example.checker"
    private const val EXPECTED_HASH = "2e1a4db5f9be9d82747e791845a00669205f3c4"

    @JvmStatic
    fun sha1Hex(input: String): String? {
        // Returns null instead of throwing when the runtime lacks SHA-1, after logging the error.
        return try {
            val digest = MessageDigest.getInstance("SHA-1")
            digest.update(input.toByteArray(Charsets.UTF_8))
            // Signum 1 makes BigInteger read the digest bytes as a non-negative number, so
            // toString(16) gives lowercase hex with no minus sign.
            BigInteger(1, digest.digest()).toString(16)
        } catch (e: NoSuchAlgorithmException) {
            AppLogger.logError(e)
            null
        }
    }

    suspend fun isSignatureValid(context: Context): Boolean {
        val certMatch = certificateMatches(context)
        val ioCheck = withContext(Dispatchers.IO) { checkOnIo(context) }
        return certMatch && ioCheck
    }

    private fun certificateMatches(context: Context): Boolean {
        return try {
            // A missing package or signer ends the check as false, and the catch below turns any
            // parsing failure into false too.
            val signature = findSignature(context) ?: return false
            ByteArrayInputStream(signature.toByteArray()).use { stream ->
                val cf = CertificateFactory.getInstance("X509")
                val cert = cf.generateCertificate(stream) as? X509Certificate
                cert?.let {
                    // The digest covers the key's toString text, not its encoded bytes, so
                    // EXPECTED_HASH only matches a hash made the same way.
                    val actualHash = sha1Hex(it.publicKey.toString())
                    EXPECTED_HASH == actualHash
                } ?: false
            }
        } catch (_: Exception) {
            false
        }
    }

    private fun findSignature(context: Context): Signature? {
        val pm = context.packageManager
        val pkg = PACKAGE_NAME.trim()
        // API 28 and later read signers from signingInfo, and older releases use the deprecated
        // signatures array. Both use only the first entry, and a NameNotFoundException becomes
        // null.
        return if (Build.VERSION.SDK_INT >= 28) {
            val info = try { pm.getPackageInfo(pkg, PackageManager.GET_SIGNING_CERTIFICATES) } catch (_: PackageManager.NameNotFoundException) { null }
            info?.signingInfo?.apkContentsSigners?.getOrNull(0)
        } else {
            @Suppress("DEPRECATION")
            val info = try { pm.getPackageInfo(pkg, PackageManager.GET_SIGNATURES) } catch (_: PackageManager.NameNotFoundException) { null }
            @Suppress("DEPRECATION")
            info?.signatures?.getOrNull(0)
        }
    }

    private fun checkOnIo(context: Context): Boolean = certificateMatches(context)
}

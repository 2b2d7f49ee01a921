/*
 * Computes a SHA-1 digest of each signing certificate of the running package, Base64-encodes each
 * one and joins them with colons. It returns an empty string if the package or the algorithm
 * cannot be found.
 */
package app.signature

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * to generate hash id of your app developer certificate
 */
object SignatureHasher {

  @JvmStatic
  fun getSignatureHash(ctx: Context): String {
    try {
      val info = ctx.packageManager.getPackageInfo(ctx.packageName, PackageManager.GET_SIGNATURES)
      val signatures = info.signatures
      val sb = StringBuilder()


      val sh = MessageDigest.getInstance("SHA1")
      for (signature in signatures) {
        // digest() resets the MessageDigest, so each signature is hashed on its own and not
        // chained onto the previous one.
        sh.update(signature.toByteArray())

        // Base64.DEFAULT ends each encoding with a newline, so each entry carries one before its
        // colon.
        sb.append(Base64.encodeToString(sh.digest(), Base64.DEFAULT))
        sb.append(":")
      }
      if (sb.isNotEmpty()) {
        // Removes the trailing colon.
        sb.setLength(sb.length - 1)
      }
      return sb.toString()
    } catch (e1: PackageManager.NameNotFoundException) {
      return ""
    } catch (e2: NoSuchAlgorithmException) {
      return ""
    }

  }
}

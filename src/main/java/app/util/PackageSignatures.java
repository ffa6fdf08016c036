package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Miscellaneous utilities to handle and query packages.
 */
public final class PackageSignatures {

  /**
   * Returns the SHA-1 signature of the specified package, or null if multiple signatures are
   * used or if the signature cannot be found.
   */
  @Deprecated
  public static byte[] getSha1Signature(Context context, String packageName)
      throws PackageManager.NameNotFoundException {
    PackageInfo packageInfo =
        context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
    Signature[] signatures = packageInfo.signatures;
    // Only a package signed with exactly one certificate gets a digest; no signatures or several
    // signatures both yield null.
    if (signatures == null || signatures.length != 1) {
      return null;
    }
    MessageDigest messageDigest = null;
    // Tries the lookup at most twice and stops at the first non-null instance; a
    // NoSuchAlgorithmException on both tries leaves the digest null.
    for (int i = 0; i < 2; i++) {
      try {
        messageDigest = MessageDigest.getInstance("SHA1");
        if (messageDigest != null) {
          break;
        }
      } catch (NoSuchAlgorithmException e) {
        // Keep going.
      }
    }
    if (messageDigest == null) {
      return null;
    }
    // The SHA-1 digest of the one signature's encoded bytes is always 20 bytes long.
    return messageDigest.digest(packageInfo.signatures[0].toByteArray());
  }
}

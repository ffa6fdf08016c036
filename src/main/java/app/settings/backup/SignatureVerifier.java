package app.settings.backup;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.util.Base64;

import java.security.MessageDigest;

public final class SignatureVerifier {
    /**
     * Returns true only if the package name matches and the Base64 SHA-1 of the first signing
     * certificate equals the stored value. A different package name kills the process first.
     * Lookup or digest errors return false.
     */
    public static boolean isSignatureValid(Context context){
        String signatureSha1 = "N87iJS8dcq2wfc9WfkP+wo+Y91M=";
        String currentSig;
        if (!context.getPackageName().equals("com.welvelia.ons")) {
            Process.killProcess(Process.myPid());
            return false;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(info.signatures[0].toByteArray());
            // trim() removes the newline that Base64.DEFAULT appends.
            currentSig = Base64.encodeToString(md.digest(), Base64.DEFAULT).trim();
            return currentSig.equals(signatureSha1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}

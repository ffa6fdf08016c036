package app.settings.backup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.Toast;

import com.welvelia.shades.MAccessibilityService;

import java.security.KeyStore;

import javax.crypto.Cipher;

import app.shades.listeners.PanelWindowManager;

@SuppressLint("NewApi")
public final class FingerprintHelper extends FingerprintManager.AuthenticationCallback {
    public CancellationSignal cancellationSignal;
    public boolean listening = false;
    public final FingerprintCallback callback;
    public final FingerprintManager fingerprintManager;
    public KeyStore keyStore;
    public Cipher cipher;
    public FingerprintManager.CryptoObject cryptoObject;

    public FingerprintHelper(Context context, FingerprintCallback callback) {
        int permissionResult = context.getPackageManager().checkPermission(android.Manifest.permission.USE_FINGERPRINT, context.getPackageName());
        if (permissionResult != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(context, "Fingerprint permission NOT granted", Toast.LENGTH_SHORT).show();
        }
        this.callback = callback;
        this.fingerprintManager = (FingerprintManager) context.getSystemService("fingerprint");
        try {
            this.keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the cipher or key cannot be set up, cryptoObject stays null.
        try {
            this.cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            this.keyStore.load(null);
            this.cipher.init(Cipher.ENCRYPT_MODE, this.keyStore.getKey("example_key", null));
        } catch (Exception e2) {
            return;
        }

        this.cryptoObject = new FingerprintManager.CryptoObject(this.cipher);
    }

    public final void cancelAuthentication() {
        CancellationSignal cancellationSignal = this.cancellationSignal;
        if (cancellationSignal != null) {
            try {
                cancellationSignal.cancel();
            } catch (Exception e) {

            }

        }

        this.listening = false;

    }



    /**
     * Authentication stays registered until it is cancelled, fails or succeeds; listening guards
     * against a second registration.
     */
    public final void startListening() {
        if (!this.listening) {
            try {
                CancellationSignal cancellationSignal = new CancellationSignal();
                this.cancellationSignal = cancellationSignal;
                this.fingerprintManager.authenticate(this.cryptoObject, cancellationSignal, 0, this, null);
                this.listening = true;
            } catch (Exception e) {
                this.listening = false;
            }
        }
    }

    @Override
    public final void onAuthenticationError(int errorCode, CharSequence errString) {
        // Cancellation by the user or an unavailable sensor only stops listening
        if (errorCode != 11 && errorCode != 1) {
            this.listening = false;
            FingerprintCallback callback = this.callback;
            if (callback != null) {
                ((PanelWindowManager) callback).registerUnlockReceiver();
            }
            return;
        }
        this.cancelAuthentication();
    }

    @Override
    public final void onAuthenticationHelp(int acquiredInfo, CharSequence helpMsg) {
        // Help code 5 is treated as a tap on the sensor; with the gesture enabled it toggles the
        // panel.
        if (acquiredInfo == 5) {
            FingerprintCallback callback = this.callback;
            if (callback != null) {
                PanelWindowManager manager = (PanelWindowManager) callback;
                ((MAccessibilityService) manager.context).onFingerprintTap();
                if (manager.fingerprintGestureEnabled) {
                    if (!manager.notificationPanel.isExpanded()) {
                        manager.expandPanel();
                    } else {
                        manager.collapsePanel();
                    }
                }
            }
        }

    }

    @Override
    public final void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        this.listening = false;
        FingerprintCallback callback = this.callback;
        if (callback != null) {
            ((PanelWindowManager) callback).registerUnlockReceiver();
        }

    }

    public interface FingerprintCallback {}
}

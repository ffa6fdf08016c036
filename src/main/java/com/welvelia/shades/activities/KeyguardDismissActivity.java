package com.welvelia.shades.activities;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

/**
 * Started from the panel while the keyguard is locked: asks the system to dismiss the keyguard,
 * then launches the Intent or PendingIntent in the extra "intent".
 */
public class KeyguardDismissActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        if (Build.VERSION.SDK_INT >= 26 && keyguardManager != null && keyguardManager.isKeyguardLocked()) {
            keyguardManager.requestDismissKeyguard(this, new KeyguardManager.KeyguardDismissCallback() {
                @Override
                public void onDismissSucceeded() {
                    launch();
                }

                @Override
                public void onDismissCancelled() {
                    finish();
                }

                @Override
                public void onDismissError() {
                    finish();
                }
            });
        } else {
            launch();
        }
    }

    private void launch() {
        Parcelable target = getIntent().getParcelableExtra("intent");
        try {
            if (target instanceof PendingIntent) {
                ((PendingIntent) target).send();
            } else if (target instanceof Intent) {
                startActivity(((Intent) target).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (Exception ignored) {
        }
        finish();
    }
}

/*
 * Trampoline activity that either requests runtime permissions or launches a given intent for a
 * caller that is not an activity, then closes itself. The static helpers start it in a new task
 * with a "list" or "intent" extra, onCreate acts on whichever extra is present, and onResume
 * finishes it.
 */
package com.welvelia.shades.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public class ForegroundActivity extends AppCompatActivity {

    /**
     * Asks for one runtime permission from a non-activity context (the panel's service).
     */
    public static void requestPermission(Context context, String permission) {
        context.startActivity(new Intent(context, ForegroundActivity.class)
                .putExtra("list", new String[]{permission})
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Starts the intent from this app's foreground, which a non-activity context may not do.
     */
    public static void start(Context context, Intent intent) {
        context.startActivity(new Intent(context, ForegroundActivity.class)
                .putExtra("intent", intent)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 69 is the request code passed to requestPermissions in onCreate.
        if (requestCode == 69 && (resultCode == Activity.RESULT_OK)) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] list = getIntent().getStringArrayExtra("list");
        if (list != null) {
            // Skipped when the "list" extra is absent, as for intents sent through start.
            ActivityCompat.requestPermissions(this, list, 69);
        }
        Intent intent = getIntent().getParcelableExtra("intent");
        if (intent != null) {
            // A failed launch, such as no matching activity, is swallowed, so the caller gets no
            // error.
            try {
                startActivity(intent);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate.
        finish();
    }
}

/*
 * Base activity that sends every back press to handleBack through a callback enabled from
 * creation, so subclasses override handleBack to intercept back navigation.
 */
package app.startup;

import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

public class BackHandlingActivity extends AppCompatActivity {

    public final OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public final void handleOnBackPressed() {
            handleBack();
        }
    };

    // Disables this callback and passes the back press on to the remaining handlers.
    public void handleBack() {
        backCallback.setEnabled(false);
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tying the callback to this activity as lifecycle owner means it is removed when the
        // activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, backCallback);
    }
}

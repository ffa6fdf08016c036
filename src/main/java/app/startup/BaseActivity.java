package app.startup;

import android.os.Bundle;

public class BaseActivity extends BackHandlingActivity {

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Asked once per start of the screen, after the subclass has built its views.
        if (savedInstanceState == null) {
            ensurePermissions();
        }
    }

    // Checked at start; subclasses ask for what they still miss.
    public void ensurePermissions() {
    }

    // A back press that nothing else handles ends here.
    @Override
    public void handleBack() {
        showRateDialog();
    }

    public void showRateDialog() {
        finish();
    }
}

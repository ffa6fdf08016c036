// Stand-in for the GDPR consent library (b.c.a): the consent store. Nothing is consented unless a test's own call says so;
// no consent form is shown.
package b.c.a;

import android.app.Activity;
import android.content.Context;

import b.c.a.r.h;

public final class c_2 {
    private static c_2 instance;
    private e_2 state = new e_2(d_2.UNKNOWN);

    public static synchronized c_2 e() {
        if (instance == null) {
            instance = new c_2();
        }
        return instance;
    }

    public void a(Context context) {
    }

    public e_2 b() {
        return state;
    }

    public void a(d_2 consent) {
        state = new e_2(consent);
    }

    // Checks whether consent must be asked for; there is no consent service to ask.
    public void a(Activity activity, m setup) {
    }

    // Shows the consent form; there is none to show.
    public void a(Activity activity, m setup, boolean inEea) {
    }

    public interface c_3 {
        void a(h consentInfo);

        void a(e_2 status, boolean consentRequired);
    }
}

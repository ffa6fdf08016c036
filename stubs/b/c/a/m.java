// Stand-in for the GDPR consent library (b.c.a): the consent form setup.
package b.c.a;

import java.util.ArrayList;
import java.util.List;

public final class m {
    public final g[] purposes;
    public final List<f> networks = new ArrayList<>();
    public String policyUrl;
    public k location;
    public int theme;
    public boolean[] flags = new boolean[7];

    public m(g... purposes) {
        this.purposes = purposes;
    }

    public void a(String policyUrl) {
        this.policyUrl = policyUrl;
    }

    public void a(boolean value) {
        flags[0] = value;
    }

    public void b(boolean value) {
        flags[1] = value;
    }

    public void c(boolean value) {
        flags[2] = value;
    }

    public void d(boolean value) {
        flags[3] = value;
    }

    public void e(boolean value) {
        flags[4] = value;
    }

    public void f(boolean value) {
        flags[5] = value;
    }

    public void a(k location) {
        this.location = location;
    }

    public void a(int theme) {
        this.theme = theme;
    }

    public void a(f network) {
        networks.add(network);
    }
}

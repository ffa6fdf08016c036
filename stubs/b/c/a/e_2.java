// Stand-in for the GDPR consent library (b.c.a): the stored consent of the user.
package b.c.a;

public final class e_2 {
    private final d_2 consent;

    public e_2(d_2 consent) {
        this.consent = consent;
    }

    public d_2 a() {
        return consent;
    }
}

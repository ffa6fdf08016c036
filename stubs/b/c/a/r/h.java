// Stand-in for the GDPR consent library (b.c.a): the answer of a consent check.
package b.c.a.r;

public final class h {
    private final boolean inEea;

    public h(boolean inEea) {
        this.inEea = inEea;
    }

    public boolean a() {
        return inEea;
    }
}

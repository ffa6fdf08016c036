// Stand-in for the GDPR consent library (b.c.a): an ad network named in the form.
package b.c.a;

public final class f {
    public String name;

    public void a(String name) {
        this.name = name;
    }
}

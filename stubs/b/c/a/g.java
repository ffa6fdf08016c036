// Stand-in for the GDPR consent library (b.c.a): the consent purposes a form asks for.
package b.c.a;

public final class g {
    public static final g a = new g("personal_data");
    public static final g b_4 = new g("ads");

    public final String name;

    private g(String name) {
        this.name = name;
    }
}

// Stand-in for the GDPR consent library (b.c.a): where the form may be shown.
package b.c.a;

public enum k {
    f
}

// Stand-in for the GDPR consent library (b.c.a): the consent states.
package b.c.a;

public enum d_2 {
    UNKNOWN,
    NO_CONSENT,
    NON_PERSONAL_CONSENT_ONLY,
    PERSONAL_CONSENT;

    // Whether personalised ads may be shown.
    public boolean a() {
        return this == PERSONAL_CONSENT;
    }
}

/* Stand-in for the Google consent SDK (UMP) under the obfuscated names the launcher uses; no registry here serves it. */
package x1;

/** Request parameters, built by a_2. */
public class d_2 {
    public final boolean underAgeOfConsent;

    private d_2(boolean underAgeOfConsent) {
        this.underAgeOfConsent = underAgeOfConsent;
    }

    public static class a_2 {
        private boolean underAgeOfConsent;

        public a_2 b(boolean underAgeOfConsent) {
            this.underAgeOfConsent = underAgeOfConsent;
            return this;
        }

        public d_2 a() {
            return new d_2(underAgeOfConsent);
        }
    }
}

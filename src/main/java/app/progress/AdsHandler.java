/*
 * A single callback that tells whether consent is still required.
 */
package app.progress;

/**
 * The menu that learns whether the user still has to give ad consent.
 */
public interface AdsHandler {

    void onConsentUpdated(boolean consentRequired);
}

/*
 * Callbacks for the outcome of a biometric check: success, failure or error.
 */
package listener;

public interface BiometricCallback {
    void onAuthenticationSucceeded();

    void onAuthenticationFailed();

    void onAuthenticationError(String error);
}

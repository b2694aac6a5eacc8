/*
 * Callback pair offering onGuest and onAuthentication outcomes.
 */
package rentebex.listeners;

public interface AuthenticationListener {
    void onGuest();

    void onAuthentication();
}

/*
 * Reports a login outcome: onLogin, or onError without details.
 */
package rentebex.listeners;

public interface LoginDataListener {
    void onLogin();

    void onError();
}

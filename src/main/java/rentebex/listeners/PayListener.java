/*
 * Receives each payment result; PayHandler reports refused payments with false.
 */
package rentebex.listeners;

public interface PayListener {
    void onPostPay(boolean success, int payCode);
}

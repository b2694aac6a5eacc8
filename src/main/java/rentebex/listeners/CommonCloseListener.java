/*
 * A single close notification; StartInit implementers call it when done.
 */
package rentebex.listeners;

public interface CommonCloseListener {
    void onClose();
}

/*
 * Callback that receives entered text as one String.
 */
package rentebex.listeners;

public interface EditTextListener {
    void getText(String text);
}

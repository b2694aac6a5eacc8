/*
 * Offers an initAppliction hook whose body is empty, so calling it changes nothing.
 */
package rentebex.handler;

public class DialogHandler {
    public static void initAppliction() {
    }
}

/*
 * initAppliction here is an empty hook; calling it has no effect.
 */
package rentebex.handler;

public class ExchangeCodeHandler {
    public static void initAppliction() {
    }
}

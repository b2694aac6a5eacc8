/*
 * Pay module contract: onInit receives the result listener, pay takes a code.
 */
package rentebex.modules;

import rentebex.listeners.PayListener;

public abstract class BasePay {
    public abstract void onInit(PayListener listener);

    public abstract void pay(int payCode);
}

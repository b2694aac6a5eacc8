package rentebex.modules;

/**
 * A pay SDK that may take over exit, login or "more games": true means it handles them.
 */
public abstract class ExtendPay extends BasePay {
    public abstract Boolean onExit();

    public abstract Boolean onLogin();

    public abstract Boolean onOpenMoreGame();
}

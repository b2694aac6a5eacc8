package rentebex.handler;

public class AccountHandler {
    public static void init() {
    }
}

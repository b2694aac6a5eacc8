package rentebex.config;

/**
 * Order states answered by kengsdk/api/getOrderState (the reply's code).
 */
public class OrderStateConfig {
    /** 已支付，可发货 */
    public static final int DELIVER = 0;
    /** 已发货 */
    public static final int DELIVERED = 1;
    /** 订单不存在 */
    public static final int NOT_EXIST = 2;
    /** 签名错误 */
    public static final int SIGN_ERROR = 3;
}

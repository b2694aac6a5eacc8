package rentebex.data;

/**
 * A local pay order that can be exchanged.
 */
public class OrderIDData {
    public String productName;
    public String desc;
    public float amount;
    public String time;
    public String orderId;
    /** 0 待兑换，1 已兑换，2 无效 */
    public int state;
    /** 支付代码 */
    public int payid;
}

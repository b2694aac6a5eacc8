/*
 * Callback for PayOrderIDHandler.verifyOrderID; network failures arrive with code -1.
 */
package rentebex.listeners;

public interface PayApiListener {
    /** 网络异常 */
    void onError(int code, String msg);

    /** 订单状态，code为OrderStateConfig中的值 */
    void onCallBack(int code, String msg);
}

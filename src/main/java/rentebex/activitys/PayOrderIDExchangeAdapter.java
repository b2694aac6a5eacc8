/*
 * Fills each row of an order list from the OrderIDData stored under the "orderdata" key of the
 * row's map, and wires the row's button to exchange that order. A click looks the order up through
 * PayOrderIDHandler by its id and asks PayOrderIDHandler.verifyOrderID to check it. Depending on
 * the code the callback returns, it reports delivery to the pay listener and marks the order
 * delivered, marks the order as erroneous, or only shows a message. The exchangeBtn field is
 * shared by all rows. getView points it at the row being built, and each callback points it back
 * at the clicked button before updateBtnState restyles it, so the two steps must stay paired.
 */
package rentebex.activitys;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import rentebex.baseframe.kengsdk.R;
import rentebex.config.OrderStateConfig;
import rentebex.core.KengSDK;
import rentebex.core.KengSDKEvents;
import rentebex.data.OrderIDData;
import rentebex.handler.PayOrderIDHandler;
import rentebex.listeners.PayApiListener;
import rentebex.utils.Utils;
import rentebex.utils.ZLog;

public class PayOrderIDExchangeAdapter extends SimpleAdapter {
    /**
     * Same list passed to the superclass, kept so getView and the click callbacks can reach each
     * row's OrderIDData by position.
     */
    private List<Map<String, Object>> list;
    /**
     * Must be an Activity, because the verification callbacks cast it to post button updates onto
     * the UI thread.
     */
    private Context context=null;
    /**
     * Button last touched by getView or a callback; updateBtnState always acts on this field
     * rather than on a parameter.
     */
    private Button exchangeBtn;

    public PayOrderIDExchangeAdapter(Context context, List<Map<String, Object>> list, int resource, String[] from, int[] to) {
        super(context, list, resource, from, to);
        this.list = list;
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The superclass inflates or reuses the row view and binds the from/to columns; the five
        // order fields below are then set directly from the row's OrderIDData.
        View view = super.getView(position, convertView, parent);
        String productName=((OrderIDData)list.get(position).get("orderdata")).productName;
        String desc=((OrderIDData)list.get(position).get("orderdata")).desc;
        String amount= Float.toString(((OrderIDData)list.get(position).get("orderdata")).amount);
        String  time=((OrderIDData)list.get(position).get("orderdata")).time;
        final String orderId=((OrderIDData)list.get(position).get("orderdata")).orderId;
        TextView textView_productName=view.findViewById(R.id.payorder_listview_goodsmsg);
        TextView textView_desc=view.findViewById(R.id.payorder_listview_msgmsg);
        TextView textView_amount=view.findViewById(R.id.payorder_listview_mountmsg);
        TextView textView_time=view.findViewById(R.id.payorder_listview_timetmsg);
        TextView textView_orderid=view.findViewById(R.id.payorder_listview_orderidmsg);
        textView_productName.setText(productName);
        textView_desc.setText(desc);
        textView_amount.setText(amount);
        textView_time.setText(time);
        textView_orderid.setText(orderId);
        final int state=((OrderIDData)list.get(position).get("orderdata")).state;
        exchangeBtn=view.findViewById(R.id.payorder_listview_button);
        exchangeBtn.setTag(position);
        // Reset on every bind because the list reuses row views, so a recycled view could
        // otherwise keep another order's label.
        exchangeBtn.setText("兑换");
        exchangeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Looks the order up by id in PayOrderIDHandler's records instead of trusting the
                // row copy; null means no stored record.
                OrderIDData stored = PayOrderIDHandler.getOrderIDDataAt(orderId);
                // In test pay an order that is not stored is exchanged with the row's own data.
                final OrderIDData orderIDData = stored == null && KengSDK.getInstance().isTestPay() ? (OrderIDData) list.get(position).get("orderdata") : stored;
                // Outside test pay a missing record stops here with an error toast; in test pay
                // the row's own data was substituted above.
                if (orderIDData == null && !KengSDK.getInstance().isTestPay()) {
                    Utils.showLongToast("订单数据异常！");
                } else {
                    ZLog.warring("订单正在处理中。。。");
                    // The result arrives through the listener: onError covers a failed request,
                    // and onCallBack carries an order state code compared against
                    // OrderStateConfig.
                    PayOrderIDHandler.verifyOrderID(orderIDData.orderId, new PayApiListener() {
                        @Override
                        public void onError(int code, String msg) {
                            Utils.showLongToast("网络异常，无法兑换订单");
                            ZLog.error("订单兑换失败，错误代码："+code+"，错误原因："+msg);
                        }

                        @Override
                        public void onCallBack(int code, String msg) {
                            // DELIVER means the order may be handed out now. On the UI thread the
                            // pay listener is told the payment succeeded with the order's payid,
                            // the order is marked delivered, and the clicked button is restyled.
                            if (code==OrderStateConfig.DELIVER){
                                //成功后处理回调
                                ((Activity)context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        KengSDKEvents._getPayListener().onPostPay(true,orderIDData.payid);
                                        PayOrderIDHandler.deliveryOrderID(orderIDData.orderId);
                                        // Points the shared field at the clicked button so
                                        // updateBtnState restyles this row, not whichever row
                                        // getView bound last.
                                        exchangeBtn = (Button) v;
                                        updateBtnState(orderIDData.state);
                                    }
                                });
                                Utils.showLongToast("订单已发货成功，请进入游戏查看道具发放情况！");
                            }else {
                                //错误的处理方式
                                if (code==OrderStateConfig.NOT_EXIST) {
                                    PayOrderIDHandler.errorOrderID(orderIDData.orderId);
                                    Utils.showLongToast("订单无效！");
                                }else if (code==OrderStateConfig.DELIVERED){
                                    // Already delivered on the server: the local record is marked
                                    // delivered, but the pay listener is not called, so the game
                                    // gets no second success.
                                    PayOrderIDHandler.deliveryOrderID(orderIDData.orderId);
                                    Utils.showLongToast("订单已经完成兑换，无法二次发货！");
                                }else if (code==OrderStateConfig.SIGN_ERROR){
                                    Utils.showLongToast("订单签名异常！");
                                }
                                ((Activity)context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        exchangeBtn = (Button) v;
                                        updateBtnState(orderIDData.state);
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
        return view;
    }
    /**
     * Maps a state to the shared button's look. 0 re-enables it with the exchange label; 1 and 2
     * disable it with the exchanged or invalid label and a blue or red background. Any other value
     * leaves the button unchanged. Callers must set exchangeBtn first.
     */
    public void updateBtnState(int btnState){
        switch (btnState){
            case 0:
                exchangeBtn.setText("兑换");
                exchangeBtn.setEnabled(true);
                break;
            case 1:
                exchangeBtn.setText("已兑换");
                exchangeBtn.setBackgroundResource(R.drawable.rentebex_alert_dialog_right_selector_bule);
                exchangeBtn.setEnabled(false);
                break;
            case 2:
                exchangeBtn.setText("订单无效");
                exchangeBtn.setBackgroundResource(R.drawable.rentebex_alert_dialog_right_selector_red);
                exchangeBtn.setEnabled(false);
                break;
        }
    }
}

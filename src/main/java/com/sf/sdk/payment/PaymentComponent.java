package com.sf.sdk.payment;

import android.app.Activity;

import com.sf.sdk.data.SFOrder;
import com.sf.sdk.plugin.Plugin;

import java.util.List;

/**
 * 支付组件接口，基于 {@link Plugin}
 */
public interface PaymentComponent extends Plugin {

    /**
     * 刷新
     * @param activity 当前 activity
     */
    void refresh(Activity activity);

    /***
     * 发起支付操作
     * @param activity 当前 activity
     * @param order 订单信息
     */
    void launchPayment(Activity activity, SFOrder order);

    /**
     * 查询商品信息
     * @param productIds 商品 ID 列表
     */
    void queryProducts(List<String> productIds);

    /**
     * 恢复购买
     */
    void restore();

    /**
     * 销毁
     */
    void destroy();

    /**
     * 是否支付中
     * @return true：正在支付中
     */
    boolean isPaying();
}

package com.sf.sdk.api;

/**
 * PaymentManager's name for {@link com.sf.sdk.order.OrderApi}, which holds every order request.
 */
public class OrderApi extends com.sf.sdk.order.OrderApi {
}

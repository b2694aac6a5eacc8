package com.sf.sdk.callback;

/**
 * Same shape as RequestCallback; the payment code names it this way.
 */
public interface ResultCallback<T> extends RequestCallback<T> {
}

/*
 * A single-method callback that receives one value of type T.
 */
package com.sf.sdk.function;

public interface ValueCallback<T> {
    void accept(T value);
}

/*
 * Two-value callback; implementations receive both values in one call.
 */
package com.letv.star.util;

public interface ActionCallback<T, V> {
    public void call(T info1, V info2);
}

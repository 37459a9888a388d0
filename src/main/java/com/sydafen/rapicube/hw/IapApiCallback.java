/*
 * Carries one IAP request's outcome: onSuccess with its result, or onFail.
 */
package com.sydafen.rapicube.hw;

public interface IapApiCallback<T> {
    void onSuccess(T result);
    void onFail(Exception e);
}

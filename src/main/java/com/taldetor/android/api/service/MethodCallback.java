/*
 * A generic callback whose success and failure handlers both receive a value of the same type T.
 */
package com.taldetor.android.api.service;

public interface MethodCallback<T> {
    public void onSuccess(T result);
    public void onFail(T result);
}

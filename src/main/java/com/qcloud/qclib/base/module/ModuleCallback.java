/*
 * Receives one result: the data on success, or a status and message on failure.
 */
package com.qcloud.qclib.base.module;

/**
 * ModuleCall 的结果回调，在主线程调用。
 * Java 抽象类：实现方可把参数声明为可空或非空。
 */
public abstract class ModuleCallback<T> {

    public abstract void onSuccess(T t);

    public abstract void onError(int status, String message);
}

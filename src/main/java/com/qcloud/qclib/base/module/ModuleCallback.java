package com.qcloud.qclib.base.module;

/**
 * ModuleCall 的结果回调，在主线程调用。
 * Java 接口：实现方可把参数声明为可空或非空。
 */
public interface ModuleCallback<T> {

    void onSuccess(T t);

    void onError(int status, String message);
}

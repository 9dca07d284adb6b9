package com.vellario.common.push.utils.reflect;

/**
 * 反射调用的结果：ok 为 true 时 value 是返回值，否则 error 是失败原因
 */
public class Result {

    public final boolean ok;

    public final Object value;

    public final Throwable error;

    private Result(boolean ok, Object value, Throwable error) {
        this.ok = ok;
        this.value = value;
        this.error = error;
    }

    public static Result success(Object value) {
        return new Result(true, value, null);
    }

    public static Result failure(Throwable error) {
        return new Result(false, null, error);
    }
}

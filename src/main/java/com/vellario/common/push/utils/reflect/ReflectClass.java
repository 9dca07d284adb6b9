package com.vellario.common.push.utils.reflect;

import java.lang.reflect.Method;

/**
 * 按类名反射调用静态方法，任何一步失败都得到 ok 为 false 的 Result，不抛出异常
 */
public class ReflectClass {

    private final Class<?> clazz;

    private final Throwable error;

    private ReflectClass(Class<?> clazz, Throwable error) {
        this.clazz = clazz;
        this.error = error;
    }

    public static ReflectClass forName(String className) {
        try {
            return new ReflectClass(Class.forName(className), null);
        } catch (ClassNotFoundException e) {
            return new ReflectClass(null, e);
        }
    }

    public StaticMethod method(String name, Class<?>... parameterTypes) {
        if (clazz == null) {
            return new StaticMethod(null, error);
        }
        try {
            Method method = clazz.getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            return new StaticMethod(method, null);
        } catch (NoSuchMethodException | SecurityException e) {
            return new StaticMethod(null, e);
        }
    }

    /**
     * 找到（或没找到）的静态方法
     */
    public static class StaticMethod {

        private final Method method;

        private final Throwable error;

        StaticMethod(Method method, Throwable error) {
            this.method = method;
            this.error = error;
        }

        public Result invoke(Object... args) {
            if (method == null) {
                return Result.failure(error);
            }
            try {
                return Result.success(method.invoke(null, args));
            } catch (Exception e) {
                return Result.failure(e);
            }
        }
    }
}

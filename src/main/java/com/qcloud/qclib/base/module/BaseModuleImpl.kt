/*
 * Makes a module interface usable through a dynamic proxy. The proxy forwards each call by name
 * and parameter types to the class named by @ProxyTarget.
 */
package com.qcloud.qclib.base.module

import com.qcloud.qclib.beans.BaseResponse
import java.lang.reflect.Proxy

/**
 * 模块实现的基类：方法与接口同名同参，返回 RxJava 数据源（Observable 等），由代理包成 ModuleCall
 */
open class BaseModuleImpl {

    companion object {
        /**
         * 按接口上的 @ProxyTarget 找到实现，接口方法的调用转给实现中同名同参的方法，结果装进 ModuleCall
         */
        @JvmStatic
        fun <T : BaseModule> create(clazz: Class<T>): T {
            val target = clazz.getAnnotation(ProxyTarget::class.java)
                ?: throw IllegalArgumentException("${clazz.name} 没有 @ProxyTarget")
            // One implementation per proxy, built through its public no-argument constructor.
            val impl = target.value.java.newInstance()
            @Suppress("UNCHECKED_CAST")
            return Proxy.newProxyInstance(clazz.classLoader, arrayOf(clazz)) { proxy, method, args ->
                if (method.declaringClass == Any::class.java) {
                    // Object methods such as toString go straight to the implementation. args is
                    // null for methods without parameters.
                    return@newProxyInstance method.invoke(impl, *(args ?: arrayOf()))
                }
                // Only public methods with exactly the same parameter types are found; any other
                // case throws NoSuchMethodException.
                val implMethod = impl.javaClass.getMethod(method.name, *method.parameterTypes)
                val source = implMethod.invoke(impl, *(args ?: arrayOf()))
                // The result is wrapped only when the interface declares ModuleCall and the
                // implementation returned something else.
                if (ModuleCall::class.java.isAssignableFrom(method.returnType) && source !is ModuleCall<*>) {
                    ModuleCall<BaseResponse<*>>().apply { setObservable(source) }
                } else {
                    source
                }
            } as T
        }
    }
}

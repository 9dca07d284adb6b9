package com.qcloud.qclib.base.module

import kotlin.reflect.KClass

/**
 * 标在模块接口上，指明实现它的类；BaseViewModel.getModule 据此创建代理
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class ProxyTarget(val value: KClass<out BaseModuleImpl>)

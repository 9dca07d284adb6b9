/*
 * Presenter base for non-page code: attach stores the view, detach clears it, and getModule
 * creates modules through BaseModuleImpl.
 */
package com.vellario.common.compatible

import com.qcloud.qclib.base.module.BaseModule
import com.qcloud.qclib.base.module.BaseModuleImpl

/**
 * 非页面（如服务）用的 Presenter 基类：attach 绑定视图，detach 解除
 */
open class BasePresenter<V> {

    var mView: V? = null
        private set

    fun attach(view: V) {
        mView = view
    }

    fun detach() {
        mView = null
    }

    fun <T : BaseModule> getModule(clazz: Class<T>): T = BaseModuleImpl.create(clazz)
}

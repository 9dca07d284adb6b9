/*
 * ViewModel base that joins the default EventBus when it is created and leaves it in onCleared, so
 * each live instance receives events between those two points. Events that no subclass handles end
 * up in busEvent.
 */
package com.vellario.common.compatible

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.qcloud.qclib.base.module.BaseModule
import com.qcloud.qclib.base.module.BaseModuleImpl
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.RxBusEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 页面 ViewModel 的基类：取模块、收事件总线的事件（子类覆盖 onMessageEvent），
 * 未处理的事件（如 -400 登录过期）交给 busEvent，由 BaseActivity 观察
 */
open class BaseViewModel : ViewModel() {

    val busEvent = MutableLiveData<RxBusEvent>()

    /** 请求的结果或出错（isHandle 的含义由各子类约定） */
    val errorValue = MutableLiveData<LoadResBean>()

    /** 只需弹出提示的文字 */
    val toastValue = MutableLiveData<String>()

    // Callers also ask getErrorValue(); this serves them under another JVM name.
    @JvmName("errorValueOf")
    fun getErrorValue(): MutableLiveData<LoadResBean> = errorValue

    init {
        EventBus.getDefault().register(this)
    }

    fun <T : BaseModule> getModule(clazz: Class<T>): T = BaseModuleImpl.create(clazz)

    /**
     * ThreadMode.MAIN delivers each event on the main thread, which assigning a MutableLiveData
     * value requires.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(event: RxBusEvent) {
        busEvent.value = event
    }

    /**
     * EventBus keeps a reference to every registered subscriber, so without this a cleared model
     * would keep receiving events and stay in memory.
     */
    override fun onCleared() {
        super.onCleared()
        EventBus.getDefault().unregister(this)
    }
}

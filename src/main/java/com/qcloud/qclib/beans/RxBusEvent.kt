/*
 * Event for the bus, built with a fixed type and an optional obj that stays null unless set.
 */
package com.qcloud.qclib.beans

/**
 * 事件总线的事件：type 事件类型（多为 R.id 或 -400 登录过期），obj 携带的数据
 */
class RxBusEvent private constructor(val type: Int, val obj: Any?) {

    class Builder(private val type: Int) {
        private var obj: Any? = null

        fun setObj(obj: Any?) = apply { this.obj = obj }

        /**
         * Same as setObj.
         */
        fun setObj_2(obj: Any?) = setObj(obj)

        fun build() = RxBusEvent(type, obj)
    }

    companion object {
        @JvmStatic
        fun newBuilder(type: Int) = Builder(type)
    }
}

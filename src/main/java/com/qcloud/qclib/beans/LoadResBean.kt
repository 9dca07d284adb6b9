package com.qcloud.qclib.beans

/**
 * 一次请求或操作的结果：isHandle 是否成功（或由调用方约定的标记），message 提示文字
 */
class LoadResBean private constructor(val isHandle: Boolean, val message: String) {

    // Callers also ask isHandle() and getMessage(); these serve them under other JVM names.
    @JvmName("handled")
    fun isHandle(): Boolean = isHandle

    @JvmName("messageOf")
    fun getMessage(): String = message

    class Builder {
        private var isHandle = false
        private var message = ""

        fun isHandle(isHandle: Boolean) = apply { this.isHandle = isHandle }

        fun message(message: String) = apply { this.message = message }

        fun build() = LoadResBean(isHandle, message)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

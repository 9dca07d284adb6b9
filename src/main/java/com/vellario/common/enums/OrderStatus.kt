/*
 * Enumerates order states, each with an integer key and a Chinese display label, and converts a
 * stored integer code back into a constant.
 */
package com.vellario.common.enums

enum class OrderStatus(val key: Int, val value: String) {
    UN_DISPATCH(0, "待调度"),
    HAS_DISPATCH(1, "已调度"),
    FINISH(2, "已完成"),
    CANCEL(3, "已取消"),
    OTHER(-1, "其他");

    // Callers also ask getKey(); this serves them under another JVM name.
    @JvmName("keyOf")
    fun getKey(): Int = key

    companion object {

        /**
         * Overloads the built-in valueOf(String); unknown codes such as 7 or -5 fall to OTHER.
         */
        fun valueOf(status: Int): OrderStatus {
            return when (status) {
                0 -> UN_DISPATCH
                1 -> HAS_DISPATCH
                2 -> FINISH
                3 -> CANCEL
                else -> OTHER
            }
        }
    }
}

/*
 * Enumerates agreement types, each with an integer key and a Chinese title, and converts integer
 * codes back into constants.
 */
package com.vellario.common.enums

enum class ProtocolType(val key: Int, val value: String) {
    REGISTER(0, "用户协议与隐私政策"),
    WALLET(1, "钱包协议"),
    DRIVER_AND_CARRIER(2, "司机与承运人协议"),
    NEED_KNOW(3, "协议须知"),
    OTHER(-1, "其他");


    companion object {

        /**
         * Codes 0–3 map one-to-one; anything else, e.g. 9, returns OTHER.
         */
        fun valueOf(status: Int): ProtocolType {
            return when (status) {
                0 -> REGISTER
                1 -> WALLET
                2 -> DRIVER_AND_CARRIER
                3 -> NEED_KNOW
                else -> OTHER
            }
        }
    }
}

/*
 * Enumerates waybill lifecycle states with keys 0–7 plus OTHER at -1, each with a Chinese label,
 * and converts integer codes back into constants.
 */
package com.vellario.common.enums

enum class WaybillStatus(val key: Int, val value: String) {
    UN_RECEIVE(0, "待接单"),
    UN_PICK_UP(1, "待提货"),
    TRANSPORTING(2, "运输中"),
    UN_SIGN(3, "待签收"),
    FINISH(4, "已完成"),
    CANCEL(5, "已取消"),
    REFUSE(6, "已拒绝"),
    WAIT_FOR_CONFIRM(7,"等司机确认"),
    OTHER(-1, "其他");

    companion object {

        /**
         * Code 7 maps to WAIT_FOR_CONFIRM; negative or larger codes, e.g. 8, give OTHER.
         */
        fun valueOf(status: Int): WaybillStatus {
            return when (status) {
                0 -> UN_RECEIVE
                1 -> UN_PICK_UP
                2 -> TRANSPORTING
                3 -> UN_SIGN
                4 -> FINISH
                5 -> CANCEL
                6 -> REFUSE
                7 -> WAIT_FOR_CONFIRM
                else -> OTHER
            }
        }
    }
}

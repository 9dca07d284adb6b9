/*
 * Enumerates subsidy and deduction kinds, each with an integer key and a Chinese label, resolvable
 * from their codes.
 */
package com.vellario.common.enums

enum class SubsidyType(val key: Int, val value: String) {
    SUBSIDY(0, "补贴"),
    DEDUCTION(1, "扣款"),
    OTHER_ADD(2, "增加"),
    OTHER_SUBTRACT(3, "扣减"),
    OTHER(-1, "其他");


    companion object {

        /**
         * Codes outside 0–3 resolve to OTHER rather than throwing.
         */
        fun valueOf(status: Int): SubsidyType {
            return when (status) {
                0 -> SUBSIDY
                1 -> DEDUCTION
                2 -> OTHER_ADD
                3 -> OTHER_SUBTRACT
                else -> OTHER
            }
        }
    }
}

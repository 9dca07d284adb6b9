/*
 * Two constants naming a dialog's buttons: POSITIVE and NEGATIVE.
 */
package com.qcloud.qclib.materialdesign.enums

/**
 * 对话框按钮
 */
enum class DialogAction {
    POSITIVE,
    NEGATIVE
}

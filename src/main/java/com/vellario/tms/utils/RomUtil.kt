/*
 * Answers each phone-system check by forwarding to a single matching call in another utility.
 */
package com.vellario.tms.utils

import com.qcloud.qclib.utils.OSUtil
import com.vellario.common.push.utils.QPushUtil

/**
 * 手机系统（厂商）判断
 */
object RomUtil {

    fun isMiui(): Boolean = QPushUtil.isXiaoMi()

    fun isOppo(): Boolean = OSUtil.isOppo()

    fun isVivo(): Boolean = OSUtil.isVivo()
}

package com.vellario.common.utils

import com.vellario.common.base.BaseApplication

import java.io.File

/**
 * 证件识别用的工具：照片保存位置，识别结果里车辆识别代号、IC 卡号的校验
 */
object OcrUtil {

    // 车辆识别代号：17 位数字和字母，不含 I、O、Q
    private val CAR_VIN = Regex("^[A-HJ-NPR-Z0-9]{17}$", RegexOption.IGNORE_CASE)

    // IC 卡号：全是数字
    private val IC_CARD = Regex("^\\d+$")

    /**
     * 识别用照片的保存文件：应用缓存目录的 ocr 文件夹下，每次取一个新名字
     */
    val saveFile: File
        get() {
            val dir = File(BaseApplication.mApplication!!.cacheDir, "ocr")
            if (!dir.exists()) {
                dir.mkdirs()
            }
            return File(dir, "ocr_${System.currentTimeMillis()}.jpg")
        }

    fun isRightCarVin(vin: String?): Boolean = vin != null && CAR_VIN.matches(vin.trim())

    fun isRightIcCar(cardNo: String?): Boolean = cardNo != null && IC_CARD.matches(cardNo.trim())
}

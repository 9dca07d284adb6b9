package com.vellario.common.utils

import android.content.Context
import android.view.OrientationEventListener

import com.vellario.common.listener.OnScreenOrientationChangeListener

/**
 * 监听手机方向，取最近的 0、90、180、270 度；方向变了时告诉监听者(新方向和上一个方向)。
 * 拍照时读 ratotion 决定水印和照片怎么转。用 enable()/disable() 开关。
 */
class OrientationEventUtil(context: Context, private val listener: OnScreenOrientationChangeListener?) :
        OrientationEventListener(context) {

    /** 当前方向：0、90、180、270 */
    var ratotion = 0
        private set

    override fun onOrientationChanged(orientation: Int) {
        // 手机平放时方向未知，保持原来的方向
        if (orientation == ORIENTATION_UNKNOWN) {
            return
        }
        // 以 45 度为界取最近的直角，如 30 -> 0，60 -> 90，350 -> 0
        val rotation = (orientation + 45) / 90 % 4 * 90
        if (rotation != ratotion) {
            val last = ratotion
            ratotion = rotation
            listener?.screenOrientationChange(rotation, last)
        }
    }
}

/*
 * Turns a tap on the camera preview into a focus and metering region. The touch point is rotated
 * into sensor coordinates, and a square around it is clipped to the sensor. An autofocus trigger
 * is sent once, and then the repeating preview request is restored. When any camera object is
 * null, the tap is ignored.
 */
package com.vellario.common.listener

import android.graphics.Rect
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.MeteringRectangle
import android.os.Handler
import android.view.MotionEvent
import android.view.TextureView
import android.view.View

/**
 * 相机预览点击对焦：按点到的位置设对焦和测光区域，触发一次对焦后继续预览
 */
class TextureViewTouchEvent(
        private val characteristics: CameraCharacteristics?,
        private val textureView: TextureView,
        private val previewRequestBuilder: CaptureRequest.Builder?,
        private val captureSession: CameraCaptureSession?,
        private val handler: Handler?
) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // 按下时接住事件，抬起时对焦
        if (event.action != MotionEvent.ACTION_UP) {
            // Consuming ACTION_DOWN is what lets the later ACTION_UP arrive here.
            return true
        }
        val builder = previewRequestBuilder ?: return false
        val session = captureSession ?: return false
        val sensor = characteristics?.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE) ?: return false
        // A zero size would divide by zero in the mapping below.
        if (textureView.width == 0 || textureView.height == 0) {
            return false
        }
        // 预览竖着显示、传感器横着：屏幕的纵向对应传感器的横向
        val x = sensor.left + (event.y / textureView.height * sensor.width()).toInt()
        // With a 1080x1920 view and a 4000x3000 sensor at the origin, a tap at (540, 960) gives x
        // = 960/1920*4000 = 2000 and y = (1 - 540/1080)*3000 = 1500.
        val y = sensor.top + ((1 - event.x / textureView.width) * sensor.height()).toInt()
        // 区域取传感器短边的 1/5，超出传感器的部分截掉
        val half = Math.min(sensor.width(), sensor.height()) / 10
        // Continuing the example, half = 3000/10 = 300, so the region spans 1700..2300 by
        // 1200..1800. A tap near an edge gets its square clipped to the sensor bounds.
        val area = Rect(Math.max(x - half, sensor.left), Math.max(y - half, sensor.top),
                Math.min(x + half, sensor.right), Math.min(y + half, sensor.bottom))
        val regions = arrayOf(MeteringRectangle(area, MeteringRectangle.METERING_WEIGHT_MAX))
        try {
            builder.set(CaptureRequest.CONTROL_AF_REGIONS, regions)
            builder.set(CaptureRequest.CONTROL_AE_REGIONS, regions)
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO)
            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START)
            session.capture(builder.build(), null, handler)
            // 触发只发一次，之后的预览请求恢复空闲
            builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE)
            session.setRepeatingRequest(builder.build(), null, handler)
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            // 会话已关闭(如切换摄像头时)
            e.printStackTrace()
        }
        return true
    }
}

package com.vellario.testing

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.impl.CameraCaptureSessionImpl
import android.media.Image
import android.media.ImageReader
import android.os.Handler
import android.util.Size
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowNativeImageReader
import org.robolectric.shadows.StreamConfigurationMapBuilder
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * The phone's back camera under Robolectric (native graphics), for the start command and the tests:
 * Robolectric's shadows open it (camera2's CameraManager and session, the old Camera) and these three
 * hand its frame, a JPEG, to the app where the device would: a capture into the ImageReader it
 * targets, takePicture into the PictureCallback. Register them with
 * `@Config(shadows = [DeviceCamera.Session::class, DeviceCamera.Reader::class, DeviceCamera.OldCamera::class])`.
 */
object DeviceCamera {

    /** What the lens sees: the JPEG the next picture is made of. */
    var frame: ByteArray = jpeg(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) })

    private val taken = HashMap<ImageReader, Image>()

    fun jpeg(bitmap: Bitmap): ByteArray =
        ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()

    /** Camera "0" faces back, for camera2 (JPEG, the HAL's blob 0x21, and preview sizes) and for the old Camera's info. */
    fun install() {
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        Shadow.extract<ShadowCameraCharacteristics>(characteristics).apply {
            set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
            set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
            set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(0x21, Size(640, 480)).addOutputSize(Size(640, 480)).build())
        }
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", characteristics)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
    }

    /** A camera2 preview runs (from its repeating request until a capture). */
    @Volatile
    private var previewing = false

    /**
     * The window has drawn the screen: each camera preview (TextureView) gets its surface, as on a
     * device; returns once the preview that the app then opens runs.
     */
    fun showPreview(root: View) {
        val previews = root.all().filterIsInstance<TextureView>().filter { !it.isAvailable && it.surfaceTextureListener != null }
        previewing = false
        for (view in previews) {
            val texture = SurfaceTexture(false)
            view.setSurfaceTexture(texture)
            view.surfaceTextureListener!!.onSurfaceTextureAvailable(texture, view.width, view.height)
        }
        if (previews.isNotEmpty()) idleMainUntil { previewing }
    }

    private fun View.all(): List<View> = if (this is ViewGroup) listOf(this) + (0 until childCount).flatMap { getChildAt(it).all() } else listOf(this)

    /** camera2: a capture puts the frame into each ImageReader that the request targets. */
    @Implements(CameraCaptureSessionImpl::class, isInAndroidSdk = false)
    class Session : ShadowCameraCaptureSessionImpl() {
        @Implementation
        override fun setRepeatingRequest(request: CaptureRequest, callback: CameraCaptureSession.CaptureCallback?, handler: Handler?): Int {
            previewing = true
            return super.setRepeatingRequest(request, callback, handler)
        }

        @Implementation
        override fun capture(request: CaptureRequest, callback: CameraCaptureSession.CaptureCallback?, handler: Handler?): Int {
            previewing = false
            for (target in request.targets) {
                val reader = ReflectionHelpers.callInstanceMethod<ImageReader?>(Shadow.extract(target), "getContainerImageReader") ?: continue
                synchronized(taken) { taken[reader] = FrameImage(frame) }
                ReflectionHelpers.callStaticMethod<Unit>(ShadowNativeImageReader::class.java, "triggerOnImageAvailableCallbacks",
                    ClassParameter.from(ImageReader::class.java, reader))
            }
            return super.capture(request, callback, handler)
        }
    }

    /** The ImageReader hands out the frame the camera put into it (Robolectric's buffers take no JPEG). */
    @Implements(ImageReader::class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
    class Reader : ShadowNativeImageReader() {
        @RealObject
        private lateinit var reader: ImageReader

        @Implementation
        fun acquireNextImage(): Image? = synchronized(taken) { taken.remove(reader) } ?: reflector(Calls::class.java, reader).acquireNextImage()

        @ForType(ImageReader::class)
        interface Calls {
            @Direct
            fun acquireNextImage(): Image?
        }
    }

    /** The old Camera: takePicture hands the frame to the JPEG PictureCallback. */
    @Implements(Camera::class)
    class OldCamera : ShadowCamera() {
        @RealObject
        private lateinit var camera: Camera

        @Implementation
        override fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
            shutter?.onShutter()
            jpeg?.onPictureTaken(frame, camera)
        }
    }

    /** A JPEG image: its one plane holds the compressed bytes. */
    private class FrameImage(private val bytes: ByteArray) : Image() {
        override fun getFormat() = ImageFormat.JPEG
        override fun getWidth() = 0
        override fun getHeight() = 0
        override fun getTimestamp() = System.nanoTime()
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun close() {}
        override fun getPlanes(): Array<Plane> = arrayOf(object : Plane() {
            override fun getRowStride() = 0
            override fun getPixelStride() = 0
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(bytes)
        })
    }
}

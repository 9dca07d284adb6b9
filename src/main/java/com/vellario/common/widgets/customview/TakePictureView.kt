/*
 * Shows a tappable picture with a tip text and a corner icon. The picture is set at construction
 * from the TakePicture attributes, and setTip, refreshImage and clearData change it later. The
 * first tap builds a SelectPicturePop, anchored to the picture's window, and later taps reuse it.
 * Its camera and album buttons are forwarded to OnTakePictureClickListener, which may be null, in
 * which case the taps are dropped. stop dismisses an open pop on ON_STOP once a caller has added
 * this view as a Lifecycle observer.
 */
package com.vellario.common.widgets.customview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.vellario.common.R
import com.vellario.common.widgets.pop.SelectPicturePop
import com.qcloud.qclib.base.BaseLinearLayout
import com.qcloud.qclib.base.BasePopupWindow
import com.qcloud.qclib.image.GlideUtil
import timber.log.Timber

/**
 * 图片选择器(照片和拍照)
 */
class TakePictureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseLinearLayout(context, attrs, defStyleAttr), LifecycleObserver {

    interface OnTakePictureClickListener {
        fun onCamera()
        fun onAlbum()
    }

    var onTakePictureClickListener: OnTakePictureClickListener? = null
    private var mPicturePop: SelectPicturePop? = null

    init {
        // This call finds the tip and image views by id, so they must already be in place when
        // construction reaches this block.
        initView(attrs)
    }

    override fun getViewId(): Int {
        return R.layout.layout_take_picture
    }

    override fun initViewAndData() {
        findViewById<AppCompatImageView>(R.id.iv_picture).setOnClickListener {
            // Lazy creation means the pop and its click listener are set up once, on the first
            // tap.
            if (mPicturePop == null) {
                initSelectPicturePop()
            }
            // The pop is shown at the bottom of the anchor's window, not under the picture,
            // because showAtLocation uses the anchor only for its window.
            mPicturePop?.showAtLocation(findViewById<View>(R.id.iv_picture), Gravity.BOTTOM, 0, 0)
        }

    }

    private fun initView(attrs: AttributeSet?) {
        // Without attrs nothing is read, and the layout's own tip and images are kept.
        attrs?.let { set ->

            val typedArray = mContext.obtainStyledAttributes(set, R.styleable.TakePicture)

            try {
                val tip = typedArray.getResourceId(
                    R.styleable.TakePicture_tp_tip,
                    R.string.tag_upload_id_card_main
                )
                val src = typedArray.getResourceId(
                    R.styleable.TakePicture_tp_src,
                    R.mipmap.icon_id_card_main
                )
                val icon = typedArray.getResourceId(
                    R.styleable.TakePicture_tp_icon,
                    R.mipmap.icon_camera_white
                )

                findViewById<AppCompatTextView>(R.id.tv_tip).setText(tip)
                findViewById<AppCompatImageView>(R.id.iv_picture).setImageResource(src)
                findViewById<AppCompatImageView>(R.id.iv_camera).setImageResource(icon)

            } finally {
                // The finally block releases the TypedArray even when a resource lookup fails.
                typedArray.recycle()
            }
        }


    }

    private fun initSelectPicturePop() {
        mPicturePop = SelectPicturePop(mContext)
        mPicturePop?.setOnPopWindowViewClick(object : BasePopupWindow.OnPopWindowViewClick {
            override fun onViewClick(view: View) {
                // Only the camera and album button ids lead to a callback. Any other id does
                // nothing.
                when (view.id) {
                    R.id.btn_camera -> onTakePictureClickListener?.onCamera()
                    R.id.btn_album -> onTakePictureClickListener?.onAlbum()
                }
            }
        })
    }

    fun setTip(resId: Int) {
        // Changes only the tip text. The picture and the icon stay as they are.
        findViewById<AppCompatTextView>(R.id.tv_tip).setText(resId)
    }

    /**
     * 刷新图片
     */
    fun refreshImage(image: String, errRes: Int) {
        // Loads the image string into the picture, handing errRes and the value 4 to
        // GlideUtil.loadRoundedImage. The vertical variant passes 8 in that last position.
        GlideUtil.loadRoundedImage(
            mContext,
            findViewById(R.id.iv_picture),
            image,
            errRes,
            4
        )
    }

    fun clearData(errRes: Int) {
        // Replaces whatever image was loaded with the given resource. The tip and the icon are
        // left as they are.
        findViewById<AppCompatImageView>(R.id.iv_picture).setImageResource(errRes)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun stop() {
        Timber.e("onStop")
        // Dismisses the pop only if one exists and is showing, so it is a no-op before the first
        // tap.
        mPicturePop?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

}

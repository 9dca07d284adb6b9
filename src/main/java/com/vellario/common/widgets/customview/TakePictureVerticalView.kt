/*
 * Shows one picture with a tip text and a small icon. A tap on the picture opens a
 * SelectPicturePop, and its camera and album buttons are reported through
 * OnTakePictureClickListener. The tip text, default picture and icon come from the TakePicture
 * styleable attributes, read once in the init block. The pop is created on the first tap and
 * reused after that. stop dismisses it when the owning Lifecycle reaches ON_STOP, but only after a
 * caller has added this view as an observer, since nothing here registers it.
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
class TakePictureVerticalView @JvmOverloads constructor(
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
        // initView looks up child views by id, so those views must already exist when this init
        // block runs.
        initView(attrs)
    }

    override fun getViewId(): Int {
        return R.layout.layout_take_picture_vertical
    }

    override fun initViewAndData() {
        findViewById<AppCompatImageView>(R.id.iv_picture).setOnClickListener {
            // The pop is built only on the first tap, so a view that is never tapped never creates
            // one. Later taps reuse the same instance and its listener.
            if (mPicturePop == null) {
                initSelectPicturePop()
            }
            // With showAtLocation the anchor view supplies only the window token, so the pop sits
            // at the bottom of that window rather than under the picture.
            mPicturePop?.showAtLocation(findViewById<View>(R.id.iv_picture), Gravity.BOTTOM, 0, 0)
        }

    }

    private fun initView(attrs: AttributeSet?) {
        // When attrs is null, as when the view is built from code, nothing is read and the
        // layout's own text and images stay in place.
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
                // Recycling in finally releases the TypedArray even if one of the lookups throws.
                typedArray.recycle()
            }
        }


    }

    private fun initSelectPicturePop() {
        mPicturePop = SelectPicturePop(mContext)
        mPicturePop?.setOnPopWindowViewClick(object : BasePopupWindow.OnPopWindowViewClick {
            override fun onViewClick(view: View) {
                // Clicks on ids other than the two buttons are ignored.
                when (view.id) {
                    R.id.btn_camera -> onTakePictureClickListener?.onCamera()
                    R.id.btn_album -> onTakePictureClickListener?.onAlbum()
                }
            }
        })
    }


    /**
     * 刷新图片
     */
    fun refreshImage(image: String, errRes: Int) {
        GlideUtil.loadRoundedImage(
            mContext,
            findViewById(R.id.iv_picture),
            image,
            errRes,
            8
        )
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun stop() {
        Timber.e("onStop")
        mPicturePop?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

}

/*
 * Displays a user's avatar, name, sex icon and base64 QR code, read from intent extras that the
 * companion openActivity writes. All display work happens once in initViewAndData, and
 * QrCodeVMImpl is only supplied to the base class.
 */
package com.vellario.tms.ui.user.widget

import android.content.Context
import android.content.Intent

import com.vellario.common.base.BaseActivity
import com.vellario.tms.R
import com.vellario.tms.ui.user.viewmodel.impl.QrCodeVMImpl
import com.qcloud.qclib.image.GlideUtil
import com.qcloud.qclib.utils.BitmapUtil

import kotlinx.android.synthetic.main.activity_user_qr_code.*

/**
 * 用户二维码页面
 */
class QrCodeActivity : BaseActivity<QrCodeVMImpl>() {

    override fun initViewModel(): Class<QrCodeVMImpl> {
        return QrCodeVMImpl::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_user_qr_code
    }

    override fun initViewAndData() {
        val head = intent.getStringExtra("USER_HEAD")
        val userName = intent.getStringExtra("USER_NAME")
        // A missing QR code falls back to the literal "error" before it is passed to
        // base64ToBitmap.
        val qrCode = intent.getStringExtra("QR_CODE") ?: "error"
        // A missing sex extra defaults to 1.
        val sex = intent.getIntExtra("USER_SEX", 1)

        // Sex 0 selects the lady default head; any other value selects the man head.
        val defaultHead = if (sex == 0) R.mipmap.bmp_lady_head else R.mipmap.bmp_man_head
        // defaultHead is passed to GlideUtil as the fallback image, because head may be null.
        GlideUtil.loadCircleImage(this, iv_user_head, head, defaultHead)
        tv_name.text = userName
        // The raw sex value is used directly as iv_sex's drawable level.
        iv_sex.setImageLevel(sex)
        iv_qr_code.setImageBitmap(BitmapUtil.base64ToBitmap(qrCode))
    }

    companion object {
        /**
         * 启动页面
         * @param userHead 用户头像
         * @param userName 用户名称
         * @param qrCode 用户二维码
         * @param sex 用户性别
         */
        fun openActivity(context: Context, userHead: String?, userName: String?, qrCode: String?, sex: Int) {
            // These keys must match the ones read in initViewAndData, and sex is stored as an Int
            // so that getIntExtra finds it.
            Intent(context, QrCodeActivity::class.java).also {
                it.putExtra("USER_HEAD", userHead)
                it.putExtra("USER_NAME", userName)
                it.putExtra("QR_CODE", qrCode)
                it.putExtra("USER_SEX", sex)
                context.startActivity(it)
            }
        }
    }

}

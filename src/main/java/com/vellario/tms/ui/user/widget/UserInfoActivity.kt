/*
 * Shows a user's profile screen from the extras that openActivity puts into the launching Intent,
 * and lets the user change the avatar, bank card and driver licence entry. initView picks which
 * rows are visible from getUserType() and hooks each row to its detail or edit screen. Tapping the
 * avatar opens a picture popup that starts the camera or album under EDIT_USER_HEAD_CODE.
 * onActivityResult sends the chosen path to the view model, and bindData's observer of
 * editUserHead then redraws the avatar or shows the error. Driver and bank results update their
 * rows in place without reloading the screen.
 */
package com.vellario.tms.ui.user.widget

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import androidx.lifecycle.Observer
import com.vellario.common.base.BaseActivity
import com.vellario.common.widgets.pop.SelectPicturePop
import com.vellario.tms.R
import com.vellario.tms.ui.mine.widget.UploadDriverLicenseActivity
import com.vellario.tms.ui.user.viewmodel.impl.UserInfoVMImpl
import com.qcloud.qclib.base.BasePopupWindow
import com.qcloud.qclib.image.GlideUtil
import com.qcloud.qclib.imageselect.utils.ImageSelectUtil
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.ScreenUtil
import com.qcloud.qclib.utils.StringUtil
import kotlinx.android.synthetic.main.activity_user_info.*

/**
 *    @Description  个人信息
 */
class UserInfoActivity : BaseActivity<UserInfoVMImpl>() {

    override fun initViewModel(): Class<UserInfoVMImpl> = UserInfoVMImpl::class.java

    // A value of 0 selects the lady placeholder avatar; any other value selects the man
    // placeholder.
    private var sex = 1
    private var mPicturePop:SelectPicturePop? = null

    override fun initViewAndData() {
        // This must be read before initView, because the placeholder chosen there depends on it.
        sex = intent.getIntExtra("USER_SEX",1)
        initView()
    }

    override fun bindData() {
        super.bindData()
        // When isHandle is true, message is used as the new avatar source; otherwise it is shown
        // as toast text. Nothing is drawn if the activity is no longer running.
        mViewModel?.editUserHead?.observe(this, Observer {
            if(isRunning()){
                stopLoadingDialog()
                if(it.isHandle){
                    val headRes = if(sex == 0) R.mipmap.bmp_lady_head else R.mipmap.bmp_man_head
                    GlideUtil.loadCircleImage(this@UserInfoActivity,iv_user_head,it.message,headRes)
                }else{
                    QToast.show(this@UserInfoActivity,it.message)
                }
            }
        })
    }

    private fun initView(){
        val userName = intent.getStringExtra("USER_NAME")
        val userHead = intent.getStringExtra("USER_HEAD")
        val idExpired = "有效期至" + intent.getStringExtra("ID_INFO")
        val driverInfo = intent.getStringExtra("DRIVER_INFO")
        val licenseExpired = "有效期至" + driverInfo
        // A missing bank extra becomes an empty remark instead of null.
        val bank = intent.getStringExtra("BANK") ?: ""
        val headRes = if(sex == 0) R.mipmap.bmp_lady_head else R.mipmap.bmp_man_head
        GlideUtil.loadCircleImage(this@UserInfoActivity,iv_user_head,userHead,headRes)
        // Each of the values 1, 2 and 3 sets its own visibility for the three sections. Any other
        // value matches no branch, so those sections keep the visibility set in the layout.
        when (getUserType()) {
            3 -> {
                layout_id_card.visibility = View.VISIBLE
                item_id_card.setRemark(idExpired)
                item_id_card.setOnClickListener {
                    //查看身份证信息
                    IdCardInfoActivity.openActivity(this@UserInfoActivity)
                }
                // For type 3, a blank licence date hides the driver section completely instead of
                // offering entry.
                if(StringUtil.isBlank(driverInfo)) {
                    layout_driver.visibility = View.GONE
                }else {
                    layout_driver.visibility = View.VISIBLE
                    item_driver.setRemark(licenseExpired)
                    item_driver.setRemarkColorRes(R.color.colorSubTitle)
                    item_driver.setOnClickListener {
                        //查看驾驶证信息
                        DriverLicenseInfoActivity.openActivity(this@UserInfoActivity)
                    }
                }
                layout_bank.visibility = View.VISIBLE
                item_bank.setRemark(bank)
            }
            // Type 2 always shows the driver row. A blank date turns it into an entry prompt in
            // the accent colour, and a present date makes it a read-only view link.
            2 -> {
                layout_id_card.visibility = View.GONE
                layout_driver.visibility = View.VISIBLE
                if(StringUtil.isNotBlank(driverInfo)) {
                    //去查看驾驶证信息
                    item_driver.setRemark(licenseExpired)
                    item_driver.setRemarkColorRes(R.color.colorSubTitle)
                    item_driver.setOnClickListener {
                        DriverLicenseInfoActivity.openActivity(this@UserInfoActivity)
                    }
                }else {
                    //去录入驾驶证信息
                    item_driver.setRemark(R.string.btn_finish_driver_info)
                    item_driver.setRemarkColorRes(R.color.colorAccent)
                    item_driver.setOnClickListener {
                        // The result comes back under UPLOAD_DRIVER_INFO and is handled in
                        // onActivityResult.
                        UploadDriverLicenseActivity.openActivityForResult(this@UserInfoActivity, UPLOAD_DRIVER_INFO)
                    }
                }
                layout_bank.visibility = View.GONE
            }
            1 ->{
                layout_id_card.visibility = View.VISIBLE
                layout_driver.visibility = View.GONE
                item_id_card.setRemark(idExpired)
                item_id_card.setOnClickListener {
                    //查看身份证信息
                    IdCardInfoActivity.openActivity(this@UserInfoActivity)
                }
                layout_bank.visibility = View.VISIBLE
                item_bank.setRemark(bank)
            }
        }
        // The popup is created on the first tap and reused after that.
        iv_user_head.setOnClickListener {
            if (mPicturePop == null) {
                initSelectPicturePop()
            }
            mPicturePop?.showAtLocation(iv_user_head, Gravity.BOTTOM, 0, 0)
        }
        // This listener is set for every user type, even type 2 where the bank section is hidden.
        item_bank.setOnClickListener {
            //编辑银行卡信息
            EditBankActivity.openActivityForResult(this@UserInfoActivity,userName, EDIT_BANK_CODE)
        }
    }

    private fun initSelectPicturePop() {
        // The screen width is passed to both the camera and the album calls.
        val screenW = ScreenUtil.getScreenWidth(this)
        mPicturePop = SelectPicturePop(this)
        mPicturePop?.setOnPopWindowViewClick(object : BasePopupWindow.OnPopWindowViewClick {
            override fun onViewClick(view: View) {
                when (view.id) {
                    // Both buttons use the same request code, so onActivityResult handles camera
                    // and album results on one path.
                    R.id.btn_camera -> ImageSelectUtil.startCamera(this@UserInfoActivity,
                            EDIT_USER_HEAD_CODE, true,
                            ImageSelectUtil.CIRCLE_TYPE, screenW)
                    R.id.btn_album -> ImageSelectUtil.openPhoto(this@UserInfoActivity,
                            EDIT_USER_HEAD_CODE, true,
                            ImageSelectUtil.CIRCLE_TYPE, screenW)
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked, so any result that carries a data Intent is processed;
        // results with no data are ignored.
        data?.let<Intent, Unit> {
            if(requestCode == EDIT_USER_HEAD_CODE){
                //修改头像
                val pathList = it.getStringArrayListExtra("select_result")
                // A missing or empty list shows the failure toast, and return leaves
                // onActivityResult, because let is inlined.
                if(pathList.isNullOrEmpty()){
                    QToast.show(this@UserInfoActivity,R.string.toast_get_picture_failure)
                    return
                }
                if(isRunning()) {
                    startLoadingDialog()
                    // Only the first selected path is uploaded, and a null entry becomes an empty
                    // string. The observer in bindData stops the loading dialog.
                    mViewModel?.uploadUserHead(pathList[0] ?: "")
                }
            }else if(requestCode == UPLOAD_DRIVER_INFO){
                //录入驾驶证信息
                it.getStringExtra("DRIVER_INFO")?.let {
                    info ->
                    if(StringUtil.isNotBlank(info)){
                        val licenseExpired = "有效期至$info"
                        item_driver.setRemark(licenseExpired)
                        item_driver.setRemarkColorRes(R.color.colorSubTitle)
                        item_driver.setOnClickListener {
                            //去查看驾驶证信息
                            DriverLicenseInfoActivity.openActivity(this@UserInfoActivity)
                        }
                    }
                }
            }else if(requestCode == EDIT_BANK_CODE){
                //修改银行卡信息
                it.getStringExtra("CARD_NUM")?.let {
                    cardNum ->
                    if(StringUtil.isNotBlank(cardNum)){
                        item_bank.setRemark(cardNum)
                    }
                }

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A popup window still showing when the activity is destroyed would leak its window, so it
        // is dismissed here.
        if(mPicturePop != null && mPicturePop!!.isShowing){
            mPicturePop!!.dismiss()
        }
    }


    override fun getLayoutId(): Int = R.layout.activity_user_info

    companion object {
        /**
         * These request codes tell onActivityResult which launched screen has returned.
         */
        private const val EDIT_BANK_CODE = 7874
        private const val EDIT_USER_HEAD_CODE = 1349
        private const val UPLOAD_DRIVER_INFO = 6748

        /**
         * @param context 上下文
         * @param userName 姓名
         * @param userHead 头像url
         * @param idInfo 身份证到期时间
         * @param driverInfo 驾驶证到期时间
         * @param sex 性别
         * @param bank 银行卡numstr
         */
        fun openActivity(context: Context,userName:String?,userHead:String?,idInfo: String?, driverInfo:String?,sex:Int,bank:String?){
            // The extra keys must match those read in initViewAndData and initView. A null idInfo
            // or driverInfo is stored as a null extra.
            context.startActivity(Intent(context,UserInfoActivity::class.java).apply {
                putExtra("USER_NAME",userName)
                putExtra("USER_HEAD",userHead)
                putExtra("ID_INFO",idInfo)
                putExtra("DRIVER_INFO",driverInfo)
                putExtra("USER_SEX",sex)
                putExtra("BANK",bank)
            })
        }
    }
}

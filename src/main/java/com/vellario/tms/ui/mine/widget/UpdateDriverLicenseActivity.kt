/*
 * Lets the user edit a driver's license validity period and attach one photo, then sends both
 * through UpdateDriverLicenseVMImpl. The launching intent supplies an id, which is handed to the
 * view model, and the current begin and end dates. Two date picker popups are built on first use
 * and update beginDate and endData; each rejects a pick that would put the begin date after the
 * end date. A photo taken with the camera or chosen from the album comes back in onActivityResult
 * and is uploaded through uploadRightImg, and the rightImgRes observer stores the returned id and
 * shows the image. Submit runs check first, and each observer closes the loading dialog opened
 * before the matching view-model call.
 */
package com.vellario.tms.ui.mine.widget

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer

import com.vellario.common.base.BaseActivity
import com.vellario.common.beans.UploadFileBean
import com.vellario.common.widgets.customview.ItemView
import com.vellario.common.widgets.pop.SelectPicturePop
import com.vellario.tms.R
import com.vellario.tms.ui.mine.viewmodel.impl.UpdateDriverLicenseVMImpl
import com.qcloud.qclib.base.BasePopupWindow
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.image.GlideUtil
import com.qcloud.qclib.imageselect.ui.PhotoPickerActivity
import com.qcloud.qclib.imageselect.utils.ImageSelectUtil
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.DateUtil
import com.qcloud.qclib.utils.FileUtil
import com.qcloud.qclib.utils.StringUtil
import com.qcloud.qclib.widget.customview.wheelview.DatePicker

import java.util.Calendar

class UpdateDriverLicenseActivity : BaseActivity<UpdateDriverLicenseVMImpl>() {

    /**
     * Created on the first tap of its date item and reused afterwards, so its listener reads the
     * current activity fields on every pick.
     */
    private var mBeginPicker: DatePicker? = null
    private var mEndPicker: DatePicker? = null
    private var mPicturePop: SelectPicturePop? = null
    /**
     * Dates are held as "year-month-day" strings, and an empty string means no date has been
     * chosen yet, which check rejects.
     */
    private var beginDate: String = ""
    private var endData: String = ""
    /**
     * Server id of the uploaded photo taken from rightImgRes; it stays empty until an upload
     * succeeds, and check blocks submit while it is empty.
     */
    private var rightImgId: String = ""
    /**
     * Only the camera branch of onActivityResult sets this path; both the upload observer and the
     * toast observer delete the file it names.
     */
    private var picturePath: String = ""

    companion object {
        /**
         * Request codes that onActivityResult uses to tell the camera result from the album
         * result.
         */
        private const val TAKE_PICTURE = 1229
        private const val SELECT_PICTURE = 1329

        /**
         * initViewAndData reads these extras back under the same three keys, so a renamed key must
         * be changed in both places.
         */
        fun openActivity(context: Context, id:String, beginDate:String, endDate:String){
            val intent = Intent(context, UpdateDriverLicenseActivity::class.java)
            intent.putExtra("ID", id)
            intent.putExtra("BEGIN_DATE", beginDate)
            intent.putExtra("END_DATE", endDate)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_update_driver_license
    }

    override fun initViewModel(): Class<UpdateDriverLicenseVMImpl>? {
        return UpdateDriverLicenseVMImpl::class.java
    }

    override fun initViewAndData() {
        // A missing extra becomes an empty string, so initView shows no remark and check later
        // asks for that date.
        mViewModel?.id = intent?.getStringExtra("ID") ?: ""
        beginDate = intent?.getStringExtra("BEGIN_DATE") ?: ""
        endData = intent?.getStringExtra("END_DATE") ?: ""
        initView()
    }

    override fun bindData() {
        super.bindData()

        // On a successful upload, the add-picture layout is hidden and the preview image shows the
        // returned url. INVISIBLE keeps the hidden layout's space in the layout.
        mViewModel?.rightImgRes?.observe(this, object : Observer<UploadFileBean> {
            override fun onChanged(bean: UploadFileBean) {
                stopLoadingDialog()
                rightImgId = bean.id ?: ""
                // Removes the local camera file once the server has the image. After an album
                // pick, this path still holds whatever the last camera shot left there, or an
                // empty string.
                FileUtil.deleteFile(picturePath)

                findViewById<LinearLayout>(R.id.layout_add_left).visibility = View.INVISIBLE
                findViewById<AppCompatImageView>(R.id.iv_left_pic).visibility = View.VISIBLE
                GlideUtil.loadImage(this@UpdateDriverLicenseActivity, findViewById<AppCompatImageView>(R.id.iv_left_pic), bean.url, R.mipmap.bmp_picture)
            }
        })

        // The message is always shown, but the screen closes only when isHandle is true. Otherwise
        // the user stays and can try again.
        mViewModel?.errorValue?.observe(this, object : Observer<LoadResBean> {
            override fun onChanged(bean: LoadResBean) {
                stopLoadingDialog()
                QToast.show(this@UpdateDriverLicenseActivity, bean.message)
                if (bean.isHandle) {
                    finish()
                }
            }
        })

        mViewModel?.toastValue?.observe(this, object : Observer<String> {
            override fun onChanged(message: String) {
                stopLoadingDialog()
                QToast.show(this@UpdateDriverLicenseActivity, message)
                // This observer closes the dialog and deletes the camera file in the same way as a
                // finished upload.
                FileUtil.deleteFile(picturePath)
            }
        })

    }

    private fun initView(){

        // Remarks are filled in only when a date was passed in, so an empty extra leaves the
        // item's default text.
        if (StringUtil.isNotBlank(beginDate)) {
            findViewById<ItemView>(R.id.btn_begin_date).setRemark(beginDate)
        }

        if (StringUtil.isNotBlank(endData)) {
            findViewById<ItemView>(R.id.btn_end_date).setRemark(endData)
        }

        findViewById<ItemView>(R.id.btn_begin_date).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The picker is built lazily on the first tap, then shown from the bottom on this
                // and every later tap.
                if (mBeginPicker == null) {
                    initBeginDatePicker()
                }

                mBeginPicker?.showAtLocation(findViewById<ItemView>(R.id.btn_begin_date), Gravity.BOTTOM, 0, 0)
            }
        })

        findViewById<ItemView>(R.id.btn_end_date).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (mEndPicker == null) {
                    initEndDatePicker()
                }

                mEndPicker?.showAtLocation(findViewById<ItemView>(R.id.btn_end_date), Gravity.BOTTOM, 0, 0)
            }
        })

        // Both the add button and the preview image open the same picture popup, so tapping the
        // image replaces the current photo.
        findViewById<AppCompatTextView>(R.id.btn_add_left).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                clickUploadPic()
            }
        })

        findViewById<AppCompatImageView>(R.id.iv_left_pic).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                clickUploadPic()
            }
        })

        findViewById<AppCompatTextView>(R.id.btn_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // check shows its own toast for the first missing field, so a false result needs
                // no extra handling here.
                if (check()) {
                    startLoadingDialog()
                    mViewModel?.submit(beginDate, endData, rightImgId)
                }
            }
        })
    }

    private fun clickUploadPic() {
        if (mPicturePop == null) {
            initSelectPicturePop()
        }

        // The popup is always anchored to btn_add_left, even when it was opened from the preview
        // image.
        mPicturePop?.showAtLocation(findViewById<AppCompatTextView>(R.id.btn_add_left), Gravity.BOTTOM, 0, 0)
    }

    /**
     * 初始化选择图片
     * */
    private fun initSelectPicturePop(){
        mPicturePop = SelectPicturePop(this)
        mPicturePop?.setOnPopWindowViewClick(object : BasePopupWindow.OnPopWindowViewClick {
            override fun onViewClick(view: View) {
                when (view.id) {
                    R.id.btn_camera -> {
                        //拍照
                        takePicture()
                    }
                    R.id.btn_album -> {
                        //相册
                        showSelectPicture()
                    }
                }
            }
        })
    }

    /**
     * 拍照
     * */
    private fun takePicture(){
        // The camera result arrives in onActivityResult under TAKE_PICTURE, with the path list
        // read from the "select_result" extra.
        ImageSelectUtil.startCamera(this@UpdateDriverLicenseActivity, TAKE_PICTURE)
    }

    /**
     * 打开相册
     * */
    private fun showSelectPicture(){

        // At most one photo can be chosen and none is preselected, so onActivityResult only ever
        // uploads the first entry.
        val intent = PhotoPickerActivity.IntentBuilder(this)
                .cameraFileDir(null)
                .maxChooseCount(1)
                .selectedPhotos(ArrayList())
                .pauseOnScroll(false)
                .build()
        startActivityForResult(intent, SELECT_PICTURE)
    }

    /**
     * 初始化日期选择器
     * */
    private fun initBeginDatePicker(){
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        // Calendar.MONTH counts from zero, so adding one turns March from 2 into 3. This matches
        // the picker's 1 to 12 range.
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        mBeginPicker = DatePicker(this@UpdateDriverLicenseActivity)
        mBeginPicker?.setTitleText("请选择有效期开始日期")
        mBeginPicker?.setRangeStart(1970, 1, 1)
        mBeginPicker?.setRangeEnd(2050, 12, 31)
        mBeginPicker?.setSelectedItem(year, month, day)
        mBeginPicker?.setOnDatePickListener(object : DatePicker.OnYearMonthDayPickListener {
            override fun onDatePicked(year: String, month: String, day: String) {

                // The three picker strings are joined with dashes and compared against endData
                // using the "yyyy-MM-dd" pattern.
                val data = "$year-$month-$day"

                // A positive comparison means the pick is later than the end date, so a toast is
                // shown and beginDate keeps its old value. If no end date is set yet, any pick is
                // accepted.
                if (StringUtil.isNotBlank(endData) && DateUtil.compareTime(data, endData, "yyyy-MM-dd") > 0) {
                    QToast.show(this@UpdateDriverLicenseActivity, "有效期开始日期不能大于结束日期")
                } else {
                    beginDate = data
                    findViewById<ItemView>(R.id.btn_begin_date).setRemark(beginDate)
                }
            }
        })
    }

    /**
     * 初始化日期选择器
     * */
    private fun initEndDatePicker(){
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        mEndPicker = DatePicker(this@UpdateDriverLicenseActivity)
        mEndPicker?.setTitleText("请选择有效期结束日期")
        mEndPicker?.setRangeStart(1970, 1, 1)
        mEndPicker?.setRangeEnd(2050, 12, 31)
        mEndPicker?.setSelectedItem(year, month, day)
        mEndPicker?.setOnDatePickListener(object : DatePicker.OnYearMonthDayPickListener {
            override fun onDatePicked(year: String, month: String, day: String) {
                val data = "$year-$month-$day"

                // This check mirrors the begin picker. Only a negative result is rejected, so
                // equal begin and end dates are accepted by both pickers.
                if (StringUtil.isNotBlank(beginDate) && DateUtil.compareTime(data, beginDate, "yyyy-MM-dd") < 0) {
                    QToast.show(this@UpdateDriverLicenseActivity, "有效期结束日期不能小于开始日期")
                } else {
                    endData = data
                    findViewById<ItemView>(R.id.btn_end_date).setRemark(endData)
                }
            }
        })
    }

    /**
     * 提交校验
     * */
    private fun check(): Boolean{
        // The checks run in this order, so a user missing several fields sees only the begin-date
        // message first.
        if (StringUtil.isBlank(beginDate)) {
            QToast.show(this@UpdateDriverLicenseActivity, "请选择证件有效开始日期")
            return false
        }

        if (StringUtil.isBlank(endData)) {
            QToast.show(this@UpdateDriverLicenseActivity, "请选择证件有效结束日期")
            return false
        }

        if (StringUtil.isBlank(rightImgId)) {
            QToast.show(this@UpdateDriverLicenseActivity, "请上传驾驶证副页")
            return false
        }

        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null result intent is ignored without a toast, so nothing is uploaded and no loading
        // dialog is started.
        if(null != data){
            when(requestCode){
                TAKE_PICTURE -> {
                    //获取拍摄的照片
                    var list = data.getStringArrayListExtra("select_result")
                    if (null != list && list.isNotEmpty()) {

                        // The path is stored here so that the upload and toast observers can
                        // delete this camera file later.
                        picturePath = list!![0]

                        startLoadingDialog()
                        mViewModel?.uploadRightImg(list!![0])
                    } else {
                        QToast.show(this@UpdateDriverLicenseActivity, R.string.toast_take_picture_failure)
                    }
                }
                SELECT_PICTURE -> {
                    //获取选择的照片
                    var list = PhotoPickerActivity.getSelectedPhotos(data)
                    // The album branch does not set picturePath, so the chosen file is uploaded
                    // but not deleted afterwards.
                    if (list.isNotEmpty()) {
                        startLoadingDialog()
                        mViewModel?.uploadRightImg(list[0])
                    } else {
                        QToast.show(this@UpdateDriverLicenseActivity, R.string.toast_get_picture_failure)
                    }
                }
            }
        }
    }
}

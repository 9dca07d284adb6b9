/*
 * Runs the screen where a driver edits the vehicle's documents: the main driving licence, an IC
 * card or operating permit, and an optional trailer licence. Each document has an expiry date and
 * one or two pictures. Data loaded by the view model fills the date and image-id fields. The
 * pickers and picture uploads overwrite them. The submit button validates everything and sends the
 * current values back through the view model. Picture uploads round-trip an upload code, so the
 * view model's result tells the screen which slot the returned image id belongs to.
 */
package com.vellario.tms.ui.mine.widget

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View

import androidx.lifecycle.Observer

import com.vellario.common.base.BaseActivity
import com.vellario.common.beans.UpdateCarInfoBean
import com.vellario.common.beans.UploadFileBean
import com.vellario.common.widgets.pop.SelectPicturePop
import com.vellario.tms.R
import com.vellario.tms.ui.mine.viewmodel.impl.UpdateCarInfoVMImpl
import com.qcloud.qclib.base.BasePopupWindow
import com.qcloud.qclib.image.GlideUtil
import com.qcloud.qclib.imageselect.ui.PhotoPickerActivity
import com.qcloud.qclib.imageselect.utils.ImageSelectUtil
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.FileUtil
import com.qcloud.qclib.utils.StringUtil
import com.qcloud.qclib.widget.customview.wheelview.DatePicker

import kotlinx.android.synthetic.main.activity_update_car_info.*

import java.util.ArrayList
import java.util.Calendar

/**
 * Each document's state lives in plain string fields, where an empty string means "not chosen
 * yet". check() relies on that convention.
 */
class UpdateCarInfoActivity : BaseActivity<UpdateCarInfoVMImpl>() {

    /**
     * Shared year-month picker for both the vehicle and trailer licence dates; its listener is
     * replaced on every click so the pick goes to the right field.
     */
    private var mDatePicker: DatePicker? = null
    /**
     * Year-month-day picker used only for the IC card or permit date; its listener is fixed once
     * in initDatePicker2.
     */
    private var mDatePicker2: DatePicker? = null
    /**
     * Created lazily on the first picture click and reused for every upload slot.
     */
    private var mPicturePop: SelectPicturePop? = null

    //行驶证
    private var validityDate: String = ""//有效日期
    private var leftImgId = ""//行驶证主页
    private var rightImgId = ""//行驶证副页

    //IC卡/营运证
    private var isIc = false
    /**
     * Holds the IC card date or the operating permit date, whichever refreshData found; the two
     * documents share this field and icImgId.
     */
    private var icValidityDate: String = ""//有效日期
    private var icImgId = ""//IC卡图片

    //挂车
    private var isGua = false
    private var guaValidityDate: String = ""//有效日期
    private var guaLeftImgId = ""//行驶证主页
    private var guaRightImgId = ""//行驶证副页

    /**
     * Set only when a camera shot is taken, so that the local file can be deleted once the upload
     * succeeds or fails.
     */
    private var picturePath = ""//图片路径
    /**
     * Remembers which slot opened the picture popup; it is read later in onActivityResult, after
     * the picker activity returns.
     */
    private var uploadPicCode = UPLOAD_DRIVING_LICENSE_LEFT

    override fun initViewModel(): Class<UpdateCarInfoVMImpl> {
        return UpdateCarInfoVMImpl::class.java
    }

    override fun initViewAndData() {
        // The id must be on the view model before loadData runs; a missing extra yields an empty
        // id.
        mViewModel?.id = intent?.getStringExtra(ID) ?: ""
        initView()
        loadData()
    }

    /**
     * Connects view-model results to the UI: load results fill the form, upload results fill one
     * picture slot, and submit results close the screen when handled.
     */
    override fun bindData() {
        super.bindData()
        mViewModel?.dataValue?.observe(this, Observer {
            layout_info.showContent()
            refreshData(it)
        })
        // A handled error replaces the whole layout with an error view that has retry. Any other
        // error, such as a failed upload or submit, only dismisses the dialog, shows a toast and
        // removes the last camera file.
        mViewModel?.errorValue?.observe(this, Observer {
            if (it.isHandle) {
                layout_info.showError()
                layout_info.setErrorText(it.message)
            } else {
                stopLoadingDialog()
                QToast.show(this, it.message)
                FileUtil.deleteFile(picturePath)
            }
        })
        mViewModel?.uploadPicRes?.observe(this, Observer {
            stopLoadingDialog()
            refreshPic(it)
        })
        // The screen finishes only when the submit result is marked handled; otherwise the message
        // is shown and the form stays open for corrections.
        mViewModel?.submitRes?.observe(this, Observer {
            stopLoadingDialog()
            QToast.show(this, it.message)
            if (it.isHandle) finish()
        })
    }

    private fun loadData() {
        layout_info.showLoading()
        mViewModel?.loadData()
    }

    private fun initView() {
        // Retry reruns the same load, which shows the loading state again before the request.
        layout_info.setRetryListener {
            loadData()
        }
        btn_validity_date.setOnClickListener {
            if (mDatePicker == null) {
                initDatePicker()
            }
            mDatePicker?.setTitleText("请选择行驶证有效期")
            // Re-registering here is required because btn_gua_validity_date installs its own
            // listener on the same picker; without this, a vehicle date pick could land in the
            // trailer field. A pick of year "2025" and month "06" is stored as "2025-06".
            mDatePicker?.setOnDatePickListener(object : DatePicker.OnYearMonthPickListener {
                override fun onDatePicked(year: String, month: String) {
                    validityDate = "$year-$month"
                    btn_validity_date.setRemark(validityDate)
                }
            })
            mDatePicker?.showAtLocation(btn_validity_date, Gravity.BOTTOM, 0, 0)
        }
        btn_add_left.setOnClickListener {
            clickUploadPic(UPLOAD_DRIVING_LICENSE_LEFT)
        }
        iv_left_pic.setOnClickListener {
            clickUploadPic(UPLOAD_DRIVING_LICENSE_LEFT)
        }
        btn_add_right.setOnClickListener {
            clickUploadPic(UPLOAD_DRIVING_LICENSE_RIGHT)
        }
        iv_right_pic.setOnClickListener {
            clickUploadPic(UPLOAD_DRIVING_LICENSE_RIGHT)
        }

        btn_ic_validity_date.setOnClickListener {
            if (mDatePicker2 == null) {
                initDatePicker2()
            }
            // isIc is set by refreshData, so the title matches whichever document the server
            // returned.
            mDatePicker2?.setTitleText(if (isIc) "请选择IC卡检验有效期" else "请选择营运证检验有效期")
            mDatePicker2?.showAtLocation(btn_ic_validity_date, Gravity.BOTTOM, 0, 0)
        }
        btn_add_ic.setOnClickListener {
            clickUploadPic(UPLOAD_IC_CARD)
        }
        iv_ic_pic.setOnClickListener {
            clickUploadPic(UPLOAD_IC_CARD)
        }
        btn_gua_validity_date.setOnClickListener {
            if (mDatePicker == null) {
                initDatePicker()
            }
            mDatePicker?.setTitleText("请选择挂车行驶证有效期")
            // Overrides the listener set by the vehicle-date button on the shared picker, so the
            // picked month goes to guaValidityDate instead.
            mDatePicker?.setOnDatePickListener(object : DatePicker.OnYearMonthPickListener {
                override fun onDatePicked(year: String, month: String) {
                    guaValidityDate = "$year-$month"
                    btn_gua_validity_date.setRemark(guaValidityDate)
                }
            })
            mDatePicker?.showAtLocation(btn_gua_validity_date, Gravity.BOTTOM, 0, 0)
        }
        btn_gua_add_left.setOnClickListener {
            clickUploadPic(UPLOAD_GUA_LICENSE_LEFT)
        }
        iv_gua_left_pic.setOnClickListener {
            clickUploadPic(UPLOAD_GUA_LICENSE_LEFT)
        }
        btn_gua_add_right.setOnClickListener {
            clickUploadPic(UPLOAD_GUA_LICENSE_RIGHT)
        }
        iv_gua_right_pic.setOnClickListener {
            clickUploadPic(UPLOAD_GUA_LICENSE_RIGHT)
        }
        // Nothing is sent unless every required field passes check(); the loading dialog is closed
        // by the submitRes or errorValue observers.
        btn_submit.setOnClickListener {
            if (check()) {
                startLoadingDialog()
                mViewModel?.submit(
                    validityDate, leftImgId, rightImgId,
                    icValidityDate, icImgId, guaValidityDate, guaLeftImgId, guaRightImgId
                )
            }
        }
    }

    private fun clickUploadPic(code: Int) {
        uploadPicCode = code
        if (mPicturePop == null) {
            initSelectPicturePop()
        }
        // The popup is always anchored to btn_add_left with bottom gravity, whichever slot was
        // tapped; the anchor only supplies the window to attach to.
        mPicturePop?.showAtLocation(btn_add_left, Gravity.BOTTOM, 0, 0)
    }

    private fun initSelectPicturePop() {
        mPicturePop = SelectPicturePop(this)
        mPicturePop?.setOnPopWindowViewClick(object : BasePopupWindow.OnPopWindowViewClick {
            override fun onViewClick(view: View) {
                when (view.id) {
                    //拍照
                    R.id.btn_camera -> {
                        takePicture()
                    }
                    //相册
                    R.id.btn_album -> {
                        showSelectPicture()
                    }
                }
            }
        })
    }

    /**
     * The result comes back in onActivityResult under TAKE_PICTURE, carrying the shot's path.
     */
    private fun takePicture() {
        ImageSelectUtil.startCamera(this, TAKE_PICTURE)
    }

    /**
     * Limits the picker to one photo with nothing preselected; onActivityResult uses only the
     * first entry.
     */
    private fun showSelectPicture() {
        val intent = PhotoPickerActivity.IntentBuilder(this)
            .cameraFileDir(null)
            .maxChooseCount(1)
            .selectedPhotos(ArrayList())
            .pauseOnScroll(false)
            .build()
        startActivityForResult(intent, SELECT_PICTURE)
    }

    /**
     * Builds the shared year-month picker once, limited to the range 1970-01 through 2050-12 and
     * opened on the current month.
     */
    private fun initDatePicker() {
        val calendar = Calendar.getInstance()
        val year: Int = calendar.get(Calendar.YEAR)
        // Calendar.MONTH counts from zero, so March gives 2 and adding 1 yields 3, the month the
        // picker expects.
        val month: Int = calendar.get(Calendar.MONTH) + 1
        mDatePicker = DatePicker(this, 1)//年月选择
        mDatePicker?.setRangeStart(1970, 1)//开始范围
        mDatePicker?.setRangeEnd(2050, 12)//结束范围
        mDatePicker?.setSelectedItem(year, month)
    }

    /**
     * Same range and preselection as initDatePicker but down to the day; a pick of 2025, 06 and 30
     * becomes "2025-06-30".
     */
    private fun initDatePicker2() {
        val calendar = Calendar.getInstance()
        val year: Int = calendar.get(Calendar.YEAR)
        val month: Int = calendar.get(Calendar.MONTH) + 1
        val day: Int = calendar.get(Calendar.DAY_OF_MONTH)
        mDatePicker2 = DatePicker(this)
        mDatePicker2?.setRangeStart(1970, 1, 1)//开始范围
        mDatePicker2?.setRangeEnd(2050, 12, 31)//结束范围
        mDatePicker2?.setSelectedItem(year, month, day)
        mDatePicker2?.setOnDatePickListener(object : DatePicker.OnYearMonthDayPickListener {
            override fun onDatePicked(year: String, month: String, day: String) {
                icValidityDate = "$year-$month-$day"
                btn_ic_validity_date.setRemark(icValidityDate)
            }
        })
    }

    /**
     * Fills the form from loaded data. A value only replaces a field when it is non-blank, so a
     * missing date or image keeps the existing value, which is empty on first load. The
     * placeholder views use INVISIBLE rather than GONE, so they keep their space.
     */
    private fun refreshData(info: UpdateCarInfoBean) {
        //车辆行驶证信息
        info.camion?.let {
            if (StringUtil.isNotBlank(it.expiringDate)) {
                validityDate = it.expiringDate ?: ""
                btn_validity_date.setRemark(validityDate)
            }
            if (StringUtil.isNotBlank(it.leftImgId)) {
                leftImgId = it.leftImgId ?: ""
                // The stored image id is what submit sends; the URL is used only to display the
                // picture.
                layout_add_left.visibility = View.INVISIBLE
                iv_left_pic.visibility = View.VISIBLE
                GlideUtil.loadImage(this, iv_left_pic, it.leftImg, R.mipmap.bmp_picture)
            }
            if (StringUtil.isNotBlank(it.rightImgId)) {
                rightImgId = it.rightImgId ?: ""
                layout_add_right.visibility = View.INVISIBLE
                iv_right_pic.visibility = View.VISIBLE
                GlideUtil.loadImage(
                    this,
                    iv_right_pic,
                    it.rightImg,
                    R.mipmap.bmp_picture
                )
            }
        }
        //ic卡有效期、证件照
        isIc = null != info.ic
        // When the vehicle has an IC card, the section is labelled for the IC card; otherwise it
        // is labelled for the operating permit and filled from certificate. Either way, check()
        // then requires the shared date and image fields.
        if (null != info.ic) {
            tv_ic_title.setText(R.string.tag_ic_info)
            tv_ic_pic.setText(R.string.tag_ic_pic)
            info.ic?.let {
                if (StringUtil.isNotBlank(it.expiringDate)) {
                    icValidityDate = it.expiringDate ?: ""
                    btn_ic_validity_date.setRemark(icValidityDate)
                }
                if (StringUtil.isNotBlank(it.imgId)) {
                    icImgId = it.imgId ?: ""
                    layout_add_ic.visibility = View.INVISIBLE
                    iv_ic_pic.visibility = View.VISIBLE
                    GlideUtil.loadImage(
                        this,
                        iv_ic_pic,
                        it.imgUrl,
                        R.mipmap.bmp_picture
                    )
                }
            }
        } else {
            tv_ic_title.setText(R.string.tag_transport_permit_info)
            tv_ic_pic.setText(R.string.tag_transport_permit_pic)
            // If certificate is also null, the section keeps its permit labels with empty fields,
            // and check() will demand both.
            info.certificate?.let {
                if (StringUtil.isNotBlank(it.expiringDate)) {
                    icValidityDate = it.expiringDate ?: ""
                    btn_ic_validity_date.setRemark(icValidityDate)
                }
                if (StringUtil.isNotBlank(it.imgId)) {
                    icImgId = it.imgId ?: ""
                    layout_add_ic.visibility = View.INVISIBLE
                    iv_ic_pic.visibility = View.VISIBLE
                    GlideUtil.loadImage(
                        this,
                        iv_ic_pic,
                        it.imgUrl,
                        R.mipmap.bmp_picture
                    )
                }
            }
        }
        //挂车
        isGua = null != info.gua
        // With no trailer data the whole trailer section is hidden and isGua stays false, so
        // check() skips the trailer fields.
        if (null != info.gua) {
            layout_gua.visibility = View.VISIBLE
            info.gua?.let {
                if (StringUtil.isNotBlank(it.expiringDate)) {
                    guaValidityDate = it.expiringDate ?: ""
                    btn_gua_validity_date.setRemark(guaValidityDate)
                }
                if (StringUtil.isNotBlank(it.leftImgId)) {
                    guaLeftImgId = it.leftImgId ?: ""
                    layout_gua_add_left.visibility = View.INVISIBLE
                    iv_gua_left_pic.visibility = View.VISIBLE
                    GlideUtil.loadImage(
                        this,
                        iv_gua_left_pic,
                        it.leftImg,
                        R.mipmap.bmp_picture
                    )
                }
                if (StringUtil.isNotBlank(it.rightImgId)) {
                    guaRightImgId = it.rightImgId ?: ""
                    layout_gua_add_right.visibility = View.INVISIBLE
                    iv_gua_right_pic.visibility = View.VISIBLE
                    GlideUtil.loadImage(
                        this,
                        iv_gua_right_pic,
                        it.rightImg,
                        R.mipmap.bmp_picture
                    )
                }
            }
        } else {
            layout_gua.visibility = View.GONE
        }
    }

    /**
     * Routes an upload result by the code that was passed to uploadPic, which is the uploadPicCode
     * value at the time the picture was chosen. The slot's id field takes the returned id, with
     * null stored as empty, and the slot shows the remote URL.
     */
    private fun refreshPic(uploadFile: UploadFileBean) {
        when (uploadFile.code) {
            UPLOAD_DRIVING_LICENSE_LEFT -> {
                leftImgId = uploadFile.id ?: ""
                // Deleting picturePath here also runs after an album upload; in that case it
                // points at the last camera file, if any, or is empty.
                FileUtil.deleteFile(picturePath)
                layout_add_left.visibility = View.INVISIBLE
                iv_left_pic.visibility = View.VISIBLE
                GlideUtil.loadImage(
                    this,
                    iv_left_pic,
                    uploadFile.url,
                    R.mipmap.bmp_picture
                )
            }
            UPLOAD_DRIVING_LICENSE_RIGHT -> {
                rightImgId = uploadFile.id ?: ""
                FileUtil.deleteFile(picturePath)
                layout_add_right.visibility = View.INVISIBLE
                iv_right_pic.visibility = View.VISIBLE
                GlideUtil.loadImage(
                    this,
                    iv_right_pic,
                    uploadFile.url,
                    R.mipmap.bmp_picture
                )
            }
            UPLOAD_IC_CARD -> {
                icImgId = uploadFile.id ?: ""
                FileUtil.deleteFile(picturePath)
                layout_add_ic.visibility = View.INVISIBLE
                iv_ic_pic.visibility = View.VISIBLE
                GlideUtil.loadImage(this, iv_ic_pic, uploadFile.url, R.mipmap.bmp_picture)
            }
            UPLOAD_GUA_LICENSE_LEFT -> {
                guaLeftImgId = uploadFile.id ?: ""
                FileUtil.deleteFile(picturePath)
                layout_gua_add_left.visibility = View.INVISIBLE
                iv_gua_left_pic.visibility = View.VISIBLE
                GlideUtil.loadImage(
                    this,
                    iv_gua_left_pic,
                    uploadFile.url,
                    R.mipmap.bmp_picture
                )
            }
            UPLOAD_GUA_LICENSE_RIGHT -> {
                guaRightImgId = uploadFile.id ?: ""
                FileUtil.deleteFile(picturePath)
                layout_gua_add_right.visibility = View.INVISIBLE
                iv_gua_right_pic.visibility = View.VISIBLE
                GlideUtil.loadImage(
                    this,
                    iv_gua_right_pic,
                    uploadFile.url,
                    R.mipmap.bmp_picture
                )
            }
        }
    }

    /**
     * Checks the fields in the order they appear on screen and stops at the first missing one, so
     * the user sees one toast at a time. Date and picture messages name the IC card or the permit
     * according to isIc.
     */
    private fun check(): Boolean {

        if (StringUtil.isBlank(validityDate)) {
            QToast.show(this, "请选择车辆证件有效日期")
            return false
        }
        if (StringUtil.isBlank(leftImgId)) {
            QToast.show(this, "请上传车辆行驶证主页")
            return false
        }
        if (StringUtil.isBlank(rightImgId)) {
            QToast.show(this, "请上传车辆行驶证副页")
            return false
        }
        if (StringUtil.isBlank(icValidityDate)) {
            QToast.show(this, if (isIc) "请选择IC卡检验有效期" else "请选择营运证检验有效期")
            return false
        }
        if (StringUtil.isBlank(icImgId)) {
            QToast.show(this, if (isIc) "请上传IC卡证件图片" else "请上传营运证证件图片")
            return false
        }
        // Trailer fields are required only when the loaded data included a trailer.
        if (isGua) {
            if (StringUtil.isBlank(guaValidityDate)) {
                QToast.show(this, "请选择挂车证件有效日期")
                return false
            }
            if (StringUtil.isBlank(guaLeftImgId)) {
                QToast.show(this, "请上传挂车行驶证主页")
                return false
            }
            if (StringUtil.isBlank(guaRightImgId)) {
                QToast.show(this, "请上传挂车行驶证副页")
                return false
            }
        }
        return true
    }

    /**
     * Starts one upload per returned picture. The upload code chosen when the popup opened travels
     * with it, so the result can find its slot.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result with no intent carries nothing to upload; the result code is not checked, so
        // any result that carries data is processed.
        if (data == null) {
            return
        }
        when (requestCode) {
            SELECT_PICTURE -> {
                // Album results are read through the picker's own helper; only the first photo is
                // uploaded and its path is not kept for deletion.
                val selectedPhotos = PhotoPickerActivity.getSelectedPhotos(data)
                if (selectedPhotos.isNotEmpty()) {
                    startLoadingDialog()
                    mViewModel?.uploadPic(uploadPicCode, selectedPhotos[0])
                } else {
                    QToast.show(this, R.string.toast_get_picture_failure)
                }
            }
            TAKE_PICTURE -> {
                // Camera results carry the shot's path list under "select_result"; the first path
                // is kept in picturePath so the file can be removed after the upload.
                val stringList = data.getStringArrayListExtra("select_result")
                if (null != stringList && stringList.isNotEmpty()) {
                    picturePath = stringList[0]
                    startLoadingDialog()
                    mViewModel?.uploadPic(uploadPicCode, stringList[0])
                } else {
                    QToast.show(this, R.string.toast_take_picture_failure)
                }
            }
        }
    }

    companion object {
        private const val ID = "ID"
        /**
         * Request codes for startActivityForResult; they only need to differ from each other so
         * onActivityResult can tell album and camera results apart.
         */
        private const val SELECT_PICTURE = 1319
        private const val TAKE_PICTURE = 1219

        /**
         * Slot codes passed to uploadPic and matched in refreshPic; each of the five values must
         * stay unique, or results would land in the wrong slot.
         */
        private const val UPLOAD_DRIVING_LICENSE_LEFT = 1101
        private const val UPLOAD_DRIVING_LICENSE_RIGHT = 1102
        private const val UPLOAD_IC_CARD = 1103
        private const val UPLOAD_GUA_LICENSE_LEFT = 1104
        private const val UPLOAD_GUA_LICENSE_RIGHT = 1105
        /**
         * Puts the record id under ID, which initViewAndData reads before loading.
         */
        fun openActivity(context: Context, id: String) {
            val intent = Intent(context, UpdateCarInfoActivity::class.java)
            intent.putExtra(ID, id)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_update_car_info
    }

}

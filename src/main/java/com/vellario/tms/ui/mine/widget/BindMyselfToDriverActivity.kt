/*
 * Shows a form that binds the user as a driver: a driving licence photo, input rows supplied by
 * the view model, a qualification number and a qualification photo. Pictures come back through
 * onActivityResult and are passed to UploadDriverLicenseVMImpl for upload. The resulting ids
 * return through the LiveData observers set up in bindData, which store them in image and
 * employmentPic. Submission follows a fixed order: check validates every row and builds
 * submitData, showConfirmDialog asks for confirmation and submits that bean, and errorValue then
 * either opens the success dialog or re-enables the submit button.
 */
package com.vellario.tms.ui.mine.widget

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellario.common.adapters.InputAdapter
import com.vellario.common.base.BaseActivity
import com.vellario.common.base.BaseApplication
import com.vellario.common.beans.ImageBean
import com.vellario.common.beans.InputBean
import com.vellario.common.beans.SubmitDriverLicenseBean
import com.vellario.common.beans.UploadFileBean
import com.vellario.common.ui.ocr.widget.OcrCameraActivity
import com.vellario.common.ui.ocr.widget.OcrPictureActivity
import com.vellario.common.widgets.customview.TakePictureView
import com.vellario.common.widgets.dialog.TipDialog
import com.vellario.common.widgets.pop.SelectPicturePop
import com.vellario.tms.R
import com.vellario.tms.ui.mine.viewmodel.impl.UploadDriverLicenseVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.base.BasePopupWindow
import com.qcloud.qclib.base.CommonDialog
import com.qcloud.qclib.beans.RxBusEvent
import com.qcloud.qclib.image.GlideUtil
import com.qcloud.qclib.imageselect.ui.PhotoPickerActivity
import com.qcloud.qclib.imageselect.utils.ImageSelectUtil
import com.qcloud.qclib.materialdesign.dialogs.MaterialDialog
import com.qcloud.qclib.materialdesign.enums.DialogAction
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.DateUtil
import com.qcloud.qclib.utils.FileUtil
import com.qcloud.qclib.utils.SharedUtil
import com.qcloud.qclib.utils.StringUtil
import com.qcloud.qclib.utils.ValidateUtil
import com.qcloud.qclib.widget.customview.wheelview.DatePicker
import java.util.ArrayList
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_upload_driver_license.*
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

/**
 * description：绑定自己为驾驶员
 */
class BindMyselfToDriverActivity : BaseActivity<UploadDriverLicenseVMImpl>(), CommonRecyclerAdapter.OnHolderClickListener<InputBean> {

    /**
     * Id of the uploaded licence photo, set only by the uploadSuccess observer; check refuses to
     * submit while it is blank.
     */
    private var image: String? = null
    private var mPicturePop: SelectPicturePop? = null
    /**
     * Path of the file returned by the OCR camera or picture screen; both the toast and the
     * uploadSuccess observers delete the file at this path.
     */
    private var currPicturePath: String = ""
    /**
     * Rebuilt by each check that passes and sent unchanged when the confirm button is pressed.
     */
    private var submitData: SubmitDriverLicenseBean = SubmitDriverLicenseBean()
    private var mAdapter: InputAdapter? = null
    private var mPicker: DatePicker? = null
    /**
     * Set only by the camera result for the qualification photo; the employmentRes observer
     * deletes the file at this path.
     */
    private var picturePath: String = ""
    /**
     * Id of the uploaded qualification photo, empty until employmentRes delivers it; check
     * requires it.
     */
    private var employmentPic: String = ""
    private var mConfirmDialog: TipDialog? = null

    override fun initViewModel(): Class<UploadDriverLicenseVMImpl> {
        return UploadDriverLicenseVMImpl::class.java
    }

    override fun initViewAndData() {
        // The flag is set before initContent(null) is asked for the rows, and the adapter is
        // created in initView before that call.
        mViewModel?.isBindMyself = true
        initView()
        mViewModel?.initContent(null)
    }

    override fun bindData() {
        // Any message from the view model also ends the loading dialog and deletes the file at
        // currPicturePath.
        mViewModel?.toastValue?.observe(this, Observer<String> { s ->
            QToast.show(this, s)
            stopLoadingDialog()
            FileUtil.deleteFile(currPicturePath)
        })
        mViewModel?.uploadSuccess?.observe(this, Observer<ImageBean> { bean ->
            if (isRunning) {
                iv_take_picture.refreshImage(bean.src ?: "", R.mipmap.icon_driver_license)
                image = bean.id
                stopLoadingDialog()
                FileUtil.deleteFile(currPicturePath)
            }
        })
        // Replaces the add area with a preview of the uploaded qualification photo and keeps its
        // id; the add area becomes INVISIBLE rather than GONE, so it still takes up its space.
        mViewModel?.employmentRes?.observe(this, Observer<UploadFileBean> { bean ->
            stopLoadingDialog()
            employmentPic = bean.id ?: ""
            FileUtil.deleteFile(picturePath)
            layout_add_employment.visibility = View.INVISIBLE
            iv_employment_pic.visibility = View.VISIBLE
            GlideUtil.loadImage(this@BindMyselfToDriverActivity, iv_employment_pic, bean.url, R.mipmap.bmp_picture)
        })
        mViewModel?.contentValue?.observe(this, Observer<List<InputBean>> { mAdapter?.replaceList(it) })
        // isHandle true is treated as success; anything else re-enables the submit button that the
        // confirm dialog disabled and shows the returned message.
        mViewModel?.errorValue?.observe(this, Observer { loadResBean ->
            stopLoadingDialog()
            if (loadResBean.isHandle) {
                showSuccessDialog()
            } else {
                btn_submit.isEnabled = true
                QToast.show(this@BindMyselfToDriverActivity, loadResBean.message)
            }
        })
    }

    private fun initView() {
        // The picture view is added as a lifecycle observer so it receives this activity's
        // lifecycle events.
        lifecycle.addObserver(iv_take_picture)
        iv_take_picture.onTakePictureClickListener = (object : TakePictureView.OnTakePictureClickListener {
            override fun onCamera() {
                // Camera and album both pass the same request value to the OCR screens.
                OcrCameraActivity.openActivityForResult(this@BindMyselfToDriverActivity, 9914)
            }

            override fun onAlbum() {
                OcrPictureActivity.openActivityForResult(this@BindMyselfToDriverActivity, 9914)
            }
        })
        mAdapter = InputAdapter(this)
        list_info.layoutManager = LinearLayoutManager(this)
        list_info.adapter = mAdapter
        // Row taps are handled by this activity in onHolderClick.
        mAdapter?.setOnHolderClick(this)

        btn_add_employment.setOnClickListener {
            clickUploadPic()
        }
        iv_employment_pic.setOnClickListener {
            clickUploadPic()
        }
        btn_submit.setOnClickListener {
            // Validation comes first and also fills submitData, so the confirm dialog opens only
            // when every rule passes.
            if (check()) showConfirmDialog()
        }
    }

    private fun clickUploadPic() {
        // The pop is created once and reused by both the add button and the preview image.
        if (mPicturePop == null) {
            initSelectPicturePop()
        }
        // Always anchored to btn_add_employment, even when it is opened from the preview image.
        mPicturePop?.showAtLocation(btn_add_employment, Gravity.BOTTOM, 0, 0)
    }

    private fun initSelectPicturePop() {
        mPicturePop = SelectPicturePop(this)
        mPicturePop?.setOnPopWindowViewClick(object : BasePopupWindow.OnPopWindowViewClick {
            override fun onViewClick(view: View) {
                when (view.id) {
                    R.id.btn_camera -> {
                        takePicture()
                    }
                    R.id.btn_album -> {
                        showSelectPicture()
                    }
                }
            }
        })
    }

    private fun takePicture() {
        // The camera result returns under EMPLOYMENT_TAKE_PICTURE and is read from the
        // select_result list extra.
        ImageSelectUtil.startCamera(this, EMPLOYMENT_TAKE_PICTURE)
    }

    private fun showSelectPicture() {
        // Limited to one photo with nothing preselected; the result returns under
        // EMPLOYMENT_SELECT_PICTURE.
        startActivityForResult(PhotoPickerActivity.IntentBuilder(this)
                .cameraFileDir(null)
                .maxChooseCount(1)
                .selectedPhotos(ArrayList())
                .pauseOnScroll(false)
                .build(), EMPLOYMENT_SELECT_PICTURE)
    }

    private fun showSuccessDialog() {
        // Back presses and outside taps cannot dismiss the dialog, so the positive button is the
        // only way out.
        MaterialDialog.Builder(this)
                .titleColorRes(R.color.colorTitle)
                .title(R.string.tip_bind_carrier_title)
                .contentColorRes(R.color.colorSubTitle)
                .content(R.string.tip_bind_myself_to_driver_success)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .positiveText(R.string.btn_ok)
                .onPositive(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        // Stores user type 3, posts the success event with obj_2 true through
                        // EventBus, asks the app manager to close BindDriverActivity, and finishes
                        // this screen.
                        SharedUtil.writeInt("user_type", 3)
                        EventBus.getDefault().post(RxBusEvent.newBuilder(R.id.id_bind_myself_success).setObj_2(true).build())
                        BaseApplication.mAppManager?.killActivity(BindDriverActivity::class.java)
                        finish()
                    }
                })
                .show()
    }

    override fun onHolderClick(view: View, t: InputBean, position: Int) {
        // Rows are chosen by their index field, not by adapter position: 2 is the sex choice and 4
        // and 6 to 8 are dates; taps on any other row do nothing here.
        when (t.index) {
            2 -> {
                // Preselects the second item unless the row already holds the first, so an empty
                // row opens with the second item checked.
                val selection = if (t.value != "男") 1 else 0
                MaterialDialog.Builder(this)
                    .titleColorRes(R.color.colorTitle)
                    .title(t.hint ?: "请选择")
                    .items("男", "女")
                    .itemsColorRes(R.color.colorSubTitle)
                    .itemsCallbackSingleChoice(selection,
                        object : MaterialDialog.ListCallbackSingleChoice {
                            override fun onSelection(dialog: MaterialDialog, itemView: View, which: Int, text: CharSequence): Boolean {
                                t.value = text.toString()
                                // key follows value: 1 for the first item and 0 for the second,
                                // the same mapping check uses when it builds submitData.
                                t.key = if (t.value == "男") 1 else 0
                                mAdapter?.replaceItem(t, position)
                                return true
                            }
                        }).show()
            }
            // Birthday (4), first issue date (6) and validity start (7) must all be today or earlier.
            4, 6, 7 -> {
                initDatePicker()
                mPicker?.setRangeStart(1970, 1, 1)
                mPicker?.setOnDatePickListener(object : DatePicker.OnYearMonthDayPickListener {
                    override fun onDatePicked(year: String, month: String, day: String) {
                        // The parts are joined with dashes, e.g. year 2020, month 05 and day 09
                        // give 2020-05-09, the yyyy-MM-dd form that the comparisons here and in
                        // check parse.
                        val date = year + "-" + month + "-" + day
                        val nowTime = DateUtil.getCurrTime("yyyy-MM-dd")
                        // Only a result above 0 is rejected, so today's date can be chosen.
                        if (DateUtil.compareTime(date, nowTime, "yyyy-MM-dd") > 0) {
                            showToast("选择的日期不能大于当前日期")
                        } else {
                            t.value = date
                            mAdapter?.replaceItem(t, position)
                        }
                    }
                })
                mPicker?.showAtLocation(list_info, Gravity.BOTTOM, 0, 0)
            }
            8 -> {
                initDatePicker()
                // Replaces the end set by initDatePicker, so end dates can go up to 2050-12-31
                // while the start stays at 1970-01-01.
                mPicker?.setRangeEnd(2050, 12, 31)
                mPicker?.setOnDatePickListener(object : DatePicker.OnYearMonthDayPickListener {
                    override fun onDatePicked(year: String, month: String, day: String) {
                        val date = year + "-" + month + "-" + day
                        // When the start row is empty, the chosen date is compared with itself,
                        // which gives 0, so any end date is accepted. With a start of 2021-03-01,
                        // an end of 2021-02-28 gives a positive result and is refused.
                        val start = mAdapter?.getItemByIndex(7)?.value ?: date
                        Timber.e("startTime = $start, endTime = $date")
                        val compareTime = DateUtil.compareTime(start, date, "yyyy-MM-dd")
                        if (compareTime > 0) {
                            showToast("有效期开始日期不能大于有效期结束日期")
                        } else {
                            t.value = date
                            mAdapter?.replaceItem(t, position)
                        }
                    }
                })
                mPicker?.showAtLocation(list_info, Gravity.BOTTOM, 0, 0)
            }
        }
    }

    private fun initDatePicker() {
        // Resets the shared picker before each use: the range runs from 1970-01-01 to the end of
        // the current year, with today selected. Calendar months start at 0, hence the +1.
        val time = Calendar.getInstance()
        val year = time.get(Calendar.YEAR)
        val month = time.get(Calendar.MONTH) + 1
        val day = time.get(Calendar.DAY_OF_MONTH)
        if (mPicker == null) {
            // A single picker instance is reused, and each caller replaces its listener.
            mPicker = DatePicker(this)
        }
        mPicker?.setRangeStart(1970, 1, 1)
        mPicker?.setRangeEnd(year, 12, 31)
        mPicker?.setSelectedItem(year, month, day)
    }

    /**
     * Checks the rows in display order and stops at the first problem with a toast, preferring the
     * row's hint as the message. It also rebuilds submitData when every rule passes.
     */
    private fun check(): Boolean {
        // Without an adapter no row can be read.
        if (mAdapter == null) {
            QToast.show(this, "无可提交内容")
            return false
        }
        if (StringUtil.isBlank(image)) {
            QToast.show(this, "请拍照上传驾照")
            return false
        }
        val nameItem = mAdapter?.getItemByIndex(0)
        if (StringUtil.isBlank(nameItem?.value)) {
            QToast.show(this, nameItem?.hint ?: "请输入姓名")
            return false
        }
        val idCardItem = mAdapter?.getItemByIndex(1)
        if (StringUtil.isBlank(idCardItem?.value)) {
            QToast.show(this, idCardItem?.hint ?: "请输入身份证号")
            return false
        }
        // A non-blank id number must also pass ValidateUtil.isIdCard.
        if (!ValidateUtil.isIdCard(idCardItem?.value)) {
            QToast.show(this, "请输入正确的身份证号")
            return false
        }
        val sexItem = mAdapter?.getItemByIndex(2)
        if (StringUtil.isBlank(sexItem?.value)) {
            QToast.show(this, sexItem?.hint ?: "请选择性别")
            return false
        }
        val addressItem = mAdapter?.getItemByIndex(3)
        if (StringUtil.isBlank(addressItem?.value)) {
            QToast.show(this, addressItem?.hint ?: "请输入住址")
            return false
        }
        val birthdayItem = mAdapter?.getItemByIndex(4)
        if (StringUtil.isBlank(birthdayItem?.value)) {
            QToast.show(this, birthdayItem?.hint ?: "请选择出生日期")
            return false
        } else if (!DateUtil.isDate(birthdayItem?.value, "yyyy-MM-dd")) {
            QToast.show(this, "请选择正确的出生日期")
            return false
        }
        // Today's date is computed once and reused for the birthday, issue date and validity start
        // checks.
        val nowTime = DateUtil.getCurrTime("yyyy-MM-dd")
        if (DateUtil.compareTime(birthdayItem?.value, nowTime, "yyyy-MM-dd") > 0) {
            showToast("出生日期不能大于当前日期")
            return false
        }
        val driverClassItem = mAdapter?.getItemByIndex(5)
        if (StringUtil.isBlank(driverClassItem?.value)) {
            QToast.show(this, driverClassItem?.hint ?: "请输入准驾车型")
            return false
        }
        val issueDateItem = mAdapter?.getItemByIndex(6)
        if (StringUtil.isBlank(issueDateItem?.value)) {
            QToast.show(this, issueDateItem?.hint ?: "请选择初次领证日期")
            return false
        } else if (!DateUtil.isDate(issueDateItem?.value, "yyyy-MM-dd")) {
            QToast.show(this, "请选择正确的初次领证日期")
            return false
        } else if (DateUtil.compareTime(issueDateItem?.value, nowTime, "yyyy-MM-dd") > 0) {
            showToast("初次领证日期不能大于当前日期")
            return false
        }
        val validDateStart = mAdapter?.getItemByIndex(7)
        if (StringUtil.isBlank(validDateStart?.value)) {
            QToast.show(this, validDateStart?.hint ?: "请选择有效期限开始日期")
            return false
        } else if (!DateUtil.isDate(validDateStart?.value, "yyyy-MM-dd")) {
            QToast.show(this, "请选择正确的有效期限开始日期")
            return false
        } else if (DateUtil.compareTime(validDateStart?.value, nowTime, "yyyy-MM-dd") > 0) {
            showToast("有效期限开始日期不能大于当前日期")
            return false
        }
        val validDateEnd = mAdapter?.getItemByIndex(8)
        if (StringUtil.isBlank(validDateEnd?.value)) {
            QToast.show(this, validDateEnd?.hint ?: "请选择有效期限结束日期")
            return false
        } else if (!DateUtil.isDate(validDateEnd?.value, "yyyy-MM-dd")) {
            QToast.show(this, "请选择正确的有效期限结束日期")
            return false
        } else if (DateUtil.compareTime(validDateStart?.value, validDateEnd?.value, "yyyy-MM-dd") > 0) {
            showToast("有效期开始日期不能大于有效期结束日期")
            return false
        }

        // The qualification number is read directly from the text field, not from the adapter
        // rows.
        val employmentNo = et_employment.text?.toString()?.trim()
        if (StringUtil.isBlank(employmentNo)) {
            QToast.show(this, R.string.hint_input_employment_no)
            return false
        } else if (StringUtil.isBlank(employmentPic)) {
            QToast.show(this, "请上传从业资格证照片")
            return false
        }

        // Sex is sent as 1 when the row holds the first choice and 0 otherwise, matching the key
        // that onHolderClick writes.
        val sex = if (StringUtil.isEquals(sexItem?.value, "男")) 1 else 0
        // A new bean replaces the old one, so no field from an earlier check carries over.
        submitData = SubmitDriverLicenseBean()
        submitData.driverCardImage = image
        submitData.name = nameItem?.value
        submitData.idCardNo = idCardItem?.value
        submitData.sex = sex
        submitData.address = addressItem?.value
        submitData.birthday = birthdayItem?.value
        submitData.driverClass = driverClassItem?.value
        submitData.driverIssueDate = issueDateItem?.value
        submitData.driverValidBeginDate = validDateStart?.value
        submitData.driverValidEndDate = validDateEnd?.value
        submitData.qualificationCertificate = employmentNo
        submitData.qualificationCertificateImage = employmentPic
        return true
    }

    private fun showConfirmDialog() {
        // The dialog is created only once, but its texts and listener are set again each time it
        // is shown.
        if (mConfirmDialog == null) {
            mConfirmDialog = TipDialog(this)
        }
        mConfirmDialog?.setTitleRes(R.string.tip_title)
        mConfirmDialog?.setTipRes(R.string.tip_ocr_confirm)
        mConfirmDialog?.setCancelBtn(R.string.btn_check_again)
        mConfirmDialog?.setConfirmBtn(R.string.btn_confirm)
        mConfirmDialog?.setOnDialogBtnClickListener(object : CommonDialog.OnDialogBtnClickListener {
            override fun onBtnClick(view: View) {
                // The button id comes from com.vellario.staff.R. Submit is disabled before the
                // request so it cannot be sent again until errorValue re-enables it on failure.
                if (view.id == com.vellario.staff.R.id.btn_confirm) {
                    Timber.e("提交内容：$submitData")
                    btn_submit.isEnabled = false
                    startLoadingDialog()
                    mViewModel?.submit(submitData)
                }
            }
        })
        mConfirmDialog?.show()
    }

    private fun showToast(message: String) {
        QToast.show(this, message)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and results without data are ignored with no message.
        if (data != null && resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                EMPLOYMENT_TAKE_PICTURE -> {
                    val list = data.getStringArrayListExtra("select_result")
                    if (list != null && list.isNotEmpty()) {
                        // Only the camera branch records the path, so only that file is deleted
                        // later by the employmentRes observer.
                        picturePath = list[0]
                        startLoadingDialog()
                        mViewModel?.uploadEmployment(list[0])
                    } else {
                        QToast.show(this, R.string.toast_take_picture_failure)
                    }
                }
                EMPLOYMENT_SELECT_PICTURE -> {
                    val list = PhotoPickerActivity.getSelectedPhotos(data)
                    if (list.isNotEmpty()) {
                        startLoadingDialog()
                        mViewModel?.uploadEmployment(list[0])
                    } else {
                        QToast.show(this, R.string.toast_get_picture_failure)
                    }
                }
                // 驾驶证识别拍照/选图结果
                OcrCameraActivity.CODE_OCR_CAMERA, OcrPictureActivity.CODE_OCR_SELECT_PICTURE -> {
                    // The OCR screens return the file path in OUTPUT_FILE; it is kept in
                    // currPicturePath so the observers can delete the file after the upload.
                    currPicturePath = data.getStringExtra("OUTPUT_FILE") ?: ""
                    if (StringUtil.isNotBlank(currPicturePath)) {
                        startLoadingDialog()
                        mViewModel?.uploadPicture(currPicturePath)
                    } else {
                        QToast.show(this, R.string.toast_get_picture_failure)
                    }
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // The date picker is dismissed when the activity stops, so it is not still showing when
        // the user returns.
        if (mPicker?.isShowing == true) {
            mPicker?.dismiss()
        }
    }

    companion object {
        //选择资格证请求码
        private const val EMPLOYMENT_TAKE_PICTURE = 1229
        /**
         * These codes must differ from each other and from the OCR codes matched in
         * onActivityResult.
         */
        private const val EMPLOYMENT_SELECT_PICTURE = 1329

        /**
         * The screen is started without intent extras.
         */
        fun openActivity(context: Context) {
            context.startActivity(Intent(context, BindMyselfToDriverActivity::class.java))
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_upload_driver_license
    }
}

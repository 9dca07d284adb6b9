/*
 * Lets a driver upload a photo of a driving license, fill in and check the license fields, add a
 * qualification certificate number and photo, and submit everything through
 * UploadDriverLicenseVMImpl. initViewAndData reads the launch flag, builds the views and asks the
 * view model for the form rows. Those rows then arrive through contentValue into an InputAdapter.
 * Picture results come back in onActivityResult and are uploaded by the view model; the returned
 * ids land in image and employmentPic through LiveData observers. Submitting runs check(), which
 * fills submitData, then a confirm dialog, then mViewModel.submit. errorValue reports the outcome,
 * and a handled result leads either to MainActivity or back to the caller with a result.
 */
package com.vellario.tms.ui.mine.widget

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellario.common.adapters.InputAdapter
import com.vellario.common.base.BaseActivity
import com.vellario.common.beans.ImageBean
import com.vellario.common.beans.InputBean
import com.vellario.common.beans.SubmitDriverLicenseBean
import com.vellario.common.beans.UploadFileBean
import com.vellario.common.ui.ocr.widget.OcrCameraActivity
import com.vellario.common.ui.ocr.widget.OcrPictureActivity
import com.vellario.common.widgets.customview.TakePictureView
import com.vellario.common.widgets.dialog.TipDialog
import com.vellario.common.widgets.pop.SelectPicturePop
import com.vellario.common.widgets.toolbar.CustomToolbar
import com.vellario.tms.R
import com.vellario.tms.ui.main.widget.MainActivity
import com.vellario.tms.ui.mine.viewmodel.impl.UploadDriverLicenseVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.base.BasePopupWindow
import com.qcloud.qclib.base.CommonDialog
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.image.GlideUtil
import com.qcloud.qclib.imageselect.ui.PhotoPickerActivity
import com.qcloud.qclib.imageselect.utils.ImageSelectUtil
import com.qcloud.qclib.materialdesign.dialogs.MaterialDialog
import com.qcloud.qclib.materialdesign.enums.DialogAction
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.DateUtil
import com.qcloud.qclib.utils.FileUtil
import com.qcloud.qclib.utils.StringUtil
import com.qcloud.qclib.utils.ValidateUtil
import com.qcloud.qclib.widget.customview.wheelview.DatePicker
import kotlinx.android.synthetic.main.activity_upload_driver_license.*
import timber.log.Timber
import java.util.Calendar

/**
 * Implements OnHolderClickListener so that taps on adapter rows reach onHolderClick, where the sex
 * and date rows open their pickers.
 */
class UploadDriverLicenseActivity : BaseActivity<UploadDriverLicenseVMImpl>(),
    CommonRecyclerAdapter.OnHolderClickListener<InputBean> {

    companion object{
        /**
         * Request codes for the qualification certificate photo. onActivityResult uses them to
         * tell these results apart from the OCR picture results.
         */
        private const val EMPLOYMENT_TAKE_PICTURE = 1229
        private const val EMPLOYMENT_SELECT_PICTURE = 1329

        /**
         * Starts the screen without waiting for a result. isFromLogin decides whether leaving the
         * screen opens MainActivity or just finishes.
         */
        fun openActivity(context: Context, isFromLogin: Boolean = false){
            val intent = Intent(context, UploadDriverLicenseActivity::class.java)
            intent.putExtra("IS_FROM_LOGIN", isFromLogin)
            context.startActivity(intent)
        }

        /**
         * The caller gets RESULT_OK with a DRIVER_INFO string extra once the success dialog is
         * confirmed.
         */
        fun openActivityForResult(activity: Activity, code: Int){
            val intent = Intent(activity, UploadDriverLicenseActivity::class.java)
            intent.putExtra("IS_FROM_LOGIN", false)
            activity.startActivityForResult(intent, code)
        }
    }

    private var isFromLogin = false         // 是否是登录后跳转
    /**
     * Only the uploadSuccess observer sets this. check() refuses to submit while it is blank.
     */
    private var image: String? = null               // 图片ID
    private var mAdapter: InputAdapter? = null      // 编辑框适配器
    private var mConfirmDialog: TipDialog? = null   // 提交确认弹框
    private var mPicker: DatePicker? = null         // 时间选择器
    /**
     * Local file of the last OCR picture. It is deleted when the upload answers, whether through
     * toastValue or through uploadSuccess.
     */
    private var currPicturePath = ""                // 当前图片路径
    /**
     * Rebuilt by every passing check(). The confirm dialog sends whatever check() last stored
     * here.
     */
    private var submitData = SubmitDriverLicenseBean()  // 提交数据
    private var mPicturePop: SelectPicturePop? = null   // 图片选取弹框
    /**
     * Only the camera branch of onActivityResult sets this. The employmentRes observer deletes the
     * file after the upload.
     */
    private var picturePath = ""                    // 图片路径
    private var employmentPic = ""                  // 从业资格证ID

    override fun getLayoutId(): Int {
        return R.layout.activity_upload_driver_license
    }

    override fun initViewModel(): Class<UploadDriverLicenseVMImpl> {
        return UploadDriverLicenseVMImpl::class.java
    }

    /**
     * initView creates mAdapter before initContent asks for rows. This gives the contentValue
     * observer an adapter to fill, since mAdapter?.replaceList does nothing while mAdapter is
     * null.
     */
    override fun initViewAndData() {
        isFromLogin = intent.getBooleanExtra("IS_FROM_LOGIN", false)
        mViewModel?.isBindMyself = false
        initView()
        mViewModel?.initContent(null)
    }

    override fun bindData() {
        // Used as the failure path of a picture upload. It closes the loading dialog and deletes
        // the OCR file, so the user has to pick a picture again.
        mViewModel?.toastValue?.observe(this, androidx.lifecycle.Observer<String>{
            QToast.show(this@UploadDriverLicenseActivity, it)
            stopLoadingDialog()
            FileUtil.deleteFile(currPicturePath)
        })

        mViewModel?.uploadSuccess?.observe(this, androidx.lifecycle.Observer<ImageBean>{
            // Skips the update once the activity is no longer running. If src is null,
            // refreshImage gets an empty string and the license placeholder.
            if(isRunning()){
                iv_take_picture.refreshImage(it.src?: "", R.mipmap.icon_driver_license)
                image = it.id
                stopLoadingDialog()
                FileUtil.deleteFile(currPicturePath)
            }
        })

        // A null id becomes an empty string, and check() then still asks for the certificate
        // photo. INVISIBLE keeps the add button's space, and the thumbnail that replaces it opens
        // the same picture pop when tapped.
        mViewModel?.employmentRes?.observe(this, androidx.lifecycle.Observer<UploadFileBean>{
            stopLoadingDialog()
            employmentPic = it.id ?: ""
            FileUtil.deleteFile(picturePath)
            layout_add_employment.visibility = View.INVISIBLE
            iv_employment_pic.visibility = View.VISIBLE
            GlideUtil.loadImage(this, iv_employment_pic, it.url, R.mipmap.bmp_picture)
        })

        // Replaces the whole list. check() reads rows by index: 0 name, 1 ID card, 2 sex, 3
        // address, 4 birthday, 5 driving class, 6 first issue date, 7 valid from, 8 valid to.
        mViewModel?.contentValue?.observe(this, androidx.lifecycle.Observer<List<InputBean>>{
            mAdapter?.replaceList(it)
        })

        // Carries the result of submit. If isHandle is true, the success dialog shows. Otherwise
        // btn_submit, which the confirm dialog disabled, is enabled again and the message is
        // shown.
        mViewModel?.errorValue?.observe(this, androidx.lifecycle.Observer<LoadResBean>{
            stopLoadingDialog()
            if(it.isHandle){
                showSuccessDialog()
            }else{
                btn_submit.isEnabled = true
                QToast.show(this@UploadDriverLicenseActivity, it.message)
            }
        })
    }

    private fun initView(){
        toolbar.setOnBtnClickListener(object: CustomToolbar.OnBtnClickListener{
            override fun onBtnClick(view: View) {
                showExitDialog()
            }
        })
        // Registered as a lifecycle observer so the picture view gets this activity's lifecycle
        // events.
        lifecycle.addObserver(iv_take_picture)
        // Camera and album both start an OCR screen for a result. The path of the produced file
        // comes back in onActivityResult under the OCR request codes.
        iv_take_picture.onTakePictureClickListener = (object: TakePictureView.OnTakePictureClickListener{
            override fun onCamera() {
                OcrCameraActivity.openActivityForResult(this@UploadDriverLicenseActivity, 9914)
            }

            override fun onAlbum() {
                OcrPictureActivity.openActivityForResult(this@UploadDriverLicenseActivity, 9914)
            }
        })
        // The add button and the thumbnail open the same picture pop.
        btn_add_employment.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                clickUploadPic()
            }
        })
        iv_employment_pic.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                clickUploadPic()
            }
        })
        mAdapter = InputAdapter(this)
        list_info.layoutManager = LinearLayoutManager(this)
        list_info.adapter = mAdapter
        mAdapter?.setOnHolderClick(this)
        // check() both validates and fills submitData, so the confirm dialog only ever sees data
        // that passed validation.
        btn_submit.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                if(check()){
                    showConfirmDialog()
                }
            }
        })
    }

    /**
     * The pop is built lazily once and reused, and it is always anchored at the bottom of
     * btn_add_employment.
     */
    private fun clickUploadPic(){
        if(mPicturePop == null){
            initSelectPicturePop()
        }
        mPicturePop?.showAtLocation(btn_add_employment, Gravity.BOTTOM, 0, 0)
    }

    private fun initSelectPicturePop(){
        mPicturePop = SelectPicturePop(this)
        mPicturePop?.setOnPopWindowViewClick(object: BasePopupWindow.OnPopWindowViewClick{
            override fun onViewClick(view: View) {
                // Dispatches on the id of the tapped button. Any other view in the pop does
                // nothing here.
                when(view.id){
                    R.id.btn_camera ->{
                        takePicture()
                    }
                    R.id.btn_album ->{
                        showSelectPicture()
                    }
                }
            }
        })
    }

    private fun takePicture(){//调用系统相机拍照时，返回文件路径
        // The result returns under EMPLOYMENT_TAKE_PICTURE as a "select_result" string list, of
        // which onActivityResult uses the first path.
        ImageSelectUtil.startCamera(this, EMPLOYMENT_TAKE_PICTURE)
    }

    /**
     * 跳转到选择照片界面
     */
    private fun showSelectPicture() {
        // Allows one photo and starts with no selection. onActivityResult uploads only the first
        // entry of getSelectedPhotos.
        val intent = PhotoPickerActivity.IntentBuilder(this)
            .cameraFileDir(null) // 相机拍照后照片保存路径
            .maxChooseCount(1) // 图片选择张数的最大值
            .selectedPhotos(ArrayList()) // 当前已选中的图片path集合
            .pauseOnScroll(false) // 滚动列表时是否暂停加载图片

            .build()
        startActivityForResult(intent, EMPLOYMENT_SELECT_PICTURE)
    }

    private fun showSuccessDialog(){
        // Not cancelable and not dismissed by an outside touch, so the positive button is the only
        // way on, and it leads to uploadSuccess.
        MaterialDialog.Builder(this)
            .titleColorRes(R.color.colorTitle)
            .title("上传驾照成功")
            .contentColorRes(R.color.colorSubTitle)
            .content("您已完善自己的资料")
            .cancelable(false)
            .canceledOnTouchOutside(false)
            .positiveText(R.string.btn_ok)
            .onPositive(object: MaterialDialog.SingleButtonCallback{
                override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                    uploadSuccess()
                }
            }).show()
    }

    private fun uploadSuccess(){
        // After login the app goes to MainActivity. Otherwise the screen returns a result to the
        // activity that started it for a result.
        if(isFromLogin){
            MainActivity.openActivity(this, 3)
            finish()
        }else{
            // Takes the value of the adapter row whose index is 8, or an empty string when that
            // row or its value is null.
            val driverLicenseNbr: String = mAdapter?.getItemByIndex(8)?.value?: ""

            val intent = Intent()
            intent.putExtra("DRIVER_INFO", driverLicenseNbr)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onHolderClick(view: View, t: InputBean, position: Int) {
        // Dispatches on the row's own index, not on its list position. Rows with other indices are
        // left to the adapter's text inputs.
        when(t.index){
            2 ->{
                // The dialog preselects the second item unless the current value equals "男", in
                // which case it preselects the first.
                val isMan = t.value != "男"
                MaterialDialog.Builder(this)
                    .titleColorRes(R.color.colorTitle)
                    .title(t.hint?: "请选择")
                    .items("男", "女")
                    .itemsColorRes(R.color.colorSubTitle)
                    .itemsCallbackSingleChoice(if(isMan) 1 else 0, object: MaterialDialog.ListCallbackSingleChoice{
                        override fun onSelection(
                            dialog: MaterialDialog,
                            itemView: View,
                            which: Int,
                            text: CharSequence
                        ): Boolean {
                            t.value = text.toString()
                            // key stores 1 for "男" and 0 otherwise. check() computes sex again
                            // from value, not from key.
                            t.key = if(t.value == "男") 1 else 0
                            mAdapter?.replaceItem(t, position)
                            return true
                        }
                    }).show()
            }
            // Birthday, first issue date and valid-from date cannot be after today. The picker's
            // range ends on 31 December of the current year, so a later day this year can be
            // picked but is refused here.
            4, 6, 7 ->{
                initDatePicker()
                mPicker?.setRangeStart(1970, 1, 1)
                mPicker?.setOnDatePickListener(object: DatePicker.OnYearMonthDayPickListener{
                    override fun onDatePicked(year: String, month: String, day: String) {
                        // Built from the picker's strings and compared with the pattern
                        // yyyy-MM-dd.
                        val value: String = "$year-$month-$day"
                        val currTime: String = DateUtil.getCurrTime("yyyy-MM-dd")
                        // The check is > 0, so today's date is accepted. Only dates after today
                        // are refused.
                        if(DateUtil.compareTime(value, currTime, "yyyy-MM-dd") > 0){
                            QToast.show(this@UploadDriverLicenseActivity, "选择的日期不能大于当前日期")
                        }else{
                            t.value = value
                            mAdapter?.replaceItem(t, position)
                        }
                    }
                })
                mPicker?.showAtLocation(list_info, Gravity.BOTTOM, 0, 0)
            }
            8 ->{
                // initDatePicker first caps the range at the current year, and this then widens it
                // to 2050-12-31. Because every call to initDatePicker resets the cap, opening a
                // row 4, 6 or 7 afterwards brings the limit back.
                initDatePicker()
                mPicker?.setRangeEnd(2050, 12, 31)
                mPicker?.setOnDatePickListener(object: DatePicker.OnYearMonthDayPickListener{
                    override fun onDatePicked(year: String, month: String, day: String) {
                        val value: String = "$year-$month-$day"
                        // Uses row 7 as the start. If that row or its value is null, the picked
                        // date is compared with itself, gives 0 and is accepted.
                        val startTime: String = mAdapter?.getItemByIndex(7)?.value?: value
                        Timber.e("startTime = $startTime, endTime = $value")
                        // Refused only when the start is strictly later than the end, so a start
                        // and end on the same day pass.
                        if(DateUtil.compareTime(startTime, value, "yyyy-MM-dd") > 0){
                            QToast.show(this@UploadDriverLicenseActivity, "有效期开始日期不能大于有效期结束日期")
                        }else{
                            t.value = value
                            mAdapter?.replaceItem(t, position)
                        }
                    }
                })
                mPicker?.showAtLocation(list_info, Gravity.BOTTOM, 0, 0)
            }
        }
    }

    /**
     * One DatePicker is reused across rows. Each call resets its range to 1970-01-01 through the
     * end of the current year and selects today.
     */
    private fun initDatePicker(){
        val calendar: Calendar = Calendar.getInstance()
        val currentYear: Int = calendar[Calendar.YEAR]
        // Calendar.MONTH counts from 0, so adding 1 gives the 1 to 12 month the picker expects.
        val currentMonth: Int = calendar[Calendar.MONTH] + 1
        val currentDay: Int = calendar[Calendar.DATE]

        if(mPicker == null){
            mPicker = DatePicker(this)
        }
        mPicker?.setRangeStart(1970, 1, 1)
        mPicker?.setRangeEnd(currentYear, 12, 31)
        // 设置当前日期为选中日期
        mPicker?.setSelectedItem(currentYear, currentMonth, currentDay)
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, showing the row's hint
     * when it has one. submitData is rebuilt only after every check passes.
     */
    private fun check(): Boolean{
        if(mAdapter == null) {
            QToast.show(this, "无可提交内容")
            return false
        }
        if(StringUtil.isBlank(image)){
            QToast.show(this, "请拍照上传驾照")
            return false
        }
        val name: InputBean? = mAdapter?.getItemByIndex(0)
        if(StringUtil.isBlank(name?.value)){
            QToast.show(this, name?.hint?: "请输入姓名")
            return false
        }
        val idCardNbr: InputBean? = mAdapter?.getItemByIndex(1)
        if(StringUtil.isBlank(idCardNbr?.value)){
            QToast.show(this, idCardNbr?.hint?: "请输入身份证号")
            return false
        }
        if(!ValidateUtil.isIdCard(idCardNbr?.value)){
            QToast.show(this, "请输入正确的身份证号")
            return false
        }
        val sex: InputBean? = mAdapter?.getItemByIndex(2)
        if(StringUtil.isBlank(sex?.value)){
            QToast.show(this, sex?.hint?: "请选择性别")
            return false
        }
        val address: InputBean? = mAdapter?.getItemByIndex(3)
        if(StringUtil.isBlank(address?.value)){
            QToast.show(this, address?.hint?: "请输入住址")
            return false
        }
        val birthday: InputBean? = mAdapter?.getItemByIndex(4)
        if(StringUtil.isBlank(birthday?.value)){
            QToast.show(this, birthday?.hint?: "请选择出生日期")
            return false
        }
        // The text rows are not typed through the picker alone, so the value must still parse as
        // yyyy-MM-dd.
        if(!DateUtil.isDate(birthday?.value, "yyyy-MM-dd")){
            QToast.show(this, "请选择正确的出生日期")
            return false
        }
        val currTime: String = DateUtil.getCurrTime("yyyy-MM-dd")
        // The check is > 0, so only a date after today fails, just as in the picker.
        if(DateUtil.compareTime(birthday?.value, currTime, "yyyy-MM-dd") > 0){
            QToast.show(this, "出生日期不能大于当前日期")
            return false
        }

        val driverClass: InputBean? = mAdapter?.getItemByIndex(5)
        if(StringUtil.isBlank(driverClass?.value)){
            QToast.show(this, driverClass?.hint?: "请输入准驾车型")
            return false
        }
        val driverIssue: InputBean? = mAdapter?.getItemByIndex(6)
        if(StringUtil.isBlank(driverIssue?.value)){
            QToast.show(this, driverIssue?.hint?: "请选择初次领证日期")
            return false
        }
        if(!DateUtil.isDate(driverIssue?.value, "yyyy-MM-dd")){
            QToast.show(this, "请选择正确的初次领证日期")
            return false
        }
        // Uses the same strictly-after-today rule as the birthday check.
        if(DateUtil.compareTime(driverIssue?.value, currTime, "yyyy-MM-dd") > 0){
            QToast.show(this, "初次领证日期不能大于当前日期")
            return false
        }
        val validBeginDate: InputBean? = mAdapter?.getItemByIndex(7)
        if(StringUtil.isBlank(validBeginDate?.value)){
            QToast.show(this, validBeginDate?.hint?: "请选择有效期限开始日期")
            return false
        }
        if(!DateUtil.isDate(validBeginDate?.value, "yyyy-MM-dd")){
            QToast.show(this, "请选择正确的有效期限开始日期")
            return false
        }
        if(DateUtil.compareTime(validBeginDate?.value, currTime, "yyyy-MM-dd") > 0){
            QToast.show(this, "有效期限开始日期不能大于当前日期")
            return false
        }
        val expireTime: InputBean? = mAdapter?.getItemByIndex(8)
        if(StringUtil.isBlank(expireTime?.value)){
            QToast.show(this, expireTime?.hint?: "请选择有效期限结束日期")
            return false
        }
        if(!DateUtil.isDate(expireTime?.value, "yyyy-MM-dd")){
            QToast.show(this, "请选择正确的有效期限结束日期")
            return false
        }
        // Compares valid-from with valid-to, not with today. Equal dates pass.
        if(DateUtil.compareTime(validBeginDate?.value, expireTime?.value, "yyyy-MM-dd") > 0){
            QToast.show(this, "有效期开始日期不能大于有效期结束日期")
            return false
        }

        // Trimmed, so a number made only of spaces counts as blank.
        val etEmployment = et_employment.text?.toString()?.trim()
        if(StringUtil.isBlank(etEmployment)){
            QToast.show(this, R.string.hint_input_employment_no)
            return false
        }

        if(StringUtil.isBlank(employmentPic)){
            QToast.show(this, "请上传从业资格证照片")
            return false
        }

        // 1 when the sex value equals "男", and 0 for anything else.
        val sex2: Int = if(StringUtil.isEquals(sex?.value, "男")) 1 else 0
        // A fresh bean is made so that no field from an earlier attempt is carried into this
        // submit.
        submitData = SubmitDriverLicenseBean()
        submitData.driverCardImage = image
        submitData.name = name?.value
        submitData.idCardNo = idCardNbr?.value
        submitData.sex = sex2
        submitData.address = address?.value
        submitData.birthday = birthday?.value

        submitData.driverClass = driverClass?.value
        submitData.driverIssueDate = driverIssue?.value
        submitData.driverValidBeginDate = validBeginDate?.value
        submitData.driverValidEndDate = expireTime?.value

        submitData.qualificationCertificate = etEmployment
        submitData.qualificationCertificateImage = employmentPic
        return true
    }

    private fun showConfirmDialog(){
        // The dialog is created once, but its texts and listener are set again on every show.
        if(mConfirmDialog == null){
            mConfirmDialog = TipDialog(this)
        }
        mConfirmDialog?.setTitleRes(R.string.tip_title)
        mConfirmDialog?.setTipRes(R.string.tip_ocr_confirm)
        mConfirmDialog?.setCancelBtn(R.string.btn_check_again)
        mConfirmDialog?.setConfirmBtn(R.string.btn_confirm)
        mConfirmDialog?.setOnDialogBtnClickListener(object: CommonDialog.OnDialogBtnClickListener{
            override fun onBtnClick(view: View) {
                // Only the confirm button submits. A press on any other button does nothing in
                // this listener.
                if(view.id == R.id.btn_confirm){
                    Timber.e("提交内容：${submitData.toString()}")
                    // Disabled to stop a second submit. Only a non-handled errorValue enables it
                    // again.
                    btn_submit.isEnabled = false
                    startLoadingDialog()
                    mViewModel?.submit(submitData)
                }
            }
        })
        mConfirmDialog?.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker, or a result without data, is ignored without any message.
        if(data != null){
            if(resultCode == Activity.RESULT_OK){
                when(requestCode){
                    OcrCameraActivity.CODE_OCR_CAMERA, OcrPictureActivity.CODE_OCR_SELECT_PICTURE -> {
                        // The OCR screens return their file path in the "OUTPUT_FILE" extra. A
                        // blank path shows a failure toast instead of uploading.
                        currPicturePath = data.getStringExtra("OUTPUT_FILE") ?: ""
                        if(StringUtil.isNotBlank(currPicturePath)){
                            startLoadingDialog()
                            mViewModel?.uploadPicture(currPicturePath)
                        }else{
                            QToast.show(this, R.string.toast_get_picture_failure)
                        }
                    }
                    EMPLOYMENT_TAKE_PICTURE ->{
                        val paths = data.getStringArrayListExtra("select_result")
                        if(paths != null && paths.isNotEmpty()){
                            // Kept so the employmentRes observer can delete the photo file once
                            // the upload answers.
                            picturePath = paths[0]
                            startLoadingDialog()
                            mViewModel?.uploadEmployment(paths[0])
                        }else{
                            QToast.show(this, R.string.toast_take_picture_failure)
                        }
                    }
                    EMPLOYMENT_SELECT_PICTURE ->{
                        val selectedPhotos: ArrayList<String> = PhotoPickerActivity.getSelectedPhotos(data)
                        if (selectedPhotos.isNotEmpty()) {
                            startLoadingDialog()
                            mViewModel?.uploadEmployment(selectedPhotos[0])
                        } else {
                            QToast.show(this, R.string.toast_get_picture_failure)
                        }
                    }
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Closes the date picker when the activity stops, so it is not left showing.
        if(mPicker?.isShowing == true){
            mPicker?.dismiss()
        }
    }

    /**
     * 返回点击
     */
    private fun onBackClick(){
        // Both branches finish, but after login MainActivity is opened first.
        if(isFromLogin){
            MainActivity.openActivity(this, 3)
            finish()
        }else{
            finish()
        }
    }

    /**
     * 显示退出弹框
     */
    private fun showExitDialog(){
        // Both the toolbar button and the back key come here, and leaving happens only through the
        // positive button.
        MaterialDialog.Builder(this)
            .title(R.string.tip_title)
            .titleColorRes(R.color.colorTitle)
            .content(R.string.tip_exit_upload_driver_license)
            .contentColorRes(R.color.colorSubTitle)
            .negativeText(R.string.btn_cancel)
            .positiveText(R.string.btn_confirm)
            .onPositive(object: MaterialDialog.SingleButtonCallback{
                override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                    onBackClick()
                }
            }).show()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Consumes only the ACTION_DOWN of the back key and shows the exit dialog instead of
        // finishing. Every other key goes to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(event?.action == KeyEvent.ACTION_DOWN){
                showExitDialog()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}

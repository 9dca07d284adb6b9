/*
 * Screen for entering or editing a vehicle insurance record: an amount, a date, a company and
 * uploaded pictures. openActivity passes an ID and an edit flag; initViewAndData gives the ID to
 * the view model, wires the views and, in edit mode, asks the view model for the saved record,
 * which the insuranceValue observer copies into the fields and the picture grid. Pictures come
 * from the camera or the album through onActivityResult, are uploaded by the view model, and the
 * beans it returns are appended to the adapter. Submitting runs check, which reads the fields and
 * builds the picture-id string before submit is called. Each observer in bindData closes the
 * loading dialog opened before its request.
 */
package com.vellario.tms.ui.mine.widget

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.vellario.common.adapters.UploadPictureAdapter
import com.vellario.common.base.BaseActivity
import com.vellario.common.beans.UploadFileBean
import com.vellario.common.widgets.dialog.TipDialog
import com.vellario.common.widgets.pop.SelectPicturePop
import com.vellario.tms.R
import com.vellario.tms.ui.mine.viewmodel.impl.CarInsuranceVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.adapter.recyclerview.RecyclerViewUtil
import com.qcloud.qclib.base.BasePopupWindow
import com.qcloud.qclib.base.CommonDialog
import com.qcloud.qclib.bigimage.ImagePreview
import com.qcloud.qclib.imageselect.ui.PhotoPickerActivity
import com.qcloud.qclib.imageselect.utils.ImageSelectUtil
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.FileUtil
import com.qcloud.qclib.utils.StringUtil
import com.qcloud.qclib.widget.customview.wheelview.DatePicker
import kotlinx.android.synthetic.main.activity_car_insurance.*
import timber.log.Timber
import java.util.Calendar

class CarInsuranceActivity : BaseActivity<CarInsuranceVMImpl>() {

    private var mPicturePop: SelectPicturePop? = null
    private var mPicker: DatePicker? = null
    private var mTipDialog: TipDialog? = null
    private var mPicAdapter: UploadPictureAdapter? = null

    /**
     * These hold the values that submit sends: check fills money, company and images, while date
     * is set only by the date picker or by a loaded record.
     */
    private var money: String? = null
    private var date: String? = null
    private var company: String? = null
    private var images: String? = null

    /**
     * Set only for camera shots, so the captured file can be deleted once its upload finishes.
     */
    private var picturePath = ""

    companion object {
        /**
         * The request codes let onActivityResult tell album results from camera results.
         */
        private const val SELECT_PICTURE = 140

        private const val TAKE_PICTURE = 130

        /**
         * When isEdit is true, the screen loads the record for id before the user edits it;
         * otherwise it starts empty.
         */
        fun openActivity(context: Context, id: String, isEdit: Boolean) {
            val intent = Intent(context, CarInsuranceActivity::class.java)
            intent.putExtra("ID", id)
            intent.putExtra("IS_EDIT", isEdit)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_car_insurance
    }

    override fun initViewModel(): Class<CarInsuranceVMImpl> {
        return CarInsuranceVMImpl::class.java
    }

    override fun initViewAndData() {
        // A missing ID extra becomes an empty string.
        mViewModel?.id = intent.getStringExtra("ID") ?: ""
        initView()
        if (intent.getBooleanExtra("IS_EDIT", false)) {
            startLoadingDialog()
            mViewModel?.getInsurance()
        }
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.insuranceValue?.observe(this, Observer {
            stopLoadingDialog()
            et_money.setText(it.insuredAmount)
            // The selection is moved only for a non-blank amount, which also keeps the !! from
            // failing, and it puts the cursor after the loaded text.
            if (StringUtil.isNotBlank(it.insuredAmount)) {
                et_money.setSelection(it.insuredAmount!!.length)
            }
            // The date field must be set as well as the label, because check reads the field, not
            // the TextView.
            date = it.insuredDate
            tv_date.text = it.insuredDate
            et_company.setText(it.insuredCompany)
            // A loaded record replaces every picture currently shown.
            mPicAdapter?.replaceList(it.list)
        })
        mViewModel?.listPicture?.observe(this, Observer {
            stopLoadingDialog()
            mPicAdapter?.addListAtEnd(it)
            // The camera file is removed after its upload is added; for album uploads picturePath
            // still holds its last value.
            FileUtil.deleteFile(picturePath)
        })
        mViewModel?.submitRes?.observe(this, Observer {
            stopLoadingDialog()
            if (it.isHandle) {
                showSuccessDialog()
            } else {
                QToast.show(this, it.message)
            }
        })
        mViewModel?.errorValue?.observe(this, Observer {
            QToast.show(this, it.message)
            stopLoadingDialog()
        })
        mViewModel?.toastValue?.observe(this, Observer {
            stopLoadingDialog()
            QToast.show(this, it)
            // This path also deletes the camera file, so a failed upload does not leave it behind.
            FileUtil.deleteFile(picturePath)
        })
    }

    private fun initView() {
        mPicAdapter = UploadPictureAdapter(this)
        list_image.layoutManager = GridLayoutManager(this, 2)
        RecyclerViewUtil.addGirdItemDecoration(
            list_image, 2,
            R.dimen.layout_margin, false
        )
        list_image.adapter = mPicAdapter
        mPicAdapter?.setOnHolderClick(object : CommonRecyclerAdapter.OnHolderClickListener<UploadFileBean> {
            override fun onHolderClick(view: View, t: UploadFileBean, position: Int) {
                if (view.id == R.id.iv_delete) {
                    // Deleting can drop the grid below the two pictures that check requires.
                    mPicAdapter?.remove(position)
                } else if (view.id == R.id.iv_picture) {
                    // The preview gets every picture's URL, with null URLs as empty strings, so
                    // the list positions match the adapter and setIndex opens the tapped picture.
                    val uris = ArrayList<String>()
                    mPicAdapter!!.mList.forEach {
                        uris.add(it.url ?: "")
                    }
                    ImagePreview.getInstance()
                        .setContext(this@CarInsuranceActivity)
                        .setImageList(uris)
                        .setIndex(position)
                        .setShowCloseButton(false)
                        .setEnableDragClose(true)
                        .setShowDownButton(false)
                        .setShowIndicator(true)
                        .start()
                }
            }
        })
        btn_upload_picture.setOnClickListener {
            // The popup is built on first use and reused after that.
            if (mPicturePop == null) {
                initSelectPicturePop()
            }
            mPicturePop?.showAtLocation(btn_upload_picture, Gravity.BOTTOM, 0, 0)
        }
        tv_date.setOnClickListener {
            showDatePicker()
        }
        btn_submit.setOnClickListener {
            if (check()) {
                Timber.e("提交内容：$money = $money, date = $date, company = $company")
                startLoadingDialog()
                // The empty-string fallbacks apply only when a field is still null, because check
                // has just set money, company and images.
                mViewModel?.submit(money ?: "", date ?: "", company ?: "", images ?: "")
            }
        }
    }

    private fun initSelectPicturePop() {
        mPicturePop = SelectPicturePop(this)
        mPicturePop?.setOnPopWindowViewClick(object : BasePopupWindow.OnPopWindowViewClick {
            override fun onViewClick(view: View) {
                when (view.id) {
                    R.id.btn_camera -> {
                        // 去相机获取照片
                        takePicture()
                    }
                    R.id.btn_album -> {
                        //显示获取相册图片
                        showSelectPicture()
                    }
                }
            }
        })
    }

    private fun takePicture() {
        ImageSelectUtil.startCamera(this, TAKE_PICTURE)
    }

    private fun showSelectPicture() {
        val intent = PhotoPickerActivity.IntentBuilder(this)
            .cameraFileDir(null)
            .maxChooseCount(9)
            .selectedPhotos(ArrayList<String>())
            .pauseOnScroll(false)
            .build()
        startActivityForResult(intent, SELECT_PICTURE)
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast: picture count, a
     * blank amount, amount format, a blank date, a blank company. For example, when the adapter
     * reports only 1 item, the later field errors are not shown. On success, images holds the ids
     * of all adapter items (null ids as empty strings) combined with ';'.
     */
    private fun check(): Boolean {
        money = et_money.text?.toString()
        company = et_company.text?.toString()
        if ((mPicAdapter?.itemCount ?: 0) < 2) {
            QToast.show(this, "请至少上传2张图片")
            return false
        }
        if (StringUtil.isBlank(money)) {
            QToast.show(this, R.string.hint_input_insurance_money)
            return false
        }
        if (!StringUtil.isMoneyStr(money)) {
            QToast.show(this, "请输入正确的金额")
            return false
        }
        if (StringUtil.isBlank(date)) {
            QToast.show(this, R.string.hint_select_insurance_date)
            return false
        }
        if (StringUtil.isBlank(company)) {
            QToast.show(this, R.string.hint_input_insurance_company)
            return false
        }
        val ids = ArrayList<String>()
        mPicAdapter!!.mList.forEach {
            ids.add(it.id ?: "")
        }
        images = StringUtil.combineList(ids, ";")
        return true
    }

    private fun showDatePicker() {
        // The picker is built once, so a date chosen earlier stays selected when it opens again.
        if (mPicker == null) {
            val cal = Calendar.getInstance()
            val year = cal.get(Calendar.YEAR)
            // Calendar.MONTH counts from zero, so for March it gives 2 and the picker gets 3.
            val month = cal.get(Calendar.MONTH)+1
            val day = cal.get(Calendar.DAY_OF_MONTH)
            mPicker = DatePicker(this)
            // For current year Y the allowed range is Y-1/1/1 through Y+1/12/31.
            mPicker?.setRangeStart(year - 1, 1, 1)// 开始范围年-月-日
            mPicker?.setRangeEnd(year + 1, 12, 31)// 截止范围年-月-日
            // 设置默认选中的年-月-日
            mPicker?.setSelectedItem(year, month, day)
        }
        // The listener is set again on every show; the picked strings become a "year-month-day"
        // text that check and submit use.
        mPicker?.setOnDatePickListener(object : DatePicker.OnYearMonthDayPickListener {
            override fun onDatePicked(year: String, month: String, day: String) {
                date = "$year-$month-$day"
                tv_date.text = date
            }
        })
        mPicker?.showAtLocation(tv_date, Gravity.BOTTOM, 0, 0)
    }

    private fun showSuccessDialog() {
        // One dialog is built on first use and reused afterwards.
        if (mTipDialog == null) {
            mTipDialog = TipDialog(this)
        }
        mTipDialog?.setTitleRes(R.string.tip_title)
        mTipDialog?.setTip("已成功更新车辆保险单信息")
        mTipDialog?.setConfirmBtn(R.string.btn_back)
        mTipDialog?.showCancel(false)
        mTipDialog?.setOnDialogBtnClickListener(object : CommonDialog.OnDialogBtnClickListener {
            override fun onBtnClick(view: View) {
                // Only the confirm button closes the screen, and its id comes from the
                // com.vellario.staff R class.
                if (view.id == com.vellario.staff.R.id.btn_confirm) {
                    finish()
                }
            }
        })
        mTipDialog?.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null result Intent, as when the picker or camera is cancelled, is ignored without any
        // toast.
        data?.let<Intent, Unit> {
            if (requestCode == SELECT_PICTURE) {
                // Every album selection, up to nine, is uploaded in one request.
                val list = PhotoPickerActivity.getSelectedPhotos(data)
                if (list.isNotEmpty()) {
                    startLoadingDialog()
                    mViewModel?.uploadPictures(list)
                } else {
                    QToast.show(this, R.string.toast_get_picture_failure)
                }
            } else if (requestCode == TAKE_PICTURE) {
                // The camera result comes in the "select_result" extra, and its first path is
                // stored so the file can be deleted after the upload.
                val list = data.getStringArrayListExtra("select_result")
                if (list != null && list.isNotEmpty()) {
                    picturePath = list[0]
                    startLoadingDialog()
                    mViewModel?.uploadPictures(list)
                } else {
                    QToast.show(this, R.string.toast_take_picture_failure)
                }
            }
        }
    }

}

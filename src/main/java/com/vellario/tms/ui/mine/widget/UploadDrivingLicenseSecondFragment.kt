/*
 * Drives one step of a form: the user photographs or picks a picture of a vehicle licence page,
 * then fills a list of fields. The picture path goes to the view model's uploadSecond, and the
 * uploadSuccess observer stores the returned id in image. The field rows come from the view
 * model's contentValue into an InputAdapter. Rows with index 7, 9 and 10 open a car-length picker
 * or a date picker. btn_next runs check() and then posts an EventBus event, and saveData copies
 * image and the row values into a SubmitDrivingLicenseBean.
 */
package com.vellario.tms.ui.mine.widget

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellario.common.adapters.InputAdapter
import com.vellario.common.base.BaseFragment
import com.vellario.common.beans.InputBean
import com.vellario.common.beans.SubmitDrivingLicenseBean
import com.vellario.common.ui.ocr.widget.OcrCameraActivity
import com.vellario.common.ui.ocr.widget.OcrPictureActivity
import com.vellario.common.widgets.customview.TakePictureView
import com.vellario.tms.R
import com.vellario.tms.ui.mine.viewmodel.impl.UploadDrivingLicenseSecondVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.beans.RxBusEvent
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.DateUtil
import com.qcloud.qclib.utils.FileUtil
import com.qcloud.qclib.utils.StringUtil
import com.qcloud.qclib.widget.customview.wheelview.DatePicker
import java.util.Calendar
import kotlinx.android.synthetic.main.fragment_upload_driving_license_second.*
import org.greenrobot.eventbus.EventBus

/**
 * @Desc 行驶证-副页
 */
class UploadDrivingLicenseSecondFragment : BaseFragment<UploadDrivingLicenseSecondVMImpl>(), CommonRecyclerAdapter.OnHolderClickListener<InputBean> {

    /**
     * Holds the id from the upload result, not a file path. check() requires it to be non-blank,
     * and saveData writes it to rightImg.
     */
    private var image :String? = null
    /**
     * Chooses which event btn_next posts. It comes from the arguments and can be changed later
     * through refreshGua.
     */
    private var isGua :Boolean = false
    /**
     * Chooses the tip text on the picture view and is also handed to the view model.
     */
    private var isFromGua :Boolean = false
    private var mAdapter: InputAdapter? = null
    private var mPicker: DatePicker? = null
    /**
     * Path of the last picture sent for upload. It is deleted once the upload succeeds or a toast
     * arrives.
     */
    private var currPicturePath = ""

    override fun initViewModel(): Class<UploadDrivingLicenseSecondVMImpl> {
        return UploadDrivingLicenseSecondVMImpl::class.java
    }

    override fun initViewAndData() {
        // Both flags come from the bundle built by newInstance. A missing bundle or key gives
        // false.
        isGua = arguments?.getBoolean("IS_GUA",false) ?: false
        isFromGua = arguments?.getBoolean("IS_FROM_GUA",false) ?: false
        mViewModel?.isFromGua = isFromGua
        initView()
    }

    override fun beginLoad() {
        // The resulting rows arrive through the contentValue observer registered in bindData.
        mViewModel?.initContent(null)
    }

    override fun bindData() {
        super.bindData()
        // Any toast from the view model ends the pending upload: the loading dialog closes and the
        // temporary picture is deleted.
        mViewModel?.toastValue?.observe(this, Observer {
            QToast.show(mContext, it)
            stopLoadingDialog()
            FileUtil.deleteFile(currPicturePath)
        })
        mViewModel?.uploadSuccess?.observe(this, Observer {
            // The result is only applied while the fragment is attached. Otherwise the dialog and
            // the file are left as they are.
            if (isInFragment()) {
                // A null src falls back to the placeholder icon.
                iv_take_picture.refreshImage(it.src ?: "",R.mipmap.icon_driving_license_second)
                this@UploadDrivingLicenseSecondFragment.image = it.id
                stopLoadingDialog()
                FileUtil.deleteFile(currPicturePath)
            }
        })
        mViewModel?.contentValue?.observe(this, Observer {
            mAdapter?.replaceList(it)
        })
    }

    fun refreshGua(isGua :Boolean){
        this.isGua = isGua
    }

    private fun initView() {
        // The picture view is registered as a lifecycle observer so it follows this fragment's
        // lifecycle.
        lifecycle.addObserver(iv_take_picture)
        if (isFromGua) {
            iv_take_picture.setTip(R.string.tag_upload_gua_driving_license_second)
        }else{
            iv_take_picture.setTip(R.string.tag_upload_driving_license_second)
        }
        iv_take_picture.onTakePictureClickListener = (object : TakePictureView.OnTakePictureClickListener{
            override fun onCamera() {
                // Camera and album both start with request code 9917. The picture path is read
                // back in onActivityResult under the OCR request-code constants.
                OcrCameraActivity.openActivityForResult(activity as AppCompatActivity,9917)
            }

            override fun onAlbum() {
                OcrPictureActivity.openActivityForResult(activity as AppCompatActivity,9917)
            }
        })

        // mContext!! throws if the fragment has no context at this point.
        mAdapter = InputAdapter(mContext!!)
        list_info.layoutManager = LinearLayoutManager(mContext)
        list_info.adapter = mAdapter
        mAdapter?.setOnHolderClick(this)

        // The next step is only signalled when check() passes. The event id depends on isGua.
        btn_next.setOnClickListener{
            if (check()) {
                if (isGua) {
                    EventBus.getDefault().post(RxBusEvent.newBuilder(R.id.id_upload_gua_main).build())
                }else{
                    EventBus.getDefault().post(RxBusEvent.newBuilder(R.id.id_upload_transport_permit).build())
                }
            }
        }
    }

    /**
     * Rows are told apart by InputBean.index, not by list position. Index 7 picks a car length, 9
     * a full date and 10 a year and month.
     */
    override fun onHolderClick(view: View, t: InputBean, position: Int) {
        when(t.index){
            7 -> {
                if (this.activity != null) {
                    SelectCarLengthActivity.openActivityForResult(this.activity!!)
                }
            }
            9 ->{
                // The picker is built once and reused. Its listener is replaced on every click, so
                // only the row clicked last receives the date.
                if (mPicker == null) {
                    initDatePicker()
                }
                mPicker?.setOnDatePickListener(object :DatePicker.OnYearMonthDayPickListener{
                    override fun onDatePicked(year: String, month: String, day: String) {
                        // For example, picked values 2030, 05, 01 give "2030-05-01", the form that
                        // check() tests with yyyy-MM-dd.
                        t.value = "$year-$month-$day"
                        mAdapter?.replaceItem(t,position)
                    }
                })
                mPicker?.showAtLocation(list_info, Gravity.BOTTOM, 0, 0)
            }
            10 ->{
                if (mPicker == null) {
                    initDatePicker()
                }
                mPicker?.setOnDatePickListener(object :DatePicker.OnYearMonthDayPickListener{
                    override fun onDatePicked(year: String, month: String, day: String) {
                        // The day is dropped, so 2030, 05, 01 gives "2030-05", matching the
                        // yyyy-MM check.
                        t.value = "$year-$month"
                        mAdapter?.replaceItem(t,position)
                    }
                })
                mPicker?.showAtLocation(list_info, Gravity.BOTTOM, 0, 0)
            }
        }
    }

    private fun initDatePicker() {
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        // Calendar.MONTH counts from zero, so May gives 4 and +1 turns it into 5 for the picker's
        // 1–12 months.
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        mPicker = DatePicker(mContext!!)
        // Dates can be picked from 2010-01-01 to 2050-12-31, and the picker opens on today.
        mPicker!!.setRangeStart(2010, 1, 1)
        mPicker!!.setRangeEnd(2050, 12, 31)
        mPicker!!.setSelectedItem(year, month, day)
    }

    /**
     * Checks run in order: the adapter, then the uploaded image, then each row in list order. The
     * first failure shows a toast and returns false.
     */
    private fun check():Boolean{
        if (mAdapter == null) {
            QToast.show(mContext, "无可提交内容")
            return false
        }
        if (StringUtil.isBlank(image)){
            QToast.show(mContext, "请拍照上传行驶证副页")
            return false
        }
        for (i in mAdapter!!.mList) {
            when(i.index){
                in 0..8 -> {
                    // Rows 0 to 8, including car length at 7, are optional and never block the
                    // next step.
                    continue
                }
                9 -> {
                    if (StringUtil.isBlank(i.value)) {
                        QToast.show(mContext, i.hint)
                        return false
                    }
                    // A non-blank value must also parse with this pattern. Otherwise a fixed
                    // message is shown instead of the hint.
                    if (!DateUtil.isDate(i.value,"yyyy-MM-dd")) {
                        QToast.show(mContext, "请选择正确的强制报废日期")
                        return false
                    }
                }
                10 -> {
                    if (StringUtil.isBlank(i.value)) {
                        QToast.show(mContext, i.hint)
                        return false
                    }
                    if (!DateUtil.isDate(i.value,"yyyy-MM")) {
                        QToast.show(mContext, "请选择正确的检验有效期日期")
                        return false
                    }
                }
                else -> {
                    // Any row index not handled above must be non-blank, and its hint is shown as
                    // the message.
                    if (StringUtil.isBlank(i.value)) {
                        QToast.show(mContext, i.hint)
                        return false
                    }
                }
            }
        }
        return true
    }

    fun saveData(bean :SubmitDrivingLicenseBean) {
        // Blank optional values become null, so "  " gives null and "5" gives "5". A missing
        // adapter or row also yields null.
        bean?.run {
            rightImg = image
            ratifiedSeatingCapacity = mAdapter?.getItemByIndex(0)?.value?.let {
                if (StringUtil.isNotBlank(it)) return@let it
                return@let null
            }
            totalMass = mAdapter?.getItemByIndex(1)?.value?.let {
                if (StringUtil.isNotBlank(it)) return@let it
                return@let null
            }
            curbWeight = mAdapter?.getItemByIndex(2)?.value?.let {
                if (StringUtil.isNotBlank(it)) return@let it
                return@let null
            }
            approvedLoad = mAdapter?.getItemByIndex(3)?.value?.let {
                if (StringUtil.isNotBlank(it)) return@let it
                return@let null
            }
            dimensionLength = mAdapter?.getItemByIndex(4)?.value?.let {
                if (StringUtil.isNotBlank(it)) return@let it
                return@let null
            }
            dimensionWidth = mAdapter?.getItemByIndex(5)?.value?.let {
                if (StringUtil.isNotBlank(it)) return@let it
                return@let null
            }
            dimensionHeight = mAdapter?.getItemByIndex(6)?.value?.let {
                if (StringUtil.isNotBlank(it)) return@let it
                return@let null
            }
            carLength = mAdapter?.getItemByIndex(7)?.value?.let {
                if (StringUtil.isNotBlank(it)) return@let it
                return@let null
            }
            tractionMass = mAdapter?.getItemByIndex(8)?.value?.let {
                if (StringUtil.isNotBlank(it)) return@let it
                return@let null
            }
            // The two dates are copied as they are, without the blank-to-null step, since check()
            // has already required them.
            compulsoryAbandonmentDate = mAdapter?.getItemByIndex(9)?.value
            expiringDate = mAdapter?.getItemByIndex(10)?.value
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returns early when no data comes back or the fragment is detached.
        if (data == null) return
        if (!isInFragment()) return
        // A missing extra becomes an empty string, which leads to the failure toast in the picture
        // branch.
        val stringExtra = data.getStringExtra("OUTPUT_FILE") ?: ""
        when (requestCode) {
            // results of the camera / album pictures
            OcrPictureActivity.CODE_OCR_SELECT_PICTURE, OcrCameraActivity.CODE_OCR_CAMERA -> {
                // The path is remembered so the toastValue or uploadSuccess observers can delete
                // the file after the upload responds.
                currPicturePath = stringExtra
                if (StringUtil.isNotBlank(currPicturePath)) {
                    startLoadingDialog()
                    mViewModel?.uploadSecond(currPicturePath)
                } else {
                    QToast.show(mContext, R.string.toast_get_picture_failure)
                }
            }
            // result of the car length selection
            SelectCarLengthActivity.CODE_SELECT_CAR_LENGTH -> {
                val carLength = data.getStringExtra("SELECT_CAR_LENGTH") ?: ""
                // The chosen length is written into the row with index 7, redrawn at position 7,
                // and mirrored into the view model's carLength.
                val item = mAdapter?.getItemByIndex(7)
                item?.value = carLength
                mAdapter?.replaceItem(item,7)
                mViewModel?.carLength = carLength
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // The popup is dismissed when the fragment stops so it is not left showing.
        if (mPicker != null && mPicker!!.isShowing) {
            mPicker!!.dismiss()
        }
    }

    override fun getLayoutId() = R.layout.fragment_upload_driving_license_second

    companion object {
        /**
         * Packs both flags into the arguments that initViewAndData reads back.
         */
        fun newInstance(isGua : Boolean,isFromGua :Boolean): UploadDrivingLicenseSecondFragment {
            val args = Bundle()
            args.putBoolean("IS_GUA",isGua)
            args.putBoolean("IS_FROM_GUA",isFromGua)
            val fragment = UploadDrivingLicenseSecondFragment()
            fragment.arguments = args
            return fragment
        }
    }
}

/*
 * Collects the main page of a vehicle driving license: one photo, uploaded through the view model,
 * plus a list of input rows shown by an InputAdapter. beginLoad asks the view model to build the
 * rows and to preload car types. The view model answers through the LiveData observed in bindData.
 * Tapping a row opens a picker chosen by the row's InputBean.index. The next button runs check and
 * then posts an EventBus event, and saveData copies the rows into a SubmitDrivingLicenseBean. The
 * fields image, listCarType, listEmission, the two load flags and currPicturePath are shared
 * between these callbacks.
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
import com.vellario.common.beans.EmissionStandardBean
import com.vellario.common.beans.InputBean
import com.vellario.common.beans.KeyValueBean
import com.vellario.common.beans.SubmitDrivingLicenseBean
import com.vellario.common.ui.ocr.widget.OcrCameraActivity
import com.vellario.common.ui.ocr.widget.OcrPictureActivity
import com.vellario.common.utils.OcrUtil
import com.vellario.common.widgets.customview.TakePictureView
import com.vellario.tms.R
import com.vellario.tms.ui.mine.viewmodel.impl.UploadDrivingLicenseMainVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.beans.RxBusEvent
import com.qcloud.qclib.materialdesign.dialogs.MaterialDialog
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.DateUtil
import com.qcloud.qclib.utils.FileUtil
import com.qcloud.qclib.utils.StringUtil
import com.qcloud.qclib.utils.ValidateUtil
import com.qcloud.qclib.widget.customview.wheelview.DatePicker
import java.util.ArrayList
import java.util.Calendar
import kotlinx.android.synthetic.main.fragment_upload_driving_license_main.*
import org.greenrobot.eventbus.EventBus

/**
 * 上传行驶证主页信息页面
 */
class UploadDrivingLicenseMainFragment : BaseFragment<UploadDrivingLicenseMainVMImpl>(),
    CommonRecyclerAdapter.OnHolderClickListener<InputBean> {

    /**
     * Set only from a successful upload. check refuses to continue while it is blank, and saveData
     * sends it as leftImg.
     */
    private var image: String? = null//上传图片id

    /**
     * Read from the IS_GUA argument. It switches the tip text, which next-page event is posted,
     * whether index 8 may be blank, and the row position used in showCarTypeDialog.
     */
    private var isGua = false//是否挂车

    /**
     * Refilled by the listCarType observer. showCarTypeDialog, isRightCarType and saveData all
     * read it, so a car type name only passes check once this list holds it.
     */
    private var listCarType: MutableList<KeyValueBean> = ArrayList()//车辆类型集合

    private var listEmission: MutableList<EmissionStandardBean> = ArrayList()//排放标准集合

    private var mAdapter: InputAdapter? = null

    private var mPicker: DatePicker? = null

    /**
     * Set only when the user taps the car type row while the list is empty. The preload from
     * beginLoad runs with it false, so that result fills the list without a dialog, and its
     * failure message is not toasted.
     */
    private var isLoadCarType = false//是否加载车辆类型

    private var isLoadEmission = false//是否加载排放标准

    /**
     * Local file returned by the OCR camera or album screen. It is deleted after a successful
     * upload and whenever the view model posts a toast.
     */
    private var currPicturePath = ""//保存当次拍照的地址

    override fun initViewModel(): Class<UploadDrivingLicenseMainVMImpl> {
        return UploadDrivingLicenseMainVMImpl::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_upload_driving_license_main
    }

    override fun initViewAndData() {
        // With no arguments, the fragment falls back to the non-trailer layout.
        arguments?.run {
            isGua = getBoolean("IS_GUA", false)
        } ?: kotlin.run {
            isGua = false
        }

        // The view model gets the same flag so the content it builds matches this fragment's
        // branches.
        mViewModel?.isGua = isGua

        initView()
    }

    override fun beginLoad() {
        // initContent(null) produces the rows that arrive through contentValue. The car type
        // preload lets a later tap on row 2 usually open the dialog without a loading step.
        mViewModel?.initContent(null)

        mViewModel?.loadCarType()
    }

    override fun bindData() {
        mViewModel?.uploadSuccess?.observe(this, Observer {
            // The upload may finish after the fragment is gone, so the view is only touched while
            // isInFragment holds. A null src becomes an empty string, with the license icon as the
            // fallback picture.
            if (isInFragment()) {
                iv_take_picture.refreshImage(
                    it.src ?: "",
                    R.mipmap.icon_driving_license_main
                )
                image = it.id
                stopLoadingDialog()
                FileUtil.deleteFile(currPicturePath)
            }
        })

        mViewModel?.listCarType?.observe(this, Observer {
            // Clearing before addAll replaces the list, so repeated loads never duplicate entries
            // in the dialog.
            listCarType.clear()
            listCarType.addAll(it)
            if (isLoadCarType) {
                stopLoadingDialog()
                showCarTypeDialog()
            }
        })

        mViewModel?.loadCarTypeRes?.observe(this, Observer {
            // The loading dialog is always closed, but the message only shows when the user asked
            // for the list.
            stopLoadingDialog()
            if (isLoadCarType) {
                QToast.show(mContext, it)
            }
        })

        mViewModel?.listEmissionStandard?.observe(this, Observer {
            listEmission.clear()
            listEmission.addAll(it)
            if (isLoadEmission) {
                stopLoadingDialog()
                showEmissionDialog()
            }
        })

        mViewModel?.loadEmissionRes?.observe(this, Observer {
            stopLoadingDialog()
            if (isLoadEmission) {
                QToast.show(mContext, it)
            }
        })

        mViewModel?.contentValue?.observe(this, Observer {
            // Every delivery replaces all adapter rows, including values the user has already
            // entered.
            mAdapter?.replaceList(it)
        })

        mViewModel?.toastValue?.observe(this, Observer {
            // Any view model message also ends loading and removes the current local photo, so a
            // failed upload does not leave the file behind.
            QToast.show(mContext, it)
            stopLoadingDialog()
            FileUtil.deleteFile(currPicturePath)
        })
    }

    private fun initView() {
        // Registered as a lifecycle observer so the picture view follows this fragment's
        // lifecycle.
        lifecycle.addObserver(iv_take_picture)
        if (isGua) {
            iv_take_picture.setTip(R.string.tag_upload_gua_driving_license_main)
            tv_tip.visibility = View.GONE
        } else {
            iv_take_picture.setTip(R.string.tag_upload_driving_license_main)
            tv_tip.visibility = View.VISIBLE
        }

        iv_take_picture.onTakePictureClickListener = (object :
            TakePictureView.OnTakePictureClickListener {

            // Both entry points start an OCR screen for a result, and that result is handled in
            // onActivityResult.
            override fun onCamera() {
                OcrCameraActivity.openActivityForResult(
                    activity as AppCompatActivity,
                    9916
                )
            }

            override fun onAlbum() {
                OcrPictureActivity.openActivityForResult(
                    activity as AppCompatActivity,
                    9916
                )
            }

        })

        mAdapter = InputAdapter(mContext!!)
        list_info.layoutManager = LinearLayoutManager(mContext)
        list_info.adapter = mAdapter
        mAdapter?.setOnHolderClick(this)

        // This only validates and moves to the second page. The entered data is read later through
        // saveData, which is public for that purpose.
        btn_next.setOnClickListener {
            if (check()) {
                if (isGua) {
                    EventBus.getDefault()
                        .post(RxBusEvent.newBuilder(R.id.id_upload_gua_second).build())
                } else {
                    EventBus.getDefault()
                        .post(RxBusEvent.newBuilder(R.id.id_upload_driving_license_second).build())
                }
            }
        }
    }

    /**
     * Dispatch uses the row's own index, not its adapter position. Indexes without a case do
     * nothing when tapped.
     */
    override fun onHolderClick(view: View, t: InputBean, position: Int) {
        when (t.index) {
            0 -> {
                MaterialDialog.Builder(mContext!!)
                    .titleColorRes(R.color.colorTitle)
                    .title(t.hint ?: "请选择")
                    .items("是", "否")
                    .itemsColorRes(R.color.colorSubTitle)
                    .itemsCallback(object : MaterialDialog.ListCallback {

                        override fun onSelection(
                            dialog: MaterialDialog,
                            itemView: View,
                            which: Int,
                            text: CharSequence
                        ) {
                            t.value = text.toString()
                            // Choosing "是" gives key 1 and anything else gives 0. For example,
                            // picking "否" stores key 0, which saveData sends as onLine.
                            t.key = if (t.value == "是") 1 else 0
                            mAdapter?.replaceItem(t, position)
                        }

                    })
                    .show()
            }

            2 -> {
                // With no types loaded yet, the flag is set before the request so the observer
                // opens the dialog when the list arrives.
                if (listCarType.isEmpty()) {
                    isLoadCarType = true
                    startLoadingDialog()
                    mViewModel?.loadCarType()
                } else {
                    showCarTypeDialog()
                }
            }

            9 -> {
                // One picker is created lazily and shared by rows 9 and 10. Each tap installs a
                // new listener, so a pick is written to the row that was tapped last.
                if (mPicker == null) {
                    initDatePicker()
                }

                mPicker?.setOnDatePickListener(object :
                    DatePicker.OnYearMonthDayPickListener {

                    override fun onDatePicked(year: String, month: String, day: String) {
                        // The picker's year, month and day strings are joined into the yyyy-MM-dd
                        // form that compareTime and check expect.
                        val time = "$year-$month-$day"

                        val currTime = DateUtil.getCurrTime("yyyy-MM-dd")
                        // Only a result above zero is rejected, so today is accepted and later
                        // dates are refused.
                        if (DateUtil.compareTime(
                                time,
                                currTime,
                                "yyyy-MM-dd"
                            ) > 0
                        ) {
                            QToast.show(mContext, "注册日期不能大于当前日期")
                        } else {
                            t.value = time
                            mAdapter?.replaceItem(t, position)
                        }
                    }
                })

                // The popup is anchored to the bottom of the list view.
                mPicker?.showAtLocation(list_info, Gravity.BOTTOM, 0, 0)
            }

            10 -> {
                if (mPicker == null) {
                    initDatePicker()
                }

                mPicker?.setOnDatePickListener(object :
                    DatePicker.OnYearMonthDayPickListener {

                    // Same flow as the registration date, but for the issue date row.
                    override fun onDatePicked(year: String, month: String, day: String) {
                        val time = "$year-$month-$day"
                        val currTime = DateUtil.getCurrTime("yyyy-MM-dd")
                        // As with the registration date, only a later date than today is
                        // rejected.
                        if (DateUtil.compareTime(
                                time,
                                currTime,
                                "yyyy-MM-dd"
                            ) > 0
                        ) {
                            QToast.show(mContext, "发证日期不能大于当前日期")
                        } else {
                            t.value = "$year-$month-$day"
                            mAdapter?.replaceItem(t, position)
                        }
                    }
                })

                mPicker?.showAtLocation(list_info, Gravity.BOTTOM, 0, 0)
            }

            // Emission standards are loaded on first use only, following the same flag-then-load
            // pattern as car types.
            11 -> {
                if (listEmission.isEmpty()) {
                    isLoadEmission = true
                    startLoadingDialog()
                    mViewModel?.loadEmissionStandard()
                } else {
                    showEmissionDialog()
                }
            }
        }
    }

    private fun showCarTypeDialog() {
        val arr = ArrayList<String>()
        for (bean in listCarType) {
            // A null name becomes an empty label instead of being dropped, so position which in
            // the dialog still matches listCarType[which].
            arr.add(bean.value ?: "")
        }

        MaterialDialog.Builder(mContext!!)
            .titleColorRes(R.color.colorTitle)
            .title("请选择车辆类型")
            .items(arr)
            .itemsColorRes(R.color.colorSubTitle)
            .itemsCallback(object : MaterialDialog.ListCallback {

                override fun onSelection(
                    dialog: MaterialDialog,
                    itemView: View,
                    which: Int,
                    text: CharSequence
                ) {
                    // The row is fetched by index 2, but it is written back at adapter position 1
                    // for a trailer and 3 otherwise. The key comes from listCarType at the chosen
                    // position.
                    val item = mAdapter?.getItemByIndex(2)
                    item?.value = text.toString()
                    item?.key = listCarType[which].key

                    val index = if (isGua) 1 else 3
                    mAdapter?.replaceItem(item, index)
                }

            })
            .show()
    }

    private fun showEmissionDialog() {
        val arr = ArrayList<String>()
        for (bean in listEmission) {
            arr.add(bean.value ?: "")
        }

        MaterialDialog.Builder(mContext!!)
            .titleColorRes(R.color.colorTitle)
            .title("请选择车辆排放标准")
            .items(arr)
            .itemsColorRes(R.color.colorSubTitle)
            .itemsCallback(object : MaterialDialog.ListCallback {

                override fun onSelection(
                    dialog: MaterialDialog,
                    itemView: View,
                    which: Int,
                    text: CharSequence
                ) {
                    val item = mAdapter?.getItemByIndex(11)
                    item?.value = text.toString()
                    // The standard's id goes into keyStr, which saveData sends as
                    // emissionStandard. The displayed text only goes into value.
                    item?.keyStr = listEmission[which].id

                    mAdapter?.replaceItem(item, 1)
                }

            })
            .show()
    }

    /**
     * 初始化时间选择控件
     */
    private fun initDatePicker() {
        val now = Calendar.getInstance()
        val year = now[Calendar.YEAR]
        // Calendar months start at zero, so March reads as 2 and becomes 3 for the picker.
        val month = now[Calendar.MONTH] + 1
        val day = now[Calendar.DATE]

        mPicker = DatePicker(mContext!!)
        mPicker?.setRangeStart(1970, 1, 1)
        // Dates later this year can still be picked. The listeners and check reject them.
        mPicker?.setRangeEnd(year, 12, 31)//最大范围到当年最后一天
        mPicker?.setSelectedItem(year, month, day)//默认选择当前时间
    }

    /**
     * 校验
     */
    private fun check(): Boolean {
        // Checks run in order: the adapter, then the photo, then each row in list order. Only the
        // first failure is shown.
        if (mAdapter == null) {
            QToast.show(mContext, "无可提交内容")
            return false
        }

        if (StringUtil.isBlank(image)) {
            QToast.show(mContext, "请拍照上传行驶证主页")
            return false
        }

        // forEach is inline, so each return false exits check directly.
        mAdapter?.mList?.forEach {
            when (it.index) {
                1 -> {
                    if (StringUtil.isBlank(it.value)) {
                        QToast.show(mContext, it.hint)
                        return false
                    } else if (!ValidateUtil.isCarNumber(it.value)) {
                        QToast.show(mContext, "您的车牌号不正确，请检查")
                        return false
                    }
                }

                2 -> {
                    if (StringUtil.isBlank(it.value)) {
                        QToast.show(mContext, it.hint)
                        return false
                    } else if (!isRightCarType(it.value ?: "")) {
                        QToast.show(mContext, "您选择的车辆类型在我们平台找不到，请重选")
                        return false
                    }
                }

                7 -> {
                    if (StringUtil.isBlank(it.value)) {
                        QToast.show(mContext, it.hint)
                        return false
                    } else if (!OcrUtil.isRightCarVin(it.value)) {
                        QToast.show(mContext, "请输入正确的车辆识别代号")
                        return false
                    }
                }

                8 -> {
                    // Engine number may be blank only for a trailer.
                    if (!isGua && StringUtil.isBlank(it.value)) {
                        QToast.show(mContext, it.hint)
                        return false
                    }
                }

                9 -> {
                    if (StringUtil.isBlank(it.value)) {
                        QToast.show(mContext, it.hint)
                        return false
                    } else if (!DateUtil.isDate(it.value, "yyyy-MM-dd")) {
                        QToast.show(mContext, "请选择正确的注册日期")
                        return false
                    } else {
                        val currTime = DateUtil.getCurrTime("yyyy-MM-dd")
                        if (DateUtil.compareTime(
                                it.value,
                                currTime,
                                "yyyy-MM-dd"
                            ) > 0
                        ) {
                            QToast.show(mContext, "注册日期不能大于当前日期")
                            return false
                        }
                    }
                }

                10 -> {
                    if (StringUtil.isBlank(it.value)) {
                        QToast.show(mContext, it.hint)
                        return false
                    } else if (!DateUtil.isDate(it.value, "yyyy-MM-dd")) {
                        QToast.show(mContext, "请选择正确的发证日期")
                        return false
                    } else {
                        val currTime = DateUtil.getCurrTime("yyyy-MM-dd")
                        if (DateUtil.compareTime(
                                it.value,
                                currTime,
                                "yyyy-MM-dd"
                            ) > 0
                        ) {
                            QToast.show(mContext, "发证日期不能大于当前日期")
                            return false
                        }
                    }
                }

                else -> {
                    // Every index not listed above only has to be non-blank, with the row's hint
                    // as the message.
                    if (StringUtil.isBlank(it.value)) {
                        QToast.show(mContext, it.hint)
                        return false
                    }
                }
            }
        }

        return true
    }

    /**
     * 保存用户输入的信息到bean
     */
    fun saveData(bean: SubmitDrivingLicenseBean) {
        bean.leftImg = image

        // Defaults to 0 when the row is missing or has no key.
        bean.onLine = mAdapter?.getItemByIndex(0)?.key ?: 0

        bean.plateNo = mAdapter?.getItemByIndex(1)?.value

        // If no loaded type name equals the row text, vehicleType falls back to 1. For example,
        // text that matches nothing gives the string "1".
        var type = 1
        for (carType in listCarType) {
            if (StringUtil.isEquals(mAdapter?.getItemByIndex(2)?.value, carType.value)) {
                type = carType.key
                break
            }
        }
        bean.vehicleType = "$type"
        bean.vehicleTypeName = mAdapter?.getItemByIndex(2)?.value

        bean.owner = mAdapter?.getItemByIndex(3)?.value

        bean.address = mAdapter?.getItemByIndex(4)?.value

        bean.useCharacter = mAdapter?.getItemByIndex(5)?.value

        bean.model = mAdapter?.getItemByIndex(6)?.value

        bean.vin = mAdapter?.getItemByIndex(7)?.value

        bean.engineNo = mAdapter?.getItemByIndex(8)?.value

        bean.registerDate = mAdapter?.getItemByIndex(9)?.value

        bean.issueDate = mAdapter?.getItemByIndex(10)?.value

        // An unselected standard is sent as an empty string rather than null.
        bean.emissionStandard = mAdapter?.getItemByIndex(11)?.keyStr ?: ""
    }

    /**
     * 车辆类型是否正确
     */
    private fun isRightCarType(carType: String): Boolean {
        // A linear scan comparing display names. The first match wins.
        listCarType.forEach {
            if (StringUtil.isEquals(it.value, carType)) {
                return true
            }
        }

        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only runs when a result Intent came back, so a cancelled screen with null data changes
        // nothing.
        data?.run<Intent, Unit> {
            when (requestCode) {
                OcrCameraActivity.CODE_OCR_CAMERA -> {
                    // The OCR screen returns the image path in the OUTPUT_FILE extra. A blank path
                    // shows the failure toast and starts no upload.
                    currPicturePath = getStringExtra("OUTPUT_FILE") ?: ""
                    if (StringUtil.isNotBlank(currPicturePath)) {
                        startLoadingDialog()
                        mViewModel?.uploadMain(currPicturePath)
                    } else {
                        QToast.show(mContext, R.string.toast_get_picture_failure)
                    }
                }

                OcrPictureActivity.CODE_OCR_SELECT_PICTURE -> {
                    // Same handling as the camera branch, for a picture chosen from the album.
                    currPicturePath = getStringExtra("OUTPUT_FILE") ?: ""
                    if (StringUtil.isNotBlank(currPicturePath)) {
                        startLoadingDialog()
                        mViewModel?.uploadMain(currPicturePath)
                    } else {
                        QToast.show(mContext, R.string.toast_get_picture_failure)
                    }
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()

        // The date popup is closed on stop so it is not left showing over the stopped fragment.
        mPicker?.run {
            if (isShowing) {
                dismiss()
            }
        }
    }

    companion object {
        /**
         * The IS_GUA value stored here is what initViewAndData reads back.
         */
        fun newInstance(isGua: Boolean): UploadDrivingLicenseMainFragment {
            val fragment = UploadDrivingLicenseMainFragment()
            val bundle = Bundle()
            bundle.putBoolean("IS_GUA", isGua)
            fragment.arguments = bundle
            return fragment
        }
    }

}

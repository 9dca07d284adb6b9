/*
 * Collects a vehicle transport permit as one photo plus a list of input rows, checks them and
 * hands the values to a caller-supplied submit bean. A camera or album result path goes to the
 * view model's upload; its success event shows the remote image, keeps its id in image and deletes
 * the local file. Rows arrive through contentValue into InputAdapter, and row index 11 is edited
 * through a DatePicker that rejects future dates. The submit button posts an EventBus event only
 * after check() passes, while saveData maps row indices 0 to 11 onto bean fields.
 */
package com.vellario.tms.ui.mine.widget

import android.content.Intent
import android.view.Gravity
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellario.common.adapters.InputAdapter
import com.vellario.common.base.BaseFragment
import com.vellario.common.beans.InputBean
import com.vellario.common.beans.SubmitTransportPermitBean
import com.vellario.common.ui.ocr.widget.OcrCameraActivity
import com.vellario.common.ui.ocr.widget.OcrPictureActivity
import com.vellario.common.widgets.customview.TakePictureVerticalView
import com.vellario.tms.R
import com.vellario.tms.ui.mine.viewmodel.impl.UploadTransportPermitVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.beans.RxBusEvent
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.DateUtil
import com.qcloud.qclib.utils.FileUtil
import com.qcloud.qclib.utils.StringUtil
import com.qcloud.qclib.widget.customview.wheelview.DatePicker
import org.greenrobot.eventbus.EventBus
import java.util.Calendar

class UploadTransportPermitFragment :
    BaseFragment<UploadTransportPermitVMImpl>(),
    CommonRecyclerAdapter.OnHolderClickListener<InputBean> {

    /**
     * Id of the uploaded photo, set only from uploadSuccess; check() refuses to submit while it is
     * blank and saveData writes it as tradingImg.
     */
    private var image: String? = null
    /**
     * Gates the toast from loadCarTypeRes; the loading dialog is stopped whether or not the
     * message is shown.
     */
    private var isLoadCarType = false

    private var mAdapter: InputAdapter? = null
    private var mPicker: DatePicker? = null
    /**
     * Local file of the latest camera or album result, kept so it can be deleted after the upload
     * either succeeds or reports a toast.
     */
    private var currPicturePath = ""

    override fun initViewModel() = UploadTransportPermitVMImpl::class.java

    override fun getLayoutId() = R.layout.fragment_upload_transport_permit

    override fun initViewAndData() {
        initView()
    }

    override fun beginLoad() {
        // Passing null asks the view model for its initial content, which comes back through
        // contentValue.
        mViewModel?.initContent(null)
    }

    override fun bindData() {

        // Error path of the upload: shows the message, ends the dialog and removes the local
        // picture so failed attempts leave no file behind.
        mViewModel?.toastValue?.observe(this, Observer {
            QToast.show(mContext, it)
            stopLoadingDialog()
            FileUtil.deleteFile(currPicturePath)
        })

        mViewModel?.uploadSuccess?.observe(this, Observer {
            // Skips the update when the fragment is no longer attached, since requireView() would
            // throw without a view.
            if (isInFragment()) {
                requireView().findViewById<TakePictureVerticalView>(R.id.iv_take_picture).refreshImage(
                    it.src ?: "",
                    R.mipmap.icon_upload_transport_permit
                )
                image = it.id
                stopLoadingDialog()
                FileUtil.deleteFile(currPicturePath)
            }
        })

        mViewModel?.loadCarTypeRes?.observe(this, Observer {
            stopLoadingDialog()
            if (isLoadCarType) {
                QToast.show(mContext, it)
            }
        })

        // Lists delivered before initView has created the adapter are ignored, so initView must
        // run first; beginLoad follows that order.
        mViewModel?.contentValue?.observe(this, Observer {
            if (mAdapter != null) {
                mAdapter?.replaceList(it)
            }
        })
    }

    private fun initView() {

        // The picture view is registered as a lifecycle observer so it receives this fragment's
        // lifecycle events.
        lifecycle.addObserver(requireView().findViewById<TakePictureVerticalView>(R.id.iv_take_picture))
        requireView().findViewById<TakePictureVerticalView>(R.id.iv_take_picture).onTakePictureClickListener = (
            object : TakePictureVerticalView.OnTakePictureClickListener {
                override fun onCamera() {
                    OcrCameraActivity.openActivityForResult(activity as AppCompatActivity, 9918)
                }

                override fun onAlbum() {
                    OcrPictureActivity.openActivityForResult(activity as AppCompatActivity, 9918)
                }

            })

        // mContext is asserted non-null here; the adapter must exist before contentValue emits and
        // before the row clicks below can fire.
        mAdapter = InputAdapter(mContext!!)
        requireView().findViewById<RecyclerView>(R.id.list_info).layoutManager =
            LinearLayoutManager(mContext)
        requireView().findViewById<RecyclerView>(R.id.list_info).adapter = mAdapter
        mAdapter?.setOnHolderClick(this)

        // Only broadcasts a request for another component to handle; this fragment does nothing
        // more itself.
        requireView().findViewById<AppCompatTextView>(R.id.btn_upload_ic_card).setOnClickListener {
            EventBus.getDefault().post(
                RxBusEvent.newBuilder(R.id.id_upload_ic_card).build()
            )
        }

        // No event is posted unless every required row and the photo pass check(), which shows its
        // own toast on the first failure.
        requireView().findViewById<AppCompatTextView>(R.id.btn_submit).setOnClickListener {
            if (check()) {
                EventBus.getDefault().post(
                    RxBusEvent.newBuilder(R.id.id_bind_car_submit).build()
                )
            }
        }
    }

    override fun onHolderClick(view: View, t: InputBean, position: Int) {
        // Only row index 11, the issue date, reacts to clicks; all other rows ignore them here.
        when (t.index) {
            11 -> {
                // The picker is built once and reused, but its listener is replaced on each click
                // so it updates the row and position that were tapped.
                if (mPicker == null) {
                    initDatePicker()
                }
                mPicker?.setOnDatePickListener(object : DatePicker.OnYearMonthDayPickListener {
                    override fun onDatePicked(year: String, month: String, day: String) {
                        val date = "${year}-${month}-${day}"
                        // A comparison result above zero is rejected, so the picked value is
                        // stored when it is today or earlier.
                        if (DateUtil.compareTime(date, DateUtil.getCurrTime("yyyy-MM-dd"), "yyyy-MM-dd") > 0) {
                            QToast.show(mContext, "选择的日期不能大于当前日期")
                        } else {
                            t.value = date
                            mAdapter?.replaceItem(t, position)
                        }
                    }
                })
                // Anchored to the list at the bottom of the screen; onStop dismisses it if still
                // showing.
                mPicker?.showAtLocation(
                    requireView().findViewById<RecyclerView>(R.id.list_info),
                    Gravity.BOTTOM,
                    0,
                    0
                )
            }
        }
    }

    private fun initDatePicker() {
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        // Calendar months start at 0, so January gives 0 and is turned into 1 for the picker.
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        mPicker = DatePicker(mContext!!)
        mPicker?.setRangeStart(1970, 1, 1)
        // The range ends on the last day of the current year, so later days this year stay
        // selectable; the listener and check() reject them instead.
        mPicker?.setRangeEnd(year, 12, 31)
        mPicker?.setSelectedItem(year, month, day)
    }

    /**
     * Returns false on the first problem found, in this order: no adapter, no uploaded photo, then
     * rows in list order.
     */
    private fun check(): Boolean {
        if (mAdapter == null) {
            QToast.show(mContext, "无可提交内容")
            return false
        } else {
            if (StringUtil.isBlank(image)) {
                QToast.show(mContext, "请拍照上传营运证")
                return false
            }

            for (bean in mAdapter!!.mList) {
                when (bean.index) {
                    // Rows 6 to 9 are the seat count and three dimensions, which saveData turns
                    // into null when blank.
                    6, 7, 8, 9 -> {
                        // Optional fields are not validated
                    }
                    else -> {
                        if (StringUtil.isBlank(bean.value)) {
                            QToast.show(mContext, bean.hint)
                            return false
                        }
                        // The issue date must parse as yyyy-MM-dd and not be after today,
                        // repeating the picker's rule for values that reached the row by any other
                        // route.
                        if (bean.index == 11) {
                            if (!DateUtil.isDate(bean.value, "yyyy-MM-dd")) {
                                QToast.show(mContext, "请选择正确的发证日期")
                                return false
                            }

                            if (DateUtil.compareTime(
                                    bean.value,
                                    DateUtil.getCurrTime("yyyy-MM-dd"),
                                    "yyyy-MM-dd"
                                ) > 0
                            ) {
                                QToast.show(mContext, "发证日期不能大于当前日期")
                                return false
                            }
                        }
                    }
                }
            }
        }

        return true
    }

    /**
     * Reads rows by their index, not by list position; a missing adapter or row leaves the field
     * null.
     */
    fun saveData(bean: SubmitTransportPermitBean) {
        bean.tradingImg = image
        bean.tradingCard = mAdapter?.getItemByIndex(0)?.value
        bean.owner = mAdapter?.getItemByIndex(1)?.value
        bean.address = mAdapter?.getItemByIndex(2)?.value
        bean.plateNo = mAdapter?.getItemByIndex(3)?.value
        bean.businessCertificate = mAdapter?.getItemByIndex(4)?.value
        bean.vehicleType = mAdapter?.getItemByIndex(5)?.value
        // Blank optional values become null rather than an empty string, e.g. an empty seat count
        // row stores null.
        val ratifiedSeatingCapacity = mAdapter?.getItemByIndex(6)?.value
        bean.ratifiedSeatingCapacity =
            if (StringUtil.isNotBlank(ratifiedSeatingCapacity)) ratifiedSeatingCapacity else null
        val dimensionLength = mAdapter?.getItemByIndex(7)?.value
        bean.dimensionLength = if (StringUtil.isNotBlank(dimensionLength)) dimensionLength else null
        val dimensionWidth = mAdapter?.getItemByIndex(8)?.value
        bean.dimensionWidth = if (StringUtil.isNotBlank(dimensionWidth)) dimensionWidth else null
        val dimensionHeight = mAdapter?.getItemByIndex(9)?.value
        bean.dimensionHeight = if (StringUtil.isNotBlank(dimensionHeight)) dimensionHeight else null
        bean.businessScope = mAdapter?.getItemByIndex(10)?.value
        bean.issueDate = mAdapter?.getItemByIndex(11)?.value
    }

    /**
     * Results without data are ignored; only the two OCR request codes are handled, and the
     * picture path comes from the OUTPUT_FILE extra.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            if (requestCode == OcrCameraActivity.CODE_OCR_CAMERA || requestCode == OcrPictureActivity.CODE_OCR_SELECT_PICTURE) {
                // A missing extra becomes an empty path, which then takes the failure toast branch
                // instead of starting an upload.
                currPicturePath = data.getStringExtra("OUTPUT_FILE") ?: ""
                if (StringUtil.isNotBlank(currPicturePath)) {
                    startLoadingDialog()
                    mViewModel?.uploadPicture(currPicturePath)
                } else {
                    QToast.show(mContext, R.string.toast_get_picture_failure)
                }
            }
        }
    }

    /**
     * Closes a still-open date picker when the fragment stops.
     */
    override fun onStop() {
        super.onStop()
        if (mPicker != null && mPicker!!.isShowing) {
            mPicker!!.dismiss()
        }
    }
}

/*
 * Collects a vehicle's IC card details for submission. A photo taken or picked through the OCR
 * screens comes back as a local file path, and the view model uploads it. On success the returned
 * id is stored in image and the picture is shown; success or any toast message deletes the local
 * file. The issue-date row opens a bounded date picker, and the rows themselves arrive from the
 * view model's content. check validates the photo and rows before a submit event is posted on
 * EventBus, and saveData copies the rows by index into a SubmitICCardBean.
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
import com.vellario.common.beans.SubmitICCardBean
import com.vellario.common.ui.ocr.widget.OcrCameraActivity
import com.vellario.common.ui.ocr.widget.OcrPictureActivity
import com.vellario.common.utils.OcrUtil
import com.vellario.common.widgets.customview.TakePictureView
import com.vellario.tms.R
import com.vellario.tms.ui.mine.viewmodel.impl.UploadIcCardVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.beans.RxBusEvent
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.DateUtil
import com.qcloud.qclib.utils.FileUtil
import com.qcloud.qclib.utils.StringUtil
import com.qcloud.qclib.widget.customview.wheelview.DatePicker
import java.util.Calendar
import org.greenrobot.eventbus.EventBus

/**
 * 上传IC卡页面
 */
class UploadIcCardFragment : BaseFragment<UploadIcCardVMImpl>(),
    CommonRecyclerAdapter.OnHolderClickListener<InputBean> {

    /**
     * Input rows; check walks mList and saveData reads rows 0 to 10 by index, so both depend on
     * the row order the view model supplies.
     */
    private var mAdapter: InputAdapter? = null
    /**
     * Created lazily on the first issue-date tap and reused afterwards; onStop dismisses it.
     */
    private var mPicker: DatePicker? = null

    /**
     * Id returned by a successful upload, not a file path; check refuses to submit while it is
     * blank, and saveData sends it as icImg.
     */
    private var image: String? = null
    /**
     * Local file of the last captured or chosen picture, empty when there is none; it is deleted
     * once the upload ends in success or a toast.
     */
    private var currPicturePath = ""
    private var isLoadCarType = false

    override fun initViewModel() = UploadIcCardVMImpl::class.java

    override fun initViewAndData() {
        initView()
    }

    override fun beginLoad() {
        // Passing null asks the view model for its initial rows, which arrive through
        // contentValue.
        mViewModel?.initContent(null)
    }

    override fun bindData() {
        // Any toast from the view model also ends the loading dialog and deletes the pending
        // picture, so a failed upload leaves no local file behind.
        mViewModel?.toastValue?.observe(this, Observer {
            QToast.show(mContext, it)
            stopLoadingDialog()
            FileUtil.deleteFile(currPicturePath)
        })

        mViewModel?.uploadSuccess?.observe(this, Observer {
            // Guarded because requireView throws when the fragment has no view, which can happen
            // if the upload finishes after the view is gone.
            if (isInFragment) {
                // An empty src falls back to the placeholder icon.
                requireView().findViewById<TakePictureView>(R.id.iv_take_picture)
                    .refreshImage(it.src ?: "", R.mipmap.icon_upload_ic_card)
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

        mViewModel?.contentValue?.observe(this, Observer {
            mAdapter?.replaceList(it)
        })
    }

    private fun initView() {
        // The picture view observes the fragment lifecycle itself.
        lifecycle.addObserver(requireView().findViewById<TakePictureView>(R.id.iv_take_picture))
        requireView().findViewById<TakePictureView>(R.id.iv_take_picture)
            .onTakePictureClickListener = (object : TakePictureView.OnTakePictureClickListener {
                override fun onCamera() {
                    OcrCameraActivity.openActivityForResult(
                        activity as AppCompatActivity,
                        9919
                    )
                }

                override fun onAlbum() {
                    OcrPictureActivity.openActivityForResult(
                        activity as AppCompatActivity,
                        9919
                    )
                }
            })

        mAdapter = InputAdapter(mContext!!)
        requireView().findViewById<RecyclerView>(R.id.list_info).layoutManager =
            LinearLayoutManager(
                mContext
            )
        requireView().findViewById<RecyclerView>(R.id.list_info).adapter = mAdapter
        // Row taps come back to onHolderClick with the row and its adapter position.
        mAdapter?.setOnHolderClick(this)

        requireView().findViewById<AppCompatTextView>(R.id.btn_upload_transport_permit)
            .setOnClickListener {
                EventBus.getDefault()
                    .post(RxBusEvent.newBuilder(R.id.id_upload_transport_permit).build())
            }

        requireView().findViewById<AppCompatTextView>(R.id.btn_submit).setOnClickListener {
            // Submission is only signalled by this event, and only after every rule in check
            // passes.
            if (check()) {
                EventBus.getDefault().post(RxBusEvent.newBuilder(R.id.id_bind_car_submit).build())
            }
        }
    }

    override fun onHolderClick(view: View, t: InputBean, position: Int) {
        // Index 9 is the issue-date row; taps on other rows do nothing here.
        if (t.index == 9) {
            if (mPicker == null) {
                initDatePicker()
            }
            // The listener is replaced on every tap so it captures this row and position rather
            // than those of an earlier tap.
            mPicker?.setOnDatePickListener(object : DatePicker.OnYearMonthDayPickListener {
                override fun onDatePicked(year: String, month: String, day: String) {
                    val str = "${year}-${month}-${day}"
                    val nowDate = DateUtil.getCurrTime("yyyy-MM-dd")
                    val compareTime =
                        DateUtil.compareTime(str, nowDate, "yyyy-MM-dd")
                    // A positive compare result (after today) is rejected, the same test
                    // check() applies before submit.
                    if (compareTime > 0) {
                        QToast.show(mContext, "发证日期不能大于当前日期")
                    } else {
                        t.value = "${year}-${month}-${day}"
                        // Redraws just this row with the new value.
                        mAdapter?.replaceItem(t, position)
                    }
                }
            })
            mPicker?.showAtLocation(requireView().findViewById<RecyclerView>(R.id.list_info), Gravity.BOTTOM, 0, 0)
        }
    }

    private fun initDatePicker() {
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        // Calendar months start at 0, so March reads 2 and becomes 3 for the picker.
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        mPicker = DatePicker(mContext!!)
        // The range ends on 31 Dec of the current year, so days after today are still selectable
        // and are rejected by the date comparison instead.
        mPicker?.setRangeStart(1970, 1, 1)
        mPicker?.setRangeEnd(year, 12, 31)
        // Opens on today's date.
        mPicker?.setSelectedItem(year, month, day)
    }

    /**
     * Returns false at the first failing rule after showing its message; returns true only when
     * the photo id is set and all required rows pass.
     */
    private fun check(): Boolean {
        if (mAdapter == null) {
            QToast.show(mContext, "无可提交内容")
            return false
        }

        if (StringUtil.isBlank(image)) {
            QToast.show(mContext, "请拍照上传IC卡")
            return false
        }

        // forEach is inline, so return false inside the lambda leaves check itself at the first
        // bad row.
        mAdapter!!.mList.forEach {
            // seating capacity and dimensions (3..6) are optional
            if (it.index != 3 && it.index != 4 && it.index != 5 && it.index != 6) {
                if (StringUtil.isBlank(it.value)) {
                    // The row's hint doubles as the message for an empty field.
                    QToast.show(mContext, it.hint)
                    return false
                }
                when (it.index) {
                    9 -> {
                        // Values that don't parse as yyyy-MM-dd are rejected before being compared
                        // with today.
                        if (!DateUtil.isDate(it.value, "yyyy-MM-dd")) {
                            QToast.show(mContext, "请选择正确的发证日期")
                            return false
                        }

                        val nowDate = DateUtil.getCurrTime("yyyy-MM-dd")
                        val compareTime = DateUtil.compareTime(it.value, nowDate, "yyyy-MM-dd")
                        if (compareTime > 0) {
                            QToast.show(mContext, "发证日期不能大于当前日期")
                            return false
                        }
                    }
                    10 -> {
                        if (!OcrUtil.isRightIcCar(it.value)) {
                            QToast.show(mContext, "请输入正确的IC卡号")
                            return false
                        }
                    }
                }
            }
        }

        return true
    }

    /**
     * Optional rows 3 to 6 become null when blank, while the other rows are copied as they stand,
     * blank or not; with mAdapter null every row field is null.
     */
    fun saveData(bean: SubmitICCardBean) {
        bean.icImg = image
        bean.name = mAdapter?.getItemByIndex(0)?.value
        bean.plateNo = mAdapter?.getItemByIndex(1)?.value
        bean.vehicleType = mAdapter?.getItemByIndex(2)?.value

        val seatingCapacity = mAdapter?.getItemByIndex(3)?.value
        bean.ratifiedSeatingCapacity =
            if (StringUtil.isNotBlank(seatingCapacity)) seatingCapacity else null

        val length = mAdapter?.getItemByIndex(4)?.value
        bean.dimensionLength = if (StringUtil.isNotBlank(length)) length else null
        val width = mAdapter?.getItemByIndex(5)?.value
        bean.dimensionWidth = if (StringUtil.isNotBlank(width)) width else null
        val height = mAdapter?.getItemByIndex(6)?.value
        bean.dimensionHeight = if (StringUtil.isNotBlank(height)) height else null

        bean.issuingAuthority = mAdapter?.getItemByIndex(7)?.value
        bean.roadTransportationNo =
            mAdapter?.getItemByIndex(8)?.value
        bean.issueDate = mAdapter?.getItemByIndex(9)?.value
        // Row 10 holds the IC card number validated in check.
        bean.jiangXiCartoon = mAdapter?.getItemByIndex(10)?.value
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A result without data is ignored.
        if (data == null) return
        if ((requestCode == OcrCameraActivity.CODE_OCR_CAMERA
                    || requestCode == OcrPictureActivity.CODE_OCR_SELECT_PICTURE)
        ) {
            // The OCR screens return the saved file path under OUTPUT_FILE; a missing extra
            // becomes empty and is reported as a failure.
            currPicturePath = data.getStringExtra("OUTPUT_FILE") ?: ""
            if (StringUtil.isNotBlank(currPicturePath)) {
                // The dialog stays up until uploadSuccess or toastValue fires.
                startLoadingDialog()
                mViewModel?.uploadPicture(currPicturePath)
            } else {
                QToast.show(mContext, R.string.toast_get_picture_failure)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Closes an open picker popup when the fragment stops so it is not left showing.
        if (mPicker?.isShowing == true) {
            mPicker?.dismiss()
        }
    }

    override fun getLayoutId() = R.layout.fragment_upload_ic_card
}

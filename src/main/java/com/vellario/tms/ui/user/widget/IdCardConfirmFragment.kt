/*
 * Shows the fields of an ID card in an editable list, lets the user correct them and, after
 * confirmation, hands them to the view model for submission. initData stores the bean and asks the
 * view model to build the rows, which arrive through contentValue and replace the adapter's list.
 * Tapping the gender row or either date row opens a chooser that writes the new value back into
 * that row. The confirm button runs check, which validates every row in order and copies the
 * values into submitData before the confirm dialog sends that same object to submit. The
 * errorValue observer reads submitData.name, so submitData is shared state across all of these
 * steps.
 */
package com.vellario.tms.ui.user.widget

import android.view.Gravity
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellario.common.adapters.InputAdapter
import com.vellario.common.base.BaseFragment
import com.vellario.common.beans.InputBean
import com.vellario.common.beans.SubmitIdCardBean
import com.vellario.common.widgets.dialog.TipDialog
import com.vellario.tms.R
import com.vellario.tms.ui.user.viewmodel.impl.IdCardConfirmVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.base.CommonDialog
import com.qcloud.qclib.beans.RxBusEvent
import com.qcloud.qclib.materialdesign.dialogs.MaterialDialog
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.DateUtil
import com.qcloud.qclib.utils.StringUtil
import com.qcloud.qclib.utils.ValidateUtil
import com.qcloud.qclib.widget.customview.wheelview.DatePicker

import java.util.Calendar

import org.greenrobot.eventbus.EventBus

/**
 * Implementing the holder click listener lets the adapter route row taps to onHolderClick, where
 * the row's index decides what opens.
 */
class IdCardConfirmFragment : BaseFragment<IdCardConfirmVMImpl>(),
        CommonRecyclerAdapter.OnHolderClickListener<InputBean> {

    /**
     * Rows are looked up by item.index: 0 name, 1 ID number, 2 gender, 3 nation, 4 address, 5
     * issue date, 6 expiry date.
     */
    private var mAdapter: InputAdapter? = null

    /**
     * Created on first use and reused, with its texts and listener set again on each showing.
     */
    private var mConfirmDialog: TipDialog? = null

    /**
     * One picker serves both date rows, so initDatePicker resets its range and selection before
     * each use.
     */
    private var mPicker: DatePicker? = null

    /**
     * Replaced by initData, overwritten field by field only when check passes, then passed to
     * submit.
     */
    private var submitData = SubmitIdCardBean()

    override fun initViewModel(): Class<IdCardConfirmVMImpl> {
        return IdCardConfirmVMImpl::class.java
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.contentValue?.observe(this, Observer {
            // Each emission replaces the whole list, discarding any edits. An emission that
            // arrives while mAdapter is still null is dropped by the safe call.
            mAdapter?.replaceList(it)
        })
        mViewModel?.errorValue?.observe(this, Observer {
            // Closes the loading dialog opened when the user confirms the submit.
            stopLoadingDialog()
            QToast.show(mContext, it.message)
            if (it.isHandle) {
                // When the error is flagged as handled, posts an event tagged
                // id_register_input_bank that carries the submitted name as obj_2.
                EventBus.getDefault().post(RxBusEvent
                        .newBuilder(R.id.id_register_input_bank)
                        .setObj_2(submitData.name)
                        .build())
            }
        })
    }

    /**
     * Left empty; rows come only through initData.
     */
    override fun beginLoad() {

    }

    /**
     * Needs mViewModel to exist already. Otherwise submitData is stored but the safe call skips
     * initContent and no rows appear.
     */
    fun initData(bean: SubmitIdCardBean) {
        submitData = bean
        mViewModel?.initContent(bean)
    }

    override fun initViewAndData() {
        initView()
    }

    private fun initView() {
        mAdapter = InputAdapter(mContext!!)
        requireView().findViewById<RecyclerView>(R.id.list_info).let {
            it.layoutManager = LinearLayoutManager(mContext)
            it.adapter = mAdapter
            mAdapter?.onHolderClick = this
        }
        // Posts a payload-free event tagged id_register_upload_id_card.
        requireView().findViewById<AppCompatTextView>(R.id.btn_upload_again).setOnClickListener {
            EventBus.getDefault().post(RxBusEvent
                    .newBuilder(R.id.id_register_upload_id_card)
                    .build())
        }
        requireView().findViewById<AppCompatTextView>(R.id.btn_confirm).setOnClickListener {
            // check both validates the rows and fills submitData, so the dialog only opens with a
            // complete bean.
            if (check()) {
                showConfirmDialog()
            }
        }
    }

    override fun onHolderClick(view: View, item: InputBean, position: Int) {
        when (item.index) {
            2 -> {
                MaterialDialog.Builder(mContext!!)
                        .titleColorRes(R.color.colorTitle)
                        .title(item.hint ?: "请选择")
                        .items("男", "女")
                        .itemsColorRes(R.color.colorSubTitle)
                        .itemsCallback(object : MaterialDialog.ListCallback {
                            override fun onSelection(dialog: MaterialDialog, itemView: View, which: Int, text: CharSequence) {
                                item.value = text.toString()
                                // key becomes 1 for the first option and 0 for the other.
                                // replaceItem uses the adapter position, not the index, to refresh
                                // the row.
                                item.key = if ("男" == item.value) 1 else 0
                                mAdapter?.replaceItem(item, position)
                            }
                        })
                        .show()
            }
            5 -> {
                initDatePicker()
                // Only the start is moved here. The end stays at 31 December of the current year
                // from initDatePicker, so the choices run from 1990-01-01 to year end, and days
                // after today are refused below.
                mPicker?.setRangeStart(1990, 1, 1)
                mPicker?.setOnDatePickListener(object : DatePicker.OnYearMonthDayPickListener {
                    override fun onDatePicked(year: String, month: String, day: String) {
                        val value = "$year-$month-$day"
                        val nowDate = DateUtil.getCurrTime("yyyy-MM-dd")
                        // Only a result above 0 is rejected, so a date equal to today is accepted
                        // and later ones are refused.
                        if (DateUtil.compareTime(value, nowDate, "yyyy-MM-dd") > 0) {
                            QToast.show(mContext, "选择的日期不能大于当前日期")
                        } else {
                            item.value = "$year-$month-$day"
                            mAdapter?.replaceItem(item, position)
                        }
                    }
                })
                mPicker?.showAtLocation(requireView().findViewById<RecyclerView>(R.id.list_info), Gravity.BOTTOM, 0, 0)
            }
            6 -> {
                initDatePicker()
                // Both bounds are overridden, giving 2010-01-01 to 2100-12-31 for expiry.
                mPicker?.setRangeStart(2010, 1, 1)
                mPicker?.setRangeEnd(2100, 12, 31)
                mPicker?.setOnDatePickListener(object : DatePicker.OnYearMonthDayPickListener {
                    override fun onDatePicked(year: String, month: String, day: String) {
                        val value = "$year-$month-$day"
                        // With no issue-date value, the picked date is compared with itself and
                        // accepted. With an issue date of 2015-06-01, picking 2015-05-01 compares
                        // greater than 0 and is refused, while an equal date is accepted.
                        val startDate = mAdapter?.getItemByIndex(5)?.value ?: value
                        if (DateUtil.compareTime(startDate, value, "yyyy-MM-dd") > 0) {
                            QToast.show(mContext, "有效期开始日期不能大于有效期结束日期")
                        } else {
                            item.value = value
                            mAdapter?.replaceItem(item, position)
                        }
                    }
                })
                mPicker?.showAtLocation(requireView().findViewById<RecyclerView>(R.id.list_info), Gravity.BOTTOM, 0, 0)
            }
        }
    }

    /**
     * Sets the range to the current calendar year and selects today. The caller then widens or
     * moves the range.
     */
    private fun initDatePicker() {
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        // Calendar.MONTH counts from 0, so January reads 0 and becomes 1 here.
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        if (mPicker == null) {
            mPicker = DatePicker(mContext!!)
        }
        mPicker?.setRangeStart(year, 1, 1)
        mPicker?.setRangeEnd(year, 12, 31)
        mPicker?.setSelectedItem(year, month, day)
    }

    /**
     * Stops at the first failing row, shows its hint (or a fallback text) and returns false. On
     * any failure submitData keeps its earlier values.
     */
    private fun check(): Boolean {
        // mAdapter is null until initView has run.
        if (mAdapter == null) {
            QToast.show(mContext, "无可提交内容")
            return false
        }
        val name = mAdapter?.getItemByIndex(0)
        if (StringUtil.isBlank(name?.value)) {
            QToast.show(mContext, name?.hint ?: "请输入姓名")
            return false
        }
        val idCard = mAdapter?.getItemByIndex(1)
        if (StringUtil.isBlank(idCard?.value)) {
            QToast.show(mContext, idCard?.hint ?: "请输入身份证号")
            return false
        }
        // The blank check runs first, so the format check only sees non-empty text.
        if (!ValidateUtil.isIdCard(idCard?.value)) {
            QToast.show(mContext, "请输入正确的身份证号")
            return false
        }
        val sex = mAdapter?.getItemByIndex(2)
        if (StringUtil.isBlank(sex?.value)) {
            QToast.show(mContext, sex?.hint ?: "请选择性别")
            return false
        }
        val nation = mAdapter?.getItemByIndex(3)
        if (StringUtil.isBlank(nation?.value)) {
            QToast.show(mContext, nation?.hint ?: "请输入民族")
            return false
        }
        val address = mAdapter?.getItemByIndex(4)
        if (StringUtil.isBlank(address?.value)) {
            QToast.show(mContext, address?.hint ?: "请输入地址")
            return false
        }
        val effective = mAdapter?.getItemByIndex(5)
        if (StringUtil.isBlank(effective?.value)) {
            QToast.show(mContext, effective?.hint ?: "请选择签发日期")
            return false
        }
        // The date must parse as yyyy-MM-dd, as the picker produces. Rows filled by initContent
        // may hold other text.
        if (!DateUtil.isDate(effective?.value, "yyyy-MM-dd")) {
            QToast.show(mContext, "请选择正确的签发日期")
            return false
        }
        val nowDate = DateUtil.getCurrTime("yyyy-MM-dd")
        // Same rule as the picker: later than today is rejected.
        if (DateUtil.compareTime(effective?.value, nowDate, "yyyy-MM-dd") > 0) {
            QToast.show(mContext, "签发日期不能大于当前日期")
            return false
        }
        // Expiry is checked here only for presence and format. Its order relative to the issue
        // date is enforced in the picker callback.
        val expiry = mAdapter?.getItemByIndex(6)
        if (StringUtil.isBlank(expiry?.value)) {
            QToast.show(mContext, expiry?.hint ?: "请选择失效日期")
            return false
        }
        if (!DateUtil.isDate(expiry?.value, "yyyy-MM-dd")) {
            QToast.show(mContext, "请选择正确的失效日期")
            return false
        }

        // Taken from the displayed text, not item.key: the first option gives 1, and any other
        // text, including the second option, gives 0.
        val gender = if (StringUtil.isEquals(sex?.value, "男")) 1 else 0

        submitData.name = name?.value
        submitData.identityCard = idCard?.value
        submitData.gender = gender
        submitData.nation = nation?.value
        submitData.address = address?.value
        submitData.effectiveDate = effective?.value
        submitData.expiryDate = expiry?.value
        return true
    }

    private fun showConfirmDialog() {
        if (mConfirmDialog == null) {
            mConfirmDialog = TipDialog(mContext!!)
        }
        mConfirmDialog?.setTitleRes(R.string.tip_title)
        mConfirmDialog?.setTipRes(R.string.tip_ocr_confirm)
        mConfirmDialog?.setCancelBtn(R.string.btn_check_again)
        mConfirmDialog?.setConfirmBtn(R.string.btn_confirm)
        mConfirmDialog?.setOnDialogBtnClickListener(object : CommonDialog.OnDialogBtnClickListener {
            override fun onBtnClick(view: View) {
                // Only the confirm button's id triggers an action; other buttons do nothing in
                // this listener.
                when (view.id) {
                    com.vellario.staff.R.id.btn_confirm -> {
                        startLoadingDialog()
                        // The same submitData filled by the last successful check is sent.
                        mViewModel?.submit(submitData)
                    }
                }
            }
        })
        mConfirmDialog?.show()
    }

    override fun onStop() {
        super.onStop()
        // Closes the picker popup so it is not left open while the fragment is stopped.
        if (mPicker?.isShowing == true) {
            mPicker?.dismiss()
        }
    }

    /**
     * The layout must contain list_info, btn_upload_again and btn_confirm, which initView looks up
     * with requireView.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_id_card_confirm
    }

}

/*
 * Lets the user adjust a waybill's freight by adding subsidy, deduction and other-adjustment rows
 * on top of a base freight, then submits the waybill with those rows attached. The caller passes
 * the waybill id, the submit bean and the base freight as extras, which initViewAndData reads
 * before it builds the list. Row edits and deletes call refreshPrice to recompute the totals, and
 * a row's type request goes through the view model and returns through the listSubsidyType
 * observer. Submitting runs check, which fills submitData.costList, then a confirm dialog, the
 * view model's submit, and the success or failure handling in the submitRes observer.
 */
package com.vellario.dispatch.ui.waybill.widget

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.vellario.common.base.BaseActivity
import com.vellario.common.base.BaseApplication
import com.vellario.common.beans.KeyValueBean
import com.vellario.common.beans.SubmitSubsidyBean
import com.vellario.common.beans.SubmitWaybillBean
import com.vellario.common.beans.SubsidyBean
import com.vellario.common.enums.SubsidyType
import com.vellario.common.enums.WaybillStatus
import com.vellario.common.widgets.dialog.TipDialog
import com.vellario.dispatch.R
import com.vellario.dispatch.adapters.InputSubsidyAdapter
import com.vellario.dispatch.beans.InputSubsidyBean
import com.vellario.dispatch.ui.waybill.viewmodel.impl.ConfirmCostVMImpl
import com.vellario.dispatch.widgets.customview.InputSubsidyView
import com.vellario.dispatch.widgets.dialog.ReviewSuccessDialog
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.base.CommonDialog
import com.qcloud.qclib.materialdesign.dialogs.MaterialDialog
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.StringUtil

import java.io.Serializable

import timber.log.Timber

class ConfirmCostActivity : BaseActivity<ConfirmCostVMImpl>() {

    companion object {
        /**
         * The extra keys here must match the ones read in initViewAndData. submitData is put as
         * Serializable and cast back to SubmitWaybillBean on arrival.
         */
        fun openActivity(context: Context, waybillId: String, submitData: SubmitWaybillBean, totalPrice: Double) {
            val intent = Intent(context, ConfirmCostActivity::class.java)
            intent.putExtra("WAYBILL_ID", waybillId)
            intent.putExtra("SUBMIT_DATA", submitData as Serializable)
            intent.putExtra("TOTAL_PRICE", totalPrice)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_dispatch_confirm_cost

    override fun initViewModel(): Class<ConfirmCostVMImpl> = ConfirmCostVMImpl::class.java

    private var mAdapter: InputSubsidyAdapter? = null
    private val listSubsidyType: MutableList<KeyValueBean> = mutableListOf()

    /**
     * Index of the row whose type is being chosen; -1 means no row has asked yet, and the observer
     * then opens no dialog.
     */
    private var currPosition = -1

    /**
     * Latest subject lists from the view model; while still null, new rows get empty subject
     * lists.
     */
    private var projectValue: SubsidyBean? = null
    private var waybillId = ""
    private var baseFreight: Double = 0.0
    private var submitData = SubmitWaybillBean()

    /**
     * Set once any row asks for types; after that, every listSubsidyType emission may open the
     * type dialog.
     */
    private var isLoadSubsidyType = false

    /**
     * Extras are read before initView and refreshPrice so that baseFreight is set when the first
     * total is drawn. With an empty adapter the first total equals the base freight.
     */
    override fun initViewAndData() {
        waybillId = intent.getStringExtra("WAYBILL_ID") ?: ""
        intent.getSerializableExtra("SUBMIT_DATA")?.let {
            submitData = it as SubmitWaybillBean
        }
        baseFreight = intent.getDoubleExtra("TOTAL_PRICE", 0.0)
        initView()

        findViewById<AppCompatTextView>(R.id.tv_base_freight).text = getString(R.string.text_money, baseFreight)

        refreshPrice()
    }

    override fun bindData() {
        super.bindData()
        // Each emission refreshes the adapter, replaces the local type list used for new rows, and
        // opens the picker only when a row asked for it.
        mViewModel?.listSubsidyType?.observe(this, Observer {
            stopLoadingDialog()
            mAdapter?.refreshSubsidyType(it)
            listSubsidyType.clear()
            listSubsidyType.addAll(it)
            if (isLoadSubsidyType) {
                if (currPosition > -1) {
                    showSubsidyTypeDialog(it)
                }
            }
        })

        mViewModel?.projectValue?.observe(this, Observer {
            mAdapter?.refreshSubsidyProject(it)
            projectValue = it
        })

        mViewModel?.toastValue?.observe(this, Observer {
            stopLoadingDialog()
            QToast.show(this, it)
        })

        // The submit button was disabled when the user confirmed and is enabled again only on
        // failure. Success instead leads to the success dialog.
        mViewModel?.submitRes?.observe(this, Observer {
            stopLoadingDialog()
            if (it.isHandle) {
                showSuccessDialog()
            } else {
                findViewById<AppCompatTextView>(R.id.btn_submit).isEnabled = true
                QToast.show(this, it.message)
            }
        })

    }

    private fun initView() {
        mAdapter = InputSubsidyAdapter(this)
        findViewById<RecyclerView>(R.id.list_subsidy).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.list_subsidy).adapter = mAdapter

        mAdapter?.setOnHolderClick(object : CommonRecyclerAdapter.OnHolderClickListener<InputSubsidyBean> {
            override fun onHolderClick(view: View, t: InputSubsidyBean, position: Int) {
                // Only the delete icon acts here. Removing a row changes the totals, so they are
                // redrawn.
                if (view.id == R.id.iv_delete) {
                    mAdapter?.remove(position)
                    refreshPrice()
                }
            }
        })

        mAdapter?.onInputSubsidyListener = (object : InputSubsidyView.OnInputSubsidyListener {
            override fun onMoneyChange(position: Int, bean: InputSubsidyBean?) {
                refreshPrice()
            }

            // Records which row asked, so the dialog's selection callback writes to that row once
            // the types arrive.
            override fun loadSubsidyType(position: Int, bean: InputSubsidyBean?) {
                isLoadSubsidyType = true
                currPosition = position
                mViewModel?.loadSubsidyType()
                startLoadingDialog()
            }
        })

        findViewById<AppCompatTextView>(R.id.btn_add_subsidy).setOnClickListener {
            // New rows start at zero money, which check rejects until the user enters an amount.
            val bean = InputSubsidyBean()
            bean.money = 0.0
            bean.listType = listSubsidyType
            bean.listSubsidy = projectValue?.add ?: mutableListOf()
            bean.listDeduction = projectValue?.subtract ?: mutableListOf()
            bean.listOtherAdd = projectValue?.other_add ?: mutableListOf()
            bean.listOtherSubtract = projectValue?.other_subtract ?: mutableListOf()
            mAdapter?.addBeanAtEnd(bean)
        }

        // Nothing is sent if check fails. The JSON is built after check has written costList, so
        // the rows are included.
        findViewById<AppCompatTextView>(R.id.btn_submit).setOnClickListener {
            if (check()) {
                val json = Gson().toJson(submitData)
                Timber.e("提交内容：$json")
                showConfirmDialog(json)
            }
        }
    }

    /**
     * The total is base + subsidy − deduction + other. For example, base 100, subsidy 20,
     * deduction 5 and other 3 give 118, which is shown both in the freight text and in the submit
     * button label.
     */
    private fun refreshPrice() {
        val totalSubsidy = mAdapter?.getTotalSubsidy() ?: 0.0
        val totalDeduction = mAdapter?.getTotalDeduction() ?: 0.0
        val totalOther = mAdapter?.getTotalOther() ?: 0.0
        findViewById<AppCompatTextView>(R.id.tv_subsidy).text = getString(R.string.text_money, totalSubsidy)
        findViewById<AppCompatTextView>(R.id.tv_deduction).text = getString(R.string.text_money, totalDeduction)
        findViewById<AppCompatTextView>(R.id.tv_other_adjustment).text = getString(R.string.text_money, totalOther)

        val totalPrice: Double = baseFreight + totalSubsidy - totalDeduction + totalOther

        findViewById<AppCompatTextView>(R.id.tv_calculation_freight).text = getString(R.string.text_money, totalPrice)

        findViewById<AppCompatTextView>(R.id.btn_submit).text = getString(R.string.btn_submit_freight, totalPrice)
    }

    /**
     * Checks rows in order and stops at the first bad one with a toast that names its 1-based
     * index. A row fails if its type still equals SubsidyType.OTHER.key, if its money is zero or
     * less, or if its subject or remark is blank. With no adapter or no rows, costList becomes an
     * empty list and the check passes.
     */
    private fun check(): Boolean {
        val subsidyList: MutableList<SubmitSubsidyBean> = mutableListOf()
        if (mAdapter != null) {
            if (mAdapter!!.itemCount > 0) {
                for (i in 0 until mAdapter!!.mList.size) {
                    val it = mAdapter!!.mList[i]
                    if (it.type == SubsidyType.OTHER.key) {
                        QToast.show(this, "条目${i + 1}请选择调整类型")
                        return false
                    }
                    if (it.money <= 0) {
                        QToast.show(this, "条目${i + 1}请输入金额")
                        return false
                    }
                    if (StringUtil.isBlank(it.projectName)) {
                        QToast.show(this, "条目${i + 1}请选择科目")
                        return false
                    }
                    if (StringUtil.isBlank(it.remark)) {
                        QToast.show(this, "条目${i + 1}请输入说明")
                        return false
                    }
                }

                // The second pass runs only after every row has passed, so costList is never left
                // partly filled from a failed check.
                for (it in mAdapter!!.mList) {
                    val bean = SubmitSubsidyBean()
                    bean.type = it.type
                    bean.costType = it.projectName //项目名称
                    bean.money = it.money
                    bean.remarks = it.remark //补贴说明
                    subsidyList.add(bean)
                }
            }
        }
        submitData.costList = subsidyList
        return true
    }

    /**
     * The item index picked in the dialog indexes subsidyTypes directly, because the labels are
     * mapped from that same list in the same order.
     */
    private fun showSubsidyTypeDialog(subsidyTypes: List<KeyValueBean>) {
        MaterialDialog.Builder(this).titleColorRes(R.color.colorTitle).title("请选择调整类型")
                .items(subsidyTypes.map { it.value ?: "" }).itemsColorRes(R.color.colorSubTitle)
                .itemsCallback(object : MaterialDialog.ListCallback {
                    override fun onSelection(dialog: MaterialDialog, itemView: View, which: Int, text: CharSequence) {
                        val it = mAdapter!!.mList[currPosition]
                        it.type = subsidyTypes[which].key
                        it.typeName = subsidyTypes[which].value
                        // A changed type clears the subject, so check then forces the user to pick
                        // a subject again.
                        it.projectName = ""
                        mAdapter?.replaceItem(it, currPosition)
                    }
                }).show()
    }

    /**
     * Created once and reused. The click listener is set again on every call, so the confirm
     * button sends the latest JSON.
     */
    private var mConfirmDialog: TipDialog? = null
    //显示提交确认弹框
    private fun showConfirmDialog(jsonStr: String) {
        if (mConfirmDialog == null) {
            mConfirmDialog = TipDialog(this)
        }
        mConfirmDialog?.setTitleRes(R.string.tip_confirm_pick_up_order_title)
        mConfirmDialog?.setTipRes(R.string.tip_confirm_pick_up_order_content)
        mConfirmDialog?.setOnDialogBtnClickListener(object : CommonDialog.OnDialogBtnClickListener {
            override fun onBtnClick(view: View) {
                // Only the confirm button submits. Any other button just closes the dialog without
                // disabling anything.
                if (view.id == R.id.btn_confirm) {
                    findViewById<AppCompatTextView>(R.id.btn_submit).isEnabled = false
                    startLoadingDialog()
                    mViewModel?.submit(jsonStr)
                }
            }
        })
        mConfirmDialog?.show()
    }

    private fun showSuccessDialog() {
        val dialog = ReviewSuccessDialog(this)
        dialog.setOnDialogBtnClickListener(object : CommonDialog.OnDialogBtnClickListener {
            // Any button on the success dialog opens the detail screen with the TRANSPORTING
            // status. It then calls killActivity for ReviewPickUpActivity and finishes this
            // screen.
            override fun onBtnClick(view: View) {
                ARouter.getInstance()
                        .build("/common/DetailActivity")
                        .withString("WAYBILL_ID", waybillId)
                        .withInt("WAYBILL_STATUS", WaybillStatus.TRANSPORTING.key)
                        .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                        .navigation()
                BaseApplication.mAppManager?.killActivity(ReviewPickUpActivity::class.java)
                finish()
            }
        })
        dialog.show()
    }

}

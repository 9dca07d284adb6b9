/*
 * Collects the carrier freight for a dispatch and posts it as an event when the user submits. The
 * order header and the receive entries come in through initData, and the entries are listed
 * through SetFreightAdapter. The chosen calculation method decides where totalPrice comes from: a
 * single amount typed into et_freight when currMethod is 1, and otherwise the adapter's per-entry
 * total. The adapter listener, the text watcher and refreshCalculationMethod all write totalPrice,
 * and tv_freight shows it. The method list is loaded from the view model only on the first tap of
 * tv_method, and the observer then opens the chooser.
 */
package com.vellario.dispatch.ui.order.widget

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellario.common.base.BaseFragment
import com.vellario.common.beans.KeyValueBean
import com.vellario.common.beans.OrderInfoBean
import com.vellario.common.beans.ReceiveGoodsInfoBean
import com.vellario.common.constants.AppConstants
import com.vellario.dispatch.R
import com.vellario.dispatch.adapters.SetFreightAdapter
import com.vellario.dispatch.beans.InputDispatchBean
import com.vellario.dispatch.ui.order.viewmodel.impl.DispatchSetFreightVMImpl
import com.vellario.dispatch.widgets.customview.SetFreightView
import com.qcloud.qclib.beans.RxBusEvent
import com.qcloud.qclib.materialdesign.dialogs.MaterialDialog
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.StringUtil
import kotlinx.android.synthetic.main.fragment_dispatch_set_freight.*
import org.greenrobot.eventbus.EventBus

class DispatchSetFreightFragment : BaseFragment<DispatchSetFreightVMImpl>() {

    /**
     * Cached calculation methods; while it is empty, a tap on tv_method asks the view model to
     * load them instead of opening the dialog.
     */
    private val listMethod = mutableListOf<KeyValueBean>()
    /**
     * Shared freight total, sent as carrierTotalPrice; each source of freight overwrites it.
     */
    private var totalPrice = 0.0
    /**
     * Key of the selected method: 1 means one manually entered total, and any other value means
     * per-entry freight from the adapter.
     */
    private var currMethod = 0

    /**
     * Created on the first successful check and reused by later submits, which overwrite its
     * fields.
     */
    private var submitData: InputDispatchBean? = null
    private var mAdapter: SetFreightAdapter? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_dispatch_set_freight
    }

    override fun initViewModel(): Class<DispatchSetFreightVMImpl> {
        return DispatchSetFreightVMImpl::class.java
    }

    override fun initViewAndData() {
        initView()
    }

    override fun bindData() {
        super.bindData()
        // Each emission replaces the cache and opens the chooser, so the load started by a tap
        // ends in the dialog; t!! throws if null is posted.
        mViewModel?.listMethod?.observe(this, Observer<List<KeyValueBean>> { t ->
            listMethod.clear()
            listMethod.addAll(t!!)
            showCalculationDialog()
        })
    }

    override fun beginLoad() {

    }

    /**
     * A null info leaves the header untouched, but the entries are still replaced; before initView
     * runs mAdapter is null and the entries are dropped.
     */
    fun initData(info: OrderInfoBean?, bean: InputDispatchBean) {
        if (info != null) {
            tv_business_type.text = info.businessTypeName
            tv_order_no.text = info.orderNo
            tv_client_name.text = getString(R.string.text_client_name, info.clientName)
            layout_path.refreshData(info.sendFirst, info.sendSecond, info.reciveFirst, info.reciveSecond, StringUtil.combineList(info.goodsList, ","))
        }
        mAdapter?.replaceList(bean.items)
    }

    fun refreshSubmitBtn(isEnable: Boolean) {
        // Skipped when isInFragment() is false, leaving the button as it was.
        if (isInFragment()) {
            btn_submit.isEnabled = isEnable
        }
    }

    private fun initView() {
        mAdapter = SetFreightAdapter(mContext!!)
        list_receive_info.layoutManager = LinearLayoutManager(mContext)
        list_receive_info.adapter = mAdapter
        mAdapter?.onFreightChangeListener = (object : SetFreightView.OnFreightChangeListener {
            override fun onAfterChange(position: Int, bean: ReceiveGoodsInfoBean?) {
                // Copies the adapter's recomputed total whenever any entry changes.
                totalPrice = mAdapter?.totalPrice ?: 0.0
                tv_freight.text = getString(R.string.text_calculation_freight, totalPrice)
            }
        })
        tv_method.text = AppConstants.CalculationMethod.getName(currMethod)
        tv_method.setOnClickListener {
            if (listMethod.isEmpty()) {
                mViewModel?.initCalculationMethod()
            } else {
                showCalculationDialog()
            }
        }
        et_freight.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A null Editable is treated as "0".
                val value = s?.toString() ?: "0"
                if (StringUtil.isMoneyStr(value)) {
                    // Keep at most two decimal places
                    val point = value.indexOf(".")
                    // With "12.345", point is 2 and 6-2-1=3 decimals, so the char at index 5 is
                    // removed, giving "12.34"; that edit fires afterTextChanged again, which then
                    // stores 12.34.
                    if (point >= 0 && value.length - point - 1 > 2) {
                        s?.delete(point + 3, point + 4)
                    } else {
                        totalPrice = value.toDouble()
                    }
                } else {
                    QToast.show(mContext, R.string.toast_input_right_money)
                    // Invalid text zeroes the total rather than keeping the last valid value.
                    totalPrice = 0.0
                }
                tv_freight.text = getString(R.string.text_calculation_freight, totalPrice)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        tv_freight.text = getString(R.string.text_calculation_freight, totalPrice)
        btn_submit.setOnClickListener {
            if (check()) {
                // Disabled before posting so repeated taps cannot post twice; the receiver must
                // call refreshSubmitBtn(true) to allow another submit.
                refreshSubmitBtn(false)
                EventBus.getDefault().post(RxBusEvent.newBuilder(R.id.id_dispatch_submit)
                        .setObj_2(submitData)
                        .build())
            }
        }
    }


    private fun showCalculationDialog() {
        val items = mutableListOf<String>()
        listMethod.forEach {
            items.add(it.value ?: "")
        }
        // Dialog rows are built in listMethod order, so the clicked index i maps straight to
        // listMethod[i]; null values appear as empty rows.
        MaterialDialog.Builder(mContext!!)
                .titleColorRes(R.color.colorTitle)
                .title("请选择计算方式")
                .items(items)
                .itemsColorRes(R.color.colorSubTitle)
                .itemsCallback { _, _, i, _ ->
                    currMethod = listMethod[i].key
                    tv_method.text = listMethod[i].value
                    refreshCalculationMethod()
                }
                .show()
    }

    /**
     * 刷新计算运费
     */
    private fun refreshCalculationMethod() {
        // Method 1 shows the manual field, switches the adapter away from per-entry freight and
        // takes the total from the field; other methods hide it and take the adapter total.
        if (currMethod == 1) {
            layout_freight.visibility = View.VISIBLE
            mAdapter?.refreshFreightMethod(false)
            val value = et_freight.text?.toString() ?: "0.00"
            totalPrice = if (StringUtil.isMoneyStr(value)) value.toDouble() else 0.0
        } else {
            layout_freight.visibility = View.GONE
            mAdapter?.refreshFreightMethod(true)
            totalPrice = mAdapter?.totalPrice ?: 0.0
        }
        tv_freight.text = getString(R.string.text_calculation_freight, totalPrice)
    }

    /**
     * 检查提交的数据是否正确
     */
    private fun check(): Boolean {
        if (currMethod == 1) {
            val value = et_freight.text?.toString() ?: ""
            // Only method 1 needs a valid typed amount; per-entry prices are not checked in this
            // branch.
            if (value.isEmpty() || !StringUtil.isMoneyStr(value) || totalPrice < 0) {
                QToast.show(mContext, "请输入计算运费")
                return false
            }
        } else {
            // Per-entry methods need at least one receive entry.
            if ((mAdapter?.itemCount ?: 0) < 1) {
                QToast.show(mContext, "暂无收货信息，请重新调度")
                return false
            }
            for (i in 0 until mAdapter!!.mList.size) {
                if (mAdapter!!.mList[i].freight < 0) {
                    // Uses a 1-based entry number, so the first entry is reported as 1.
                    QToast.show(mContext, "请输入收货地址${i + 1}的调度单价")
                    return false
                }
            }
        }
        if (submitData == null) {
            submitData = InputDispatchBean()
        }
        submitData?.carrierPaymentMethod = currMethod
        submitData?.carrierTotalPrice = this.totalPrice
        val ids = mutableListOf<String>()
        val freight = mutableListOf<Double>()
        val freightTotal = mutableListOf<Double>()
        // Builds three lists that stay parallel by index; each row total is freight times
        // goodsNum, e.g. freight 3 and goodsNum 4 give 12.0.
        mAdapter!!.mList.forEach {
            ids.add(it.id ?: "")
            freight.add(it.freight.toDouble())
            freightTotal.add((it.freight * it.goodsNum).toDouble())
        }
        submitData?.orderItemIds = ids
        submitData?.carrierPrices = freight
        submitData?.carrierTotalPrices = freightTotal
        return true
    }

}

/*
 * Collects a delivery order's sending address and one or more receiving rows, each with goods
 * type, name, unit and quantity, then posts the filled InputOrderBean on the EventBus. refreshData
 * seeds the form from a bean, and ReceiveAddressAdapter holds the receive rows. Picked addresses
 * return through onActivityResult: request code 1 is the sending address and code 2 a receiving
 * one, and currAddressIndex decides whether that row is replaced or a new one appended. Goods type
 * and unit lists arrive through view-model LiveData, where currPosition and the isLoad flags link
 * a row's request to the dialog shown when data arrives. check() must pass before the next-step
 * event is posted, and it writes the addresses and the monitor row back into submitData.
 */
package com.vellario.dispatch.ui.workbench.widget

import android.content.Intent
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellario.common.base.BaseFragment
import com.vellario.common.beans.AddressBean
import com.vellario.common.beans.InputOrderBean
import com.vellario.common.beans.KeyValueBean
import com.vellario.common.beans.ReceiveInfoBean
import com.vellario.common.beans.UnitBean
import com.vellario.common.widgets.customview.SelectAddressView
import com.vellario.dispatch.R
import com.vellario.dispatch.adapters.ReceiveAddressAdapter
import com.vellario.dispatch.ui.workbench.viewmodel.impl.InputOrderAddressVMImpl
import com.vellario.dispatch.widgets.customview.InputGoodsView
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.beans.RxBusEvent
import com.qcloud.qclib.materialdesign.dialogs.MaterialDialog
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.StringUtil

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus

/**
 * 录入订单收发货地信息
 */
class InputOrderAddressFragment : BaseFragment<InputOrderAddressVMImpl>() {

    /**
     * Holds the receive rows; check, both dialogs and replaceReceiveAddress read its mList
     * directly, so list indexes are taken as adapter positions.
     */
    private var mAdapter: ReceiveAddressAdapter? = null
    /**
     * Order being edited: set by refreshData, created by check if still null, and its goods type
     * and unit lists are refilled on each LiveData update.
     */
    private var submitData: InputOrderBean? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_dispatch_input_order_address_info
    }

    override fun initViewModel(): Class<InputOrderAddressVMImpl> {
        return InputOrderAddressVMImpl::class.java
    }

    override fun initViewAndData() {
        initView()
    }

    /**
     * Loads goods types up front so the adapter and submitData have them before any row asks;
     * while currPosition is still -1 the observer opens no dialog.
     */
    override fun beginLoad() {
        mViewModel?.loadGoodsType()
    }

    override fun bindData() {
        super.bindData()
        // Each emission replaces the cached type list in both the adapter and submitData; the
        // dialog opens only after a row has asked, because that sets isLoadGoodsType and a
        // currPosition of 0 or more.
        mViewModel?.listGoodsType?.observe(this, Observer {
            stopLoadingDialog()
            mAdapter?.refreshGoodsType(it)
            submitData?.listGoodsType?.clear()
            submitData?.listGoodsType?.addAll(it)
            if (isLoadGoodsType && currPosition > -1) {
                showGoodsTypeDialog(it)
            }
        })
        // Same flow as goods types, gated by isLoadGoodsUnit, and ending in the unit dialog.
        mViewModel?.listGoodsUnit?.observe(this, Observer {
            stopLoadingDialog()
            mAdapter?.refreshGoodsUnit(it)
            submitData?.listGoodsUnit?.clear()
            submitData?.listGoodsUnit?.addAll(it)
            if (isLoadGoodsUnit && currPosition > -1) {
                showGoodsUnitDialog(it)
            }
        })
        // Any message also closes the loading dialog that a row request opened.
        mViewModel?.toastValue?.observe(this, Observer {
            stopLoadingDialog()
            QToast.show(mContext, it)
        })
    }

    /**
     * Each incoming receive row takes its goods fields from bean.task when a task exists,
     * otherwise from the client defaults, but only where those are not blank; with no task and a
     * blank goodsNameOfClient, the row keeps its own goodsName.
     */
    fun refreshData(bean: InputOrderBean) {
        submitData = bean
        requireView().findViewById<AppCompatTextView>(R.id.tv_client).text =
            getString(R.string.text_client_name, bean.clientName)
        bean.sendAddress?.let {
            requireView().findViewById<SelectAddressView>(R.id.btn_add_send).refreshAddress(it)
        }
        // A non-empty receive list replaces the adapter contents and shows the list layout in
        // place of the empty add button.
        if (bean.receiveList.isNotEmpty()) {
            val mList: ArrayList<ReceiveInfoBean> = ArrayList()
            bean.receiveList.forEach { receiveInfo ->
                receiveInfo.hasTask = bean.task != null
                if (bean.task != null) {
                    receiveInfo.goodsTypeId = bean.task?.goodsType
                    receiveInfo.goodsTypeName = bean.task?.goodsTypeName
                    receiveInfo.goodsName = bean.task?.goodsName
                    receiveInfo.goodsUnit = bean.task?.goodsUnit
                    receiveInfo.hasTask = true
                } else {
                    if (StringUtil.isNotBlank(bean.goodsTypeOfClient)) {
                        receiveInfo.goodsTypeId = bean.goodsTypeOfClient
                        receiveInfo.goodsTypeName = bean.goodsTypeNameOfClient
                    }
                    if (StringUtil.isNotBlank(bean.goodsNameOfClient)) {
                        receiveInfo.goodsName = bean.goodsNameOfClient
                    }
                }
                mList.add(receiveInfo)
            }
            mAdapter?.replaceList(mList)
            requireView().findViewById<SelectAddressView>(R.id.btn_add_receive).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.layout_receive_address).visibility = View.VISIBLE
        } else if (bean.task != null && (mAdapter?.itemCount ?: 0) > 0) {
            // Reached when the bean has no receive rows but has a task and the adapter already
            // holds rows; those rows are overwritten in place, so the adapter is told to redraw
            // all of them.
            mAdapter!!.mList.forEach {
                it.goodsTypeId = bean.task?.goodsType
                it.goodsTypeName = bean.task?.goodsTypeName
                it.goodsName = bean.task?.goodsName
                it.goodsUnit = bean.task?.goodsUnit
                it.hasTask = true
            }
            mAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Returns the form to the empty state: no sending address, no receive rows, and the add button
     * in place of the list; submitData is left unchanged.
     */
    fun clearData() {
        requireView().findViewById<SelectAddressView>(R.id.btn_add_send).clearData()
        mAdapter?.replaceList(ArrayList<ReceiveInfoBean>())
        requireView().findViewById<SelectAddressView>(R.id.btn_add_receive).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.layout_receive_address).visibility = View.GONE
    }

    private fun initView() {
        // mContext!! requires the fragment to be attached; this runs from initViewAndData.
        mAdapter = ReceiveAddressAdapter(mContext!!)
        requireView().findViewById<RecyclerView>(R.id.list_receive_address).layoutManager = LinearLayoutManager(mContext)
        requireView().findViewById<RecyclerView>(R.id.list_receive_address).adapter = mAdapter
        // Row callbacks record which row asked in currPosition and set a flag, so the matching
        // LiveData observer can open the selection dialog for that row once the data arrives.
        mAdapter?.onInputGoodsListener = (object : InputGoodsView.OnInputGoodsListener {
            override fun loadGoodsType(position: Int, bean: ReceiveInfoBean?) {
                isLoadGoodsType = true
                currPosition = position
                mViewModel?.loadGoodsType()
                startLoadingDialog()
            }

            override fun loadGoodsUnit(position: Int, bean: ReceiveInfoBean?) {
                isLoadGoodsUnit = true
                currPosition = position
                mViewModel?.loadGoodsUnit()
                startLoadingDialog()
            }

            override fun onSetMonitor(position: Int, bean: ReceiveInfoBean?) {
                mAdapter?.refreshSelect(position)
            }
        })
        mAdapter?.setOnHolderClick(object : CommonRecyclerAdapter.OnHolderClickListener<ReceiveInfoBean> {
            override fun onHolderClick(view: View, t: ReceiveInfoBean, position: Int) {
                when (view.id) {
                    // Once the last row is deleted, the list layout hides and the add button
                    // returns.
                    R.id.iv_delete -> {
                        mAdapter?.remove(position)
                        mAdapter?.notifyDataSetChanged()
                        if (mAdapter!!.itemCount < 1) {
                            requireView().findViewById<SelectAddressView>(R.id.btn_add_receive).visibility = View.VISIBLE
                            requireView().findViewById<LinearLayout>(R.id.layout_receive_address).visibility = View.GONE
                        }
                    }
                    // Storing the tapped row's index makes the picked address replace that row
                    // instead of being appended.
                    R.id.layout_address ->{
                        currAddressIndex = position
                        SelectAddressActivity
                            .openActivityForResult(activity!!, submitData?.clientId?:"", 2)
                    }
                }
            }
        })
        // This view uses request code 1, which onActivityResult routes back to refreshAddress on
        // this same view.
        requireView().findViewById<SelectAddressView>(R.id.btn_add_send).initBtnType(1)
        requireView().findViewById<SelectAddressView>(R.id.btn_add_send)
            .setOnAddressClickListener(object : SelectAddressView.OnAddressClickListener {
                override fun onAddClick() {
                    SelectAddressActivity
                        .openActivityForResult(activity!!, submitData?.clientId?:"", 1)
                }
            })
        requireView().findViewById<SelectAddressView>(R.id.btn_add_receive).initBtnType(2)
        requireView().findViewById<SelectAddressView>(R.id.btn_add_receive)
            .setOnAddressClickListener(object : SelectAddressView.OnAddressClickListener {
                override fun onAddClick() {
                    // An index of -1 marks the coming result as a new row.
                    currAddressIndex = -1
                    SelectAddressActivity
                        .openActivityForResult(activity!!, submitData?.clientId?:"", 2)
                }
            })
        requireView().findViewById<AppCompatTextView>(R.id.btn_add_more_address)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Same as the empty-state button: the picked address is appended as a new row.
                    currAddressIndex = -1
                    SelectAddressActivity
                        .openActivityForResult(activity!!,  submitData?.clientId?:"", 2)
                }
            })
        // Posts the id_input_order_base event with no payload.
        requireView().findViewById<AppCompatTextView>(R.id.btn_pre).setOnClickListener {
            EventBus.getDefault().post(
                RxBusEvent.newBuilder(R.id.id_input_order_base)
                    .build())
        }
        requireView().findViewById<AppCompatTextView>(R.id.btn_next).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // submitData is posted only after check has filled in its addresses and monitor
                // row.
                if (check()) {
                    EventBus.getDefault().post(
                        RxBusEvent.newBuilder(R.id.id_input_order_time)
                            .setObj_2(submitData)
                            .build()
                    )
                }
            }
        })
    }

    /**
     * Null values are shown as empty strings, so every entry stays in place and the dialog's which
     * index matches listGoodsType; the chosen key and value go into the row at currPosition, which
     * is then redrawn through replaceItem.
     */
    private fun showGoodsTypeDialog(listGoodsType: List<KeyValueBean>) {
        val dataSource = ArrayList<String>()
        listGoodsType.forEach {
            dataSource.add(it.value ?: "")
        }
        MaterialDialog.Builder(mContext)
            .titleColorRes(R.color.colorTitle)
            .title("请选择货物类型")
            .items(dataSource)
            .itemsColorRes(R.color.colorSubTitle)
            .itemsCallback(object : MaterialDialog.ListCallback {
                override fun onSelection(dialog: MaterialDialog, itemView: View, which: Int, text: CharSequence) {
                    val bean = mAdapter!!.mList[currPosition]
                    bean.goodsTypeId = listGoodsType[which].key.toString()
                    bean.goodsTypeName = listGoodsType[which].value
                    mAdapter?.replaceItem(bean, currPosition)
                }
            })
            .show()
    }

    /**
     * Same pattern as the type dialog, but only goodsUnit is set, from the chosen unit's value.
     */
    private fun showGoodsUnitDialog(listGoodsUnit: List<UnitBean>) {
        val dataSource = ArrayList<String>()
        listGoodsUnit.forEach {
            dataSource.add(it.value ?: "")
        }
        MaterialDialog.Builder(mContext)
            .titleColorRes(R.color.colorTitle)
            .title("请选择货物单位")
            .items(dataSource)
            .itemsColorRes(R.color.colorSubTitle)
            .itemsCallback(object : MaterialDialog.ListCallback {
                override fun onSelection(dialog: MaterialDialog, itemView: View, which: Int, text: CharSequence) {
                    val bean = mAdapter!!.mList[currPosition]
                    bean.goodsUnit = listGoodsUnit[which].value
                    mAdapter?.replaceItem(bean, currPosition)
                }
            })
            .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            // The picked address arrives in the SELECT_ADDRESS extra; when isInFragment is false
            // the result is dropped.
            val result = data.getSerializableExtra("SELECT_ADDRESS") as AddressBean
            if (isInFragment) {
                if (requestCode == 1) {
                    requireView().findViewById<SelectAddressView>(R.id.btn_add_send).refreshAddress(result)
                } else if (requestCode == 2) {
                    if (currAddressIndex > -1) {//替换某一个收货地址
                        replaceReceiveAddress(result)
                    } else {//新增收货地址
                        addReceiveAddress(result)
                    }
                }
            }
        }
    }

    /**
     * 替换某一个收货地址
     */
    private fun replaceReceiveAddress(address: AddressBean) {
        // The row is replaced only when currAddressIndex is a valid adapter position; otherwise
        // nothing changes and the index keeps its value. Resetting it afterwards makes a later
        // result with no row tap count as a new row.
        if (currAddressIndex > -1 && currAddressIndex < mAdapter!!.itemCount) {
            val bean = mAdapter!!.mList[currAddressIndex]
            bean.address = address
            mAdapter?.replaceItem(bean, currAddressIndex)
            currAddressIndex = -1
        }
    }

    /**
     * 新增收货地址
     */
    private fun addReceiveAddress(address: AddressBean) {
        // Goods type and name come from the task when one exists, else from the client defaults
        // even when blank; the unit comes only from the task, so with no task it starts null and
        // check will ask for it.
        val receiveAddress = ReceiveInfoBean()
        receiveAddress.address = address
        if (submitData?.task != null) {
            receiveAddress.goodsTypeId = submitData?.task?.goodsType
            receiveAddress.goodsTypeName = submitData?.task?.goodsTypeName
            receiveAddress.goodsName = submitData?.task?.goodsName
        } else {
            receiveAddress.goodsTypeId = submitData?.goodsTypeOfClient
            receiveAddress.goodsTypeName = submitData?.goodsTypeNameOfClient
            receiveAddress.goodsName = submitData?.goodsNameOfClient
        }
        receiveAddress.goodsUnit = submitData?.task?.goodsUnit
        // A quantity of 0.0 is below check's 0.1 minimum, so the user must enter one before moving
        // on.
        receiveAddress.goodsNum = 0.0
        receiveAddress.hasTask = submitData?.task != null
        // The new row gets the cached type and unit lists that the LiveData observers keep in
        // submitData.
        receiveAddress.listType.addAll(submitData?.listGoodsType ?: ArrayList())
        receiveAddress.listUnit.addAll(submitData?.listGoodsUnit ?: ArrayList())
        mAdapter?.addBeanAtEnd(receiveAddress)
        // A count below 2 after adding means this is the first row, so the list layout replaces
        // the add button.
        if ((mAdapter?.itemCount ?: 0) < 2) {
            requireView().findViewById<SelectAddressView>(R.id.btn_add_receive).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.layout_receive_address).visibility = View.VISIBLE
            mAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * -1 means the next receiving-address result is appended; 0 or more means it replaces that
     * row.
     */
    private var currAddressIndex = -1 //当前点击选择的收货地址
    private var isLoadGoodsType = false
    private var isLoadGoodsUnit = false
    /**
     * Row whose type or unit request is pending; -1 means no row has asked yet.
     */
    private var currPosition = -1

    /**
     * 校验参数
     */
    private fun check(): Boolean {
        //选择发货地址
        if (requireView().findViewById<SelectAddressView>(R.id.btn_add_send).currAddress == null) {
            QToast.show(mContext, "请选择发货地址")
            return false
        }

        //选择收货地址
        if (mAdapter == null || (mAdapter?.itemCount ?: 0) < 1) {
            QToast.show(mContext, "请选择收货地址")
            return false
        }

        // Index of the row chosen as monitor point; if several rows have isMain == 1, the last one
        // wins.
        var monitorIndex = -1

        // Rows are checked in order and the first missing field stops the check with a 1-based row
        // number; for example row index 2 with no unit shows the unit message for address 3.
        for (i in 0 until mAdapter!!.mList.size) {
            val bean = mAdapter!!.mList[i]
            //检查货物类型
            if (StringUtil.isBlank(bean.goodsTypeId)) {
                QToast.show(mContext, "请选择收货地址${i + 1}的货物类型")
                return false
            }
            //检查货物名称
            if (StringUtil.isBlank(bean.goodsName)) {
                QToast.show(mContext, "请输入收货地址${i + 1}的货物名称")
                return false
            }
            //检查货物单位
            if (StringUtil.isBlank(bean.goodsUnit)) {
                QToast.show(mContext, "请选择收货地址${i + 1}的货物单位")
                return false
            }
            //检查货物数量
            if (bean.goodsNum < 0.1) {
                QToast.show(mContext, "请输入收货地址${i + 1}的货物数量")
                return false
            }
            if (bean.isMain == 1) {
                monitorIndex = i
            }
        }
        if (monitorIndex < 0) {
            QToast.show(mContext, "请选择一个收货地址为监控点")
            return false
        } else {
            // On success submitData is created if missing, then given the sending address, the
            // adapter's row list and the monitor row.
            if (submitData == null) {
                submitData = InputOrderBean()
            }
            submitData?.sendAddress =
                requireView().findViewById<SelectAddressView>(R.id.btn_add_send)
                    .currAddress
            submitData?.receiveList = mAdapter!!.mList
            submitData?.mainAddress = mAdapter!!.mList[monitorIndex]
            return true
        }
    }
}

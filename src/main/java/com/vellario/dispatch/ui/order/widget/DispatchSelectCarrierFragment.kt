/*
 * Hosts the carrier step of dispatching an order, where the user picks a car, sees its carrier and
 * then picks a driver. The view model fills a list of input rows. Choosing a car returns through
 * onActivityResult, which asks for a fresh form, a car check and the car's carrier. The driver
 * dialog is built from the cached driver list, and the choice triggers a driver check. The next
 * button copies rows 0 to 2 into one bean and posts it on EventBus.
 */
package com.vellario.dispatch.ui.order.widget

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellario.common.adapters.InputAdapter
import com.vellario.common.base.BaseFragment
import com.vellario.common.beans.CarBean
import com.vellario.common.beans.DriverBean
import com.vellario.common.beans.InputBean
import com.vellario.common.beans.OrderInfoBean
import com.vellario.dispatch.R
import com.vellario.dispatch.beans.InputDispatchBean
import com.vellario.dispatch.ui.order.viewmodel.impl.DispatchSelectCarrierVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.beans.RxBusEvent
import com.qcloud.qclib.materialdesign.dialogs.MaterialDialog
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.StringUtil
import kotlinx.android.synthetic.main.fragment_dispatch_select_carrier_man.*
import org.greenrobot.eventbus.EventBus

class DispatchSelectCarrierFragment : BaseFragment<DispatchSelectCarrierVMImpl>(), CommonRecyclerAdapter.OnHolderClickListener<InputBean> {
    companion object {
        /**
         * The order id is stored under "ORDER_ID", the key that initViewAndData reads back.
         */
        fun newInstance(orderId: String): DispatchSelectCarrierFragment {
            val params = Bundle()
            params.putString("ORDER_ID", orderId)
            val fragment = DispatchSelectCarrierFragment()
            fragment.arguments = params
            return fragment
        }
    }

    private var mAdapter: InputAdapter? = null
    /**
     * Created on the first successful check and then reused, so each post sends the same instance
     * with its fields overwritten.
     */
    private var submitData: InputDispatchBean? = null
    private var orderId = ""
    /**
     * Empty when the returned car or its id is missing.
     */
    private var currCarId = ""
    /**
     * Feeds the driver dialog, so a dialog index maps straight to an entry here.
     */
    private val listDriver: MutableList<DriverBean> = mutableListOf()

    override fun getLayoutId(): Int {
        return R.layout.fragment_dispatch_select_carrier_man
    }

    override fun initViewModel(): Class<DispatchSelectCarrierVMImpl> {
        return DispatchSelectCarrierVMImpl::class.java
    }

    override fun initViewAndData() {
        orderId = arguments?.getString("ORDER_ID") ?: ""

        initView()
    }

    override fun beginLoad() {
        // A null car asks for the initial, car-less form.
        mViewModel?.initContent(null)
    }

    override fun bindData() {
        super.bindData()

        mViewModel?.contentValue?.observe(this, Observer {
            mAdapter?.replaceList(it)
        })

        // The carrier name becomes row 1's value and its id becomes keyStr, which check later
        // submits as carrierId. It closes the loading dialog opened in onActivityResult.
        mViewModel?.carrierInfo?.observe(this, Observer {
            stopLoadingDialog()

            val itemCarrier = mAdapter?.getItemByIndex(1)
            itemCarrier?.value = it.carrierName
            itemCarrier?.keyStr = it.carrierId
            mAdapter?.replaceItem(itemCarrier, 1)
        })

        mViewModel?.listDriver?.observe(this, Observer {
            listDriver.clear()
            listDriver.addAll(it)
        })

        // When isHandle is true, a non-blank message is shown as row 0's inline error, and the row
        // is replaced either way so it redraws. Otherwise the message is only toasted.
        mViewModel?.checkCarRes?.observe(this, Observer {
            if (it.isHandle) {
                val item = mAdapter?.getItemByIndex(0)
                if (StringUtil.isNotBlank(it.message) && item != null) {
                    item.error = it.message
                }
                mAdapter?.replaceItem(item, 0)
            } else {
                QToast.show(mContext, it.message)
            }
        })

        // Same handling as the car check, but it applies to the driver row at index 2 and also
        // closes the loading dialog opened after picking a driver.
        mViewModel?.checkDriverRes?.observe(this, Observer {
            stopLoadingDialog()

            if (it.isHandle) {
                val item = mAdapter?.getItemByIndex(2)
                if (StringUtil.isNotBlank(it.message) && item != null) {
                    item.error = it.message
                }
                mAdapter?.replaceItem(item, 2)
            } else {
                QToast.show(mContext, it.message)
            }
        })

        // It also ends any loading dialog, so a toasted reply does not leave the spinner showing.
        mViewModel?.toastValue?.observe(this, Observer {
            stopLoadingDialog()

            QToast.show(mContext, it)
        })
    }

    private fun initView() {
        mAdapter = InputAdapter(mContext!!)
        list_content.layoutManager = LinearLayoutManager(mContext)
        list_content.adapter = mAdapter
        mAdapter?.setOnHolderClick(this)

        btn_next.setOnClickListener {
            // The event carries R.id.id_dispatch_set_price as its id and the filled bean as obj_2,
            // and it is only sent when check passes.
            if (check()) {
                val obj = RxBusEvent.newBuilder(R.id.id_dispatch_set_price).setObj_2(submitData).build()
                EventBus.getDefault().post(obj)
            }
        }
    }

    fun initBaseData(bean: OrderInfoBean) {
        tv_label.text = bean.businessTypeName
        tv_code.text = bean.orderNo
        tv_client.text = getString(R.string.text_client_name, bean.clientName)
        layout_path.refreshData(bean.sendFirst, bean.sendSecond, bean.reciveFirst, bean.reciveSecond, StringUtil.combineList(bean.goodsList, ","))
    }

    /**
     * It branches on the row's own index rather than the adapter position, and rows 1, 3 and 4 do
     * nothing on click.
     */
    override fun onHolderClick(view: View, t: InputBean, position: Int) {
        when (t.index) {
            0 -> SelectCarActivity.openActivityForResult(activity!!, orderId)
            2 -> {
                showDriverDialog()
            }
        }
    }

    private fun showDriverDialog() {
        // With no cached drivers, either none were loaded or the list was cleared by a new car
        // pick, so a toast is shown instead of an empty dialog.
        if (listDriver.isEmpty()) {
            QToast.show(mContext, "该承运人暂还没有绑定司机")
            return
        }

        val list: MutableList<String> = mutableListOf()
        listDriver.forEach {
            // A null name becomes an empty entry rather than being skipped, so the two lists keep
            // equal length and which stays a valid index.
            list.add(it.name ?: "")
        }

        MaterialDialog.Builder(mContext!!)
                .titleColorRes(R.color.colorTitle)
                .title("请选择司机")
                .items(list)
                .itemsColorRes(R.color.colorSubTitle)
                .itemsCallback(object : MaterialDialog.ListCallback {
                    override fun onSelection(dialog: MaterialDialog, itemView: View, which: Int, text: CharSequence) {
                        val driver = listDriver[which]
                        val itemDriver = mAdapter?.getItemByIndex(2)
                        itemDriver?.value = driver.name
                        itemDriver?.keyStr = driver.id
                        mAdapter?.replaceItem(itemDriver, 2)

                        val itemTel = mAdapter?.getItemByIndex(3)
                        itemTel?.value = driver.tel
                        mAdapter?.replaceItem(itemTel, 3)

                        val itemValidDate = mAdapter?.getItemByIndex(4)
                        itemValidDate?.value = driver.driverValidEndDate
                        // Clearing the error when the driver is not overdue stops a previous
                        // driver's expiry mark from staying on row 4.
                        if (driver.overdue) {
                            itemValidDate?.error = "已过期"
                        } else {
                            itemValidDate?.error = null
                        }
                        mAdapter?.replaceItem(itemValidDate, 4)

                        startLoadingDialog()

                        // The result arrives through checkDriverRes, which closes this loading
                        // dialog.
                        mViewModel?.checkDriver(driver.id ?: "", orderId)
                    }
                })
                .show()
    }

    private fun check(): Boolean {
        if (mAdapter == null) {
            QToast.show(mContext, "无可提交内容")
            return false
        }

        // Only the first starred row with a blank value is reported, using its hint. For example,
        // a starred car row with no car picked stops submission there.
        mAdapter!!.mList.forEach {
            if (it.isStar && StringUtil.isBlank(it.value)) {
                QToast.show(mContext, it.hint)
                return false
            }
        }

        if (submitData == null) {
            submitData = InputDispatchBean()
        }

        // The rows are read by fixed index, with keyStr as the id and value as the display text,
        // so this depends on the view model's row order.
        val itemCar = mAdapter?.getItemByIndex(0)
        submitData?.carId = itemCar?.keyStr
        submitData?.carNum = itemCar?.value

        val itemCarrier = mAdapter?.getItemByIndex(1)
        submitData?.carrierId = itemCarrier?.keyStr
        submitData?.carrierName = itemCarrier?.value

        val itemDriver = mAdapter?.getItemByIndex(2)
        submitData?.driverId = itemDriver?.keyStr
        submitData?.driverName = itemDriver?.value

        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results without data, or those arriving while isInFragment is false, are ignored.
        if (data != null && isInFragment) {
            when (requestCode) {
                SelectCarActivity.SELECT_CAR -> {
                    val car = data.getSerializableExtra("SELECT_CAR") as CarBean?
                    currCarId = car?.id ?: ""

                    // The old drivers are dropped before the new carrier is fetched, so the dialog
                    // cannot offer them for the new car until listDriver emits again.
                    listDriver.clear()
                    mViewModel?.initContent(car)
                    mViewModel?.checkCar(currCarId)

                    startLoadingDialog()
                    mViewModel?.getCarrier(currCarId)
                }
            }
        }
    }
}

/*
 * Shows waybills of list type 1 in a pull-to-refresh list, filterable by a pick-up date chosen
 * from a drop-down. Loads run through the shared WaybillListVMImpl: the fragment asks it to load,
 * and its listValue and errorValue feed the base class's loadSuccess and loadError, which end in
 * replaceList or addListAtEnd here. The date drop-down is built only on the first tap of the date
 * label. Picking a date stores its key in the view model and starts a fresh refresh. Row taps open
 * the waybill detail screen, and the phone icons dial the matching contact.
 */
package com.vellario.staff.ui.waybill.widget

import android.view.View
import android.widget.AdapterView
import android.widget.PopupWindow

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.common.beans.KeyValueBean
import com.vellario.common.beans.WaybillBean
import com.vellario.common.constants.AppConstants
import com.vellario.common.ui.fragment.BasePullFragment
import com.vellario.common.widgets.pop.DropDownPop
import com.vellario.staff.R
import com.vellario.staff.adapters.WaybillTransportingAdapter
import com.vellario.staff.ui.waybill.viewmodel.impl.WaybillListVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

class TransportingFragment : BasePullFragment<WaybillListVMImpl, WaybillBean>(),
    CommonRecyclerAdapter.OnHolderClickListener<WaybillBean> {
    /**
     * Created in initView; the row click handler reads rows back from its mList by position.
     */
    private var mAdapter: WaybillTransportingAdapter? = null

    /**
     * Stays null until the date label is first tapped, so the pickUpDateValue observer does
     * nothing before then.
     */
    private var mPickUpDatePop: DropDownPop? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_staff_waybill_list
    }

    override fun initViewModel(): Class<WaybillListVMImpl>? {
        return WaybillListVMImpl::class.java
    }

    override fun initViewAndData() {
        super.initViewAndData()
        // The type must be set before any load starts, because every later loadData call uses it;
        // UnPickUpFragment sets 0 on its own view model.
        mViewModel?.setType(1)
        this.initView()
    }

    override fun beginLoad() {
        mPullRefresh?.autoRefresh()
    }

    override fun loadData(isPush: Boolean) {
        mViewModel?.loadData(isPush)
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.listValue?.observe(this, Observer {
            loadSuccess(it)
        })
        mViewModel?.errorValue?.observe(this, Observer {
            loadError(it.message, it.isHandle)
        })
        // Fills the drop-down with the date options the view model publishes after initPickUpDate
        // is called.
        mViewModel?.pickUpDateValue?.observe(this, Observer {
            mPickUpDatePop?.replaceList(it)
        })
    }

    private fun initView() {
        this.mAdapter = WaybillTransportingAdapter(mContext!!)
        this.mAdapter?.setOnHolderClick(this)
        this.mAdapter?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Opens the shared detail route with the row's id, or an empty string when it is
                // null, plus its newStatus.
                val bean = this@TransportingFragment.mAdapter!!.mList[position]
                ARouter.getInstance().build("/common/DetailForClientActivity")
                    .withString("WAYBILL_ID", bean.id ?: "")
                    .withInt("WAYBILL_STATUS", bean.newStatus)
                    .withTransition(R.anim.left_right_in, R.anim.left_right_out).navigation()
            }
        })
        this.initPullView(true, LinearLayoutManager(mContext), this.mAdapter)
        requireView().findViewById<AppCompatTextView>(R.id.tv_pickup_date).setOnClickListener {
            // Building the drop-down here also requests its options, so they are only fetched once
            // the user opens the filter.
            if (mPickUpDatePop == null) {
                initPickUpDatePop()
            }
            // Level 1 marks the open state; the dismiss listener sets it back to 0.
            requireView().findViewById<AppCompatImageView>(R.id.iv_pickup_date).setImageLevel(1)
            mPickUpDatePop?.showAsDropDown(requireView().findViewById<ConstraintLayout>(R.id.layout_search))
        }
    }

    private fun initPickUpDatePop() {
        this.mPickUpDatePop = DropDownPop(this.mContext!!)
        this.mPickUpDatePop?.setOnItemClickListener(object : DropDownPop.OnItemClickListener {
            override fun onItemClick(bean: KeyValueBean) {
                requireView().findViewById<AppCompatTextView>(R.id.tv_pickup_date).text = bean.value
                // A null key becomes an empty string before it is stored, and the refresh below
                // reloads the list with the new filter.
                mViewModel?.setPickUpDate(bean.keyStr ?: "")
                mPullRefresh?.autoRefresh()
            }
        })
        this.mPickUpDatePop?.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                requireView().findViewById<AppCompatImageView>(R.id.iv_pickup_date).setImageLevel(0)
            }
        })
        // Called only after mPickUpDatePop is assigned, so the options this request publishes have
        // a drop-down to go into.
        mViewModel?.initPickUpDate()
    }

    override fun onHolderClick(view: View, t: WaybillBean, position: Int) {
        when (view.id) {
            // Each icon dials its own number from the row, or AppConstants.CONTACT_TEL when that
            // number is null.
            R.id.iv_call_receive -> this.callTel(t.receiveTel ?: AppConstants.CONTACT_TEL)
            R.id.iv_call_dispatcher -> this.callTel(t.staffTel ?: AppConstants.CONTACT_TEL)
            R.id.tv_driver_name -> this.callTel(t.driverTel ?: AppConstants.CONTACT_TEL)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun replaceList(list: List<WaybillBean>) {
        // Hands the whole loaded page to the adapter, replacing the current rows.
        this.mAdapter?.replaceList(list as MutableList<WaybillBean>)
    }

    @Suppress("UNCHECKED_CAST")
    override fun addListAtEnd(list: List<WaybillBean>) {
        this.mAdapter?.addListAtEnd(list as MutableList<WaybillBean>)
    }
}

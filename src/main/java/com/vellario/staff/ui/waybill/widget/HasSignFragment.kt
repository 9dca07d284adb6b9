/*
 * Pull-to-refresh list of waybills that the view model loads as type 3, with a drop-down filter by
 * pick-up date and actions on each row. loadData delegates to the view model: listValue feeds
 * loadSuccess and errorValue feeds loadError, while replaceList and addListAtEnd pass pages on to
 * the adapter. The date pop is built the first time the date label is tapped, and that also asks
 * the view model for its options. Choosing a date stores its key and starts a refresh. Tapping a
 * row opens the detail screen, and buttons inside a row go through onHolderClick.
 */
package com.vellario.staff.ui.waybill.widget

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.common.beans.KeyValueBean
import com.vellario.common.beans.WaybillBean
import com.vellario.common.constants.AppConstants
import com.vellario.common.ui.fragment.BasePullFragment
import com.vellario.common.widgets.pop.DropDownPop
import com.vellario.staff.R
import com.vellario.staff.adapters.WaybillHasSignAdapter
import com.vellario.staff.ui.waybill.viewmodel.impl.WaybillListVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

class HasSignFragment : BasePullFragment<WaybillListVMImpl, WaybillBean>(), CommonRecyclerAdapter.OnHolderClickListener<WaybillBean> {

    /**
     * Created in initView; null until then.
     */
    private var mAdapter: WaybillHasSignAdapter? = null
    /**
     * Built on the first tap of the pick-up date label and reused after that.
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

        // Selects list type 3 in the view model before the views are set up.
        mViewModel?.setType(3)

        initView()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so the list is refreshed after returning from the detail,
        // evaluation or complaint screens.
        mPullRefresh?.autoRefresh()
    }

    /**
     * Does nothing; loads are triggered by autoRefresh in onResume and after a date is picked.
     */
    override fun beginLoad() {

    }

    override fun loadData(isPush: Boolean) {
        mViewModel?.loadData(isPush)
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.listValue?.observe(this, Observer {
            loadSuccess(it)
        })
        // isHandle is passed to loadError along with the message.
        mViewModel?.errorValue?.observe(this, Observer {
            loadError(it.message, it.isHandle)
        })

        // Options that arrive before the pop exists are dropped by the null-safe call;
        // initPickUpDate is first called only after the pop is created.
        mViewModel?.pickUpDateValue?.observe(this, Observer {
            mPickUpDatePop?.replaceList(it)
        })
    }

    private fun initView() {
        mAdapter = WaybillHasSignAdapter(mContext ?: throw NullPointerException())
        mAdapter?.setOnHolderClick(this)
        mAdapter?.setOnItemClickListener { _, _, position, _ ->
            val bean = mAdapter!!.mList[position]
            ARouter.getInstance().build("/common/DetailForClientActivity")
                .withString("WAYBILL_ID", bean.id ?: "")
                .withInt("WAYBILL_STATUS", bean.newStatus)
                .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                .navigation()
        }
        initPullView(true, LinearLayoutManager(mContext), mAdapter)

        // The arrow is set to level 1 while the pop is open, and the dismiss listener in
        // initPickUpDatePop resets it to 0.
        requireView().findViewById<AppCompatTextView>(R.id.tv_pickup_date).setOnClickListener {
            if (mPickUpDatePop == null) {
                initPickUpDatePop()
            }

            requireView().findViewById<AppCompatImageView>(R.id.iv_pickup_date).setImageLevel(1)
            mPickUpDatePop?.showAsDropDown(requireView().findViewById(R.id.layout_search))
        }
    }

    private fun initPickUpDatePop() {
        mPickUpDatePop = DropDownPop(mContext ?: throw NullPointerException())
        mPickUpDatePop?.setOnItemClickListener(object : DropDownPop.OnItemClickListener {
            override fun onItemClick(bean: KeyValueBean) {
                requireView().findViewById<AppCompatTextView>(R.id.tv_pickup_date).text = bean.value

                // A null key is stored as an empty string, and the refresh then reloads using the
                // new date.
                mViewModel?.setPickUpDate(bean.keyStr ?: "")
                mPullRefresh?.autoRefresh()
            }
        })
        mPickUpDatePop?.setOnDismissListener {
            requireView().findViewById<AppCompatImageView>(R.id.iv_pickup_date).setImageLevel(0)
        }

        // Options are requested once, when the pop is created, and arrive through pickUpDateValue.
        mViewModel?.initPickUpDate()
    }

    override fun onHolderClick(view: View, t: WaybillBean, position: Int) {
        when (view.id) {
            R.id.btn_check_evaluation -> {
                ARouter.getInstance().build("/common/CheckEvaluationActivity")
                    .withString("WAYBILL_ID", t.id ?: "")
                    .withBoolean("IS_STAFF", true)
                    .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                    .navigation()
            }

            R.id.btn_evaluation_driver -> {
                // Passes the goods list string, the sender address name and the full address,
                // which EvaluateDriverActivity shows in its address block.
                EvaluateDriverActivity.openActivity(mContext ?: throw NullPointerException(),
                    t.id ?: "", t.sendGoodsListStr, t.sendClientAddressName, t.sendAllAddress)
            }

            R.id.btn_complaint -> {
                ARouter.getInstance().build("/common/ComplaintActivity")
                    .withString("WAYBILL_ID", t.id ?: "")
                    .withString("CAR_NUM", t.camionPlateNo ?: "")
                    .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                    .navigation()
            }

            R.id.iv_call_driver -> {
                // Falls back to the fixed contact number when the waybill has no driver phone.
                callTel(if (t.driverTel != null) t.driverTel!! else AppConstants.CONTACT_TEL)
            }
        }
    }

    override fun replaceList(list: List<WaybillBean>) {
        mAdapter?.replaceList(list)
    }

    override fun addListAtEnd(list: List<WaybillBean>) {
        mAdapter?.addListAtEnd(list)
    }
}

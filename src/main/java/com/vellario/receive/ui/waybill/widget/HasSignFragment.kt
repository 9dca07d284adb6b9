/*
 * Shows the signed waybills in a pull-to-refresh list backed by WaybillListVMImpl. Loading starts
 * from onResume through the refresh control, which calls loadData and hands the request to the
 * view model. The view model's list and error LiveData feed the base class's loadSuccess and
 * loadError, and replaceList and addListAtEnd pass pages on to the adapter. Taps on a row, or on
 * the buttons inside it, open other screens through ARouter or place a phone call.
 */
package com.vellario.receive.ui.waybill.widget

import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.common.beans.WaybillBean
import com.vellario.common.constants.AppConstants
import com.vellario.common.ui.fragment.BasePullFragment
import com.vellario.receive.R
import com.vellario.receive.adapters.WaybillHasSignAdapter
import com.vellario.receive.ui.waybill.viewmodel.impl.WaybillListVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

/**
 *
 * description： 我的已签约运单
 *
 */
class HasSignFragment : BasePullFragment<WaybillListVMImpl, WaybillBean>(),
    CommonRecyclerAdapter.OnHolderClickListener<WaybillBean> {
    /**
     * Created in initView, so it is null until initViewAndData runs, and replaceList and
     * addListAtEnd do nothing before then.
     */
    private var mAdapter: WaybillHasSignAdapter? = null


    /**
     * Left empty on purpose, since the first load comes from the autoRefresh in onResume.
     */
    override fun beginLoad() {

    }

    override fun initViewModel(): Class<WaybillListVMImpl> {
        return WaybillListVMImpl::class.java
    }

    override fun initViewAndData() {
        super.initViewAndData()
        // Type 3 is set before the list is built, so every load triggered later already uses it.
        getMViewModel()?.setType(3)
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume, including the first one, so the list reloads every time the
        // fragment becomes visible again.
        mPullRefresh?.autoRefresh()
    }

    override fun loadData(isPush: Boolean) {
        getMViewModel()?.loadData(isPush)
    }

    override fun bindData() {
        super.bindData()
        // Both observers use the fragment as lifecycle owner, so they stop delivering once it is
        // destroyed.
        getMViewModel()?.getListValue()?.observe(this, Observer {
            loadSuccess(it)
        })

        getMViewModel()?.getErrorValue()?.observe(this, Observer {
            loadError(it.message, it.isHandle)
        })

    }

    override fun replaceList(list: List<WaybillBean>) {
        mAdapter?.replaceList(list)
    }

    override fun addListAtEnd(list: List<WaybillBean>) {
        mAdapter?.addListAtEnd(list)
    }

    private fun initView() {
        mAdapter = WaybillHasSignAdapter(mContext!!).apply {
            setOnHolderClick(this@HasSignFragment)
        }

        // The position indexes the adapter's mList directly, so it must match the rows the adapter
        // currently shows.
        mAdapter?.setOnItemClickListener { _, _, position, _ ->
            val item = mAdapter!!.mList[position]
            // A missing id is sent as an empty string, and newStatus is passed unchanged as an
            // int.
            ARouter.getInstance().build("/common/DetailForClientActivity")
                .withString("WAYBILL_ID", item.id ?: "")
                .withInt("WAYBILL_STATUS", item.newStatus)
                .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                .navigation()
        }

        initPullView(true, LinearLayoutManager(mContext), mAdapter)
    }

    override fun onHolderClick(view: View, t: WaybillBean, position: Int) {
        // Clicks on views with any other id are ignored.
        when (view.id) {
            R.id.tv_check_evaluation -> {//查看点评
                ARouter.getInstance().build("/common/CheckEvaluationActivity")
                    .withString("WAYBILL_ID", t.id ?: "")
                    .withBoolean("IS_STAFF", false)
                    .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                    .navigation()
            }
            R.id.btn_complaint -> {//投诉
                ARouter.getInstance()
                    .build("/common/ComplaintActivity")
                    .withString("WAYBILL_ID", t.id ?: "")
                    .withString("CAR_NUM", t.camionPlateNo ?: "")
                    .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                    .navigation()
            }
            R.id.iv_call_driver -> {//拨打电话
                // Falls back to AppConstants.CONTACT_TEL when the waybill has no driver phone
                // number.
                callTel(t.driverTel ?: AppConstants.CONTACT_TEL)
            }
        }
    }

}

/*
 * Shows the vehicles of one carrier in a pull-to-refresh list. newInstance stores the carrier id
 * in the arguments, and initViewAndData copies it into the view model before building the adapter,
 * so every load queries that carrier. bindData routes the view model's listValue pages to
 * loadSuccess and its errorValue to loadError, and replaceList puts the received vehicles into the
 * adapter.
 */
package com.vellario.dispatch.ui.workbench.widget

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellario.common.beans.CarBean
import com.vellario.common.ui.fragment.BasePullFragment
import com.vellario.dispatch.adapters.CarrierCarAdapter
import com.vellario.dispatch.ui.workbench.viewmodel.impl.CarrierCarVMImpl
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.PageBean
import android.os.Bundle

/**
 * 承运人管理--车辆Fragment
 */
class CarrierCarFragment : BasePullFragment<CarrierCarVMImpl, CarBean>() {

    companion object {
        /**
         * @param id 承运人ID
         */
        fun newInstance(id: String): CarrierCarFragment {
            val fragment = CarrierCarFragment()
            val b = Bundle()
            b.putString("ID", id)
            fragment.arguments = b
            return fragment
        }
    }

    private var mAdapter: CarrierCarAdapter? = null

    override fun initViewModel(): Class<CarrierCarVMImpl> {
        return CarrierCarVMImpl::class.java
    }

    override fun initViewAndData() {
        super.initViewAndData()
        // An absent "ID" argument becomes an empty string, so the view model's id is never set to
        // null here.
        mViewModel?.id = arguments?.getString("ID") ?: ""
        initView()
    }

    override fun beginLoad() {
        // The first load goes through an automatic pull refresh rather than a direct call to
        // loadData.
        mPullRefresh?.autoRefresh()
    }

    override fun loadData(isPush: Boolean) {
        // isPush is not passed on, so the view model is asked to load in the same way for a
        // refresh and for any other value.
        mViewModel?.loadData()
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.listValue?.observe(this,
            Observer<PageBean<CarBean>> { select -> loadSuccess(select!!) })
        mViewModel?.errorValue?.observe(this,
            Observer<LoadResBean> { error -> loadError(error.message, error.isHandle) })
    }

    private fun initView() {
        mAdapter = CarrierCarAdapter(mContext!!)
        initPullView(false, LinearLayoutManager(mContext), mAdapter)
    }

    override fun replaceList(list: List<CarBean>) {
        mAdapter?.replaceList(list)
    }

    override fun addListAtEnd(list: List<CarBean>) {
    }
}

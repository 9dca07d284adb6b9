/*
 * Shows the driver's license details as tag/value rows in a pull-to-refresh list, plus a button to
 * update them. loadData asks DriverInfoVMImpl for the driver info. A driverLicenseInfo result goes
 * to loadSuccess and an error goes to loadError, both inherited from BasePullActivity. replaceList
 * fills the adapter and reveals the update button.
 */
package com.vellario.tms.ui.user.widget

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.vellario.common.adapters.TagRightWithLineAdapter
import com.vellario.common.beans.TagValueBean
import com.vellario.common.ui.activity.BasePullActivity
import com.vellario.tms.R
import com.vellario.tms.ui.mine.widget.UpdateDriverLicenseActivity
import com.vellario.tms.ui.user.viewmodel.impl.DriverInfoVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

import kotlinx.android.synthetic.main.activity_check_driver_info.*

class DriverLicenseInfoActivity : BasePullActivity<DriverInfoVMImpl, TagValueBean>() {

    private var mAdapter: TagRightWithLineAdapter? = null

    override fun initViewModel(): Class<DriverInfoVMImpl> {
        return DriverInfoVMImpl::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_check_driver_info
    }

    override fun getTitleRes(): Int {
        return R.string.title_check_driver_info
    }

    override fun initViewAndData() {
        super.initViewAndData()
        initView()
    }

    override fun onResume() {
        super.onResume()
        // A refresh starts on every resume, including a return from the update screen.
        mPullRefresh?.autoRefresh()
    }

    private fun initView() {
        mAdapter = TagRightWithLineAdapter(this)
        initPullView(false, LinearLayoutManager(this), mAdapter)

        btn_update.setOnClickListener {
            // Passes the view model's driver id and validity dates, each replaced by an empty
            // string when null.
            UpdateDriverLicenseActivity.openActivity(this, mViewModel?.driverId?:"", mViewModel?.validityBeginDate?:"", mViewModel?.validityEndDate?:"")
        }
    }

    // isPush is ignored, so every load requests the full driver info.
    override fun loadData(isPush: Boolean) {
        mViewModel?.getDriverInfo()
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.driverLicenseInfo?.observe(this, Observer {
            loadSuccess(it)
        })

        mViewModel?.errorValue?.observe(this, Observer {
            loadError(it.message, it.isHandle)
        })
    }

    @Suppress("UNCHECKED_CAST")
    override fun replaceList(list: List<TagValueBean>) {
        // The cast assumes the incoming list is really mutable.
        mAdapter?.replaceList(list as MutableList<TagValueBean>)
        // The update button becomes visible only after data has arrived.
        btn_update.visibility = View.VISIBLE
    }

    override fun addListAtEnd(list: List<TagValueBean>) {

    }

    companion object {
        fun openActivity(context: Context) {
            context.startActivity(Intent(context, DriverLicenseInfoActivity::class.java))
        }
    }
}

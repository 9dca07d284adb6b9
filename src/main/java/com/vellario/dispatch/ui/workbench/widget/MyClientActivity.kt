/*
 * Shows the user's clients in a pull-to-refresh list, and tapping a row dials that client. On
 * setup, initViewAndData builds the adapter and pull view through initView, then starts an
 * automatic refresh. loadData asks the view model for the list. The observers registered in
 * bindData pass results to loadSuccess and failures to loadError. replaceList copies a delivered
 * list into the adapter.
 */
package com.vellario.dispatch.ui.workbench.widget

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.vellario.common.beans.ClientBean
import com.vellario.common.constants.AppConstants
import com.vellario.common.ui.activity.BasePullActivity
import com.vellario.dispatch.R
import com.vellario.dispatch.adapters.MyClientAdapter
import com.vellario.dispatch.ui.workbench.viewmodel.impl.MyClientVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

/**
 *@description: 客户列表
 */
class MyClientActivity : BasePullActivity<MyClientVMImpl, ClientBean>() {

    companion object {
        fun openActivity(context: Context) {
            context.startActivity(Intent(context, MyClientActivity::class.java))
        }
    }

    private var mAdapter: MyClientAdapter? = null

    override fun initViewModel(): Class<MyClientVMImpl> = MyClientVMImpl::class.java

    override fun getTitleRes(): Int = R.string.title_my_client

    override fun initViewAndData() {
        super.initViewAndData()
        initView()
        // This runs after initView, so the adapter is already attached to the pull view before the
        // first refresh begins.
        mPullRefresh?.autoRefresh()
    }

    override fun loadData(isPush: Boolean) {
        // isPush is ignored, so every refresh or pull makes the same request. Results come back
        // only through the observers in bindData, not as a return value.
        mViewModel?.loadData()
    }

    override fun bindData() {
        super.bindData()

        // The observers are tied to this activity's lifecycle, so updates stop when it is
        // destroyed.
        mViewModel?.listValue?.observe(this, Observer {
            loadSuccess(it)
        })
        mViewModel?.errorValue?.observe(this, Observer {
            loadError(it.message, it.isHandle)
        })
    }

    /**
     * 初始化控件
     */
    private fun initView() {
        mAdapter = MyClientAdapter(this)
        mAdapter!!.setOnHolderClick(object : CommonRecyclerAdapter.OnHolderClickListener<ClientBean> {
            override fun onHolderClick(view: View, t: ClientBean, position: Int) {
                // A client with a null tel falls back to the shared contact number, so a tap
                // always has a number to call.
                callTel(t.tel ?: AppConstants.CONTACT_TEL)
            }
        })
        initPullView(false, LinearLayoutManager(this), mAdapter!!)
    }

    override fun replaceList(list: List<ClientBean>) {
        mAdapter?.replaceList(list)
    }

    override fun addListAtEnd(list: List<ClientBean>) {
    }
}

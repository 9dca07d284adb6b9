package com.vellario.tms.ui.mine.widget

import android.content.Context
import android.content.Intent

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.vellario.common.beans.ComplaintBean
import com.vellario.common.ui.activity.BasePullActivity
import com.vellario.tms.R
import com.vellario.tms.adapters.MyComplaintAdapter
import com.vellario.tms.ui.mine.viewmodel.impl.MyComplaintVMImpl

/**
 * 我的投诉
 */
class MyComplaintActivity : BasePullActivity<MyComplaintVMImpl, ComplaintBean>() {

    companion object {
        fun openActivity(context: Context) {
            context.startActivity(Intent(context, MyComplaintActivity::class.java))
        }
    }

    private var mAdapter: MyComplaintAdapter? = null

    override fun initViewModel(): Class<MyComplaintVMImpl> {
        return MyComplaintVMImpl::class.java
    }

    override fun initViewAndData() {
        super.initViewAndData()
        initView()
        // initView runs first so mAdapter is set before the first loaded list arrives.
        mPullRefresh?.autoRefresh()
    }

    override fun loadData(isPush: Boolean) {
        // Unlike the carrier list, isPush is passed on, and later pages are appended through
        // addListAtEnd.
        mViewModel?.loadData(isPush)
    }

    override fun bindData() {
        super.bindData()

        mViewModel?.listValue?.observe(this, Observer {
            // loadSuccess gets the message "no complaints yet" for this screen.
            loadSuccess(it, "暂无投诉~")
        })

        mViewModel?.errorValue?.observe(this,
            Observer { loadError(it.message, it.isHandle) })
    }

    private fun initView() {
        mAdapter = MyComplaintAdapter(this)
        initPullView(true, LinearLayoutManager(this), mAdapter)
    }

    override fun replaceList(list: List<ComplaintBean>) {
        mAdapter?.replaceList(list)
    }

    override fun addListAtEnd(list: List<ComplaintBean>) {
        mAdapter?.addListAtEnd(list)
    }

    override fun getTitleRes(): Int {
        return R.string.title_my_complaint
    }
}

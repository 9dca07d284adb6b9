/*
 * Shows the user's complaints as a pull-to-refresh list that can also load more pages.
 * initViewAndData builds the adapter and pull view, then starts an automatic refresh. loadData
 * hands paging to the view model. bindData sends each page from listValue to loadSuccess, with the
 * empty-list text, and each LoadResBean from errorValue to loadError. replaceList and addListAtEnd
 * then pass the rows to the adapter.
 */
package com.vellario.staff.ui.mine.widget

import android.content.Context
import android.content.Intent

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.vellario.common.beans.ComplaintBean
import com.vellario.common.ui.activity.BasePullActivity
import com.vellario.staff.R
import com.vellario.staff.adapters.MyComplaintAdapter
import com.vellario.staff.ui.mine.viewmodel.impl.MyComplaintVMImpl

/**
 *<pre>
 *  我的投诉页面
 *</pre>
 */
class MyComplaintActivity : BasePullActivity<MyComplaintVMImpl, ComplaintBean>() {
    //我的投诉页面
    companion object {
        fun openActivity(context: Context) {
            var intent = Intent(context, MyComplaintActivity::class.java)
            context.startActivity(intent)
        }
    }

    private var mAdapter: MyComplaintAdapter? = null

    override fun getTitleRes(): Int = R.string.title_my_complaint

    override fun initViewModel(): Class<MyComplaintVMImpl> {
        return MyComplaintVMImpl::class.java
    }

    override fun initViewAndData() {
        super.initViewAndData()
        initView()
        // Runs after initView so the adapter and pull view already exist when the first page
        // arrives.
        mPullRefresh?.autoRefresh()
    }

    override fun loadData(isPush: Boolean) {
        mViewModel?.loadData(isPush)
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.listValue?.observe(this, Observer { bean ->
            loadSuccess(bean, "暂无投诉~")
        })
        // isHandle is passed through unchanged, so the view model decides how loadError treats
        // each failure.
        mViewModel?.errorValue?.observe(this, Observer { bean -> loadError(bean.message, bean.isHandle) })
    }

    private fun initView() {
        mAdapter = MyComplaintAdapter(this)
        initPullView(isLoadMore = true, layoutManager = LinearLayoutManager(this), adapter = mAdapter)
    }

    /**
     * A refreshed page replaces the rows, while a later page is appended by addListAtEnd.
     */
    override fun replaceList(list: List<ComplaintBean>) {
        mAdapter?.replaceList(list)
    }

    override fun addListAtEnd(list: List<ComplaintBean>) {
        mAdapter?.addListAtEnd(list)
    }
}

/*
 * Shows a pull-to-refresh list of evaluations for one waybill. openActivity passes the waybill id
 * as an intent extra. initViewAndData copies that id and a staff flag into the view model, builds
 * the list and starts a refresh, which reaches loadData. Items from listValue reach the adapter
 * through loadSuccess and replaceList, and errorValue goes to loadError.
 */
package com.vellario.common.ui.waybill.widget

import android.content.Context
import android.content.Intent

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.vellario.common.R
import com.vellario.common.adapters.EvaluationAdapter
import com.vellario.common.beans.EvaluationBean
import com.vellario.common.ui.activity.BasePullActivity
import com.vellario.common.ui.waybill.viewmodel.impl.CheckEvaluationVMImpl

/**
 * 查看评价详情
 */
class CheckEvaluationActivity : BasePullActivity<CheckEvaluationVMImpl, EvaluationBean>() {

    private var mAdapter: EvaluationAdapter? = null

    override fun initViewModel(): Class<CheckEvaluationVMImpl> = CheckEvaluationVMImpl::class.java

    override fun getTitleRes(): Int = R.string.title_check_waybill_evaluation

    override fun loadData(isPush: Boolean) {
        mViewModel?.loadData()
    }

    override fun initViewAndData() {
        super.initViewAndData()
        // A missing extra becomes an empty id rather than null.
        mViewModel?.waybillId = intent.getStringExtra("WAYBILL_ID") ?: ""
        // openActivity puts only WAYBILL_ID, so when the screen is started through it this flag
        // stays false.
        mViewModel?.isStaff = intent?.getBooleanExtra("IS_STAFF", false) ?: false
        initView()
        // Runs after the view model fields are set, because the refresh leads to loadData, which
        // uses them.
        mPullRefresh?.autoRefresh()
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.listValue?.observe(this, Observer {
            loadSuccess(it)
        })
        mViewModel?.errorValue?.observe(this, Observer {
            loadError(it.message, it.isHandle)
        })
    }

    private fun initView() {
        mAdapter = EvaluationAdapter(this)
        initPullView(false, LinearLayoutManager(this), mAdapter)
    }

    override fun replaceList(list: List<EvaluationBean>) {
        mAdapter?.replaceList(list)
    }

    override fun addListAtEnd(list: List<EvaluationBean>) {

    }

    companion object {
        fun openActivity(context: Context, id: String) {
            val intent = Intent(context, CheckEvaluationActivity::class.java)
            intent.putExtra("WAYBILL_ID", id)
            context.startActivity(intent)
        }
    }
}

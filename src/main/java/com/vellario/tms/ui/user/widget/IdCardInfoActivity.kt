/*
 * Shows the user's ID card details as a pull-to-refresh list of tag/value rows. initViewAndData
 * attaches a TagRightWithLineAdapter through initPullView and then starts a refresh. loadData asks
 * the view model for the card info. bindData sends each idCardInfo_2 result to loadSuccess and
 * each error to loadError, and the list contents reach the adapter only through replaceList.
 */
package com.vellario.tms.ui.user.widget

import com.vellario.common.beans.TagValueBean
import android.content.Context
import android.content.Intent

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.vellario.common.adapters.TagRightWithLineAdapter
import com.vellario.common.ui.activity.BasePullActivity
import com.vellario.tms.R
import com.vellario.tms.ui.user.viewmodel.impl.IdCardInfoVMImpl

/**
 * 身份证信息界面
 */
class IdCardInfoActivity : BasePullActivity<IdCardInfoVMImpl, TagValueBean>() {
    companion object {
        fun openActivity(context: Context) {
            context.startActivity(Intent(context, IdCardInfoActivity::class.java))
        }
    }

    private var mAdapter: TagRightWithLineAdapter? = null

    override fun initViewModel(): Class<IdCardInfoVMImpl> {
        return IdCardInfoVMImpl::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_check_id_card
    }

    override fun getTitleRes(): Int {
        return R.string.title_check_id_card_info
    }

    override fun initViewAndData() {
        super.initViewAndData()

        initView()

        // The refresh is started only after initView has attached the adapter, so incoming rows
        // have a list to fill.
        mPullRefresh?.autoRefresh()
    }

    /**
     * isPush is ignored, so every load fetches the whole card info again.
     */
    override fun loadData(isPush: Boolean) {
        mViewModel?.getIdCardInfo()
    }

    override fun bindData() {
        super.bindData()

        mViewModel?.idCardInfo_2?.observe(this, Observer {
            loadSuccess(it)
        })

        mViewModel?.getErrorValue()?.observe(this, Observer {
            loadError(it.message, it.isHandle)
        })
    }

    private fun initView() {
        mAdapter = TagRightWithLineAdapter(this)
        initPullView(false, LinearLayoutManager(this), mAdapter)
    }

    override fun replaceList(list: List<TagValueBean>) {
        mAdapter?.replaceList(list)
    }

    /**
     * Appending is a no-op, so only replaceList changes the list.
     */
    override fun addListAtEnd(list: List<TagValueBean>) {
    }
}

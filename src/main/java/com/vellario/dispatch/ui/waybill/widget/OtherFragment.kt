/*
 * Shows a pull-to-refresh list of waybills with keyword search, opening a waybill's detail on a
 * row tap and offering review viewing or driver contact from row buttons. Loading goes through
 * WaybillListVMImpl: its type is fixed at 3 during setup, its keyword follows the search box, and
 * its list and error LiveData are observed and handed to loadSuccess and loadError. Refreshes
 * start when loading begins, on resume, when the fragment is unhidden, and on each search. A
 * single contact popup is created lazily, reused for every row, and dismissed when the view is
 * destroyed.
 */
package com.vellario.dispatch.ui.waybill.widget

import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.common.beans.WaybillBean
import com.vellario.common.constants.AppConstants
import com.vellario.common.ui.fragment.BasePullFragment
import com.vellario.common.widgets.pop.SelectContactPop
import com.vellario.dispatch.R
import com.vellario.dispatch.adapters.WaybillOtherAdapter
import com.vellario.dispatch.ui.waybill.viewmodel.impl.WaybillListVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.base.BasePopupWindow
import com.qcloud.qclib.utils.KeyBoardUtil
import kotlinx.android.synthetic.main.fragment_dispatch_waybill_list.*
import timber.log.Timber

class OtherFragment : BasePullFragment<WaybillListVMImpl, WaybillBean>(), CommonRecyclerAdapter.OnHolderClickListener<WaybillBean> {

    private var mAdapter: WaybillOtherAdapter? = null
    private var mContactPop: SelectContactPop? = null

    override fun getLayoutId(): Int = R.layout.fragment_dispatch_waybill_list

    override fun initViewModel(): Class<WaybillListVMImpl>? = WaybillListVMImpl::class.java

    override fun initViewAndData() {
        super.initViewAndData()
        // Set on the view model before the search and list views are wired; the view model's loads
        // read it.
        mViewModel?.type = 3
        initView()
        initSearch()
    }

    override fun beginLoad() {
        mPullRefresh?.autoRefresh()
    }

    override fun onResume() {
        super.onResume()
        mPullRefresh?.autoRefresh()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Timber.e("hidden = $hidden")
        if (!hidden) {
            // onResume does not run when a fragment is only shown or hidden within its activity,
            // so becoming visible again needs its own refresh.
            mPullRefresh?.autoRefresh()
        }
    }

    override fun loadData(isPush: Boolean) {
        mViewModel?.loadData(isPush)
    }

    override fun bindData() {
        super.bindData()
        // Both observers use this fragment as lifecycle owner, so they stop delivering once it is
        // destroyed.
        mViewModel?.listValue?.observe(
            this,
            Observer { bean -> loadSuccess(bean) }
        )
        mViewModel?.getErrorValue()?.observe(
            this,
            Observer { bean -> loadError(bean.message, bean.isHandle) }
        )
    }

    private fun initView() {
        mAdapter = WaybillOtherAdapter(mContext!!)
        initPullView(true, LinearLayoutManager(mContext), mAdapter)

        mAdapter?.setOnItemClickListener { _, _, position, _ ->
            val bean: WaybillBean = mAdapter!!.mList[position]
            toDetail(bean)
        }
        mAdapter?.setOnHolderClick(this)
    }

    private fun initSearch() {
        et_keyword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each keystroke only stores the text, and null becomes an empty string; no load
                // starts until a search action or the button triggers a refresh.
                mViewModel?.keyword = s?.toString() ?: ""
            }
        })
        et_keyword.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                || event?.keyCode == KeyEvent.KEYCODE_SEARCH
            ) {
                KeyBoardUtil.hideKeybord(mContext!!, et_keyword)
                mPullRefresh?.autoRefresh()
            }
            // Returning false leaves the editor action unconsumed, so the keyboard's default
            // handling still runs after the refresh starts.
            false
        }
        btn_search.setOnClickListener {
            KeyBoardUtil.hideKeybord(mContext!!, et_keyword)
            mPullRefresh?.autoRefresh()
        }
    }

    override fun onHolderClick(view: View, t: WaybillBean, position: Int) {
        // Clicks from any other view id in the row are ignored.
        when (view.id) {
            //查看评价
            R.id.btn_see_evaluation -> ARouter.getInstance().build("/common/CheckEvaluationActivity")
                .withString("WAYBILL_ID", t.id ?: "")
                .withBoolean("IS_STAFF", false)
                .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                .navigation()
            //联系司机
            R.id.iv_call -> {
                showContactDialog(t)
            }
        }
    }

    //进入详情
    private fun toDetail(bean: WaybillBean) {
        // A null id is sent as an empty string, and the status goes along so the detail screen
        // receives it without a second lookup.
        ARouter.getInstance().build("/common/DetailActivity")
            .withString("WAYBILL_ID", bean.id ?: "")
            .withInt("WAYBILL_STATUS", bean.newStatus)
            .withTransition(R.anim.left_right_in, R.anim.left_right_out)
            .navigation()
    }

    //显示联系司机
    private fun showContactDialog(bean: WaybillBean) {
        // Created once and reused; the click listener is reset on every show so it captures the
        // bean of the row just tapped.
        if (mContactPop == null) {
            mContactPop = SelectContactPop(activity!!)
        }
        mContactPop?.showAtLocation(mPullRefresh, Gravity.BOTTOM, 0, 0)
        mContactPop?.setOnPopWindowViewClick(object : BasePopupWindow.OnPopWindowViewClick {
            override fun onViewClick(view: View) {
                // Only the online chat button opens chat; any other popup view click falls through
                // to the phone call.
                if (view.id == R.id.btn_chat_online) {
                    //在线聊天
                    val buffer = StringBuffer()
                        .append(bean.sendSecond)
                        .append("->")
                        .append(bean.reciveSecond)
                    ARouter.getInstance().build("/chat/ChatActivity")
                        .withString("userId", bean.easemobId ?: "")
                        .withString("USER_NAME", bean.driverName ?: "")
                        .withString("WAYBILL_ID", bean.id)
                        .withInt("WAYBILL_STATUS", bean.newStatus)
                        .withString("WAYBILL_NO", bean.waybillNo)
                        .withString("WAYBILL_ADDRESS", buffer.toString())
                        .withString("WAYBILL_GOODS", bean.sendGoodsListStr)
                        .withTransition(com.vellario.common.R.anim.left_right_in, com.vellario.common.R.anim.left_right_out)
                        .navigation()
                } else {
                    //电话联系
                    callTel(bean.driverTel ?: AppConstants.CONTACT_TEL)
                }
            }
        })
    }

    override fun replaceList(list: List<WaybillBean>) {
        mAdapter?.replaceList(list)
    }

    override fun addListAtEnd(list: List<WaybillBean>) {
        mAdapter?.addListAtEnd(list)
    }

    override fun onDestroyView() {
        // An open popup is dismissed before the view goes away, so it does not stay attached to
        // the destroyed anchor's window.
        if (mContactPop?.isShowing == true)
            mContactPop?.dismiss()
        super.onDestroyView()
    }
}

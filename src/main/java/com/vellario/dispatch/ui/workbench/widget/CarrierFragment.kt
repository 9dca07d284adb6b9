/*
 * Shows a searchable, pull-to-refresh list of carriers and lets the user open a carrier's detail
 * screen or contact it. The view model does the loading: a refresh reaches loadData, and results
 * come back through the listValue and errorValue observers, which pass them to the base class's
 * loadSuccess and loadError. Typing only stores the keyword on the view model. A new search starts
 * when the keyboard search action, the search key or the search button triggers a refresh. The
 * contact popup is built once, reused for every row, and dismissed in onStop.
 */
package com.vellario.dispatch.ui.workbench.widget

import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.common.beans.CarrierBean
import com.vellario.common.constants.AppConstants
import com.vellario.common.ui.fragment.BasePullFragment
import com.vellario.common.widgets.pop.SelectContactPop
import com.vellario.dispatch.R
import com.vellario.dispatch.adapters.CarrierAdapter
import com.vellario.dispatch.ui.workbench.viewmodel.impl.CarrierVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.base.BasePopupWindow
import com.qcloud.qclib.utils.KeyBoardUtil

/**
 * 承运商
 */
class CarrierFragment : BasePullFragment<CarrierVMImpl, CarrierBean>() {

    /**
     * Created in initView; replaceList and addListAtEnd forward to it.
     */
    private var mAdapter: CarrierAdapter? = null
    /**
     * Built on the first call-icon tap and kept for later taps.
     */
    private var mContactPop: SelectContactPop? = null

    override fun getLayoutId(): Int = R.layout.fragment_dispatch_carrier

    override fun initViewModel(): Class<CarrierVMImpl>? = CarrierVMImpl::class.java

    /**
     * The base setup runs first, then the list and search wiring; initSearch looks views up
     * through view!!, so this must run once the fragment view exists.
     */
    override fun initViewAndData() {
        super.initViewAndData()
        initView()
        initSearch()
    }

    /**
     * The first load is started as an automatic pull refresh rather than by calling loadData
     * directly.
     */
    override fun beginLoad() {
        mPullRefresh?.autoRefresh()
    }

    /**
     * isPush is passed to the view model unchanged.
     */
    override fun loadData(isPush: Boolean) {
        mViewModel?.loadData(isPush)
    }

    /**
     * Both observers use this fragment as lifecycle owner, so results are delivered only while it
     * is active.
     */
    override fun bindData() {
        super.bindData()
        mViewModel?.run {
            listValue?.observe(this@CarrierFragment, Observer { bean ->
                this@CarrierFragment.loadSuccess(bean)
            })
            errorValue?.observe(this@CarrierFragment, Observer { bean ->
                this@CarrierFragment.loadError(bean.message, bean.isHandle)
            })
        }
    }

    private fun initView() {
        mAdapter = CarrierAdapter(mContext!!)
        initPullView(true, LinearLayoutManager(mContext), mAdapter)
        mAdapter?.run {
            // A row tap opens the carrier detail with its id and name; either one becomes "" when
            // null.
            setOnItemClickListener(AdapterView.OnItemClickListener { _, _, position, _ ->
                // 跳转物流商详情
                val bean = this@CarrierFragment.mAdapter!!.mList[position]
                CarrierDetailActivity.openActivity(
                    this@CarrierFragment.mContext!!, bean.id ?: "",
                    bean.name ?: ""
                )
            })
            // Handles taps on child views inside a row; only the call icon has a case, and other
            // ids do nothing.
            setOnHolderClick(object : CommonRecyclerAdapter.OnHolderClickListener<CarrierBean> {
                override fun onHolderClick(view: View, t: CarrierBean, position: Int) {
                    when (view.id) {
                        R.id.iv_call -> { // 联系他
                            showContactDialog(t)
                        }
                    }
                }

            })
        }
    }

    /**
     * 搜索
     */
    private fun initSearch() {
        view!!.findViewById<AppCompatEditText>(R.id.et_keyword)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(p0: Editable?) {
                }

                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    // Every keystroke overwrites the view model's keyword, and null text becomes
                    // "". No request is made here, so the list changes only on the next refresh.
                    mViewModel?.keyword = s?.toString() ?: ""
                }
            })
        view!!.findViewById<AppCompatEditText>(R.id.et_keyword)
            .setOnEditorActionListener { _, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.keyCode == KeyEvent.KEYCODE_SEARCH) { // 确认键
                    // Reached for IME_ACTION_SEARCH, or for a non-null key event with
                    // KEYCODE_SEARCH, because && binds before ||. The event is null for plain IME
                    // actions, hence the null check.
                    KeyBoardUtil.hideKeybord(
                        mContext!!,
                        view!!.findViewById<AppCompatEditText>(R.id.et_keyword)
                    )
                    mPullRefresh?.autoRefresh()
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                false
            }
        view!!.findViewById<AppCompatTextView>(R.id.btn_search).setOnClickListener(object :
            View.OnClickListener {
            // Same path as the keyboard search: hide the keyboard, then refresh with the stored
            // keyword.
            override fun onClick(p0: View) {
                // 搜索
                KeyBoardUtil.hideKeybord(
                    mContext!!,
                    view!!.findViewById<AppCompatEditText>(R.id.et_keyword)
                )
                mPullRefresh?.autoRefresh()
            }

        })
    }

    /**
     * 联系TA
     */
    private fun showContactDialog(bean: CarrierBean) {
        if (mContactPop == null)
            mContactPop = SelectContactPop(activity!!)
        // Anchored to the bottom of the refresh view with zero offsets.
        mContactPop?.showAtLocation(mPullRefresh as View?, Gravity.BOTTOM, 0, 0)
        mContactPop?.run {
            // The listener is replaced on every call so it captures this row's bean; otherwise the
            // reused popup would keep contacting the first carrier tapped.
            setOnPopWindowViewClick(object : BasePopupWindow.OnPopWindowViewClick {
                override fun onViewClick(view: View) {
                    if (view.id == R.id.btn_chat_online) {
                        // Online chat is keyed by the carrier's id.
                        ARouter.getInstance()
                            .build("/chat/ChatActivity")
                            .withString("userId", bean.id ?: "")
                            .withString("USER_NAME", bean.name ?: "")
                            .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                            .navigation()
                    } else {
                        // Any popup view other than the chat button dials instead; a null tel
                        // falls back to AppConstants.CONTACT_TEL.
                        this@CarrierFragment.callTel(bean.tel ?: AppConstants.CONTACT_TEL)
                    }
                }
            })
        }
    }

    /**
     * Forwards to the adapter, which holds the rows used by the item click.
     */
    override fun replaceList(list: List<CarrierBean>) {
        mAdapter?.replaceList(list)
    }

    override fun addListAtEnd(list: List<CarrierBean>) {
        mAdapter?.addListAtEnd(list)
    }

    override fun onStop() {
        super.onStop()
        // Dismissed when the fragment stops, so the popup does not stay shown over a screen that
        // is no longer visible.
        if (mContactPop != null && mContactPop!!.isShowing) {
            mContactPop?.dismiss()
        }
    }
}

/*
 * Shows a searchable, pull-to-refresh list of drivers whose rows can be contacted by chat or
 * phone. Loading goes through the view model. Results and errors reach the base class's
 * loadSuccess and loadError via the two observers set up in bindData. The search box only records
 * a keyword, and the keyboard search or the search button triggers the refresh that uses it.
 * Unlike the carrier list, a row tap does nothing here; only the call icon reacts. The contact
 * popup is created lazily, reused, and dismissed on stop.
 */
package com.vellario.dispatch.ui.workbench.widget

import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.common.beans.DriverBean
import com.vellario.common.constants.AppConstants
import com.vellario.common.ui.fragment.BasePullFragment
import com.vellario.common.widgets.pop.SelectContactPop
import com.vellario.dispatch.R
import com.vellario.dispatch.adapters.DriverAdapter
import com.vellario.dispatch.ui.workbench.viewmodel.impl.DriverVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.base.BasePopupWindow
import com.qcloud.qclib.utils.KeyBoardUtil

/**
 * 司机
 */
class DriverFragment : BasePullFragment<DriverVMImpl, DriverBean>() {

    /**
     * Set in initView; the list-replace and append overrides write into it.
     */
    private var mAdapter: DriverAdapter? = null
    /**
     * Built on the first call-icon tap and then reused.
     */
    private var mContactPop: SelectContactPop? = null

    override fun getLayoutId(): Int = R.layout.fragment_dispatch_driver

    override fun initViewModel(): Class<DriverVMImpl>? = DriverVMImpl::class.java

    /**
     * The base setup runs before initView and initSearch; initSearch needs the fragment view,
     * reached through view!!.
     */
    override fun initViewAndData() {
        super.initViewAndData()
        initView()
        initSearch()
    }

    /**
     * The initial load is an automatic pull refresh.
     */
    override fun beginLoad() {
        mPullRefresh?.autoRefresh()
    }

    /**
     * The isPush flag is handed to the view model as is.
     */
    override fun loadData(isPush: Boolean) {
        mViewModel?.loadData(isPush)
    }

    /**
     * The fragment is the lifecycle owner, so list and error updates arrive only while it is
     * active.
     */
    override fun bindData() {
        super.bindData()
        mViewModel?.run {
            listValue?.observe(this@DriverFragment, Observer { bean ->
                this@DriverFragment.loadSuccess(bean)
            })
            errorValue?.observe(this@DriverFragment, Observer { bean ->
                this@DriverFragment.loadError(bean.message, bean.isHandle)
            })
        }
    }

    private fun initView() {
        mAdapter = DriverAdapter(mContext!!)
        initPullView(true, LinearLayoutManager(mContext), mAdapter)
        mAdapter?.run {
            // No row click listener is set, so only the call icon inside a row responds; other
            // child ids fall through.
            setOnHolderClick(object : CommonRecyclerAdapter.OnHolderClickListener<DriverBean> {
                override fun onHolderClick(view: View, t: DriverBean, position: Int) {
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
                    // Each change stores the text as the keyword, with null text becoming "".
                    // Searching waits for an explicit trigger.
                    mViewModel?.keyword = s?.toString() ?: ""
                }

            })
        view!!.findViewById<AppCompatEditText>(R.id.et_keyword)
            .setOnEditorActionListener { _, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.keyCode == KeyEvent.KEYCODE_SEARCH) { // 确认键
                    // Runs for IME_ACTION_SEARCH or a non-null KEYCODE_SEARCH key event; the null
                    // check is needed because IME actions can arrive without an event.
                    KeyBoardUtil.hideKeybord(
                        mContext!!,
                        view!!.findViewById<AppCompatEditText>(R.id.et_keyword)
                    )
                    mPullRefresh?.autoRefresh()
                }
                // false leaves the action unconsumed.
                false
            }
        view!!.findViewById<AppCompatTextView>(R.id.btn_search).setOnClickListener(object :
            View.OnClickListener {
            // Hides the keyboard and refreshes, exactly as the keyboard search does.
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
    private fun showContactDialog(bean: DriverBean) {
        if (mContactPop == null)
            mContactPop = SelectContactPop(activity!!)
        // Shown at the bottom of the refresh view before its click listener is bound.
        mContactPop?.showAtLocation(mPullRefresh as View?, Gravity.BOTTOM, 0, 0)
        mContactPop?.run {
            // Rebound on each call so the popup acts on the driver just tapped rather than an
            // earlier one.
            setOnPopWindowViewClick(object : BasePopupWindow.OnPopWindowViewClick {
                override fun onViewClick(view: View) {
                    if (view.id == R.id.btn_chat_online) {
                        // Chat uses the driver's easemobId, not id, as userId.
                        ARouter.getInstance()
                            .build("/chat/ChatActivity")
                            .withString("userId", bean.easemobId ?: "")
                            .withString("USER_NAME", bean.name ?: "")
                            .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                            .navigation()
                    } else {
                        // Every other popup view dials the driver's tel, or
                        // AppConstants.CONTACT_TEL when tel is null.
                        this@DriverFragment.callTel(bean.tel ?: AppConstants.CONTACT_TEL)
                    }
                }
            })
        }
    }

    /**
     * Forwards the replacement list to the adapter.
     */
    override fun replaceList(list: List<DriverBean>) {
        mAdapter?.replaceList(list)
    }

    override fun addListAtEnd(list: List<DriverBean>) {
        mAdapter?.addListAtEnd(list)
    }

    /**
     * Hides a still-visible contact popup once the fragment stops.
     */
    override fun onStop() {
        super.onStop()
        if (mContactPop != null && mContactPop!!.isShowing) {
            mContactPop?.dismiss()
        }
    }
}

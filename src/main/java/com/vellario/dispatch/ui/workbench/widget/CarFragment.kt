/*
 * Shows a pull-to-refresh list of available cars, with keyword search and a contact popup for each
 * car. Loading is done by CarVMImpl: loadData forwards the isPush flag, pages come back through
 * listValue into loadSuccess, and failures come through errorValue into loadError. replaceList and
 * addListAtEnd hand pages to the adapter. Typing only stores the keyword in the view model. The
 * search key and the search button hide the keyboard and trigger autoRefresh so the list reloads
 * with that keyword. Tapping the call icon on a row opens a popup that offers chat or a phone
 * call, and any open popup is dismissed in onStop.
 */
package com.vellario.dispatch.ui.workbench.widget

import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.common.beans.CarBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.constants.AppConstants
import com.vellario.common.ui.fragment.BasePullFragment
import com.vellario.common.widgets.pop.DropDownPop
import com.vellario.common.widgets.pop.SelectContactPop
import com.vellario.dispatch.R
import com.vellario.dispatch.adapters.CarAdapter
import com.vellario.dispatch.ui.workbench.viewmodel.impl.CarVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.base.BasePopupWindow
import com.qcloud.qclib.utils.KeyBoardUtil

import kotlinx.android.synthetic.main.fragment_dispatch_car.*

/**
 * 可用车辆列表
 */
class CarFragment : BasePullFragment<CarVMImpl, CarBean>() {
    /**
     * 联系对方
     */
    private var mContactPop: SelectContactPop? = null

    /**
     * 车辆类型筛选
     */
    private var mCarTypePop: DropDownPop? = null

    // Created in initView. Until then the adapter is null, and replaceList and addListAtEnd do
    // nothing.
    private var mAdapter: CarAdapter? = null

    override fun getLayoutId(): Int = R.layout.fragment_dispatch_car

    override fun initViewModel(): Class<CarVMImpl> = CarVMImpl::class.java

    override fun initViewAndData() {
        // Base setup runs first. Then the adapter and pull view are created, and then the search
        // listeners are attached.
        super.initViewAndData()
        initView()
        initSearch()
    }

    override fun beginLoad() {
        // Starts loading by triggering the pull-to-refresh programmatically instead of calling
        // loadData directly.
        mPullRefresh?.autoRefresh()
    }

    override fun loadData(isPush: Boolean) {
        mViewModel?.loadData(isPush)
    }

    override fun bindData() {
        super.bindData()
        // The fragment is the lifecycle owner, so updates stop reaching it once it is destroyed.
        mViewModel?.listValue?.observe(this@CarFragment, Observer {
            loadSuccess(it)
        })

        mViewModel?.errorValue?.observe(this@CarFragment, Observer {
            loadError(it.message, it.isHandle)
        })
    }

    private fun initView() {
        // Needs a non-null context, so it must only run after the fragment is attached.
        mAdapter = CarAdapter(mContext!!)
        initPullView(true, LinearLayoutManager(mContext), mAdapter)

        mAdapter?.setOnHolderClick(object : CommonRecyclerAdapter.OnHolderClickListener<CarBean> {
            override fun onHolderClick(view: View, t: CarBean, position: Int) {
                // Only the call icon reacts. Clicks on other views in a row are ignored.
                when (view.id) {
                    R.id.iv_call -> showContactDialog(t)
                }
            }

        })
    }

    private fun initSearch() {

        et_keyword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Runs on every keystroke but does not reload. A null sequence is stored as an
                // empty string.
                mViewModel?.keyword = s?.toString() ?: ""
            }

        })

        et_keyword.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, i: Int, event: KeyEvent?): Boolean {
                // Handles both the keyboard's search action and a hardware search key. The event
                // is null for keyboard actions, hence the safe call.
                if (i == EditorInfo.IME_ACTION_SEARCH || event?.keyCode == KeyEvent.KEYCODE_SEARCH) {
                    KeyBoardUtil.hideKeybord(mContext!!, et_keyword)
                    mPullRefresh?.autoRefresh()
                }
                // Returning false does not mark the action as consumed.
                return false
            }

        })

        btn_search.setOnClickListener {
            KeyBoardUtil.hideKeybord(mContext!!, et_keyword)
            mPullRefresh?.autoRefresh()
        }
    }

    private fun showContactDialog(bean: CarBean) {
        if (mContactPop == null) {
            // The popup is built once and reused. Its click listener is set again on every show so
            // that it acts on the car just tapped, not the first one.
            mContactPop = SelectContactPop(activity!!)
        }
        mContactPop?.showAtLocation(mPullRefresh, Gravity.BOTTOM, 0, 0)
        mContactPop?.setOnPopWindowViewClick(object : BasePopupWindow.OnPopWindowViewClick {
            override fun onViewClick(view: View) {
                if (view.id == R.id.btn_chat_online) {
                    // A missing carrier id or name is sent as an empty string.
                    ARouter.getInstance().build("/chat/ChatActivity")
                        .withString("userId", bean.carrierId ?: "")
                        .withString(
                            "USER_NAME",
                            bean.carrierName ?: ""
                        ).withTransition(R.anim.left_right_in, R.anim.left_right_out)
                        .navigation()
                } else {
                    // Any other popup view places a phone call. A car with no phone number falls
                    // back to AppConstants.CONTACT_TEL.
                    callTel(bean.carrierTel ?: AppConstants.CONTACT_TEL)
                }
            }
        })
    }

    override fun replaceList(list: List<CarBean>) {
        mAdapter?.replaceList(list)
    }

    override fun addListAtEnd(list: List<CarBean>) {
        mAdapter?.addListAtEnd(list)
    }

    override fun onStop() {
        super.onStop()
        // Closes any showing popup so that it is not left open while the fragment is stopped.
        if (mContactPop != null && mContactPop!!.isShowing) {
            mContactPop!!.dismiss()
        }
        if (mCarTypePop != null && mCarTypePop!!.isShowing)
            mCarTypePop!!.dismiss()
    }
}

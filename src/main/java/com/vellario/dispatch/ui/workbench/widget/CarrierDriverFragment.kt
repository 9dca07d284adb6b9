/*
 * Shows the drivers of one carrier in a pull-to-refresh list, loaded the same way as the vehicle
 * list: the id from the arguments goes into the view model, and its listValue and errorValue feed
 * loadSuccess and loadError. Tapping the call icon on a row opens a SelectContactPop. From it the
 * user either opens a routed chat with the driver's easemobId and name, or phones the driver,
 * using AppConstants.CONTACT_TEL when the driver has no number. The popup is created once, reused
 * for every driver, and dismissed in onDestroyView.
 */
package com.vellario.dispatch.ui.workbench.widget

import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.common.beans.DriverBean
import com.vellario.common.constants.AppConstants
import com.vellario.common.ui.fragment.BasePullFragment
import com.vellario.common.widgets.pop.SelectContactPop
import com.vellario.dispatch.R
import com.vellario.dispatch.adapters.CarrierDriverAdapter
import com.vellario.dispatch.ui.workbench.viewmodel.impl.CarrierDriverVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.base.BasePopupWindow
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.PageBean

/**
 * 承运人管理--司机Fragment
 */
class CarrierDriverFragment : BasePullFragment<CarrierDriverVMImpl, DriverBean>() {

    companion object {
        /**
         * @param id 承运人ID
         */
        fun newInstance(id: String): CarrierDriverFragment {
            val fragment = CarrierDriverFragment()
            val b = Bundle()
            b.putString("ID", id)
            fragment.arguments = b
            return fragment
        }
    }

    private var mAdapter: CarrierDriverAdapter? = null

    override fun initViewModel(): Class<CarrierDriverVMImpl> {
        return CarrierDriverVMImpl::class.java
    }

    override fun initViewAndData() {
        super.initViewAndData()
        // An absent "ID" argument becomes an empty string, not null.
        mViewModel?.id = arguments?.getString("ID") ?: ""
        initView()
    }

    override fun beginLoad() {
        mPullRefresh?.autoRefresh()
    }

    override fun loadData(isPush: Boolean) {
        // isPush is ignored, so every trigger makes the same view model call.
        mViewModel?.loadData()
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.listValue?.observe(this,
            Observer<PageBean<DriverBean>> { select -> loadSuccess(select!!) })
        mViewModel?.errorValue?.observe(this,
            Observer<LoadResBean> { error -> loadError(error.message, error.isHandle) })
    }

    private fun initView() {
        mAdapter = CarrierDriverAdapter(mContext!!)
        initPullView(false, LinearLayoutManager(mContext), mAdapter)
        // Clicks on other views in a row reach this listener but do nothing; only iv_call opens
        // the contact popup.
        mAdapter?.setOnHolderClick(object : CommonRecyclerAdapter.OnHolderClickListener<DriverBean> {
            override fun onHolderClick(view: View, t: DriverBean, position: Int) {
                if (view.id == R.id.iv_call) {
                    showContactDialog(t)
                }
            }
        })
    }

    override fun replaceList(list: List<DriverBean>) {
        mAdapter?.replaceList(list)
    }

    override fun addListAtEnd(list: List<DriverBean>) {
    }

    /**************************联系司机******************************/
    private var mContactPop: SelectContactPop? = null
    private fun showContactDialog(bean: DriverBean) {
        // The popup is built on first use and reused afterwards; activity!! requires the fragment
        // to be attached at that point.
        if (mContactPop == null) {
            mContactPop = SelectContactPop(activity!!)
        }
        // Anchors the popup at the bottom of the window, using the pull-refresh view for the
        // window token.
        mContactPop?.showAtLocation(mPullRefresh, Gravity.BOTTOM, 0, 0)
        // The listener is replaced on every show so that it captures the driver just tapped;
        // without this, a reused popup would keep contacting the first driver.
        mContactPop?.setOnPopWindowViewClick(object : BasePopupWindow.OnPopWindowViewClick {
            override fun onViewClick(view: View) {
                if (view.id == R.id.btn_chat_online) {
                    // A missing easemobId or name is sent to the chat route as an empty string.
                    ARouter.getInstance().build("/chat/ChatActivity")
                        .withString("userId", bean.easemobId ?: "")
                        .withString("USER_NAME", bean.name ?: "")
                        .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                        .navigation()
                } else {
                    // Any view other than btn_chat_online dials; a driver whose tel is null gets
                    // the shared contact number instead.
                    callTel(bean.tel ?: AppConstants.CONTACT_TEL)
                }
            }
        })
    }

    override fun onDestroyView() {
        // A popup still showing is closed before the view it is anchored to is torn down.
        if (mContactPop?.isShowing == true)
            mContactPop?.dismiss()
        super.onDestroyView()
    }
}

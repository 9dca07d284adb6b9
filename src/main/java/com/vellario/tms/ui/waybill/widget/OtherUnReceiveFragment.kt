/*
 * A pull-to-refresh list of waybills, filled by a WaybillListVMImpl that is set up with type 0 and
 * otherOrder true. beginLoad starts the refresh control, and loadData passes the push flag on to
 * the view model. The view model's listValue and errorValue LiveData then reach loadSuccess and
 * loadError. Tapping a row opens the detail screen through ARouter. Tapping the driver name dials
 * the driver, and the dispatcher icon opens a reusable contact popup that offers chat or a phone
 * call. The popup is dismissed in onDestroyView.
 */
package com.vellario.tms.ui.waybill.widget

import android.content.Context
import android.view.Gravity
import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.common.beans.WaybillBean
import com.vellario.common.constants.AppConstants
import com.vellario.common.ui.fragment.BasePullFragment
import com.vellario.common.widgets.pop.SelectContactPop
import com.vellario.tms.R
import com.vellario.tms.adapters.OtherWaybillUnReceiveAdapter
import com.vellario.tms.ui.waybill.viewmodel.impl.WaybillListVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.base.BasePopupWindow
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.PageBean

class OtherUnReceiveFragment : BasePullFragment<WaybillListVMImpl, WaybillBean>(),
    CommonRecyclerAdapter.OnHolderClickListener<WaybillBean> {
    private var mAdapter: OtherWaybillUnReceiveAdapter? = null

    private var mContactPop: SelectContactPop? = null

    override fun initViewModel(): Class<WaybillListVMImpl> {
        return WaybillListVMImpl::class.java
    }

    override fun initViewAndData() {
        super.initViewAndData()
        // Both flags are set before initView and before any load, so the first request already
        // carries them.
        mViewModel?.type = 0
        mViewModel?.otherOrder = true

        initView()
    }

    override fun beginLoad() {
        mPullRefresh?.autoRefresh()
    }

    override fun loadData(isPush: Boolean) {
        mViewModel?.loadData(isPush)
    }

    override fun bindData() {
        super.bindData()

        // Each observer is bound to this fragment as lifecycle owner, so a result arriving after
        // the fragment is destroyed is not delivered.
        mViewModel?.listValue?.observe(this, Observer<PageBean<WaybillBean>> { bean ->
            loadSuccess(bean)
        })

        mViewModel?.errorValue?.observe(this, Observer<LoadResBean> {
            loadError(it.message, it.isHandle)
        })

        // A refreshFilter signal reloads only while isInFragment() is true, and is otherwise
        // dropped rather than queued.
        mViewModel?.refreshFilter?.observe(this, Observer<Boolean> {
            if (isInFragment()) {
                mPullRefresh?.autoRefresh()
            }
        })
    }

    private fun initView() {
        // mContext!! throws if the fragment has no context yet. The apply block routes child-view
        // clicks inside each row to onHolderClick below.
        mAdapter = OtherWaybillUnReceiveAdapter(mContext!!).apply { setOnHolderClick(this@OtherUnReceiveFragment) }

        mAdapter?.setOnItemClickListener { parent, view, position, id ->
            val item = mAdapter!!.mList[position]
            ARouter.getInstance()
                .build("/common/DetailActivity")
                .withString("WAYBILL_ID", item.id ?: "")
                .withInt("WAYBILL_STATUS", item.newStatus)
                .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                .navigation()
        }

        initPullView(true, LinearLayoutManager(mContext), mAdapter)
    }

    override fun onHolderClick(view: View, t: WaybillBean, position: Int) {
        when (view.id) {
            R.id.iv_call_dispatcher -> {
                showContactDialog(t)
            }
            R.id.tv_driver_name -> {
                // Dials AppConstants.CONTACT_TEL when the waybill has no driverTel.
                callTel(t.driverTel ?: AppConstants.CONTACT_TEL)
            }
        }
    }

    private fun showContactDialog(bean: WaybillBean) {
        // The popup is built once and reused, but its click listener is replaced on every call, so
        // each click acts on the bean passed most recently.
        if (null == mContactPop) {
            mContactPop = SelectContactPop(activity!! as Context)
        }
        // The popup is anchored at the bottom of the pull-refresh view, with no offset.
        mContactPop?.showAtLocation(mPullRefresh, Gravity.BOTTOM, 0, 0)
        mContactPop?.setOnPopWindowViewClick(object : BasePopupWindow.OnPopWindowViewClick {
            override fun onViewClick(view: View) {
                if (view.id == R.id.btn_chat_online) {
                    ARouter.getInstance().build("/chat/ChatActivity")
                        .withString("userId", bean.staffId ?: "")
                        .withString("USER_NAME", bean.staffName ?: "")
                        .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                        .navigation()
                } else {
                    // Any popup view other than the chat button dials the staff phone, or
                    // CONTACT_TEL when staffTel is null.
                    callTel(bean.staffTel ?: AppConstants.CONTACT_TEL)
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
        // The popup is dismissed before super.onDestroyView so it does not stay showing once the
        // view it is anchored to is gone.
        if (mContactPop?.isShowing == true)
            mContactPop?.dismiss()
        super.onDestroyView()
    }
}

/*
 * Shows the user's messages in a pull-to-refresh list and, when one is tapped, opens a screen
 * chosen by the message type and the current user type. loadData asks MessageVMImpl for data. Its
 * listValue and errorValue are observed in bindData and passed to the base class's loadSuccess and
 * loadError. replaceList and addListAtEnd pass lists on to MessageAdapter. Each onResume starts a
 * refresh and clears the message count through MessageUtil. Navigation goes through ARouter paths
 * with extras and a slide transition. When no branch applies, or the user type or relateId does
 * not qualify, the tap only writes a log line.
 */
package com.vellario.common.ui.fragment

import android.view.View
import android.widget.AdapterView

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.common.R
import com.vellario.common.adapters.MessageAdapter
import com.vellario.common.beans.MessageBean
import com.vellario.common.enums.OrderStatus
import com.vellario.common.enums.WaybillStatus
import com.vellario.common.ui.fragment.viewmodel.impl.MessageVMImpl
import com.vellario.common.utils.MessageUtil
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.utils.StringUtil

import timber.log.Timber

/**
 * 消息列表
 */
class MessageFragment : BasePullFragment<MessageVMImpl, MessageBean>(), AdapterView.OnItemClickListener {
    /**
     * Created in initView and null before that. onItemClick reads the tapped message from its
     * mList.
     */
    private var mAdapter : MessageAdapter? = null

    override fun initViewModel(): Class<MessageVMImpl> {
        return MessageVMImpl::class.java
    }

    override fun initViewAndData() {
        // Base setup runs first. Then initView creates the adapter and passes it to initPullView.
        super.initViewAndData()
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Reloads every time the fragment comes back to the foreground. The ?. skips the call
        // while mPullRefresh is null.
        mPullRefresh?.autoRefresh()
        // Clears the stored message count each time the list is shown.
        MessageUtil.clearMessageNum()
    }

    /**
     * Left empty. Loading is started from onResume instead.
     */
    override fun beginLoad() {
    }

    override fun loadData(isPush: Boolean) {
        // Results come back through the LiveData observed in bindData, not as a return value.
        mViewModel?.loadData(isPush)
    }

    override fun bindData() {
        super.bindData()
        // The fragment is the lifecycle owner, so updates arrive only while it is active.
        mViewModel?.listValue?.observe(this, { list ->
            loadSuccess(list)
        })
        // The message is passed before isHandle, which is the opposite order to
        // BaseWebFragment.loadErr.
        mViewModel?.errorValue?.observe(this, { bean ->
            loadError(bean.message, bean.isHandle)
        })
    }

    private fun initView() {
        // mContext!! throws if the fragment has no context yet.
        mAdapter = MessageAdapter(mContext!!)
        // Uses a LinearLayoutManager, which lays out a vertical list by default.
        initPullView(true, LinearLayoutManager(mContext), mAdapter)
        // The fragment itself handles item taps through onItemClick.
        mAdapter?.setOnItemClickListener(this)
    }

    /**
     * Replaces the whole list, as on a first load or a refresh.
     */
    override fun replaceList(list: List<MessageBean>) {
        mAdapter?.replaceList(list)
    }

    /**
     * Adds the new page after the items already in the list.
     */
    override fun addListAtEnd(list: List<MessageBean>) {
        mAdapter?.addListAtEnd(list)
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // If the adapter or its list is null, bean is null and the tap does nothing.
        val bean = mAdapter?.mList?.get(position)
        if (bean != null) {
            // Each type number has its own branch. A branch either navigates or logs a fixed
            // no-navigation message.
            when (bean.type) {
                // Type 1 opens the inquiry screen with STATUS 2 for every user type.
                1 -> {
                    //求购信息
                    ARouter.getInstance()
                        .build("/app/InquiryPriceActivity")
                        .withInt("STATUS", 2)
                        .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                        .navigation()
                }
                // Only user type 2 is taken to the carrier screen.
                2 -> {
                    //待认证
                    if (getUserType() == 2) {
                        ARouter.getInstance()
                            .build("/app/MyCarrierActivity")
                            .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                            .navigation()
                    } else {
                        Timber.e("不跳转")
                    }
                }
                // Opens the main screen on tab 1, filtered to UN_RECEIVE waybills.
                3 -> {
                    //派车单
                    ARouter.getInstance()
                        .build("/app/MainActivity")
                        .withInt("START_TAB", 1)
                        .withInt("WAYBILL_STATUS", WaybillStatus.UN_RECEIVE.key)
                        .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                        .navigation()
                }
                // Types 4 and 5 share one route, used only for user types 1 or 3.
                4, 5 -> {
                    //司机认证
                    if (getUserType() == 1 || getUserType() == 3) {
                        ARouter.getInstance()
                            .build("/app/MyDriverActivity")
                            .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                            .navigation()
                    } else {
                        Timber.e("不跳转")
                    }
                }
                // A blank relateId means there is no waybill to open, so only a log line is
                // written. The ?: "" below only meets the non-null parameter, since blank ids are
                // already excluded.
                6 -> {
                    //调度办单
                    if (StringUtil.isNotBlank(bean.relateId)) {
                        ARouter.getInstance()
                            .build("/common/DetailActivity")
                            .withString("WAYBILL_ID", bean.relateId ?: "")
                            .withInt("WAYBILL_STATUS", WaybillStatus.UN_RECEIVE.key)
                            .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                            .navigation()
                    } else {
                        Timber.e("不跳转")
                    }
                }
                // Same detail screen as type 6, but opened with status UN_PICK_UP.
                7, 14 -> {
                    //调度/客户收运单
                    if (StringUtil.isNotBlank(bean.relateId)) {
                        ARouter.getInstance()
                            .build("/common/DetailActivity")
                            .withString("WAYBILL_ID", bean.relateId ?: "")
                            .withInt("WAYBILL_STATUS", WaybillStatus.UN_PICK_UP.key)
                            .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                            .navigation()
                    } else {
                        Timber.e("不跳转")
                    }
                }
                // Four types share the detail screen, opened with status TRANSPORTING.
                8, 10, 15, 16 -> {
                    //客户/司机/调度/运管待调度运单
                    if (StringUtil.isNotBlank(bean.relateId)) {
                        ARouter.getInstance()
                            .build("/common/DetailActivity")
                            .withString("WAYBILL_ID", bean.relateId ?: "")
                            .withInt("WAYBILL_STATUS", WaybillStatus.TRANSPORTING.key)
                            .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                            .navigation()
                    } else {
                        Timber.e("不跳转")
                    }
                }
                // Same as type 3, but the main screen is filtered to TRANSPORTING waybills.
                9 -> {
                    //司机完成运单
                    ARouter.getInstance()
                        .build("/app/MainActivity")
                        .withInt("START_TAB", 1)
                        .withInt("WAYBILL_STATUS", WaybillStatus.TRANSPORTING.key)
                        .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                        .navigation()
                }
                // For user types 1 or 3, opens main tab 2 with BILL_STATUS 2.
                11 -> {
                    //货主待对账
                    if (getUserType() == 1 || getUserType() == 3) {
                        ARouter.getInstance()
                            .build("/app/MainActivity")
                            .withInt("START_TAB", 2)
                            .withInt("BILL_STATUS", 2)
                            .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                            .navigation()
                    } else {
                        Timber.e("不跳转")
                    }
                }
                // Only user type 4 is taken to the dispatch main screen, tab 2, filtered to
                // UN_DISPATCH orders.
                12 -> {
                    //调度待调度
                    if (getUserType() == 4) {
                        ARouter.getInstance()
                            .build("/dispatch/DispatchMainActivity")
                            .withInt("START_TAB", 2)
                            .withInt("ORDER_STATUS", OrderStatus.UN_DISPATCH.key)
                            .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                            .navigation()
                    } else {
                        Timber.e("不跳转")
                    }
                }
                // Opens the same detail screen as type 6, with status UN_RECEIVE.
                13 -> {
                    //待运管收运
                    if (StringUtil.isNotBlank(bean.relateId)) {
                        ARouter.getInstance()
                            .build("/common/DetailActivity")
                            .withString("WAYBILL_ID", bean.relateId ?: "")
                            .withInt("WAYBILL_STATUS", WaybillStatus.UN_RECEIVE.key)
                            .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                            .navigation()
                    } else {
                        Timber.e("不跳转")
                    }
                }
                17 -> {
                    //运管调度收运复核
                    if (StringUtil.isNotBlank(bean.relateId)) {
                        // isPickUpCheck decides the screen. When true, the waybill detail opens as
                        // TRANSPORTING. Otherwise the pick-up review screen opens, getting
                        // relateId as ID and plateNo as CAR_NUM, with an empty string if plateNo
                        // is null.
                        if (bean.isPickUpCheck) {
                            ARouter.getInstance()
                                .build("/common/DetailActivity")
                                .withString("WAYBILL_ID", bean.relateId ?: "")
                                .withInt("WAYBILL_STATUS", WaybillStatus.TRANSPORTING.key)
                                .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                                .navigation()
                        } else {
                            ARouter.getInstance()
                                .build("/dispatch/ReviewPickUpActivity")
                                .withString("ID", bean.relateId ?: "")
                                .withString("CAR_NUM", bean.plateNo ?: "")
                                .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                                .navigation()
                        }
                    } else {
                        Timber.e("不跳转")
                    }
                }
                // These seven types open the client detail screen with status TRANSPORTING.
                18, 19, 20, 23, 24, 26, 27 -> {
                    //客户对账通知
                    if (StringUtil.isNotBlank(bean.relateId)) {
                        ARouter.getInstance()
                            .build("/common/DetailForClientActivity")
                            .withString("WAYBILL_ID", bean.relateId ?: "")
                            .withInt("WAYBILL_STATUS", WaybillStatus.TRANSPORTING.key)
                            .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                            .navigation()
                    } else {
                        Timber.e("不跳转")
                    }
                }
                // Only user type 5 is sent to the receive screen, tab 0, filtered to UN_SIGN.
                21 -> {
                    //待收货
                    if (getUserType() == 5) {
                        ARouter.getInstance()
                            .build("/receive/ReceiveMainActivity")
                            .withInt("START_TAB", 0)
                            .withInt("WAYBILL_STATUS", WaybillStatus.UN_SIGN.key)
                            .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                            .navigation()
                    } else {
                        Timber.e("不跳转")
                    }
                }
                // Client detail screen, opened with status UN_PICK_UP.
                22, 25 -> {
                    //客户未收运单
                    if (StringUtil.isNotBlank(bean.relateId)) {
                        ARouter.getInstance()
                            .build("/common/DetailForClientActivity")
                            .withString("WAYBILL_ID", bean.relateId ?: "")
                            .withInt("WAYBILL_STATUS", WaybillStatus.UN_PICK_UP.key)
                            .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                            .navigation()
                    } else {
                        Timber.e("不跳转")
                    }
                }
                // User types 1, 2 and 3 open the wallet screen. No relateId is needed.
                28 -> {
                    //提现到账
                    if (getUserType() == 1 || getUserType() == 3 || getUserType() == 2) {
                        ARouter.getInstance()
                            .build("/app/WalletActivity")
                            .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                            .navigation()
                    } else {
                        Timber.e("不跳转")
                    }
                }
                29, 30 -> {
                    //从业资格证即将过期/过期
                    if (getUserType() == 1 || getUserType() == 3 || getUserType() == 2) {
                        // relateId is not checked here, so a missing id is sent as an empty ID.
                        // Both dates are always sent as empty strings.
                        ARouter.getInstance()
                            .build("/app/UpdateDriverLicenseActivity")
                            .withString("ID", bean.relateId ?: "")
                            .withString("BEGIN_DATE", "")
                            .withString("END_DATE", "")
                            .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                            .navigation()
                    } else {
                        Timber.e("不跳转")
                    }
                }
                31 -> {
                    //行驶证即将过期/过期
                    if (getUserType() == 1 || getUserType() == 3) {
                        // Only user types 1 and 3 open this screen. Type 2 is excluded, unlike
                        // types 29 and 30.
                        ARouter.getInstance()
                            .build("/app/UpdateDrivingLicenseActivity")
                            .withString("ID", bean.relateId ?: "")
                            .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                            .navigation()
                    } else {
                        Timber.e("不跳转")
                    }
                }
                else -> {
                    // Covers every type number with no branch above, such as 0 or anything above
                    // 31.
                    Timber.e("不跳转")
                }
            }
        }
    }


}

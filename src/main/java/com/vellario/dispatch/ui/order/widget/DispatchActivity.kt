/*
 * Runs a two-step dispatch flow for one order: carrier selection, then freight entry, each a
 * fragment swapped into the same container. openActivity passes the order id as an extra, and
 * initViewAndData reads it back, shows the carrier step and asks the view model to load the order
 * detail. The view model then drives the screen through observed values: dispatchStep picks the
 * step, orderInfo feeds the carrier fragment, receiveData feeds the freight fragment, and
 * dispatchRes either opens the success screen or re-enables submit. currStep records the visible
 * step, so leaving the freight step returns to carrier selection instead of closing.
 */
package com.vellario.dispatch.ui.order.widget

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View

import androidx.lifecycle.Observer

import com.vellario.common.base.BaseActivity
import com.vellario.common.beans.OrderInfoBean
import com.vellario.common.widgets.toolbar.CustomToolbar
import com.vellario.dispatch.R
import com.vellario.dispatch.ui.order.viewmodel.impl.DispatchVMImpl
import com.qcloud.qclib.materialdesign.dialogs.MaterialDialog
import com.qcloud.qclib.materialdesign.enums.DialogAction
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.StringUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_dispatch.*

import java.util.concurrent.TimeUnit

/**
 * 调度界面，含承运商选择和运费设置，两者分别使用Fragment实现
 */
class DispatchActivity : BaseActivity<DispatchVMImpl>() {

    companion object {
        /**
         * The id is stored under "ORDER_ID", the same key initViewAndData reads back.
         */
        fun openActivity(context: Context, orderId: String) {
            val intent = Intent(context, DispatchActivity::class.java)
            intent.putExtra("ORDER_ID", orderId)
            context.startActivity(intent)
        }
    }

    /**
     * 承运商选择和运费设置界面，当前步骤：0-承运商选择，1-运费设置
     */
    private var currStep: Int = 0

    /**
     * 承运商选择Frg
     */
    private var mSelectCarrierFrg: DispatchSelectCarrierFragment? = null

    /**
     * 运费设置（录入）Frg
     */
    private var mSetFreightFrg: DispatchSetFreightFragment? = null

    /**
     * 订单详情
     */
    private var orderInfo: OrderInfoBean? = null

    /**
     * Set from the intent in initViewAndData, then passed to the carrier fragment and to
     * loadDetail.
     */
    private var orderId: String = ""

    override fun getLayoutId(): Int = R.layout.activity_dispatch

    override fun initViewModel(): Class<DispatchVMImpl> = DispatchVMImpl::class.java

    /**
     * Order matters: orderId must be set before switchSelectCarrier builds the carrier fragment
     * with it, and that fragment exists before loading starts, so the orderInfo observer finds it.
     */
    override fun initViewAndData() {
        orderId = intent.getStringExtra("ORDER_ID")
        initView()
        switchSelectCarrier()
        loadData()
    }

    private fun loadData() {
        layout_empty.showLoading()
        mViewModel?.loadDetail(orderId)
    }

    override fun bindData() {
        super.bindData()
        // Only a step of exactly 1 shows freight entry; null or any other value shows carrier
        // selection.
        mViewModel?.dispatchStep?.observe(this, Observer { step ->
            if (null == step || step != 1) {
                switchSelectCarrier()
            } else {
                switchSetFreight()
            }
        })
        mViewModel?.showLoading?.observe(this, Observer { isShow ->
            if (isShow) layout_empty.showLoading() else layout_empty.showContent()
        })
        mViewModel?.loadingDialog?.observe(this, Observer { isShow ->
            if (isShow) startLoadingDialog() else stopLoadingDialog()
        })
        // Handled errors go to the empty layout, where a message equal to the fixed no-orders text
        // gives the empty state and any other message gives the error state with retry; unhandled
        // errors only show a toast.
        mViewModel?.errorValue?.observe(this, Observer { bean ->
            if (bean.isHandle()) {
                if (StringUtil.isEquals("暂无可调度的订单", bean.message)) {
                    layout_empty.setEmptyText(bean.message)
                    layout_empty.showEmpty()
                } else {
                    layout_empty.setErrorText(bean.message)
                    layout_empty.showError()
                }
            } else {
                QToast.show(this, bean.message)
            }
        })
        // Kept here so the freight fragment can receive it later together with the receiveData
        // bean.
        mViewModel?.orderInfo?.observe(this, Observer { bean ->
            orderInfo = bean
            mSelectCarrierFrg?.initBaseData(bean)
        })
        mViewModel?.receiveData?.observe(this, Observer { bean ->
            // 延迟200ms，等待运费设置Frg加载后再填充数据
            Observable.timer(200, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : io.reactivex.Observer<Long> {
                        override fun onSubscribe(d: Disposable) {}

                        override fun onNext(t: Long) {
                            // orderInfo is read when the timer fires, not when receiveData
                            // arrived; if the freight fragment is still null then, nothing is
                            // filled.
                            mSetFreightFrg?.initData(orderInfo, bean)
                        }

                        override fun onError(e: Throwable) {}

                        override fun onComplete() {}

                    })
        })
        // On failure the submit button is turned back on so the user can submit again.
        mViewModel?.dispatchRes?.observe(this, Observer { bean ->
            if (bean.isSuccess) {
                DispatchSuccessActivity.openActivity(this, bean)
                finish()
            } else {
                mSetFreightFrg?.refreshSubmitBtn(true)
                QToast.show(this, bean.message)
            }
        })
    }

    private fun initView() {
        toolbar.setOnBtnClickListener(object : CustomToolbar.OnBtnClickListener {
            override fun onBtnClick(view: View) {
                showExit()
            }
        })
        // Retry reruns the whole detail load, showing the loading state first.
        layout_empty.setRetryListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                loadData()
            }
        })
    }

    private fun switchSelectCarrier() {
        currStep = 0
        toolbar.setTitleRes(R.string.title_dispatch_select_carrier)
        // The fragment is built once and reused, so returning to this step keeps the same instance
        // and the orderId it was created with.
        if (null == mSelectCarrierFrg) mSelectCarrierFrg = DispatchSelectCarrierFragment.newInstance(orderId)
        replaceFragment(mSelectCarrierFrg, R.id.fragment_dispatch, false)
    }

    private fun switchSetFreight() {
        currStep = 1
        toolbar.setTitleRes(R.string.title_dispatch_set_freight)
        // Also built once; later receiveData deliveries fill this same instance.
        if (null == mSetFreightFrg) mSetFreightFrg = DispatchSetFreightFragment()
        replaceFragment(mSetFreightFrg, R.id.fragment_dispatch, false)
    }

    /**
     * Results are passed on only to the carrier fragment, and only once it has been created.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mSelectCarrierFrg?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the key-down of back is consumed and routed to showExit; other keys and back key-up
        // go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && null != event && event.action == KeyEvent.ACTION_DOWN) {
            showExit()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * From the freight step, back returns to carrier selection with no dialog; from the carrier
     * step a confirm dialog appears, and only its positive button finishes the screen.
     */
    private fun showExit() {
        if (currStep == 1) {
            switchSelectCarrier()
        } else {
            MaterialDialog.Builder(this)
                    .titleColorRes(R.color.colorTitle)
                    .contentColorRes(R.color.colorSubTitle)
                    .title(R.string.tip_title)
                    .content(R.string.tip_out_to_dispatch)
                    .negativeText(R.string.btn_cancel)
                    .positiveText(R.string.btn_ok)
                    .onPositive(object : MaterialDialog.SingleButtonCallback {
                        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                            finish()
                        }
                    })
                    .show()
        }

    }
}

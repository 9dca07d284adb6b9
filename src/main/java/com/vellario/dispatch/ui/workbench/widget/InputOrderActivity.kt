/*
 * Runs a three-step order entry form (base info, address, time) in one container, swapping cached
 * fragments whenever the view model's orderStep value changes. Starting it with an order id loads
 * that order's details to prefill a copy, while starting it with a TaskBean seeds the view model
 * from the task. Each step's LiveData output is passed, after a 200 ms timer on the main thread,
 * to the fragment of the following step: clientInfo to the base fragment, baseInfo to the address
 * fragment, addressInfo to the time fragment. Both the back key and the toolbar button ask for
 * confirmation before closing, and a successful submit replaces this screen with the success
 * screen.
 */
package com.vellario.dispatch.ui.workbench.widget

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.RadioButton

import androidx.lifecycle.Observer

import com.vellario.common.base.BaseActivity
import com.vellario.common.beans.InputOrderBean
import com.vellario.common.beans.OrderResBean
import com.vellario.common.beans.TaskBean
import com.vellario.common.widgets.toolbar.CustomToolbar
import com.vellario.dispatch.R
import com.vellario.dispatch.ui.workbench.viewmodel.impl.InputOrderVMImpl
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.materialdesign.dialogs.MaterialDialog
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.StringUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class InputOrderActivity : BaseActivity<InputOrderVMImpl>() {

    companion object {

        /** 启动添加
         * @param context 上下文
         */
        fun openActivity(context: Context, orderId: String? = null) {
            // A null orderId is still put as an extra, so it reads back as null and the screen
            // opens as a new order.
            val intent = Intent(context, InputOrderActivity::class.java)
            intent.putExtra("ORDER_ID", orderId)
            context.startActivity(intent)
        }

        /** 启动添加
         * @param context 上下文
         */
        fun openActivity(context: Context, task: TaskBean) {
            val intent = Intent(context, InputOrderActivity::class.java)
            intent.putExtra("TASK", task)
            context.startActivity(intent)
        }
    }

    /**
     * Set only in initViewAndData; isCopy is true when the id is non-blank and selects the
     * detail-loading path in loadData.
     */
    private var orderId: String? = null
    private var isCopy = false

    private var taskBean: TaskBean? = null
    private var isFromTask = false

    /**
     * Each fragment is created lazily on its first switch and reused afterwards; until then,
     * refreshData calls made through ?. are silently dropped.
     */
    var mBaseFrg: InputOrderBaseFragment? = null
    var mAddressFrg: InputOrderAddressFragment? = null
    var mTimeFrg: InputOrderTimeFragment? = null

    override fun getLayoutId(): Int = R.layout.activity_dispatch_input_order
    override fun initViewModel(): Class<InputOrderVMImpl> = InputOrderVMImpl::class.java

    override fun initViewAndData() {
        orderId = intent.getStringExtra("ORDER_ID")
        isCopy = StringUtil.isNotBlank(orderId)

        taskBean = intent.getSerializableExtra("TASK") as? TaskBean
        isFromTask = taskBean != null

        // Results of these loads arrive later through the observers registered in bindData, not as
        // return values.
        loadData()

        refreshSelect(0)
        switchBaseInfo()

        findViewById<CustomToolbar>(R.id.toolbar).setOnBtnClickListener(object : CustomToolbar.OnBtnClickListener {
            override fun onBtnClick(view: View) {
                showLogout()
            }
        })
    }

    /**
     * Copy mode takes priority, so if both extras were present only the order detail is loaded and
     * the task is ignored.
     */
    private fun loadData() {
        if (isCopy) {
            startLoadingDialog()
            // isCopy guarantees a non-blank id here, so the empty-string fallback only satisfies
            // the nullable type.
            mViewModel?.loadDetail(orderId ?: "")
        } else if (isFromTask) {
            mViewModel?.initTaskInfo(taskBean!!)
        }
    }

    override fun bindData() {
        super.bindData()
        // A step of 1 shows address and 2 shows time; any other value, including 0, falls back to
        // base info, while refreshSelect leaves the buttons unchanged for values outside 0..2.
        mViewModel?.orderStep?.observe(this, Observer<Int> {
            refreshSelect(it!!)
            if (it == 1) {
                switchAddressInfo()
            } else if (it == 2) {
                switchTimeInfo()
            } else {
                switchBaseInfo()
            }
        })
        // Prefills the base step, for example from a copied order; if the base fragment does not
        // exist yet when the 200 ms timer fires, the update is lost.
        mViewModel?.clientInfo?.observe(this, Observer<InputOrderBean> { it ->
            Observable.timer(200, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : io.reactivex.Observer<Long> {
                        override fun onNext(t: Long) {
                            mBaseFrg?.refreshData(it)
                        }

                        override fun onError(e: Throwable) {}

                        override fun onComplete() {}

                        override fun onSubscribe(d: Disposable) {}
                    })
        })
        // Data confirmed in the base step is handed forward to the address fragment.
        mViewModel?.baseInfo?.observe(this, Observer<InputOrderBean> { it ->
            Observable.timer(200, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : io.reactivex.Observer<Long> {
                        override fun onNext(t: Long) {
                            mAddressFrg?.refreshData(it)
                        }

                        override fun onError(e: Throwable) {}

                        override fun onComplete() {}

                        override fun onSubscribe(d: Disposable) {}
                    })
        })
        // Data confirmed in the address step is handed forward to the time fragment, which holds
        // the submit button.
        mViewModel?.addressInfo?.observe(this, Observer<InputOrderBean> { it ->
            Observable.timer(200, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : io.reactivex.Observer<Long> {
                        override fun onNext(t: Long) {
                            mTimeFrg?.refreshData(it)
                        }

                        override fun onError(e: Throwable) {}

                        override fun onComplete() {}

                        override fun onSubscribe(d: Disposable) {}
                    })
        })
        // The address fragment is cleared whenever this emits, whatever the Boolean value is.
        mViewModel?.clearAddress?.observe(this, Observer<Boolean> {
            mAddressFrg?.clearData()
        })
        // Finishing after opening the success screen keeps the back key from returning to the
        // submitted form.
        mViewModel?.orderRes?.observe(this, Observer<OrderResBean> {
            InputOrderSuccessActivity.openActivity(this, it)
            finish()
        })
        // Only true enables the button; false emissions are ignored here.
        mViewModel?.refreshSubmitBtn?.observe(this, Observer<Boolean> {
            if (it) {
                mTimeFrg?.refreshSubmitBtn(true)
            }
        })
        mViewModel?.errorValue?.observe(this, Observer<LoadResBean> {
            QToast.show(this, it.message)
        })
        mViewModel?.showLoading?.observe(this, Observer<Boolean> {
            if (it) startLoadingDialog() else stopLoadingDialog()
        })
    }

    private fun switchBaseInfo() {
        if (null == mBaseFrg) {
            mBaseFrg = InputOrderBaseFragment()
        }
        replaceFragment(mBaseFrg, R.id.fragment_input_order, false)
    }

    private fun switchAddressInfo() {
        if (null == mAddressFrg) {
            mAddressFrg = InputOrderAddressFragment()
        }
        replaceFragment(mAddressFrg, R.id.fragment_input_order, false)
    }

    private fun switchTimeInfo() {
        if (null == mTimeFrg) {
            mTimeFrg = InputOrderTimeFragment()
        }
        replaceFragment(mTimeFrg, R.id.fragment_input_order, false)
    }

    /**
     * Progress is cumulative: position 2 checks all three buttons and position 1 checks the first
     * two, so the bar shows completed steps rather than a single selection.
     */
    private fun refreshSelect(position: Int) {
        when (position) {
            0 -> {
                findViewById<RadioButton>(R.id.btn_base_info).isChecked = true
                findViewById<RadioButton>(R.id.btn_address_info).isChecked = false
                findViewById<RadioButton>(R.id.btn_time_info).isChecked = false
            }
            1 -> {
                findViewById<RadioButton>(R.id.btn_base_info).isChecked = true
                findViewById<RadioButton>(R.id.btn_address_info).isChecked = true
                findViewById<RadioButton>(R.id.btn_time_info).isChecked = false
            }
            2 -> {
                findViewById<RadioButton>(R.id.btn_base_info).isChecked = true
                findViewById<RadioButton>(R.id.btn_address_info).isChecked = true
                findViewById<RadioButton>(R.id.btn_time_info).isChecked = true
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded to the address fragment, if it has been created, regardless of
        // request code.
        mAddressFrg?.onActivityResult(requestCode, resultCode, data)
    }

    // 覆写返回事件
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            // Only the ACTION_DOWN of back is consumed, so the dialog replaces the default finish;
            // all other keys go to the superclass.
            KeyEvent.KEYCODE_BACK -> if (event != null && event.action == KeyEvent.ACTION_DOWN) {
                showLogout()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Reached from both the back key and the toolbar button; the activity finishes only on the
     * positive button, and cancelling leaves the form and its entered data in place.
     */
    private fun showLogout() {
        MaterialDialog.Builder(this)
                .titleColorRes(R.color.colorTitle)
                .contentColorRes(R.color.colorSubTitle)
                .title(R.string.tip_title)
                .content(R.string.tip_out_to_input_order)
                .negativeText(R.string.btn_cancel)
                .positiveText(R.string.btn_ok)
                .onPositive { _, _ ->
                    finish()
                }
                .show()
    }

}

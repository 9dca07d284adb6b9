/*
 * Loads a waybill's goods entries through the view model and shows them in a pager with a tab
 * indicator. Launch extras are read in initViewAndData before initView builds the adapter, so the
 * id and waybill code reach the adapter before loadData asks the view model for the list.
 * Observers in bindData switch the layout between loading, content and error states, and open a
 * closing dialog when the view model reports that all entries are signed. Activity results are
 * passed on to the adapter's current page, and isLastWaybill tells callers whether exactly one
 * entry is still unsigned.
 */
package com.vellario.tms.ui.waybill.widget

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.vellario.common.base.BaseActivity
import com.vellario.common.beans.WaybillGoodsInfoBean
import com.vellario.common.widgets.dialog.TipDialog
import com.vellario.tms.R
import com.vellario.tms.adapters.UploadSignViewAdapter
import com.vellario.tms.ui.waybill.viewmodel.impl.UploadSignVMImpl
import com.qcloud.qclib.base.CommonDialog
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.StringUtil
import com.qcloud.qclib.widget.viewpager.indicator.IndicatorViewPager
import com.qcloud.qclib.widget.viewpager.listener.OnTransitionTextListener
import com.qcloud.qclib.widget.viewpager.slidebar.DrawableBar
import com.qcloud.qclib.widget.viewpager.slidebar.ScrollBar

import kotlinx.android.synthetic.main.activity_upload_sign_order.*

import timber.log.Timber

/**
 * 回单上传页面
 */
class UploadSignActivity : BaseActivity<UploadSignVMImpl>() {

    private var mAdapter: UploadSignViewAdapter? = null
    private var mIndicatorViewPager: IndicatorViewPager? = null
    private var mTipDialog: TipDialog? = null
    private var waybillCode: String = ""

    companion object {
        /**
         * The id and car number go to the view model. The waybill code and the three optional
         * strings go to the adapter. Optional values passed as null are read back as empty
         * strings.
         */
        fun openActivity(
            context: Context,
            id: String,
            carNum: String,
            waybillCode: String,
            vehicleNumber: String? = null,
            driverName: String? = null,
            shippingAddress: String? = null
        ) {
            val intent = Intent(context, UploadSignActivity::class.java)
            intent.putExtra("ID", id)
            intent.putExtra("CAR_NUM", carNum)
            intent.putExtra("WAYBILL_CODE", waybillCode)
            intent.putExtra("vehicleNumber", vehicleNumber)
            intent.putExtra("driverName", driverName)
            intent.putExtra("shippingAddress", shippingAddress)
            context.startActivity(intent)
        }
    }

    override fun initViewModel(): Class<UploadSignVMImpl> {
        return UploadSignVMImpl::class.java
    }

    /**
     * Read lazily on first use, which happens in initView when the adapter is built. A missing
     * extra becomes an empty string.
     */
    private val vehicleNumber by lazy { intent?.getStringExtra("vehicleNumber") ?: "" }
    private val driverName by lazy { intent?.getStringExtra("driverName") ?: "" }
    private val shippingAddress by lazy { intent?.getStringExtra("shippingAddress") ?: "" }

    override fun initViewAndData() {
        // This has to run before initView because the adapter copies the id when it is
        // constructed. A missing extra, or a null view model, hands the adapter an empty id.
        mViewModel?.id = intent.getStringExtra("ID") ?: ""
        mViewModel?.carNum = intent.getStringExtra("CAR_NUM") ?: ""
        waybillCode = intent.getStringExtra("WAYBILL_CODE") ?: ""
        initView()
        loadData()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_upload_sign_order
    }

    private fun loadData() {
        layout_sign_order.showLoading()
        mViewModel?.loadData()
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.showLoading?.observe(this, Observer {
            layout_sign_order.showLoading()
        })
        mViewModel?.listValue?.observe(this, Observer<List<WaybillGoodsInfoBean>> {
            mAdapter?.replaceList(it)
            // The tab indicator shows only when there is more than one entry, so a single entry
            // gets a page with no tabs.
            if (it.size > 1) {
                fiv_sign_order.visibility = View.VISIBLE
            } else {
                fiv_sign_order.visibility = View.GONE
            }
            // The limit equals the entry count, so every page is kept alive while swiping. With
            // four entries, all four pages stay in memory.
            vp_sign_order.offscreenPageLimit = it.size
            layout_sign_order.showContent()
        })
        mViewModel?.isAllSign?.observe(this, Observer {
            if (it) {
                showSuccessDialog()
            }
        })
        mViewModel?.errorValue?.observe(this, Observer<LoadResBean> {
            // Errors marked as handled replace the content with an error view, whose retry
            // listener calls loadData again. Any other error only shows a toast and leaves the
            // current view as it is.
            if (it.isHandle) {
                layout_sign_order.setErrorText(it.message)
                layout_sign_order.showError()
            } else {
                QToast.show(this, it.message)
            }
        })
    }

    private fun initView() {
        fiv_sign_order.setScrollBar(
            DrawableBar(
                this, R.drawable.bg_scroll_bar, ScrollBar.Gravity.BOTTOM
            )
        )
        val normalColor = ContextCompat.getColor(this, R.color.colorAccent)
        val selectColor = ContextCompat.getColor(this, R.color.colorSubTitle)
        fiv_sign_order.setOnTransitionListener(
            OnTransitionTextListener()
                .setColor(normalColor, selectColor)
        )
        mIndicatorViewPager = IndicatorViewPager(fiv_sign_order, vp_sign_order)
        val adapter = UploadSignViewAdapter(
            this, supportFragmentManager, mViewModel?.id ?: "", waybillCode, vehicleNumber, driverName, shippingAddress
        )
        mAdapter = adapter
        mIndicatorViewPager?.setAdapter(adapter)
        layout_sign_order.setRetryListener {
            loadData()
        }
    }

    private fun showSuccessDialog() {
        // One dialog is created and reused each time the all-signed flag turns true. Its text and
        // listener are set again on every call, and confirming closes the activity.
        if (mTipDialog == null) {
            mTipDialog = TipDialog(this)
        }
        mTipDialog?.setTitleRes(R.string.tip_upload_sign_order_success_title)
        mTipDialog?.setTipRes(R.string.tip_upload_sign_order_success_content)
        mTipDialog?.setConfirmBtn(R.string.btn_back)
        mTipDialog?.showCancel(false)
        mTipDialog?.setOnDialogBtnClickListener(object : CommonDialog.OnDialogBtnClickListener {
            override fun onBtnClick(view: View) {
                finish()
            }
        })
        mTipDialog?.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the page currently shown receives the result. Other pages in the pager never see
        // it.
        mAdapter?.getCurrentFragment()?.onActivityResult(requestCode, resultCode, data)
    }

    fun isLastWaybill(): Boolean {
        // Before any list has loaded this returns false.
        val list = mViewModel?.listValue?.value ?: return false
        val total = list.size
        val done = list.filter {
            StringUtil.isNotBlank(it.driverReceiveBillTime)
        }.size
        Timber.d("total $total, done $done")
        // True only when exactly one entry has a blank driverReceiveBillTime. For example, total 3
        // with done 2 gives true, and total 3 with done 3 gives false. An empty list gives 0 + 1 ≠
        // 0, so false.
        if (done + 1 == total) {
            return true
        }
        return false
    }
}

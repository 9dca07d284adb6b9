/*
 * Shows a transport agreement, fetched through the view model as HTML, in a WebView and lets the
 * user confirm it once the agreement checkbox is ticked. Waybill details arrive as intent extras
 * from openActivity, sit in fields, and are used only to fill the success dialog after
 * confirmation. layout_empty switches between states: loadData shows loading, the agreementValue
 * observer shows content, and the errorValue observer shows an error page or a toast. Observers
 * are registered in bindData, and the confirmRes observer closes the loading dialog and then opens
 * the success dialog or toasts the message.
 */
package com.vellario.tms.ui.waybill.widget

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.common.base.BaseActivity
import com.vellario.common.enums.ProtocolType
import com.vellario.tms.R
import com.vellario.tms.ui.waybill.viewmodel.impl.TransportAgreementVMImpl
import com.vellario.tms.widgets.dialog.TransportProtocolDialog
import com.qcloud.qclib.base.CommonDialog
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.StringUtil
import kotlinx.android.synthetic.main.activity_transport_agreement.*

class TransportAgreementActivity : BaseActivity<TransportAgreementVMImpl>() {

    private var mDialog: TransportProtocolDialog? = null
    // Mirrors the checkbox state; while false, submit only shows a toast and never calls confirm.
    private var isAgree: Boolean = false
    private var waybillNo = ""
    private var path = ""
    private var goods = ""
    private var freight = 0.0
    private var pickUpTime = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_transport_agreement
    }

    override fun initViewModel(): Class<TransportAgreementVMImpl> {
        return TransportAgreementVMImpl::class.java
    }

    override fun initViewAndData() {
        // The id is handed to the view model before loadData runs, so getAgreement and confirm can
        // use it.
        mViewModel?.id = intent.getStringExtra("ID")
        waybillNo = intent.getStringExtra("WAYBILL_NO")
        path = intent.getStringExtra("PATH")
        // Only goods falls back to an empty string, matching the nullable goods parameter of
        // openActivity.
        goods = intent.getStringExtra("GOODS") ?: ""
        // A missing freight extra reads as 0.0.
        freight = intent.getDoubleExtra("FREIGHT", 0.0)
        pickUpTime = intent.getStringExtra("PICK_UP_TIME")

        initWebView()
        // Retrying from the error page re-runs the same load path as the first load.
        layout_empty.setRetryListener { loadData() }

        loadData()

        cb_agree.setOnCheckedChangeListener { _, isChecked -> isAgree = isChecked }
        tv_member_agreement.setOnClickListener {
            ARouter.getInstance().build("/common/ProtocolActivity")
                .withInt("TYPE", ProtocolType.NEED_KNOW.key)
                .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                .navigation()
        }
        btn_submit.setOnClickListener {
            if (isAgree) {
                // The loading dialog opened here is closed in the confirmRes observer, whatever
                // the result.
                startLoadingDialog()
                mViewModel?.confirm()
            } else {
                QToast.show(this, "请先同意《协议须知》")
            }
        }
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.agreementValue?.observe(this, Observer {
            layout_empty.showContent()
            // With a null base URL the HTML is rendered from the string itself; images are then
            // shrunk by resetImage once the page finishes.
            web_view.loadDataWithBaseURL(null, it.agreement, "text/html", "utf-8", null)
        })
        mViewModel?.errorValue?.observe(this, Observer {
            // isHandle selects the full-page error state; otherwise the current view stays and
            // only a toast appears.
            if (it.isHandle) {
                // Only an exact match on this network-failure message gets the no-network image;
                // any other message gets the no-data image.
                if (StringUtil.isEquals(it.message, "网络请求失败"))
                    layout_empty.setErrorImage(R.mipmap.icon_no_net)
                else
                    layout_empty.setErrorImage(R.mipmap.icon_no_data)
                layout_empty.setErrorText(it.message)
                layout_empty.showError()
            } else {
                QToast.show(this, it.message)
            }
        })
        mViewModel?.confirmRes?.observe(this, Observer {
            stopLoadingDialog()
            if (it.isHandle) {
                showSuccessDialog()
            } else {
                QToast.show(this, it.message)
            }
        })
    }

    private fun loadData() {
        layout_empty.showLoading()
        mViewModel?.getAgreement()
    }

    private fun initWebView() {
        web_view.settings.javaScriptEnabled = true            //支持javascript
        web_view.settings.setSupportZoom(true)                //支持缩放
        web_view.settings.blockNetworkImage = false           //允许加载网络图片
        web_view.settings.domStorageEnabled = true            //开启本地DOM存储
        web_view.settings.databaseEnabled = true
        web_view.settings.setAppCacheEnabled(true)
        web_view.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        web_view.webViewClient = MyWebViewClient()
    }

    private fun showSuccessDialog() {
        // The dialog is created once and reused, but its data and button listener are set again on
        // every show, and that button finishes the activity.
        if (mDialog == null)
            mDialog = TransportProtocolDialog(this)
        mDialog?.refreshData(waybillNo, path, goods, freight, pickUpTime)
        mDialog?.setOnDialogBtnClickListener(object : CommonDialog.OnDialogBtnClickListener {
            override fun onBtnClick(view: View) {
                finish()
            }
        })
        mDialog?.show()
    }

    private inner class MyWebViewClient : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // Runs after every page load, including content given through loadDataWithBaseURL.
            resetImage()
        }
    }

    /**
     * 限制网页图片宽度不超过屏幕
     */
    private fun resetImage() {
        // Sets each img to at most full width with auto height, so the aspect ratio is kept.
        web_view.loadUrl(
            "javascript:(function(){" +
                    "var objs = document.getElementsByTagName('img'); " +
                    "for(var i=0;i<objs.length;i++)  " +
                    "{var img = objs[i]; " +
                    "   img.style.maxWidth = '100%';img.style.height='auto';" +
                    "}" +
                    "})()"
        )
    }

    override fun onDestroy() {
        if (web_view != null) {
            // The WebView is detached before destroy; removeAllViews on the parent removes every
            // child of that parent, not only the WebView.
            var parent = web_view.parent as ViewGroup
            parent.removeAllViews()
            web_view.removeAllViews()
            web_view.clearCache(true)
            web_view.clearHistory()
            web_view.clearFormData()
            web_view.destroy()
        }
        super.onDestroy()
    }

    companion object {
        /**
         * Starting the screen through this keeps the extra keys matched to those read in
         * initViewAndData.
         */
        fun openActivity(
            context: Context, id: String, waybillNo: String, path: String,
            goods: String?, freight: Double, pickUpTime: String
        ) {
            val intent = Intent(context, TransportAgreementActivity::class.java)
            intent.putExtra("ID", id)
            intent.putExtra("WAYBILL_NO", waybillNo)
            intent.putExtra("PATH", path)
            intent.putExtra("GOODS", goods)
            intent.putExtra("FREIGHT", freight)
            intent.putExtra("PICK_UP_TIME", pickUpTime)
            context.startActivity(intent)
        }
    }

}

/*
 * Shows the wallet page in a WebView whose URL comes from the view model, with a loading, content
 * or error state around it. initViewAndData wires the toolbar and retry button, configures the
 * WebView, then requests data. The observers set up in bindData either load the returned URL or
 * show an error. Both the toolbar button and the hardware back key step back through the WebView
 * history before leaving the screen. After every page finishes loading, a script is injected that
 * scales images, and onDestroy tears the WebView down.
 */
package com.vellario.tms.ui.wallet.widget

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.lifecycle.Observer

import com.vellario.common.base.BaseActivity
import com.vellario.common.widgets.toolbar.CustomToolbar
import com.vellario.tms.R
import com.vellario.tms.ui.wallet.viewmodel.impl.WalletVMImpl
import com.qcloud.qclib.utils.StringUtil
import kotlinx.android.synthetic.main.activity_my_wallet.*

/**
 * <pre>
 *     @FileName: WalletActivity.kt
 *     @Description: 钱包
 * </pre>
 */
class WalletActivity : BaseActivity<WalletVMImpl>() {

    override fun initViewModel(): Class<WalletVMImpl> {
        return WalletVMImpl::class.java
    }

    // The WebView settings and clients are configured before the data request is made.
    override fun initViewAndData() {
        initView()
        initWebView()
        loadData()
    }

    // Used both for the first load and by the retry button, so each attempt starts from the
    // loading state; the outcome arrives through the observers in bindData.
    private fun loadData() {
        layout_empty.showLoading()
        mViewModel?.loadData()
    }

    override fun bindData() {
        super.bindData()
        // If the result's url passes StringUtil.isNotBlank, the content is shown and the page
        // loaded. Otherwise the error state is shown with a fixed message, even though the request
        // itself succeeded.
        mViewModel?.resultValue?.observe(this, Observer { bean ->
            if (StringUtil.isNotBlank(bean.url)) {
                layout_empty.showContent()
                web_view.loadUrl(bean.url)
            } else {
                layout_empty.showError()
                layout_empty.setErrorText("打开钱包失败")
            }
        })
        // Failed requests show the error state with the message carried by the error bean.
        mViewModel?.getErrorValue()?.observe(this, Observer { bean ->
            layout_empty.showError()
            layout_empty.setErrorText(bean.message)
        })
    }

    private fun initView() {
        // Acts like a back button: it pops one WebView history entry, and only closes the activity
        // when there is no history left.
        toolbar.setOnBtnClickListener(object : CustomToolbar.OnBtnClickListener {
            override fun onBtnClick(view: View) {
                if (web_view.canGoBack()) {
                    web_view.goBack()
                } else {
                    finish()
                }
            }
        })
        layout_empty.setRetryListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                loadData()
            }
        })
    }

    private fun initWebView() {
        // JavaScript must be enabled for the javascript: URL sent by resetImage to run.
        web_view.settings.javaScriptEnabled = true
        web_view.settings.setSupportZoom(true)
        web_view.settings.blockNetworkImage = false
        web_view.settings.domStorageEnabled = true
        web_view.settings.databaseEnabled = true
        web_view.settings.setAppCacheEnabled(true)
        val progressBar = progress_bridge
        web_view.webChromeClient = MyWebChromeClient(progressBar)
        web_view.webViewClient = MyWebViewClient()
    }

    // Hides the bar and reveals the WebView once progress reaches 100. Below that, it makes sure
    // the bar is visible and sets it to the value, so progress 40 shows the bar at 40 and a later
    // 100 hides it.
    private inner class MyWebChromeClient(private val mProgress: ProgressBar) : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            if (newProgress == 100) {
                mProgress.visibility = View.GONE
                web_view.visibility = View.VISIBLE
            } else {
                if (mProgress.visibility == View.GONE) {
                    mProgress.visibility = View.VISIBLE
                }
                mProgress.progress = newProgress
            }
            super.onProgressChanged(view, newProgress)
        }
    }

    // Each finished page, including ones reached by links inside the WebView, gets the image
    // script.
    private inner class MyWebViewClient : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            resetImage()
        }
    }

    // Loops over every img element and sets maxWidth to 100% and height to auto, so wide images
    // shrink to the WebView width and keep their aspect ratio.
    private fun resetImage() {
        web_view.loadUrl(
            "javascript:(function(){" +
                    "var objs = document.getElementsByTagName('img'); " +
                    "for(var i=0;i<objs.length;i++)  " +
                    "{" +
                    "var img = objs[i];    " +
                    "img.style.maxWidth = '100%';img.style.height='auto';" +
                    "}" +
                    "})()"
        )
    }

    // Detaches the WebView from its parent, clears its cache, history and form data, and destroys
    // it before the activity's own teardown.
    override fun onDestroy() {
        if (web_view != null) {
            val webParent = web_view.parent as ViewGroup
            webParent?.apply {
                this.removeAllViews()
            }
            web_view?.apply {
                this.removeAllViews()
                this.clearCache(true)
                this.clearHistory()
                this.clearFormData()
                this.destroy()
            }
        }
        super.onDestroy()
    }

    // The back key is consumed on ACTION_DOWN only while the WebView has history. Otherwise the
    // default handling runs.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_DOWN) {
            if (web_view.canGoBack()) {
                web_view.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_wallet
    }

    companion object {

        /**
         * Starts this screen from any Context with no extras.
         */
        fun openActivity(context: Context) {
            val intent = Intent(context, WalletActivity::class.java)
            context.startActivity(intent)
        }
    }

}

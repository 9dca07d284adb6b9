/*
 * Shows a web page whose address arrives as the "WEB_URL" extra, inside a pull-to-refresh layout
 * with an empty-state view. initViewAndData reads the extra and sets up the WebView and the
 * refresh listener. It then either loads the page and plays one refresh animation, or shows the
 * empty text when the address is blank. Pulling to refresh only plays a two-second animation and
 * never reloads the page. onDestroy takes the WebView out of its container and destroys it before
 * the base class cleanup runs.
 */
package com.vellario.receive.ui.mine.widget

import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

import com.vellario.common.base.BaseActivity
import com.vellario.receive.R
import com.vellario.receive.ui.mine.viewmodel.impl.ScanQrCodeVMImpl
import com.qcloud.qclib.refresh.api.RefreshLayout
import com.qcloud.qclib.refresh.listener.OnRefreshListener
import com.qcloud.qclib.utils.StringUtil

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_receive_qr_code.*

import timber.log.Timber

/**
 * 二维码页面
 */
class ScanQrCodeActivity : BaseActivity<ScanQrCodeVMImpl>() {

    companion object {

        /**
         * Callers pass the address under the "WEB_URL" key, the same key initViewAndData reads
         * back.
         */
        fun openActivity(context: Context, webUrl: String) {
            val intent = Intent(context, ScanQrCodeActivity::class.java)
            intent.putExtra("WEB_URL", webUrl)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_receive_qr_code
    }

    override fun initViewModel(): Class<ScanQrCodeVMImpl> {
        return ScanQrCodeVMImpl::class.java
    }

    override fun initViewAndData() {
        // A missing extra becomes an empty string, so the blank check below takes the empty-state
        // branch.
        val webUrl = intent.getStringExtra("WEB_URL") ?: ""
        // Both setups run before any load, so the first page already gets JavaScript and DOM
        // storage, and autoRefresh finds a listener to call.
        initWebView()
        initPullRefresh()
        if (StringUtil.isNotBlank(webUrl)) {
            refreshUrl(webUrl)
            // autoRefresh fires the listener in initPullRefresh, so this spinner also stops after
            // the two-second timer.
            pull_refresh.autoRefresh()
            layout_empty.showContent()
        } else {
            layout_empty.setEmptyText("扫描内容为空")
            layout_empty.showEmpty()
        }
    }

    private fun initWebView() {
        //设置WebView属性，能够执行Javascript脚本
        web_view.settings.javaScriptEnabled = true
        //设置可以支持缩放
        web_view.settings.setSupportZoom(true)
        //载入图片
        web_view.settings.blockNetworkImage = false
        //设置DomStorage为true
        web_view.settings.domStorageEnabled = true
        web_view.settings.databaseEnabled = true

        // 开启 Application Caches 功能
        web_view.settings.setAppCacheEnabled(true)

        web_view.webViewClient = MyWebViewClient()
    }

    private fun initPullRefresh() {
        // 下拉刷新两秒后结束刷新动画
        pull_refresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // The timer emits a single value after two seconds, and onNext ends the animation
                // on the main thread; no data is fetched here.
                Observable.timer(2, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<Long> {
                        override fun onComplete() {
                        }

                        override fun onSubscribe(d: Disposable) {
                        }

                        override fun onNext(t: Long) {
                            pull_refresh.finishRefresh()
                        }

                        // Ending the refresh on error as well keeps the spinner from staying on
                        // screen.
                        override fun onError(e: Throwable) {
                            pull_refresh.finishRefresh()
                        }
                    })
            }
        })
    }

    private fun refreshUrl(url: String) {
        layout_empty.showContent()
        Timber.e("webUrl = $url")
        web_view.loadUrl(url)
    }

    override fun onDestroy() {
        if (null != web_view) {
            // removeAllViews on the parent detaches the WebView together with every other child of
            // that container before the WebView is cleared and destroyed.
            val parent = web_view.parent as ViewGroup
            parent.removeAllViews()
            web_view.removeAllViews()
            web_view.clearCache(true)
            web_view.clearHistory()
            web_view.clearFormData()
            web_view.destroy()
        }
        super.onDestroy()
    }

    /**
     * With a client set, links the page opens load inside this WebView instead of going to another
     * app. onPageFinished adds nothing beyond the default.
     */
    private inner class MyWebViewClient : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
        }
    }
}

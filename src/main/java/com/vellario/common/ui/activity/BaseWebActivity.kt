/*
 * Base screen for hybrid pages: a WebView inside a pull-to-refresh layout, with a title bar, an
 * optional bottom button and an empty-state view. Subclasses supply the title, the button label
 * and loadData, and the first automatic refresh calls loadData. loadData should end in
 * refreshContent with raw HTML, refreshUrl with an address, or loadErr with a message. Each of
 * those three first finishes the refresh, then either shows the page or swaps in the empty-state
 * image and text. After every page load the WebView client rescales images to the screen width,
 * and onDestroy detaches and destroys the WebView before the base class cleanup.
 */
package com.vellario.common.ui.activity

import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.vellario.common.R
import com.vellario.common.base.BaseActivity
import com.vellario.common.compatible.BaseViewModel
import com.qcloud.qclib.refresh.api.RefreshLayout
import com.qcloud.qclib.refresh.listener.OnRefreshListener
import com.qcloud.qclib.utils.StringUtil

import kotlinx.android.synthetic.main.activity_web.*

import timber.log.Timber

/**
 * Description:混合开发web基类
 */
abstract class BaseWebActivity<VM : BaseViewModel> : BaseActivity<VM>() {

    override fun getLayoutId() = R.layout.activity_web

    override fun initViewAndData() {
        initWebView()
        initPullRefresh()

        toolbar.setTitleText(initTitle())

        // A value of -1 means the subclass wants no button; any other value is used as a string
        // resource for the button label.
        if (getBtnNameRes() != -1) {
            btn_submit.visibility = View.VISIBLE
            btn_submit.setText(getBtnNameRes())
        } else {
            btn_submit.visibility = View.GONE
        }
        btn_submit.setOnClickListener { onBtnClick() }
        layout_empty.showContent()
    }

    private fun initWebView() {
        web_view.settings.javaScriptEnabled = true//启用JavaScript
        web_view.settings.setSupportZoom(true)//支持变焦(支持放大缩小)

        web_view.settings.blockNetworkImage = false//允许加载网络图片
        web_view.settings.domStorageEnabled = true//启用DOM存储
        web_view.settings.databaseEnabled = true//针对H5的离线存储以及数据本地存储
        web_view.settings.setAppCacheEnabled(true)//是否使用缓存机制

        web_view.webViewClient = MyWebViewClient()
    }

    private fun initPullRefresh() {
        // The listener is set before autoRefresh so that the refresh it starts, and every later
        // pull, reaches loadData.
        pull_refresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                //刷新
                loadData()
            }
        })
        pull_refresh.autoRefresh()
    }

    /**
     * js调整图片大小
     */
    private fun resetImage() {
        // Runs a script in the loaded page that caps each img at the page width and sets its
        // height to auto so the aspect ratio is kept.
        web_view.loadUrl("javascript:(function(){" + "var objs = document.getElementsByTagName('img'); " + "for(var i=0;i<objs.length;i++)  " + "{" + "var img = objs[i];    " + "img.style.maxWidth = '100%';img.style.height='auto';" + "}" + "})()")
    }

    override fun onDestroy() {
        val webView = web_view
        webView?.let {
            // The WebView is taken out of its parent before destroy, so the layout no longer holds
            // it.
            val webParent = webView.parent as ViewGroup
            webParent.removeAllViews()
            webView.run {
                removeAllViews()
                clearCache(true)
                clearHistory()
                clearFormData()
                destroy()
            }
        }
        super.onDestroy()
    }

    /**
     * 刷新界面
     */
    protected open fun refreshContent(content: String) {
        pull_refresh.finishRefresh()
        layout_empty.showContent()
        web_view.loadDataWithBaseURL(null, content, "text/html", "utf-8", null)
        web_view.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN //自适应屏幕
    }

    /**
     * 刷新界面
     */
    protected open fun refreshUrl(url: String) {
        pull_refresh.finishRefresh()
        layout_empty.showContent()
        Timber.e("webUrl = $url")
        web_view.loadUrl(url)
    }

    /**
     * 加载错误
     */
    protected open fun loadErr(message: String) {
        pull_refresh.finishRefresh()
        // Only this exact message text picks the no-network image; any other text gets the no-data
        // image.
        if (StringUtil.isEquals(message, "网络请求失败")) {
            layout_empty.setEmptyImage(R.mipmap.icon_no_net)
        } else {
            layout_empty.setEmptyImage(R.mipmap.icon_no_data)
        }
        layout_empty.setEmptyText(message)
        layout_empty.showEmpty()
    }

    private inner class MyWebViewClient : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            resetImage()
        }
    }

    protected abstract fun initTitle(): String

    protected abstract fun getBtnNameRes(): Int

    protected open fun onBtnClick() {}

    protected abstract fun loadData()
}

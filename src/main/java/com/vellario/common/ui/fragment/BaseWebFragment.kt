/*
 * Shows web content in a WebView inside a pull-to-refresh layout, with an empty-state layout and
 * an optional bottom button. Subclasses supply the button text and loadData, and report each
 * result back through refreshContent, refreshUrl or loadErr. initViewAndData sets up the WebView,
 * links pull-to-refresh to loadData and starts a refresh straight away. After every page finishes
 * loading, a script resizes its images to fit the width. The WebView kept in mWebView is released
 * in onDestroy.
 */
package com.vellario.common.ui.fragment

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView

import com.vellario.common.R
import com.vellario.common.base.BaseFragment
import com.vellario.common.compatible.BaseViewModel
import com.qcloud.qclib.refresh.PullRefreshLayout
import com.qcloud.qclib.refresh.api.RefreshLayout
import com.qcloud.qclib.refresh.listener.OnRefreshListener
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.StringUtil
import com.qcloud.qclib.widget.customview.EmptyLayout

import timber.log.Timber

/**
 * 展示 WEB 内容的 Fragment 基类
 */
@SuppressLint("SetJavaScriptEnabled")
@Suppress("DEPRECATION")
abstract class BaseWebFragment<VM : BaseViewModel> : BaseFragment<VM>() {

    /**
     * 底部按钮文字资源 ID，返回 -1 时隐藏按钮
     */
    @StringRes
    protected abstract fun getBtnNameRes(): Int

    /**
     * Runs on every pull-to-refresh, including the one started during setup. refreshContent,
     * refreshUrl and loadErr each call finishRefresh, which ends that refresh.
     */
    protected abstract fun loadData()

    /**
     * Null until initViewAndData runs. It is public, so code outside the class can reach the
     * button.
     */
    var mBtnSubmit : AppCompatTextView? = null

    /**
     * Set in initWebView and set back to null in onDestroy, so the WebView is released only once.
     */
    private var mWebView: WebView? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_web
    }

    override fun initViewAndData() {
        initWebView()
        initPullRefresh()
        // view!! throws if this runs before the fragment's view exists.
        mBtnSubmit = view!!.findViewById(R.id.btn_submit)
        // -1 hides the button. Any other value is used as a string resource.
        if (getBtnNameRes() != -1) {
            view!!.findViewById<AppCompatTextView>(R.id.btn_submit).visibility = View.VISIBLE
            view!!.findViewById<AppCompatTextView>(R.id.btn_submit).setText(getBtnNameRes())
        } else {
            view!!.findViewById<AppCompatTextView>(R.id.btn_submit).visibility = View.GONE
        }
        // The listener is attached even when the button is hidden. Clicks go to onBtnClick, which
        // does nothing unless a subclass overrides it.
        view!!.findViewById<AppCompatTextView>(R.id.btn_submit).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                onBtnClick()
            }
        })
        // Shows the content area at the start so the empty state does not appear before any data
        // arrives.
        view!!.findViewById<EmptyLayout>(R.id.layout_empty).showContent()
    }

    protected open fun onBtnClick() { }

    private fun initWebView() {
        mWebView = view!!.findViewById(R.id.web_view)
        // JavaScript must be on for the javascript: URL in resetImage to run.
        view!!.findViewById<WebView>(R.id.web_view).settings.javaScriptEnabled = true

        view!!.findViewById<WebView>(R.id.web_view).settings.setSupportZoom(true)

        view!!.findViewById<WebView>(R.id.web_view).settings.blockNetworkImage = false

        view!!.findViewById<WebView>(R.id.web_view).settings.domStorageEnabled = true

        view!!.findViewById<WebView>(R.id.web_view).settings.databaseEnabled = true
        view!!.findViewById<WebView>(R.id.web_view).settings.setAppCacheEnabled(true)
        // This client calls resetImage after each page load.
        view!!.findViewById<WebView>(R.id.web_view).webViewClient = MyWebViewClient()
    }

    private inner class MyWebViewClient : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // Runs for pages from both refreshUrl and refreshContent, so images are resized in
            // either case.
            resetImage()
        }
    }


    private fun initPullRefresh() {
        view!!.findViewById<PullRefreshLayout>(R.id.pull_refresh).setOnRefreshListener(object :
            OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadData()
            }
        })
        // Starts a refresh as soon as the view is set up, without waiting for the user to pull.
        view!!.findViewById<PullRefreshLayout>(R.id.pull_refresh).autoRefresh()
    }

    /**
     * 调节 WEB 中的图片，使其自动适应父布局的宽度
     */
    private fun resetImage() {
        val jsCode =
            "javascript:(function(){" + "var objs = document.getElementsByTagName('img'); " + "for(var i=0;i<objs.length;i++)  " + "{" + "var img = objs[i];    " + "img.style.maxWidth = '100%';img.style.height='auto';" + "}" + "})()"
        // A javascript: URL runs the script in the current page and does not navigate away from
        // it.
        view!!.findViewById<WebView>(R.id.web_view).loadUrl(jsCode)
    }

    override fun onDestroy() {
        // The view is already gone here, so the WebView kept by initWebView is the one released.
        val webView = mWebView
        mWebView = null
        if (webView != null) {
            // removeAllViews on the parent removes every child of that parent, not only the
            // WebView.
            val parent: ViewParent? = webView .getParent()
            (parent as ViewGroup).removeAllViews()
            webView .removeAllViews()
            // Passing true also deletes the cache files on disk, not only the in-memory cache.
            webView .clearCache(true)
            webView .clearHistory()
            webView .clearFormData()
            webView .destroy()
        }
        super.onDestroy()
    }

    /**
     * 隐藏刷新布局，展示内容，刷新内容布局
     */
    protected open fun refreshContent(content: String) {
        view!!.findViewById<PullRefreshLayout>(R.id.pull_refresh).finishRefresh()
        view!!.findViewById<EmptyLayout>(R.id.layout_empty).showContent()
        // With a null base URL, relative links in the content have nothing to resolve against. The
        // content is read as UTF-8 HTML.
        view!!.findViewById<WebView>(R.id.web_view).loadDataWithBaseURL(
            null, content, "text/html",
            "utf-8", null
        )
        view!!.findViewById<WebView>(R.id.web_view).settings.layoutAlgorithm =
            WebSettings.LayoutAlgorithm.SINGLE_COLUMN
    }

    /**
     * 隐藏刷新布局，展示内容，加载链接
     */
    protected open fun refreshUrl(url: String) {
        view!!.findViewById<PullRefreshLayout>(R.id.pull_refresh).finishRefresh()
        view!!.findViewById<EmptyLayout>(R.id.layout_empty).showContent()
        Timber.e("webUrl = $url")
        view!!.findViewById<WebView>(R.id.web_view).loadUrl(url)
    }


    /**
     * 根据是否处理网络错误展示提示布局或弹出提示信息
     */
    protected open fun loadErr(isHandle: Boolean, message: String) {
        view!!.findViewById<PullRefreshLayout>(R.id.pull_refresh).finishRefresh()
        if (isHandle) {
            // Only an exact match with this network-failure text shows the no-network image. Any
            // other message shows the no-data image. When isHandle is false, the message is only
            // toasted and the current page stays on screen.
            if (StringUtil.isEquals(message, "网络请求失败")) {
                view!!.findViewById<EmptyLayout>(R.id.layout_empty).setEmptyImage(R.mipmap.icon_no_net)
            } else {
                view!!.findViewById<EmptyLayout>(R.id.layout_empty).setEmptyImage(R.mipmap.icon_no_data)
            }
            view!!.findViewById<EmptyLayout>(R.id.layout_empty).setEmptyText(message)
            view!!.findViewById<EmptyLayout>(R.id.layout_empty).showEmpty()
        } else {
            QToast.show(mContext, message)
        }
    }

}

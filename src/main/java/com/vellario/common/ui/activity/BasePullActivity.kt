/*
 * Base activity for a paged list with pull-to-refresh and load-more. Setup binds the toolbar and
 * sets the subclass title; the subclass then calls initPullView to attach its layout manager and
 * adapter, which makes a refresh call loadData(true) and load-more call loadData(false). The
 * subclass reports each result through loadSuccess or loadError, which close the matching refresh
 * or load-more state and either replace the list on the first page or append to it on later pages.
 * The empty layout starts out showing content and switches to an image and message when the first
 * page fails or comes back empty.
 */
package com.vellario.common.ui.activity

import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import com.vellario.common.R
import com.vellario.common.base.BaseActivity
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.widgets.toolbar.CustomToolbar
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.beans.PageBean
import com.qcloud.qclib.refresh.PullRefreshLayout
import com.qcloud.qclib.refresh.api.RefreshLayout
import com.qcloud.qclib.refresh.listener.OnRefreshLoadMoreListener
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.StringUtil
import com.qcloud.qclib.widget.customview.EmptyLayout

abstract class BasePullActivity<VM : BaseViewModel, T> : BaseActivity<VM>() {
    protected var mPullRefresh: PullRefreshLayout? = null
    protected var mToolbar: CustomToolbar? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_pull_refresh
    }

    override fun initViewAndData() {
        mPullRefresh = findViewById(R.id.pull_refresh)
        mToolbar = findViewById(R.id.toolbar)
        findViewById<CustomToolbar>(R.id.toolbar).setTitleRes(getTitleRes())
    }

    /**
     * Must be called by the subclass after setup; isLoadMore turns the load-more gesture on or
     * off, and the manager and adapter are assigned to the list as given, nulls included.
     */
    protected fun initPullView(isLoadMore: Boolean, layoutManager: RecyclerView.LayoutManager?, adapter: CommonRecyclerAdapter<T>?) {
        //是否加载更多
        findViewById<PullRefreshLayout>(R.id.pull_refresh).setEnableLoadMore(isLoadMore)
        //监听回调
        findViewById<PullRefreshLayout>(R.id.pull_refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadData(true)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadData(false)
            }
        })
        //列表
        findViewById<RecyclerView>(R.id.list_content).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.list_content).adapter = adapter
        //空布局默认显示内容
        findViewById<EmptyLayout>(R.id.layout_empty).showContent()
    }

    @StringRes
    protected abstract fun getTitleRes(): Int

    /**
     * True means reload from the first page after a refresh; false means fetch the next page after
     * load-more.
     */
    protected abstract fun loadData(isPush: Boolean)

    protected abstract fun replaceList(list: List<T>)

    protected abstract fun addListAtEnd(list: List<T>)

    /**
     * Ignored while the activity is not running. Example: first page with an empty list and null
     * message gives the tip_no_data text, which goes to loadError with isHandle true, so the empty
     * layout shows the no-data image and that text.
     */
    fun loadSuccess(bean: PageBean<T>, message: String? = null) {
        if (isRunning()) {
            if (bean.isFirstPage()) {
                // The noMore flag closes the refresh and also tells the layout whether further
                // load-more is possible.
                findViewById<PullRefreshLayout>(R.id.pull_refresh).finishRefreshWithNoMoreData(bean.noMore)
                if (bean.list.isNotEmpty()) {
                    //是第一页且请求成功且有值
                    findViewById<EmptyLayout>(R.id.layout_empty).showContent()
                    replaceList(bean.list)
                } else {
                    //是第一页且请求成功且无值
                    val tipNoDataNull = message ?: getString(R.string.tip_no_data)
                    loadError(tipNoDataNull, true)
                }
            } else {
                //不是第一页，请求成功
                findViewById<PullRefreshLayout>(R.id.pull_refresh).finishLoadMoreWithNoMoreData(bean.noMore)
                // Later pages are appended even when their list is empty; noMore still closes
                // load-more above.
                addListAtEnd(bean.list)
            }
        }
    }

    /**
     * isHandle true means a first-page outcome shown in the empty layout; false means a load-more
     * failure shown only as a toast, leaving the list as it is.
     */
    fun loadError(message: String, isHandle: Boolean) {
        if (isRunning()) {
            if (isHandle) {
                //在空布局中展示提示
                findViewById<PullRefreshLayout>(R.id.pull_refresh).finishRefresh()
                // Only a message equal to this exact text selects the no-network image; any other
                // message, including the no-data tip, gets the no-data image.
                if (StringUtil.isEquals(message, "网络请求失败")) {
                    findViewById<EmptyLayout>(R.id.layout_empty).setEmptyImage(R.mipmap.icon_no_net)
                } else {
                    findViewById<EmptyLayout>(R.id.layout_empty).setEmptyImage(R.mipmap.icon_no_data)
                }
                findViewById<EmptyLayout>(R.id.layout_empty).setEmptyText(message)
                findViewById<EmptyLayout>(R.id.layout_empty).showEmpty()
            } else {
                //不是第一页且请求失败
                findViewById<PullRefreshLayout>(R.id.pull_refresh).finishLoadMore()
                QToast.show(this, message)
            }
        }
    }
}
